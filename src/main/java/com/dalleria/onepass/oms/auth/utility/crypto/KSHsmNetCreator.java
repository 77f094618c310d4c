package com.dalleria.onepass.oms.auth.utility.crypto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * KSHsmNet writes nothing to a parcel (it holds a live connection), so reading one back hands over
 * the session in use.
 */
public class KSHsmNetCreator implements Parcelable.Creator<KSHsmNet> {
	@Override
	public KSHsmNet createFromParcel(Parcel source) {
		// Any parcel yields the one shared instance, whatever it contains. No new session is made.
		return KSHsmNet.instance;
	}

	@Override
	public KSHsmNet[] newArray(int size) {
		return new KSHsmNet[size];
	}
}

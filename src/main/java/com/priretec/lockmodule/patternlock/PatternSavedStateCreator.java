/*
 * Parcelable creator that rebuilds a PatternSavedState from a parcel and allocates typed arrays
 * when Android unparcels several at once.
 */
package com.priretec.lockmodule.patternlock;

import android.os.Parcel;
import android.os.Parcelable;

final class PatternSavedStateCreator
  implements Parcelable.Creator<PatternSavedState>
{
  @Override
  public PatternSavedState createFromParcel(Parcel source)
  {
    return new PatternSavedState(source);
  }
  
  @Override
  public PatternSavedState[] newArray(int size)
  {
    return new PatternSavedState[size];
  }
}

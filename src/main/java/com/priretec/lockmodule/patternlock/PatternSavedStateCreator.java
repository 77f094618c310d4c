package com.priretec.lockmodule.patternlock;

import android.os.Parcel;
import android.os.Parcelable;

final class PatternSavedStateCreator
  implements Parcelable.Creator<PatternSavedState>
{
  @Override
  public PatternSavedState createFromParcel(Parcel paramParcel)
  {
    return new PatternSavedState(paramParcel);
  }
  
  @Override
  public PatternSavedState[] newArray(int paramInt)
  {
    return new PatternSavedState[paramInt];
  }
}

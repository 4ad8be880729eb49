/*
 * A parcelable result with no fields: writeToParcel writes nothing and CREATOR reads nothing, so
 * both sides stay in step.
 */
package ru.dorvolio.bytefog.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An engine update result sent to the service listener.
 */
public class UpdateInfo implements Parcelable {
    public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
        @Override
        public UpdateInfo createFromParcel(Parcel in) {
            // A field added later must be read here in the same order writeToParcel writes it.
            return new UpdateInfo();
        }

        @Override
        public UpdateInfo[] newArray(int size) {
            return new UpdateInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}

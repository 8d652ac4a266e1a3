/*
 * Rebuilds a FileInfo from a parcel in the order writeToParcel wrote it: a 0 or 1 flag, then the
 * File when the flag is not 0, then the icon resource id.
 */
package com.android.star.filemanager.adapter;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

final class FileInfoCreator implements Parcelable.Creator {
    public final Object createFromParcel(Parcel in) {
        int flag = in.readInt();
        if (flag == 0) {
            return new FileInfo(null, in.readInt());
        } else {
            return new FileInfo((File) in.readSerializable(), in.readInt());
        }
    }

    public final Object[] newArray(int size) {
        return new FileInfo[size];
    }
}

/*
 * Carries one entry shown by FileAdapter: the file (null for the parent-directory row), an icon
 * drawable or resource id, an id, a type, type text for the info line and a checked flag. It is
 * Parcelable, but only the file and icon id are written and read back, so the other fields return
 * to their defaults after a parcel round trip.
 */
package com.android.star.filemanager.adapter;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
* 顯示文件或文件夾的信息！
*/
public class FileInfo implements Parcelable {
    private File file;
    private Drawable icon;
    /**
     * id, iconResId and type use -1 for not set; FileAdapter treats only a positive icon id as
     * usable.
     */
    private long id = -1;
    private int iconResId = -1;
    private int type = -1;
    private boolean checked = false;
    private String typeInfo;

    public final long getId() {
        return id;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final void setTypeInfo(String typeInfo) {
        this.typeInfo = typeInfo;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final Drawable getIcon() {
        return icon;
    }

    public final String getTypeInfo() {
        return typeInfo;
    }

    public final int getIconResId() {
        return iconResId;
    }

    public static final Creator CREATOR = new FileInfoCreator();

    public int describeContents() {
        return 0;
    }

    public FileInfo(File file, int iconResId) {
        this.file = file;
        this.iconResId = iconResId;
    }

    public FileInfo() {
    }

    public final File getFile() {
        return file;
    }

    public final int getType() {
        return type;
    }

    public final boolean isChecked() {
        return checked;
    }

    /**
     * A 1 or 0 marker tells the reader whether a serialized File follows; the icon id always comes
     * last, matching the read order in FileInfoCreator.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        if (file != null) {
            parcel.writeInt(1);
            parcel.writeSerializable(file);
        } else {
            parcel.writeInt(0);
        }
        parcel.writeInt(iconResId);
    }
}

/*
 * Describes a folder by name, path and last-modified time, and carries it between Android
 * components as a Parcel. The id stays 0 until saveFolder or getFolderList sets it.
 */
package com.belvavex.music.data.models;

import android.os.Parcel;
import android.os.Parcelable;

/** A folder that holds songs; id is its database row id, set when it is saved. */
public class Folder implements Parcelable {
    private long id;
    private String name;
    private String path;
    private long lastModified;

    public Folder(String name, String path, long lastModified) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getLastModified() {
        return lastModified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written in this order and CREATOR reads them back in the same order; changing
        // one side alone mixes the values up.
        out.writeLong(id);
        out.writeString(name);
        out.writeString(path);
        out.writeLong(lastModified);
    }

    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel in) {
            // The id comes first in the parcel but the constructor does not take it, so it is read
            // before the rest and set afterwards.
            long id = in.readLong();
            // Java evaluates arguments left to right, so the two strings land in name and then
            // path, and the long lands in lastModified.
            Folder folder = new Folder(in.readString(), in.readString(), in.readLong());
            folder.setId(id);
            return folder;
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };
}

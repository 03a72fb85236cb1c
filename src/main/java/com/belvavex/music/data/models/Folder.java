package com.belvavex.music.data.models;

/** A folder that holds songs; id is its database row id, set when it is saved. */
public class Folder {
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
}

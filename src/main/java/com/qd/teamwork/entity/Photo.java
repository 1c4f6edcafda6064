package com.qd.teamwork.entity;

import android.net.Uri;

/**
 * A picture or video of the media store, as the picker reads it from a cursor row.
 */
public class Photo {

    public String id;
    public String name;
    public String type;
    public double size;
    public long time;
    public String path;
    public Uri uri;
    public long duration;
    public int width;
    public int height;

    /**
     * Arguments come in field order. The picker builds one Photo per cursor row.
     */
    public Photo(String id, String name, String type, double size, long time, String path, Uri uri,
                 long duration, int width, int height) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.size = size;
        this.time = time;
        this.path = path;
        this.uri = uri;
        this.duration = duration;
        this.width = width;
        this.height = height;
    }

    public String getPath() {
        return path;
    }
}

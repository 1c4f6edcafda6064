/*
 * Holds one photo album: a display name, a cover image given both as a file path and as a Uri, and
 * the photos added to it. The constructor starts an empty ArrayList, and addPhoto appends to it in
 * call order. getPhotoList returns that same list, so changes made through it show up here.
 */
package com.qd.teamwork.entity;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class AlbumItem {

    public String      coverImagePath;
    public Uri         coverImageUri;
    public String      name;
    public List<Photo> photoList;

    public AlbumItem(String coverImagePath, Uri coverImageUri, String name) {
        this.coverImagePath = coverImagePath;
        this.coverImageUri = coverImageUri;
        this.name = name;
        photoList = new ArrayList<>();
    }

    public void addPhoto(Photo value) {
        this.photoList.add(value);
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public Uri getCoverImageUri() {
        return coverImageUri;
    }

    public String getName() {
        return name;
    }

    public List<Photo> getPhotoList() {
        return photoList;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public void setCoverImageUri(Uri coverImageUri) {
        this.coverImageUri = coverImageUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces the list that addPhoto appends to; after setPhotoList(null), the next addPhoto
     * throws NullPointerException.
     */
    public void setPhotoList(List<Photo> photoList) {
        this.photoList = photoList;
    }
}

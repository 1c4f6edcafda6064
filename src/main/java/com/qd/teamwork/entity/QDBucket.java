/*
 * Groups album items by name, keeping a list in insertion order beside a name-keyed map for
 * lookups. An album must be registered with addAlbumItem before addPhoto can reach it by name.
 */
package com.qd.teamwork.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class QDBucket {

    public List<AlbumItem>                albumItems    = new ArrayList<>();
    public LinkedHashMap<String, AlbumItem> hasAlbumItems = new LinkedHashMap<>();

    public QDBucket() {
    }

    public void addAlbumItem(AlbumItem value) {
        // Duplicate names are dropped: the first AlbumItem with a name stays, and any later one
        // with that name, photos included, is ignored.
        AlbumItem item = hasAlbumItems.get(value.getName());
        if (item == null) {
            albumItems.add(value);
            hasAlbumItems.put(value.getName(), value);
        }
    }

    public void addPhoto(String album, Photo photo) {
        // Throws NullPointerException when no album with this name was added first.
        AlbumItem item = hasAlbumItems.get(album);
        item.addPhoto(photo);
    }

    public List<AlbumItem> getAlbumItems() {
        return albumItems;
    }

    public LinkedHashMap<String, AlbumItem> getHasAlbumItems() {
        return hasAlbumItems;
    }

    public boolean isEmpty() {
        return albumItems.isEmpty();
    }

    public void setAlbumItems(List<AlbumItem> albumItems) {
        this.albumItems = albumItems;
    }

    public void setHasAlbumItems(LinkedHashMap<String, AlbumItem> hasAlbumItems) {
        this.hasAlbumItems = hasAlbumItems;
    }
}

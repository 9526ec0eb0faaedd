/*
 * An album folder holding its media list and a count of its items.
 */
package com.dallalix.widget.mediapicker.bean;

import java.util.ArrayList;

/**
 * 相册目录
 */
public class Folder {
    public String name;
    public int count;
    public ArrayList<Media> medias = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    /**
     * count only tracks items added through this method; adding to medias directly leaves count
     * behind.
     */
    public void addMedias(Media media) {
        medias.add(media);
        count++;
    }
}

/*
 * Keeps data that is too large or unsuitable for an Intent in static fields: a title bar Drawable,
 * a Media list and a MediaItem list. One screen sets a value and the next screen reads it. Getters
 * never clear a field; a receiver empties a slot by passing null to its setter.
 */
package com.dallalix.widget.mediapicker.data;

import android.graphics.drawable.Drawable;

import com.dallalix.widget.mediapicker.bean.Media;
import com.dallalix.widget.mediapreview.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 页面间传递不便放入 Intent 的数据（Drawable、大列表），接收方取用后置空
 */
public class DataTransfer {
    private static Drawable sTitleBarBg;
    private static ArrayList<Media> sPhotoMediaData;
    private static ArrayList<MediaItem> sPreviewMediaList;

    public static Drawable getTitleBarBg() {
        return sTitleBarBg;
    }

    public static void setTitleBarBg(Drawable titleBarBg) {
        sTitleBarBg = titleBarBg;
    }

    public static ArrayList<Media> getPhotoMediaData() {
        // For a null field, the getter returns a new empty list that is not stored, so adding to
        // it changes nothing held here.
        return sPhotoMediaData != null ? sPhotoMediaData : new ArrayList<Media>();
    }

    public static void setPhotoMediaData(ArrayList<Media> photoMediaData) {
        sPhotoMediaData = photoMediaData;
    }

    public static List<MediaItem> getPreviewMediaList() {
        return sPreviewMediaList != null ? sPreviewMediaList : new ArrayList<MediaItem>();
    }

    public static void setPreviewMediaList(ArrayList<MediaItem> previewMediaList) {
        sPreviewMediaList = previewMediaList;
    }
}

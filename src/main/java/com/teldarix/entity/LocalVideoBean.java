package com.teldarix.entity;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

/** A local video in the video list, whether it is selected, and its thumbnail once loaded. */
public class LocalVideoBean extends LocalPhotoBean {
    private SoftReference<Bitmap> bmp;

    public SoftReference<Bitmap> getBmp() {
        return bmp;
    }

    public void setBmp(SoftReference<Bitmap> bmp) {
        this.bmp = bmp;
    }
}

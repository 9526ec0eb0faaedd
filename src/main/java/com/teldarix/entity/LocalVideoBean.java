package com.teldarix.entity;

import android.graphics.Bitmap;

import java.io.File;
import java.lang.ref.SoftReference;

/** A local video in the video list, whether it is selected, and its thumbnail once loaded. */
public class LocalVideoBean {
    private File file;
    private boolean selected;
    private SoftReference<Bitmap> bmp;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public SoftReference<Bitmap> getBmp() {
        return bmp;
    }

    public void setBmp(SoftReference<Bitmap> bmp) {
        this.bmp = bmp;
    }
}

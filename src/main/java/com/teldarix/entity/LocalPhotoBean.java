package com.teldarix.entity;

import java.io.File;

/** A local photo in the photo list, and whether it is selected. */
public class LocalPhotoBean {
    private File file;
    private boolean selected;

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
}

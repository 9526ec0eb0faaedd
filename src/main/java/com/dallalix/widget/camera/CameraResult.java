/*
 * Describes one captured file: its path, content Uri, name, extension, size in bytes, video
 * duration, and whether it is a video. Chained setters fill it in, except setUri, which returns
 * void. It is sent between components as a Parcelable, with the fields written and read in the
 * same fixed order.
 */
package com.dallalix.widget.camera;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CameraResult implements Parcelable {
    /**
     * 地址
     */
    String path;
    Uri uri;
    /**
     * 文件名
     */
    String name;
    /**
     * 扩展名
     */
    String extension;
    /**
     * 字节大小
     */
    long size;
    /**
     * 视频时长
     */
    int videoDurationTime;

    boolean isVideo;

    public CameraResult() {
    }

    public CameraResult(Parcel in) {
        path = in.readString();
        // Pairs with the static Uri.writeToParcel used when writing, which also encodes a null
        // Uri. A null uri therefore comes back as null instead of breaking the read.
        uri= Uri.CREATOR.createFromParcel(in);
        name = in.readString();
        extension = in.readString();
        size = in.readLong();
        videoDurationTime = in.readInt();
        // Matches writeBooleanArray with a one-element array. readBooleanArray fills the array it
        // is given, so the length must match the written length of 1.
        boolean[] temp = new boolean[1];
        in.readBooleanArray(temp);
        isVideo=temp[0];
    }

    public String getPath() {
        return path;
    }

    public CameraResult path(String path) {
        this.path = path;
        return this;
    }

    public String getName() {
        return name;
    }

    public CameraResult name(String name) {
        this.name = name;
        return this;
    }

    public String getExtension() {
        return extension;
    }

    public CameraResult extension(String extension) {
        this.extension = extension;
        return this;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public CameraResult video(boolean video) {
        isVideo = video;
        return this;
    }

    public long getSize() {
        return size;
    }

    public CameraResult size(long size) {
        this.size = size;
        return this;
    }

    public int getVideoDurationTime() {
        return videoDurationTime;
    }

    public CameraResult videoDurationTime(int videoDurationTime) {
        this.videoDurationTime = videoDurationTime;
        return this;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Unlike the other setters, this returns void and cannot be used in a chain.
     */
    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        Uri.writeToParcel(dest,uri);
        dest.writeString(name);
        dest.writeString(extension);
        dest.writeLong(size);
        dest.writeInt(videoDurationTime);
        // The flag is written last, so it must stay the last value read in the Parcel constructor.
        dest.writeBooleanArray(new boolean[]{isVideo});
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public CameraResult createFromParcel(Parcel in) {
            return new CameraResult(in);
        }

        @Override
        public CameraResult[] newArray(int size) {
            return new CameraResult[size];
        }
    };
}

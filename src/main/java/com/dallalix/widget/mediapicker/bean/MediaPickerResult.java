/*
 * Holds one picked media file and travels between screens as a Parcelable. Besides name,
 * extension, size, video flag and duration, it keeps two location pairs: originPath and originUri,
 * and path and uri. isOrigin tells which of the two the result stands for. The Parcel constructor
 * and writeToParcel must handle the ten fields in the same order and with matching types. CREATOR
 * is what Android uses to rebuild instances.
 */
package com.dallalix.widget.mediapicker.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 选择结果：原文件或压缩后的文件
 */
public class MediaPickerResult implements Parcelable {
    private String extension;
    private String name;
    /**
     * The origin pair sits beside path and uri, so one result can carry both the file as picked
     * and the file handed back.
     */
    private String originPath;
    private Uri originUri;
    private String path;
    private Uri uri;
    private long size;
    private int videoDurationTime;
    private boolean isVideo;
    private boolean isOrigin;

    public MediaPickerResult() {
    }

    /**
     * Parcel has no field names. Fields are read in exactly the order writeToParcel writes them,
     * so reordering, adding or removing a field means changing both methods together.
     */
    protected MediaPickerResult(Parcel in) {
        extension = in.readString();
        name = in.readString();
        originPath = in.readString();
        // Uri is read with its own class loader so the platform Uri can be rebuilt. A null Uri
        // written by writeParcelable reads back as null.
        originUri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        size = in.readLong();
        videoDurationTime = in.readInt();
        // Each boolean travels as one byte, 1 for true and 0 for false. Any nonzero byte reads
        // back as true.
        isVideo = in.readByte() != 0;
        isOrigin = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(extension);
        dest.writeString(name);
        dest.writeString(originPath);
        dest.writeParcelable(originUri, flags);
        dest.writeString(path);
        dest.writeParcelable(uri, flags);
        dest.writeLong(size);
        dest.writeInt(videoDurationTime);
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeByte((byte) (isOrigin ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Required by Parcelable. Android looks up this static field by name to rebuild single
     * instances and arrays.
     */
    public static final Creator<MediaPickerResult> CREATOR = new Creator<MediaPickerResult>() {
        @Override
        public MediaPickerResult createFromParcel(Parcel in) {
            return new MediaPickerResult(in);
        }

        @Override
        public MediaPickerResult[] newArray(int size) {
            return new MediaPickerResult[size];
        }
    };

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriginPath() {
        return originPath;
    }

    public void setOriginPath(String originPath) {
        this.originPath = originPath;
    }

    public Uri getOriginUri() {
        return originUri;
    }

    public void setOriginUri(Uri originUri) {
        this.originUri = originUri;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getVideoDurationTime() {
        return videoDurationTime;
    }

    public void setVideoDurationTime(int videoDurationTime) {
        this.videoDurationTime = videoDurationTime;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    /**
     * @return 是否原文件（未压缩）
     */
    public boolean isOrigin() {
        return isOrigin;
    }

    public void setOrigin(boolean origin) {
        isOrigin = origin;
    }
}

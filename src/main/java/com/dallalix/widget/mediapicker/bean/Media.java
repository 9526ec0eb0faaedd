/*
 * Parcelable model of one picked image or video, carrying file info, an optional compressed path,
 * and focus and removal flags. Reading from a Parcel is positional, so the Parcel constructor and
 * writeToParcel must list the fields in the same order with the same types. equals and hashCode
 * identify a Media by its uri, falling back to path only when the uri is null.
 */
package com.dallalix.widget.mediapicker.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallalix.widget.mediapicker.commonpreview.IMedia;

/**
 * 相册中的一张图片或一段视频；同一 uri 即同一媒体
 */
public class Media implements Parcelable, IMedia {
    private String name;
    private String path;
    private String extension;
    private long size;
    /**
     * 毫秒，-1 表示尚未读取
     */
    private int videoDurationTime = -1;
    /**
     * 1 图片，3 视频
     */
    private int mediaType;
    private Uri uri;
    private String compressPath;
    private boolean isFocused;
    private boolean isRemoved;

    public Media() {
    }

    /**
     * Each boolean travels as one byte, and any nonzero byte reads as true. A new field must be
     * added at the same spot in writeToParcel.
     */
    protected Media(Parcel in) {
        name = in.readString();
        path = in.readString();
        extension = in.readString();
        size = in.readLong();
        videoDurationTime = in.readInt();
        mediaType = in.readInt();
        uri = in.readParcelable(Uri.class.getClassLoader());
        compressPath = in.readString();
        isFocused = in.readByte() != 0;
        isRemoved = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(extension);
        dest.writeLong(size);
        dest.writeInt(videoDurationTime);
        dest.writeInt(mediaType);
        // The Uri is read back with Uri's class loader in the constructor above.
        dest.writeParcelable(uri, flags);
        dest.writeString(compressPath);
        dest.writeByte((byte) (isFocused ? 1 : 0));
        dest.writeByte((byte) (isRemoved ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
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

    @Override
    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    /**
     * Same as setCompressPath, but returns this for chaining.
     */
    public Media compressPath(String compressPath) {
        this.compressPath = compressPath;
        return this;
    }

    @Override
    public boolean isFocused() {
        return isFocused;
    }

    public void setFocused(boolean focused) {
        isFocused = focused;
    }

    public boolean isRemoved() {
        return isRemoved;
    }

    public void setRemoved(boolean removed) {
        isRemoved = removed;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Media)) {
            return false;
        }
        Media other = (Media) o;
        // With a uri, only the uri is compared. Without one, the other Media must also lack a uri,
        // and both paths must be non-null and equal. Two Media with neither a uri nor a path are
        // equal only to themselves.
        return uri != null ? uri.equals(other.uri) : other.uri == null && path != null && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        // This follows the same choice as equals, so equal objects hash alike. uri and path are
        // mutable, so changing them while a Media sits in a HashSet or is used as a HashMap key
        // leaves it in the wrong bucket.
        return uri != null ? uri.hashCode() : (path != null ? path.hashCode() : 0);
    }
}

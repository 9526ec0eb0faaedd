/*
 * Holds the settings for a camera capture screen: what to capture, video duration and size limits,
 * accent color, photo size and width limits, and where videos and photos are saved. Each setter
 * stores its value and returns the same instance, so calls can be chained. The object is sent as a
 * Parcelable: writeToParcel and the Parcel constructor must handle the fields in the same order
 * and with the same types.
 */
package com.dallalix.widget.camera;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;

public class CameraOptions implements Parcelable {


    /**
     * Only this field and photoMaxWidth start with non-zero values. A default-constructed instance
     * keeps these values, while an instance read from a Parcel takes whatever values were sent.
     */
    int captureType = CameraActivity.CAPTURE_BOTH;
    int videoMaxDuration;
    int colorAccent;
    long photoMaxSize;
    int photoMaxWidth = 1280;
    String videoSaveDirectoryPath;
    String photoSaveDirectoryPath;
    String videoSavePublicRelativePath;
    String photoSavePublicRelativePath;
    int videoSizeLimit;

    public CameraOptions() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: four strings, three ints, one
     * long, then two ints. Reordering either method without the other shifts every later value.
     */
    public CameraOptions(Parcel in) {
        videoSaveDirectoryPath = in.readString();
        photoSaveDirectoryPath = in.readString();
        videoSavePublicRelativePath = in.readString();
        photoSavePublicRelativePath = in.readString();
        captureType = in.readInt();
        videoMaxDuration = in.readInt();
        colorAccent = in.readInt();
        // This field is a long, so it is read with readLong to match writeLong. An int read here
        // would misalign photoMaxWidth and videoSizeLimit.
        photoMaxSize = in.readLong();
        photoMaxWidth = in.readInt();
        videoSizeLimit = in.readInt();
    }

    public String getVideoSaveDirectoryPath() {
        return videoSaveDirectoryPath;
    }

    public CameraOptions videoSaveDirectoryPath(String videoSaveDirectoryPath) {
        this.videoSaveDirectoryPath = videoSaveDirectoryPath;
        return this;
    }

    public String getPhotoSaveDirectoryPath() {
        return photoSaveDirectoryPath;
    }

    public CameraOptions photoSaveDirectoryPath(String photoSaveDirectoryPath) {
        this.photoSaveDirectoryPath = photoSaveDirectoryPath;
        return this;
    }

    public int getCaptureType() {
        return captureType;
    }

    public CameraOptions captureType(int captureType) {
        this.captureType = captureType;
        return this;
    }

    public int getVideoMaxDuration() {
        return videoMaxDuration;
    }

    /**
     * 拍摄视频的最大时长
     * @param videoMaxDurationMs 毫秒
     */
    public CameraOptions videoMaxDuration(int videoMaxDurationMs) {
        // The value is stored as given, with no range check, so zero or negative durations pass
        // through unchanged.
        this.videoMaxDuration = videoMaxDurationMs;
        return this;
    }

    /**
     * 拍摄视频大小
     * @param videoSizeLimitBytes 字节大小
     */
    public CameraOptions videoSizeLimit(int videoSizeLimitBytes){
        // The limit is held in an int, so the largest size it can express is Integer.MAX_VALUE
        // bytes, about 2 GiB.
        this.videoSizeLimit=videoSizeLimitBytes;
        return this;
    }

    public int getColorAccent() {
        return colorAccent;
    }

    public CameraOptions colorAccent(int colorAccent) {
        this.colorAccent = colorAccent;
        return this;
    }

    public CameraOptions photoMaxSize(int photoMaxSize) {
        // The int argument is widened into the long field.
        this.photoMaxSize = photoMaxSize;
        return this;
    }

    public CameraOptions photoMaxWidth(int photoMaxWidth) {
        this.photoMaxWidth = photoMaxWidth;
        return this;
    }

    /**
     * 视频保存的相对路径
     */
    @RequiresApi(api = 29)
    public String getVideoSavePublicRelativePath() {
        return videoSavePublicRelativePath;
    }

    /**
     * The annotation only makes lint flag callers on platforms below API 29; the setter itself
     * stores any value.
     */
    @RequiresApi(api = 29)
    public CameraOptions videoSavePublicRelativePath(String videoSavePublicRelativePath) {
        this.videoSavePublicRelativePath = videoSavePublicRelativePath;
        return this;
    }

    /**
     * 图片保存的相对路径
     */
    @RequiresApi(api = 29)
    public String getPhotoSavePublicRelativePath() {
        return photoSavePublicRelativePath;
    }

    @RequiresApi(api = 29)
    public CameraOptions photoSavePublicRelativePath(String photoSavePublicRelativePath) {
        this.photoSavePublicRelativePath = photoSavePublicRelativePath;
        return this;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only strings and primitives, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror the Parcel constructor field for field.
        dest.writeString(videoSaveDirectoryPath);
        dest.writeString(photoSaveDirectoryPath);
        dest.writeString(videoSavePublicRelativePath);
        dest.writeString(photoSavePublicRelativePath);
        dest.writeInt(captureType);
        dest.writeInt(videoMaxDuration);
        dest.writeInt(colorAccent);
        dest.writeLong(photoMaxSize);
        dest.writeInt(photoMaxWidth);
        dest.writeInt(videoSizeLimit);
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; each call builds a new object
     * through the Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {

        @Override
        public CameraOptions createFromParcel(Parcel in) {
            return new CameraOptions(in);
        }

        @Override
        public CameraOptions[] newArray(int size) {
            return new CameraOptions[size];
        }
    };
}

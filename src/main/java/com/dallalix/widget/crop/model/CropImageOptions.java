/*
 * Holds the settings for one crop (source and output Uris, output format, output size, aspect
 * ratio) and flattens them into a Parcel so they can travel between Android components.
 * writeToParcel and the Parcel constructor must handle the fields in the same sequence: four ints,
 * a flag byte, two Uris, then the format code. CREATOR rebuilds an instance through the Parcel
 * constructor.
 */
package com.dallalix.widget.crop.model;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * CropImage的设置
 */
public class CropImageOptions implements Parcelable {
    /**
     * 宽高比 1:1
     */
    public boolean fixedAspectRatio = true;

    //region: Fields used by cropping tool
    /**
     * 需被裁剪的Uri
     */
    public Uri imageUri;
    /**
     * 生成到UI界面的输出Uri
     */
    public Uri outputUri;
    /**
     * 人工输出的图片格式
     */
    public Bitmap.CompressFormat outputCompressFormat;
    /**
     * {@link #outputWidth}/{@link #outputHeight} -> 输出图片宽高比 1:1
     */
    public int outputWidth;
    public int outputHeight;
    /**
     * {@link #aspectX}/{@link #aspectY} ->人工限定宽高比1:1的裁剪
     */
    public int aspectX;
    public int aspectY;
    //endregion

    public CropImageOptions() {

    }

    //region: Parcelable


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 这个方法实际上是序列化数据的操作
     * 注意：写和读的顺序要一致
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.outputWidth);
        dest.writeInt(this.outputHeight);
        dest.writeInt(this.aspectX);
        dest.writeInt(this.aspectY);
        // The boolean goes out as byte 1 or 0, since it is stored as a byte.
        dest.writeByte(this.fixedAspectRatio ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.imageUri, flags);
        dest.writeParcelable(this.outputUri, flags);
        // A null format is stored as -1; otherwise the enum ordinal is stored, so both sides must
        // share the same CompressFormat declaration order.
        dest.writeInt(this.outputCompressFormat == null ? -1 : this.outputCompressFormat.ordinal());
    }

    /**
     * 这个方法实际上是反序列化数据的操作
     */
    protected CropImageOptions(Parcel in) {
        this.outputWidth = in.readInt();
        this.outputHeight = in.readInt();
        this.aspectX = in.readInt();
        this.aspectY = in.readInt();
        // Any non-zero byte reads back as true.
        this.fixedAspectRatio = in.readByte() != 0;
        this.imageUri = in.readParcelable(Uri.class.getClassLoader());
        this.outputUri = in.readParcelable(Uri.class.getClassLoader());
        int tmpOutputCompressFormat = in.readInt();
        // -1 restores null; any other value indexes CompressFormat.values() directly.
        this.outputCompressFormat = tmpOutputCompressFormat == -1 ? null : Bitmap.CompressFormat.values()[tmpOutputCompressFormat];
    }

    /**
     * 一定要有CREATOR  对象,而且变量名一定是CREATOR  否则activity通讯时将无法识别
     */
    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads fields in write order.
            return new CropImageOptions(source);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };
    //endregion
}

/*
 * Carries the outcome of one crop: the input Uri, the saved output Uri, any exception, and a Code.
 * Each public constructor fixes the code from the arguments it takes. Source plus save Uri gives
 * SUCCESS, source plus error gives LOADERROR, and all three give CROPERROR. Parceling writes both
 * Uris, then the exception as a Serializable, then the code ordinal, and the Parcel constructor
 * reads them back in that order.
 */
package com.dallalix.widget.crop.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class CropResult implements Parcelable {
    /**
     * 原始的输入的Uri
     */
    public final Uri sourceUri;
    /**
     * 裁剪保存的输出Uri
     */
    public final Uri saveUri;
    /**
     * 发生的错误
     */
    public final Exception error;

    //region: Parcelable


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sourceUri, flags);
        dest.writeParcelable(saveUri, flags);
        // The exception is written with Java serialization, so it and anything it holds must be
        // Serializable for this call to succeed.
        dest.writeSerializable(error);
        // The code is stored as its ordinal, or -1 when null.
        dest.writeInt(this.code == null ? -1 : this.code.ordinal());
    }

    protected CropResult(Parcel in) {
        this.sourceUri = in.readParcelable(Uri.class.getClassLoader());
        this.saveUri = in.readParcelable(Uri.class.getClassLoader());
        this.error = (Exception) in.readSerializable();
        int tmpCode = in.readInt();
        // -1 restores null; other values index Code.values().
        this.code = tmpCode == -1 ? null : Code.values()[tmpCode];
    }

    public static final Parcelable.Creator<CropResult> CREATOR = new Parcelable.Creator<CropResult>() {
        @Override
        public CropResult createFromParcel(Parcel source) {
            return new CropResult(source);
        }

        @Override
        public CropResult[] newArray(int size) {
            return new CropResult[size];
        }
    };
    //endregion

    public enum Code {
        /**
         * Image successfully cropped
         */
        SUCCESS(0),

        /**
         * Error during loading of the input image for cropping.
         */
        LOADERROR(1),

        /**
         * Error during cropping the loaded image.
         */
        CROPERROR(2);

        /**
         * Number given to each constant: 0, 1 and 2, which here match their ordinals.
         */
        final int nativeInt;

        Code(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    /**
     * Declared after the enum but assigned in every constructor, as a final field requires.
     */
    public final Code code;

    public CropResult(Uri sourceUri, Uri saveUri, Exception error) {
        this.sourceUri = sourceUri;
        this.saveUri = saveUri;
        this.error = error;
        // An error with a save Uri is classed as a failure during cropping.
        this.code = Code.CROPERROR;
    }

    public CropResult(Uri sourceUri, Exception error) {
        this.sourceUri = sourceUri;
        this.saveUri = null;
        this.error = error;
        // Without a save Uri, an error is classed as a load failure.
        this.code = Code.LOADERROR;
    }

    public CropResult(Uri sourceUri, Uri saveUri) {
        this.sourceUri = sourceUri;
        this.saveUri = saveUri;
        this.error = null;
        // Success leaves error null.
        this.code = Code.SUCCESS;
    }
}

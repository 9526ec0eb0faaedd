/*
 * Compresses images synchronously. Luban.with(context) returns a Builder that collects
 * InputStreamProviders and options. Builder.get() fills in the cache directory when no target is
 * set, then compresses each provider in load order. For each image, compress skips small existing
 * files, reads the bounds, and picks a power-of-two sample size from the gear. It then decodes the
 * reduced bitmap and writes it as JPEG or PNG into the target directory. Each provider is opened
 * twice, once per decode pass.
 */
package com.dallalix.widget.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片压缩：按档位缩小尺寸后以 JPEG（保留透明时 PNG）重新编码，写入目标目录
 */
public class Luban {

    private final String mTargetDir;
    private final int mGear;
    private final int mIgnoreSizeKb;
    private final boolean mFocusAlpha;
    private final OnRenameListener mRenameListener;
    private final List<InputStreamProvider> mStreamProviders;

    private Luban(Builder builder) {
        mTargetDir = builder.mTargetDir;
        mGear = builder.mGear;
        mIgnoreSizeKb = builder.mIgnoreSizeKb;
        mFocusAlpha = builder.mFocusAlpha;
        mRenameListener = builder.mRenameListener;
        mStreamProviders = builder.mStreamProviders;
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Results keep the load order. The first IOException stops the loop, and any files already
     * written stay on disk.
     */
    private List<File> get() throws IOException {
        List<File> results = new ArrayList<>();
        for (InputStreamProvider provider : mStreamProviders) {
            results.add(compress(provider));
        }
        return results;
    }

    private File compress(InputStreamProvider provider) throws IOException {
        File source = new File(provider.getPath());
        // Files at or below the ignore size are handed back unchanged.
        if (source.exists() && source.length() <= mIgnoreSizeKb * 1024L) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = provider.open();
        try {
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated. This stream has then been read, so a new one is opened for the real
            // decode.
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        in = provider.open();
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // If the bounds pass failed, outWidth is -1, the sample size stays 1, and this decode
        // yields null.
        if (bitmap == null) {
            throw new IOException("cannot decode " + provider.getPath());
        }
        // PNG is used only when alpha is kept and the bitmap actually has it; otherwise the output
        // is JPEG, which drops transparency.
        boolean png = mFocusAlpha && bitmap.hasAlpha();
        String name = mRenameListener != null ? mRenameListener.rename(provider.getPath()) : null;
        // If the listener returns a null or empty name, the name falls back to the current time in
        // milliseconds plus the extension.
        if (TextUtils.isEmpty(name)) {
            name = System.currentTimeMillis() + (png ? ".png" : ".jpg");
        }
        File dir = new File(mTargetDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, name);
        FileOutputStream out = new FileOutputStream(target);
        try {
            // Quality 60 applies to JPEG, while PNG is lossless and ignores it. The finally block
            // closes the stream and recycles the bitmap even if compress throws.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 60, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }

    /**
     * 档位越高，允许的最长边越小：1 档 2560，2 档 1280，3 档 960
     */
    private int computeSampleSize(int width, int height) {
        // Any gear other than 2 or 3-and-above, such as 0 or 1, gets 2560.
        int maxSide = mGear >= 3 ? 960 : (mGear == 2 ? 1280 : 2560);
        int longSide = Math.max(width, height);
        int sampleSize = 1;
        // The loop doubles the sample size until the long side fits, so it stays a power of two as
        // BitmapFactory expects. Example: with a long side of 4000 and a maximum of 1280, it tries
        // 1, 2, then 4, and stops because 4000/4 = 1000.
        while (longSide / sampleSize > maxSide) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Defaults are gear 2, files up to 100 KB left as they are, no alpha kept and no rename. The
     * order of load calls is the order of the output.
     */
    public static class Builder {
        private final Context mContext;
        private String mTargetDir;
        private int mGear = 2;
        private int mIgnoreSizeKb = 100;
        private boolean mFocusAlpha;
        private OnRenameListener mRenameListener;
        private final List<InputStreamProvider> mStreamProviders = new ArrayList<>();

        Builder(Context context) {
            mContext = context;
        }

        public Builder setTargetDir(String targetDir) {
            mTargetDir = targetDir;
            return this;
        }

        public Builder putGear(int gear) {
            mGear = gear;
            return this;
        }

        /**
         * @param sizeKb 不压缩的文件大小上限（KB）
         */
        public Builder ignoreBy(int sizeKb) {
            mIgnoreSizeKb = sizeKb;
            return this;
        }

        public Builder setFocusAlpha(boolean focusAlpha) {
            mFocusAlpha = focusAlpha;
            return this;
        }

        public Builder setRenameListener(OnRenameListener listener) {
            mRenameListener = listener;
            return this;
        }

        public Builder load(InputStreamProvider provider) {
            mStreamProviders.add(provider);
            return this;
        }

        /**
         * 同步压缩全部已加载的图片
         */
        public List<File> get() throws IOException {
            if (mTargetDir == null) {
                // The directory is resolved only here, so setTargetDir can be called at any point
                // before get().
                mTargetDir = mContext.getCacheDir().getAbsolutePath();
            }
            return new Luban(this).get();
        }
    }
}

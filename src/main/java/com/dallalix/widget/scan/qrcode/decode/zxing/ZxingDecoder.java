/*
 * Decodes barcodes with one shared zxing reader, from two sources. Camera preview frames are read
 * from their luminance plane, and result points are mapped to screen coordinates. Gallery images
 * are loaded by URI, downsampled, read as RGB pixels, and return text only. Both paths go through
 * decodeSource, which resets the reader after every attempt.
 */
package com.dallalix.widget.scan.qrcode.decode.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;

import com.dallalix.widget.scan.qrcode.decode.Result;
import com.dallalix.widget.scan.utils.Util;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * zxing 解码：相机预览帧（YUV，亮度平面）与相册图片
 */
public class ZxingDecoder {
    /**
     * Upper bound in pixels on the longest side of a gallery image after power-of-two subsampling.
     */
    private static final int MAX_IMAGE_SIDE = 1600;

    private final int mCWNeededRotation;
    private final Point mScreenResolution;
    private final MultiFormatReader mReader = new MultiFormatReader();

    public ZxingDecoder(int cwNeededRotation, Point screenResolution) {
        mCWNeededRotation = cwNeededRotation;
        mScreenResolution = screenResolution;
        // The hints are set once on the reader; every decodeWithState call reuses them.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
    }

    /**
     * @return 结果（识别点已换算为屏幕坐标）；未识别到为 null
     */
    public Result decode(byte[] data, int width, int height) {
        // The luminance plane needs width*height bytes. Shorter buffers are rejected before zxing
        // reads past their end.
        if (data == null || data.length < width * height) {
            return null;
        }
        // Uses the whole frame with no crop and no horizontal flip, so point coordinates come back
        // in the camera frame's own space.
        LuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        com.google.zxing.Result rawResult = decodeSource(source);
        if (rawResult == null) {
            return null;
        }
        Result result = new Result(false);
        result.setText(rawResult.getText());
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null) {
            PointF[] screenPoints = new PointF[points.length];
            for (int i = 0; i < points.length; i++) {
                // Each point is passed with the rotation, the frame size and the screen size given
                // to the constructor.
                screenPoints[i] = Util.transformCamereaPoint(points[i].getX(), points[i].getY(),
                        mCWNeededRotation, new Point(width, height), mScreenResolution);
            }
            result.setResultPoints(screenPoints);
        }
        return result;
    }

    /**
     * 识别图片中的二维码
     *
     * @return 结果；读不到图片或未识别到为 null
     */
    public Result decodeQRCodeFromImage(Context context, Uri uri) {
        Bitmap bitmap = loadBitmap(context, uri);
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Copies the pixels into an int array. The bitmap can then be recycled before decoding,
        // because only the array is read afterwards.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        com.google.zxing.Result rawResult = decodeSource(new RGBLuminanceSource(width, height, pixels));
        if (rawResult == null) {
            return null;
        }
        Result result = new Result(true);
        result.setText(rawResult.getText());
        return result;
    }

    private com.google.zxing.Result decodeSource(LuminanceSource source) {
        try {
            // decodeWithState keeps the hints set in the constructor. A ReaderException, raised
            // when nothing is found, becomes null.
            return mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs on success and on failure alike, so no reader state carries over into the next
            // frame or image.
            mReader.reset();
        }
    }

    private Bitmap loadBitmap(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions.
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits. For example, a 4000x3000 image
            // needs 4000/1 and 4000/2=2000 reduced further, so it stops at 4, giving about
            // 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_IMAGE_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }
}

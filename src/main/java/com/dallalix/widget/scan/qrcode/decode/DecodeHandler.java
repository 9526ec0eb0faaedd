/*
 * Does the decoding on DecodeThread's looper. A DECODE message carries a preview frame, with the
 * bytes in obj, the width in arg1, the height in arg2 and the format under "previewFormat". The
 * frame is sampled for brightness, decoded with ZxingDecoder, saved if a code was found and a path
 * is set, and then reported. DECODE_IMAGE decodes an image Uri, and QUIT stops all handling. Every
 * InnerDecodeCallback call is made on this thread.
 */
package com.dallalix.widget.scan.qrcode.decode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.dallalix.util.LegoLog;
import com.dallalix.widget.scan.qrcode.camera.CameraManager;
import com.dallalix.widget.scan.qrcode.decode.zxing.ZxingDecoder;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decode处理器
 */
final class DecodeHandler extends Handler {
    /**
     * Built once, with the camera's rotation and screen resolution fixed at construction.
     */
    ZxingDecoder zxingDecoder;
    /**
     * Cleared by QUIT, so any messages still queued afterwards are ignored.
     */
    private boolean running = true;
    InnerDecodeCallback decodeCallback;
    String imageSavePath;
    Context nContext;
    /**
     * 相机环境亮度是判断暗光的参考值(如果0-255,值越小光线越暗), 自己根据实际情况调整
     */
    private static final int AMBIENT_BRIGHTNESS_DARK = 60;
    /**
     * 两次亮度计算之间的最小间隔(毫秒)
     */
    private static final int AMBIENT_BRIGHTNESS_WAIT_SCAN_TIME = 150;
    /**
     * Ring buffer of the last four brightness averages, starting at 255 so that four dark samples
     * are needed before darkness is reported. Because it is static, it is shared by all instances
     * and keeps its values across scanner sessions.
     */
    private static final long[] AMBIENT_BRIGHTNESS_DARK_LIST = {255, 255, 255, 255};
    /**
     * 纪录光线环境时间
     */
    private long mLastAmbientBrightnessRecordTime = System.currentTimeMillis();
    /**
     * Slot that the next brightness average will overwrite.
     */
    private int mAmbientBrightnessDarkIndex = 0;

    DecodeHandler(Context context, CameraManager cameraManager, InnerDecodeCallback decodeCallback
            , String imageSavePath) {
        this.zxingDecoder = new ZxingDecoder(cameraManager.getCWNeededRotation(),
                cameraManager.getScreenResolution());
        this.decodeCallback = decodeCallback;
        this.imageSavePath = imageSavePath;
        nContext = context;
    }

    @Override
    public void handleMessage(Message mMessage) {
        if (mMessage == null || !running) {
            return;
        }
        switch (mMessage.what) {
            case Constance.DECODE:
                // Bundle.getInt returns 0 if the key is missing; the format is used only when
                // saving the image.
                int previewFormat = mMessage.getData().getInt("previewFormat");
                decode((byte[]) mMessage.obj, mMessage.arg1, mMessage.arg2, previewFormat);
                break;
            case Constance.QUIT:
                running = false;
                // This handler runs on DecodeThread's looper, so quitting it ends Looper.loop in
                // DecodeThread.run.
                Looper.myLooper().quit();
                break;
            case Constance.DECODE_IMAGE:
                Uri uri = mMessage.getData().getParcelable(Constance.DECODE_IMAGE_DATA_KEY);
                // Runs synchronously on this thread, with no brightness check and no image saved;
                // a null result means no code was found.
                Result result = zxingDecoder.decodeQRCodeFromImage(nContext,uri);
                if (decodeCallback != null) {
                    if(result != null){
                        decodeCallback.decodeSuccess(result);
                    } else {
                        decodeCallback.decodeFailed(true);
                    }
                }
                break;

        }
    }

    /**
     * 解码预览图像数据
     *
     * @param data 预览图像数据
     * @param width 预览图宽度
     * @param height 预览图高度
     */
    private void decode(byte[] data, int width, int height, int previewFormat) {
        //处理下环境亮度
        handleAmbientBrightness(data, width, height);

        //解码
        Result result = zxingDecoder.decode(data, width, height);

        // With no callback the result is discarded and no image is saved.
        if (decodeCallback != null) {
            if (result != null) {
                // Saving runs on the decode thread before the callback, so the file is written
                // before the success is reported and decoding waits meanwhile.
                saveImage(imageSavePath, data, width, height, previewFormat);
                decodeCallback.decodeSuccess(result);
            } else {
                decodeCallback.decodeFailed(false);
            }
        }
    }

    /**
     * 亮度计算
     *
     * @param data 预览图像数据
     * @param width 预览图像宽度
     * @param height 预览图像高度
     */
    private void handleAmbientBrightness(byte[] data, int width, int height) {
        final long current = System.currentTimeMillis();
        // Limits measurements to one per 150 ms; frames that arrive in between skip the brightness
        // work.
        if (current - mLastAmbientBrightnessRecordTime < AMBIENT_BRIGHTNESS_WAIT_SCAN_TIME) {
            return;
        }
        mLastAmbientBrightnessRecordTime = current;
        long pixelLightCount = 0L;
        final long pixelCount = width * height;
        final int step = 10;
        //如果两个数不相等会导致角标越界
        if (Math.abs(data.length - pixelCount * 1.5f) < 0.00001f) {
            // Runs only when the length equals that of a 4:2:0 YUV frame, whose first width*height
            // bytes are luminance. For example, 640x480 needs 460800 bytes, and every tenth of the
            // first 307200 bytes is summed.
            for (int i = 0; i < pixelCount; i += step) {
                // The mask turns the signed byte into its 0–255 value.
                pixelLightCount += ((int) data[i]) & 0xff;
            }
            // Integer average over pixelCount/step samples: for 640x480 the sum is divided by
            // 30720.
            final long cameraLight = pixelLightCount / (pixelCount / step);
            final int length = AMBIENT_BRIGHTNESS_DARK_LIST.length;
            // Wrapping before the write keeps the index within 0..3.
            mAmbientBrightnessDarkIndex %= length;
            AMBIENT_BRIGHTNESS_DARK_LIST[mAmbientBrightnessDarkIndex] = cameraLight;
            mAmbientBrightnessDarkIndex++;
            // Dark only if all four stored averages are 60 or below; for example, {50, 40, 70, 30}
            // is not dark.
            boolean isDarkEnv = true;
            for (long aAMBIENT_BRIGHTNESS_DARK_LIST : AMBIENT_BRIGHTNESS_DARK_LIST) {
                if (aAMBIENT_BRIGHTNESS_DARK_LIST > AMBIENT_BRIGHTNESS_DARK) {
                    isDarkEnv = false;
                    break;
                }
            }
            // Reported after every measurement, not only on a change, so roughly every 150 ms
            // while frames arrive.
            if (decodeCallback != null) {
                decodeCallback.onCameraAmbientBrightnessChanged(isDarkEnv);
            }
        }
    }

    /**
     * 保存到文件
     *
     * @param filePath 要保存的文件路径
     */
    private void saveImage(String filePath, byte[] data, int width, int height, int previewFormat) {
        // A null or empty path turns saving off.
        if (!TextUtils.isEmpty(filePath)) {
            // YuvImage accepts only the NV21 and YUY2 formats, so previewFormat must be one of
            // these.
            YuvImage yuv  = new YuvImage(data, previewFormat, width, height, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The full frame is compressed to JPEG at quality 100 and decoded back to a Bitmap so
            // that it can be rotated.
            yuv.compressToJpeg(new Rect(0, 0, width, height), 100, out);
            byte[] bytes = out.toByteArray();
            Bitmap videoFirstFrame = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Matrix m = new Matrix();
            m.setRotate(90);
            // The 90-degree matrix swaps the dimensions, so a 640x480 frame becomes 480x640 before
            // it is JPEG-encoded again.
            videoFirstFrame = Bitmap.createBitmap(videoFirstFrame, 0, 0,
                    videoFirstFrame.getWidth(),
                    videoFirstFrame.getHeight(), m, true);
            saveBitmap(filePath,videoFirstFrame);
        }
    }


    /**
     * Creates any missing parent directories, which requires the path to have a parent, then
     * writes a quality-100 JPEG over any existing file. IOExceptions are only logged, so callers
     * cannot see a failure.
     */
    public static void saveBitmap(String path, Bitmap b) {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(path);
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            LegoLog.d("WIDGET-DecodeHandler : " + Log.getStackTraceString(e));
        } finally {
            // Closes the file stream if an exception stopped the buffered stream before its own
            // close.
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    LegoLog.d("WIDGET-DecodeHandler : " + Log.getStackTraceString(e));
                }
            }
        }
    }

}

/*
 * Full-screen capture screen that takes a photo or records a video through CameraManager and
 * returns the file to the caller as a CameraResult. The camera opens only once the activity is
 * resumed and the preview surface exists, which mResumed and mHasSurface track, and it is released
 * on every pause. What the capture button does depends on the capture type and on mRecording. A
 * photo goes through savePhoto and a finished video through finishRecord. Both end in
 * returnResult, which may also copy the file into MediaStore before finishing with RESULT_OK.
 */
package com.dallalix.widget.camera;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.widget.R;
import com.dallalix.widget.camera.listener.CameraPreviewGestureListener;
import com.dallalix.widget.camera.view.CameraGestureFrameLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照、录像。入参 "VIDEO_SAVE_PATH" → CameraOptions，结果 "camera_result" → CameraResult
 * captureType：257 拍照，258 录像（点按开始/结束），259 两者（点按拍照，长按开始录像，再点按结束）
 */
public class CameraActivity extends AppCompatActivity implements SurfaceHolder.Callback, CameraPreviewGestureListener {

    public static final String EXTRA_NAME_OPTIONS = "VIDEO_SAVE_PATH";
    public static final String EXTRA_NAME_RESULT = "camera_result";

    public static final int CAPTURE_PHOTO = 257;
    public static final int CAPTURE_VIDEO = 258;
    public static final int CAPTURE_BOTH = 259;

    private CameraOptions mOptions;
    private final CameraManager mCameraManager = new CameraManager();
    private SurfaceHolder mHolder;
    /**
     * Each of these flags is set by its own callback pair, surfaceCreated/surfaceDestroyed and
     * onResume/onPause. openCamera is called from whichever of the two callbacks arrives second.
     */
    private boolean mHasSurface;
    private boolean mResumed;
    /**
     * True from startRecord until finishRecord, the record error callback or a close. While it is
     * set, the camera switch is ignored and a tap ends the recording.
     */
    private boolean mRecording;
    private File mVideoFile;
    /**
     * Wall-clock start time, used as the duration when the file's metadata gives none.
     */
    private long mRecordStartTime;
    private ImageView mCaptureView;
    private TextView mTipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_activity_camera);
        mOptions = getIntent().getParcelableExtra(EXTRA_NAME_OPTIONS);
        if (mOptions == null) {
            mOptions = new CameraOptions();
        }
        SurfaceView surfaceView = findViewById(R.id.surface_view);
        mHolder = surfaceView.getHolder();
        mHolder.addCallback(this);
        CameraGestureFrameLayout gestureLayout = findViewById(R.id.camera_gesture_layout);
        gestureLayout.setCameraPreviewTouchEventListener(this);
        mTipView = findViewById(R.id.tv_camera_tip);
        mCaptureView = findViewById(R.id.iv_camera_capture);
        int captureType = mOptions.getCaptureType();
        // Any capture type other than photo or video gets the combined tip.
        mTipView.setText(captureType == CAPTURE_PHOTO ? R.string.lib_camera_tip_photo
                : captureType == CAPTURE_VIDEO ? R.string.lib_camera_tip_video : R.string.lib_camera_tip_both);
        mCaptureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap ends a running recording in every mode. Otherwise video mode starts a
                // recording, and the photo and combined modes take a picture.
                if (mRecording) {
                    finishRecord();
                } else if (mOptions.getCaptureType() == CAPTURE_VIDEO) {
                    startRecord();
                } else {
                    takePhoto();
                }
            }
        });
        mCaptureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the combined mode records on a long press. Returning false in the other
                // modes lets the tap handler run as usual when the finger lifts.
                if (mOptions.getCaptureType() == CAPTURE_BOTH && !mRecording) {
                    startRecord();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.iv_camera_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRecording) {
                    try {
                        // If the camera cannot be reopened after a switch, the activity ends
                        // through onCameraError.
                        mCameraManager.switchCamera(mHolder);
                    } catch (IOException | RuntimeException e) {
                        onCameraError();
                    }
                }
            }
        });
    }

    public void onCloseClick(View view) {
        if (mRecording) {
            // A recording in progress is stopped and its file deleted, so closing returns no
            // result data.
            mCameraManager.stopRecord();
            mRecording = false;
            mVideoFile.delete();
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        onCloseClick(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumed = true;
        if (mHasSurface) {
            openCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        if (mRecording) {
            // Pausing mid-recording finishes the recording, and finishRecord then delivers the
            // video just as a normal stop would.
            finishRecord();
        }
        mCameraManager.releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHasSurface = true;
        if (mResumed) {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHasSurface = false;
    }

    private void openCamera() {
        try {
            mCameraManager.openCamera(mHolder);
        } catch (IOException | RuntimeException e) {
            onCameraError();
        }
    }

    private void onCameraError() {
        Toast.makeText(this, R.string.lib_camera_open_error, Toast.LENGTH_SHORT).show();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void takePhoto() {
        // The button stays disabled until the picture callback runs, so a second tap cannot start
        // another capture in the meantime.
        mCaptureView.setEnabled(false);
        mCameraManager.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File file = savePhoto(data);
                mCaptureView.setEnabled(true);
                if (file == null) {
                    // The camera stops its preview after takePicture, so it is restarted here to
                    // let the user try again after a failed save.
                    camera.startPreview();
                    Toast.makeText(CameraActivity.this, R.string.lib_camera_capture_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                returnResult(file, false, 0);
            }
        });
    }

    /**
     * 按 photoMaxWidth 缩小、按 photoMaxSize 降低质量后保存为 JPEG
     */
    private File savePhoto(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int maxWidth = mOptions.photoMaxWidth;
        options.inSampleSize = 1;
        // Doubles the sample size while the short side would still be at least maxWidth. For a
        // 4000x3000 photo with maxWidth 720, 3000/2 and 3000/4 pass but 3000/8 = 375 does not, so
        // inSampleSize ends at 4 and the bitmap decodes at about 1000x750. A maxWidth of 0 or less
        // skips all shrinking.
        while (maxWidth > 0 && Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxWidth) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        int shortSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The remaining scale brings the short side exactly to maxWidth; for example, 750 becomes
        // 720 with a factor of 0.96, giving about 960x720.
        if (maxWidth > 0 && shortSide > maxWidth) {
            float scale = maxWidth / (float) shortSide;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        int quality = 90;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality drops in steps of 10 from 90 while the JPEG exceeds photoMaxSize, stopping at
        // 10. If even that is too large, the last result is saved anyway.
        while (mOptions.photoMaxSize > 0 && out.size() > mOptions.photoMaxSize && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File file = newFile(mOptions.getPhotoSaveDirectoryPath(), Environment.DIRECTORY_PICTURES, "IMG_", ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            out.writeTo(fos);
        } catch (IOException e) {
            return null;
        }
        // 有的设备只把转向写进JPEG的方向标记,重新编码会丢掉它,这里补回
        try {
            // If either step fails, writing the file or copying its orientation tag from the
            // original camera bytes, savePhoto returns null and takePhoto treats it as a failed
            // capture.
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                    new ExifInterface(new ByteArrayInputStream(data)).getAttribute(ExifInterface.TAG_ORIENTATION));
            exif.saveAttributes();
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    private void startRecord() {
        mVideoFile = newFile(mOptions.getVideoSaveDirectoryPath(), Environment.DIRECTORY_MOVIES, "VID_", ".mp4");
        // mRecording is set before the call because the error callback can run synchronously
        // inside startRecord and clear it. The check below then skips the recording look.
        mRecording = true;
        mRecordStartTime = System.currentTimeMillis();
        mCameraManager.startRecord(mHolder.getSurface(), mVideoFile.getAbsolutePath(),
                mOptions.getVideoMaxDuration(), mOptions.videoSizeLimit, new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                                || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                            finishRecord();
                        }
                    }
                }, new CameraManager.RecordErrorCallback() {
                    @Override
                    public void onError() {
                        mRecording = false;
                        mCaptureView.clearColorFilter();
                        Toast.makeText(CameraActivity.this, R.string.lib_camera_capture_error, Toast.LENGTH_SHORT).show();
                    }
                });
        if (mRecording) {
            // A colour accent of 0 falls back to opaque red.
            mCaptureView.setColorFilter(mOptions.getColorAccent() != 0 ? mOptions.getColorAccent() : 0xFFFF0000);
            mTipView.setText(R.string.lib_camera_tip_recording);
        }
    }

    private void finishRecord() {
        mRecording = false;
        mCaptureView.clearColorFilter();
        boolean ok = mCameraManager.stopRecord();
        // A failed stop, a missing file and an empty file are all handled the same way: the file
        // is deleted, a toast is shown, and the activity stays open.
        if (!ok || !mVideoFile.exists() || mVideoFile.length() == 0) {
            mVideoFile.delete();
            Toast.makeText(this, R.string.lib_camera_capture_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // Duration in milliseconds: the file's own duration metadata when it can be read,
        // otherwise the time elapsed since startRecord.
        int duration = (int) (System.currentTimeMillis() - mRecordStartTime);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mVideoFile.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(value)) {
                duration = Integer.parseInt(value);
            }
        } catch (RuntimeException e) {
            // 读不到时长时用录制耗时
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        returnResult(mVideoFile, true, duration);
    }

    private File newFile(String dirPath, String publicType, String prefix, String suffix) {
        // An explicit directory comes first, then the app-specific external directory of the given
        // type, then the cache directory when external storage is unavailable.
        File dir = !TextUtils.isEmpty(dirPath) ? new File(dirPath) : getExternalFilesDir(publicType);
        if (dir == null) {
            dir = getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Millisecond timestamps keep the names of two captures made in the same second apart.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, prefix + time + suffix);
    }

    private void returnResult(File file, boolean isVideo, int duration) {
        String name = file.getName();
        // The extension keeps its leading dot, for example .jpg.
        CameraResult result = new CameraResult()
                .path(file.getAbsolutePath())
                .name(name)
                .extension(name.substring(name.lastIndexOf('.')))
                .size(file.length())
                .video(isVideo)
                .videoDurationTime(duration);
        result.setUri(Uri.fromFile(file));
        String relativePath = isVideo ? mOptions.videoSavePublicRelativePath : mOptions.photoSavePublicRelativePath;
        // From API 29, when a public relative path is set, the file is also copied into the shared
        // media collection, and the result's Uri then points to that MediaStore entry rather than
        // the private file.
        if (Build.VERSION.SDK_INT >= 29 && !TextUtils.isEmpty(relativePath)) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            result.setUri(getContentResolver().insert(isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            try (OutputStream os = getContentResolver().openOutputStream(result.getUri())) {
                Files.copy(file.toPath(), os);
            } catch (IOException e) {
                // A failed copy keeps the screen open and restarts the camera so the user can
                // capture again.
                Toast.makeText(this, R.string.lib_camera_capture_error, Toast.LENGTH_SHORT).show();
                mCameraManager.releaseCamera();
                openCamera();
                return;
            }
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_NAME_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Zoom and focus requests from the gesture layout go straight to CameraManager; a closed
     * camera reports a maximum zoom of 0.
     */
    @Override
    public int getMaxZoom() {
        return mCameraManager.getMaxZoom();
    }

    @Override
    public void onCameraPreviewSingleTouch(float x, float y) {
        View preview = findViewById(R.id.surface_view);
        // Tap coordinates are relative to the preview, so the surface view's size is passed along
        // for mapping into the camera's focus coordinates; no completion callback is used.
        mCameraManager.handleFocus(x, y, preview.getWidth(), preview.getHeight(), null);
    }

    @Override
    public void onCameraPreviewZoomChange(int zoom) {
        mCameraManager.setZoom(zoom);
    }
}

package com.dallalix.widget.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dallalix.widget.R;
import com.dallalix.widget.mediapicker.PhotoVideoPickerActivity;
import com.dallalix.widget.mediapicker.bean.MediaPickerResult;
import com.dallalix.widget.scan.qrcode.QrCodeScanActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/** Camera frames are decoded until a QR code is found; its text is the result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QrCodeScanActivityTest.FrameCamera.class)
public class QrCodeScanActivityTest {

    /** Keeps the scanner's frame request, so the test can deliver a frame as the camera would. */
    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {
        /**
         * The callback from the latest setOneShotPreviewCallback call, or null when no frame is
         * awaited; waitFor(activity, true) watches it become non-null.
         */
        static Camera.PreviewCallback pending;
        /**
         * The Camera that registered pending; frame() reads its preview size, so frames can only
         * be built after openScanner has seen a request.
         */
        static Camera camera;
        @RealObject Camera real;

        /**
         * Replaces the real method so the callback is stored rather than fed by a preview, and it
         * runs only when deliver is called.
         */
        @Implementation
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            pending = callback;
            camera = real;
        }

        /**
         * Throws NullPointerException when no frame request is pending, so callers first wait for
         * one.
         */
        public static void deliver(byte[] frame) {
            Camera.PreviewCallback callback = pending;
            // Cleared before the callback runs, so a request the scanner makes while handling this
            // frame is recorded as a new one rather than overwritten.
            pending = null;
            callback.onPreviewFrame(frame, camera);
        }
    }

    @Before
    public void setUp() {
        // Both permissions are granted up front so the scanner finds them already held when it
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        // The field is static and would otherwise carry a stale callback over from an earlier
        // test.
        FrameCamera.pending = null;
    }

    /** An NV21 frame of the camera's preview size, white, with a QR code of text drawn in when given. */
    public static byte[] frame(String text) throws Exception {
        Camera.Size size = FrameCamera.camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter size, so a
        // 640x480 preview takes 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // Luma 0xFF makes every pixel white to start with.
        Arrays.fill(data, (byte) 0xFF);
        // Chroma bytes of 0x80 are neutral, so the image is pure grey-scale with no colour cast.
        Arrays.fill(data, size.width * size.height, data.length, (byte) 0x80);
        if (text != null) {
            // The code square leaves a 10-pixel margin from the shorter side; a 480-pixel-high
            // preview gives a 460-pixel code.
            int side = Math.min(size.width, size.height) - 20;
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (matrix.get(x, y)) {
                        // Each dark module sets the luma byte at row y+10, column x+10 to black;
                        // the luma plane is indexed row * width + column.
                        data[(y + 10) * size.width + x + 10] = 0;
                    }
                }
            }
        }
        return data;
    }

    /**
     * Controller of the most recent openScanner call, kept so a test can drive the lifecycle
     * afterwards.
     */
    static ActivityController<QrCodeScanActivity> scanner;

    /** Opens the scanner and its camera, as the surface appearing does. */
    public static QrCodeScanActivity openScanner(Intent intent) throws InterruptedException {
        FrameCamera.pending = null;
        scanner = Robolectric.buildActivity(QrCodeScanActivity.class, intent).setup();
        QrCodeScanActivity activity = scanner.get();
        SurfaceView surface = activity.findViewById(R.id.preview_view);
        // Every callback registered on the fake holder is told the surface exists, which is what
        // leads the scanner to open the camera and ask for a frame.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        waitFor(activity, true);
        return activity;
    }

    /**
     * Each pass sleeps 20 ms of real time for background threads, then advances the main looper by
     * 300 ms so posted and delayed work runs. It gives up after 100 passes without failing,
     * leaving the assertions that follow to catch a timeout.
     */
    public static void waitFor(Activity activity, boolean frameRequested) throws InterruptedException {
        for (int i = 0; i < 100 && (frameRequested ? FrameCamera.pending == null : !activity.isFinishing()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        }
    }

    @Test
    public void frameWithCodeReturnsItsTextFrameWithoutKeepsScanning() throws Exception {
        QrCodeScanActivity activity = openScanner(null);
        Camera.Parameters parameters = FrameCamera.camera.getParameters();
        // The camera is made to report torch among its flash modes before the torch button is
        // clicked.
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        FrameCamera.camera.setParameters(parameters);
        activity.findViewById(R.id.iv_torch).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, FrameCamera.camera.getParameters().getFlashMode());
        // A blank frame must leave the scanner open and asking for another frame.
        FrameCamera.deliver(frame(null));
        waitFor(activity, true);
        assertFalse(activity.isFinishing());

        // The text is returned unchanged, '?' included; splitting it is left to the caller.
        FrameCamera.deliver(frame("SN?ZAX0011223344"));
        waitFor(activity, false);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("SN?ZAX0011223344", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void closingTheScannerEndsItsDecodeThread() throws Exception {
        // Snapshot of live threads, so only threads started while this scanner was open are
        // checked.
        Set<Thread> earlier = Thread.getAllStackTraces().keySet();
        openScanner(null);
        scanner.pause().stop().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // getAllStackTraces lists only live threads, so this fails if a DecodeThread started
            // by this test is still running right after destroy returns; there is no wait.
            assertFalse(thread.getClass().getSimpleName().equals("DecodeThread") && !earlier.contains(thread));
        }
    }

    @Test
    public void pictureChosenFromAlbumReturnsItsText() throws Exception {
        QrCodeScanActivity activity = openScanner(null);
        activity.findViewById(R.id.tv_chooseAlbum).performClick();
        // Runs the work the click posted, so the picker launch is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoVideoPickerActivity.class.getName(), pick.getComponent().getClassName());

        BitMatrix matrix = new QRCodeWriter().encode("ALBUM-CODE", BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = new File(activity.getCacheDir(), "code.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless and ignores the quality value, so the modules decode exactly as drawn.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MediaPickerResult picked = new MediaPickerResult();
        picked.setUri(Uri.fromFile(file));
        ArrayList<MediaPickerResult> results = new ArrayList<>();
        results.add(picked);
        // The result is delivered as the picker would send it, as a list under "selectMedia" that
        // holds one file URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selectMedia", results));
        waitFor(activity, false);
        assertEquals("ALBUM-CODE", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void scanBoxMaskPlacesTheBoxByItsAttributes() {
        QrCodeScanActivity activity = Robolectric.buildActivity(QrCodeScanActivity.class).setup().get();
        // The box is asked for at the top, with an aspect ratio of 2 and no border.
        ScanBoxMaskView mask = new ScanBoxMaskView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scvScanBoxViewGravity, "top")
                .addAttribute(R.attr.scvScanBoxViewAspectRatio, "2")
                .addAttribute(R.attr.scvBorderVisible, "false")
                .build());
        mask.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(1600, android.view.View.MeasureSpec.EXACTLY));
        mask.layout(0, 0, 1000, 1600);
        android.view.View box = mask.getChildAt(0);
        assertTrue(box instanceof ScanBoxView);
        // With an exact width of 1000 and a ratio of 2, the box is 1000 wide and 500 high,
        // starting at the top edge.
        assertEquals(0, box.getTop());
        assertEquals(1000, box.getWidth());
        assertEquals(500, box.getHeight());
    }
}

/*
 * Tests the crop screen by starting CropImageActivity with CropImageOptions that point at a
 * generated PNG. Each test waits for the overlay to appear, then rotates, drags or finishes.
 * Polling with await lets work finished off the main thread report back, and native graphics mode
 * makes bitmaps real, so cropped pixels and sizes can be checked. Two more tests cover finishing
 * with no image: a CropView on its own, and an activity started without an image uri.
 */
package com.dallalix.widget.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.dallalix.widget.R;
import com.dallalix.widget.crop.model.CropImageOptions;
import com.dallalix.widget.crop.model.CropResult;
import com.dallalix.widget.crop.view.CropImageActivity;
import com.dallalix.widget.crop.view.CropView;
import com.dallalix.widget.crop.view.OverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** CropImageActivity as a caller starts it with CropImageOptions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    private Activity start(CropImageOptions options) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra(CropImageActivity.CROP_EXTRA, options);
        // setup() runs create through resume; the image may still be loading when this returns.
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    private void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of about 10 ms, roughly 5 s in all; it returns quietly on timeout, and
        // the asserts that follow then fail.
        for (int i = 0; i < 500 && !done.call(); i++) {
            // Idling each round delivers results posted to the main thread, which is what lets
            // done() become true.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** A png, its left half red, its right half blue. */
    private static File image(int width, int height) throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Covers x from 0 to width/2, so in a 400 x 300 image columns 0 to 199 are red and columns
        // 200 to 399 stay blue.
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, red);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    @Test
    public void fixedSquareCropOfA400x300ImageGivesTheAskedSize() throws Exception {
        CropImageOptions options = new CropImageOptions();
        options.imageUri = Uri.fromFile(image(400, 300));
        options.aspectX = 1;
        options.aspectY = 1;
        options.outputWidth = 200;
        options.outputHeight = 200;
        Activity activity = start(options);
        View overlay = activity.findViewById(R.id.view_overlay);
        // Waiting for the overlay to show keeps rotate and finish from being clicked before the
        // screen is ready.
        await(() -> overlay.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.iv_rotate).performClick();
        // Lets 500 ms of main-looper time pass, so timed work started by the rotate click ends
        // before the crop is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.tv_finish).performClick();
        // Saving may finish off the main thread, so the test polls until the activity is
        // finishing.
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CropResult result = shadowOf(activity).getResultIntent().getParcelableExtra(CropImageActivity.CROP_EXTRA);
        assertEquals(CropResult.Code.SUCCESS, result.code);
        // The saved file is expected to carry a .png extension for this PNG source.
        assertTrue(result.saveUri.getPath().endsWith(".png"));
        Bitmap cropped;
        try (FileInputStream in = new FileInputStream(result.saveUri.getPath())) {
            cropped = BitmapFactory.decodeStream(in);
        }
        // The 1:1 window is saved at the requested 200 x 200.
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        // turned by -90 degrees: the image's left (red) half is now at the bottom
        assertEquals(Color.BLUE, cropped.getPixel(100, 20));
        assertEquals(Color.RED, cropped.getPixel(100, 180));
    }

    @Test
    public void draggingACornerResizesTheWindowKeepingItsRatio() throws Exception {
        CropImageOptions options = new CropImageOptions();
        options.imageUri = Uri.fromFile(image(400, 300));
        options.aspectX = 4;
        options.aspectY = 3;
        Activity activity = start(options);
        OverlayView overlay = activity.findViewById(R.id.view_overlay);
        await(() -> overlay.getVisibility() == View.VISIBLE);
        // Bounds of the crop window in overlay coordinates, taken before the drag.
        RectF before = overlay.getBounds();
        // The touch starts exactly on the window's top-left corner.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, before.left, before.top, 0));
        // Moving 80 right and 60 down keeps 80 / 60 = 4 / 3, so a 400 x 300 window would become
        // 320 x 240 with its bottom-right corner fixed.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, before.left + 80, before.top + 60, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, before.left + 80, before.top + 60, 0));
        RectF after = overlay.getBounds();
        assertEquals(before.right, after.right, 0.01);
        assertEquals(before.bottom, after.bottom, 0.01);
        assertEquals(before.width() - 80, after.width(), 0.01);
        assertEquals(4f / 3, after.width() / after.height(), 0.01);
    }

    @Test
    public void finishTappedBeforeAnImageIsLoadedKeepsTheControls() {
        // A bare FragmentActivity hosts the CropView directly, with no options and no image.
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CropView cropView = new CropView(activity, null);
        // With nothing loaded, finish must leave ll_contrl visible.
        cropView.findViewById(R.id.tv_finish).performClick();
        assertEquals(View.VISIBLE, cropView.findViewById(R.id.ll_contrl).getVisibility());
    }

    @Test
    public void missingImageUriFinishesWithItsMessage() {
        // No imageUri is set, so the activity finishes during setup and shows its message as a
        // toast.
        Activity activity = start(new CropImageOptions());
        assertTrue(activity.isFinishing());
        assertEquals("参数缺失", ShadowToast.getTextOfLatestToast());
    }
}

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
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.dallalix.widget.R;
import com.dallalix.widget.crop.model.CropImageOptions;
import com.dallalix.widget.crop.model.CropResult;
import com.dallalix.widget.crop.view.CropImageActivity;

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
        return Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
    }

    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    @Test
    public void fixedSquareCropOfA400x300ImageGivesTheAskedSize() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        new Canvas(bitmap).drawRect(0, 0, 200, 300, paint(Color.RED));
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CropImageOptions options = new CropImageOptions();
        options.imageUri = Uri.fromFile(image);
        options.aspectX = 1;
        options.aspectY = 1;
        options.outputWidth = 200;
        options.outputHeight = 200;
        Activity activity = start(options);
        View overlay = activity.findViewById(R.id.view_overlay);
        await(() -> overlay.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.iv_rotate).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        activity.findViewById(R.id.tv_finish).performClick();
        await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CropResult result = shadowOf(activity).getResultIntent().getParcelableExtra(CropImageActivity.CROP_EXTRA);
        assertEquals(CropResult.Code.SUCCESS, result.code);
        assertTrue(result.saveUri.getPath().endsWith(".png"));
        Bitmap cropped;
        try (FileInputStream in = new FileInputStream(result.saveUri.getPath())) {
            cropped = BitmapFactory.decodeStream(in);
        }
        assertEquals(200, cropped.getWidth());
        assertEquals(200, cropped.getHeight());
        // turned by -90 degrees: the image's left (red) half is now at the bottom
        assertEquals(Color.BLUE, cropped.getPixel(100, 20));
        assertEquals(Color.RED, cropped.getPixel(100, 180));
    }

    @Test
    public void missingImageUriFinishesWithItsMessage() {
        Activity activity = start(new CropImageOptions());
        assertTrue(activity.isFinishing());
        assertEquals("参数缺失", ShadowToast.getTextOfLatestToast());
    }
}

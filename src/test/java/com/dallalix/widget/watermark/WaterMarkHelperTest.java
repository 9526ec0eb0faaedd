/*
 * Draws a watermark on a plain View using Robolectric's native graphics, renders the view into a
 * 300x300 bitmap and checks the pixels. Black mark text at zero rotation must darken more than 50
 * pixels while the corner pixel stays pure white. Empty mark text must finish drawing within 10
 * seconds and leave the centre white. addWaterMark takes its settings as an EnumMap keyed by
 * WaterMarkProperty, and only the keys a test puts in are given.
 */
package com.dallalix.widget.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.EnumMap;
import java.util.Map;

/** WaterMarkHelper draws the mark's text as the view's background. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WaterMarkHelperTest {

    @Test
    public void markTextIsDrawnOnTheView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        Map<WaterMarkProperty, Object> info = new EnumMap<>(WaterMarkProperty.class);
        info.put(WaterMarkProperty.MARK_CONTENT, "CONFIDENTIAL");
        info.put(WaterMarkProperty.HEADING_COLOR, Color.BLACK);
        // Zero rotation keeps the text horizontal.
        info.put(WaterMarkProperty.MARK_DEGREE, 0);
        WaterMarkHelper.addWaterMark(view, info);

        // The view draws at the size it is laid out to; with no layout it would have no area.
        view.layout(0, 0, 300, 300);
        Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int dark = 0;
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                // Pixels with a red channel under 100 count as dark; on white this catches black
                // text, including the darker part of its anti-aliased edges.
                if (Color.red(shot.getPixel(x, y)) < 100) dark++;
            }
        }
        assertTrue("text pixels: " + dark, dark > 50);
        assertTrue(shot.getPixel(0, 0) == Color.WHITE);
    }

    @Test
    public void emptyMarkTextLeavesOnlyTheBackground() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        Map<WaterMarkProperty, Object> info = new EnumMap<>(WaterMarkProperty.class);
        info.put(WaterMarkProperty.MARK_CONTENT, "");
        WaterMarkHelper.addWaterMark(view, info);

        view.layout(0, 0, 300, 300);
        Bitmap shot = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Drawing runs on a daemon thread so a draw that never returns fails after the 10-second
        // join instead of blocking the test run, and the stuck thread cannot keep the JVM alive.
        Thread draw = new Thread(() -> view.draw(new Canvas(shot)));
        draw.setDaemon(true);
        draw.start();
        draw.join(10000);
        assertFalse("drawing hangs", draw.isAlive());
        assertEquals(Color.WHITE, shot.getPixel(150, 150));
    }
}

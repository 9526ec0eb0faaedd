/*
 * A Drawable that reads a vector XML resource itself. It keeps the size, the viewport and each
 * path's name, fill color and geometry, then fills those paths onto a canvas scaled from the
 * viewport to its bounds. Because the paths stay as mutable objects, changeSvgColor can recolor
 * every path named "changeable" and redraw. Only the vector and path tags are read; stroke
 * attributes and other tags are ignored.
 */
package com.dallalix.widget.util.vector;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.graphics.PathParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * 可单独改色的矢量图：读取 vector 资源的 path（名称、填充色、路径数据）并绘制；
 * 名为 "changeable" 的 path 可通过 changeSvgColor 换色
 */
public class CustomVectorDrawableCompat extends Drawable {
    /**
     * Attributes are looked up by this namespace, so the android: prefix is required in the
     * resource.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String CHANGEABLE_PATH_NAME = "changeable";

    /**
     * Empty base type for child entries; draw and changeSvgColor act only on VFullPath.
     */
    public static class VObject {
    }

    public static class VFullPath extends VObject {
        String pathName;
        int fillColor;
        Path path;

        public String getPathName() {
            return pathName;
        }

        public int getFillColor() {
            return fillColor;
        }

        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
        }
    }

    private final ArrayList<VObject> mVectorChildren = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stay at 24 unless the vector tag supplies viewport values.
     */
    private float mViewportWidth = 24;
    private float mViewportHeight = 24;
    /**
     * Intrinsic size in pixels, computed as dp times density; it stays 0 if no vector tag is
     * parsed.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Drawable-level alpha, 0 to 255, which scales each path's own alpha in draw.
     */
    private int mAlpha = 255;

    private CustomVectorDrawableCompat() {
        // Only fill colors are read, so every path is filled.
        mPaint.setStyle(Paint.Style.FILL);
    }

    public static CustomVectorDrawableCompat create(Resources res, @DrawableRes int resId, Resources.Theme theme) {
        CustomVectorDrawableCompat drawable = new CustomVectorDrawableCompat();
        XmlResourceParser parser = res.getXml(resId);
        try {
            int type;
            // Visits every start tag in document order, so paths are drawn in the order they
            // appear.
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("vector".equals(parser.getName())) {
                    float density = res.getDisplayMetrics().density;
                    // Resolved dimensions are read as strings such as "24.0dip". For example, at
                    // density 3, a width of 24 becomes 72 pixels.
                    drawable.mWidth = (int) (parseFloat(parser.getAttributeValue(ANDROID_NS, "width"), 24) * density);
                    drawable.mHeight = (int) (parseFloat(parser.getAttributeValue(ANDROID_NS, "height"), 24) * density);
                    drawable.mViewportWidth = parseFloat(parser.getAttributeValue(ANDROID_NS, "viewportWidth"), 24);
                    drawable.mViewportHeight = parseFloat(parser.getAttributeValue(ANDROID_NS, "viewportHeight"), 24);
                } else if ("path".equals(parser.getName())) {
                    VFullPath path = new VFullPath();
                    path.pathName = parser.getAttributeValue(ANDROID_NS, "name");
                    path.fillColor = parseColor(res, theme, parser.getAttributeValue(ANDROID_NS, "fillColor"));
                    path.path = PathParser.createPathFromPathData(parser.getAttributeValue(ANDROID_NS, "pathData"));
                    drawable.mVectorChildren.add(path);
                }
            }
        } catch (Exception e) {
            Log.e("CustomVectorDrawable", "Failed to inflate vector resource " + resId, e);
            // Any parse failure, such as bad path data or an unknown color, yields null instead of
            // a partial drawable.
            return null;
        } finally {
            parser.close();
        }
        return drawable;
    }

    /**
     * 如 "24.0dip"、"24dp"、"24"：取数值部分
     */
    private static float parseFloat(String value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        int end = 0;
        // Keeps the leading run of digits, dots and minus signs. "24.0dip" gives 24.0, while a
        // string that starts with letters returns the default.
        while (end < value.length() && (Character.isDigit(value.charAt(end)) || value.charAt(end) == '.' || value.charAt(end) == '-')) {
            end++;
        }
        return end == 0 ? defaultValue : Float.parseFloat(value.substring(0, end));
    }

    private static int parseColor(Resources res, Resources.Theme theme, String value) {
        if (value == null) {
            return Color.TRANSPARENT;
        }
        // A reference arrives as "@" followed by a numeric resource id, which is resolved against
        // the given theme.
        if (value.startsWith("@")) {
            return res.getColor(Integer.parseInt(value.substring(1)), theme);
        }
        return Color.parseColor(value);
    }

    /**
     * Returns the live list, so changes made through it show up on the next draw.
     */
    public ArrayList<VObject> getVectorChildren() {
        return mVectorChildren;
    }

    /**
     * 名为 changeable 的 path 改为 color
     */
    public void changeSvgColor(int color) {
        // Recolors every path with that name. If none matches, nothing changes except the redraw
        // request.
        for (VObject object : mVectorChildren) {
            if (object instanceof VFullPath && CHANGEABLE_PATH_NAME.equals(((VFullPath) object).pathName)) {
                ((VFullPath) object).fillColor = color;
            }
        }
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        int save = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // Maps viewport units to bounds. For example, 48x48 bounds over a 24x24 viewport scale by
        // 2 on each axis.
        canvas.scale(bounds.width() / mViewportWidth, bounds.height() / mViewportHeight);
        for (VObject object : mVectorChildren) {
            if (object instanceof VFullPath) {
                VFullPath path = (VFullPath) object;
                mPaint.setColor(path.fillColor);
                // setAlpha has to follow setColor, because setColor replaces the alpha too. For
                // example, a fill alpha of 128 with mAlpha 128 gives 128*128/255 = 64.
                mPaint.setAlpha(Color.alpha(path.fillColor) * mAlpha / 255);
                canvas.drawPath(path.path, mPaint);
            }
        }
        // Undoes the translate and scale so the caller's canvas is left unchanged.
        canvas.restoreToCount(save);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter is set on the single shared paint, so it applies to every path.
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

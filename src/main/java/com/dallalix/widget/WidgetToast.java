/*
 * Builds Toasts whose view is a single TextView. The success, error, warning and info variants use
 * a rounded background in a fixed color with white text, while commonCustom uses an optional
 * global style plus per-call color overrides. make creates and styles the view, and commonCustom
 * reapplies the overrides on top of whatever the style produced. Toasts are returned unshown, so
 * the caller must call show().
 */
package com.dallalix.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.dallalix.util.SystemUtil;

/**
 * 带类型底色的Toast, 以及可定制样式的通用Toast
 */
public class WidgetToast {

    private static final int COLOR_SUCCESS = Color.parseColor("#52c41a");
    private static final int COLOR_ERROR = Color.parseColor("#f5222d");
    private static final int COLOR_WARNING = Color.parseColor("#fa8c16");
    private static final int COLOR_INFO = Color.parseColor("#1677ff");
    /**
     * Black with alpha cc gives a semi-transparent dark background.
     */
    private static final int COLOR_COMMON = Color.parseColor("#cc000000");

    /**
     * 0表示未设置样式
     */
    private static int sCommonCustomToastStyle = 0;

    /**
     * Style 0 makes make build the default rounded background.
     */
    public static Toast success(Context context, CharSequence message, int duration) {
        return make(context, message, duration, COLOR_SUCCESS, Color.WHITE, 0);
    }

    public static Toast error(Context context, CharSequence message, int duration) {
        return make(context, message, duration, COLOR_ERROR, Color.WHITE, 0);
    }

    public static Toast warning(Context context, CharSequence message, int duration) {
        return make(context, message, duration, COLOR_WARNING, Color.WHITE, 0);
    }

    public static Toast info(Context context, CharSequence message, int duration) {
        return make(context, message, duration, COLOR_INFO, Color.WHITE, 0);
    }

    /**
     * 通用Toast: 先取setCommonCustomToastStyle的样式, commonToastCustomUi中设置的颜色优先
     */
    public static Toast commonCustom(Context context, CharSequence message, int duration, CommonToastCustomUi commonToastCustomUi) {
        // The defaults apply when commonToastCustomUi or either of its colors is null.
        int bgColor = COLOR_COMMON;
        int textColor = Color.WHITE;
        if (commonToastCustomUi != null) {
            if (commonToastCustomUi.backgroundColor != null) {
                bgColor = commonToastCustomUi.backgroundColor;
            }
            if (commonToastCustomUi.textColor != null) {
                textColor = commonToastCustomUi.textColor;
            }
        }
        // The global style is read at call time, so setCommonCustomToastStyle affects only later
        // toasts.
        Toast toast = make(context, message, duration, bgColor, textColor, sCommonCustomToastStyle);
        // A style with its own background makes make skip the colors, so the overrides are applied
        // again here on the built view.
        if (commonToastCustomUi != null) {
            TextView textView = (TextView) toast.getView();
            if (commonToastCustomUi.backgroundColor != null) {
                Drawable background = textView.getBackground();
                // mutate gives this view its own drawable state, so changing the color does not
                // alter a drawable the style shares with other views.
                if (background instanceof GradientDrawable) {
                    ((GradientDrawable) background.mutate()).setColor(bgColor);
                } else {
                    // Any other background is replaced by a flat color, which drops its shape.
                    textView.setBackgroundColor(bgColor);
                }
            }
            if (commonToastCustomUi.textColor != null) {
                textView.setTextColor(textColor);
            }
        }
        return toast;
    }

    /**
     * Shared by all later commonCustom calls; 0 means no style.
     */
    public static void setCommonCustomToastStyle(@StyleRes int styleId) {
        sCommonCustomToastStyle = styleId;
    }

    private static Toast make(Context context, CharSequence message, int duration, int bgColor, int textColor, @StyleRes int styleId) {
        // The four-argument constructor applies styleId as the default style; 0 applies none.
        TextView textView = new TextView(context, null, 0, styleId);
        // The default look is built when there is no style or the style gave no background; a
        // styled background keeps the style's text color and padding as well.
        if (styleId == 0 || textView.getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(SystemUtil.dp2px(6f));
            background.setColor(bgColor);
            textView.setBackground(background);
            textView.setTextColor(textColor);
            int padding = SystemUtil.dp2px(12f);
            // Horizontal padding is 12dp and vertical padding half that, 6dp.
            textView.setPadding(padding, padding / 2, padding, padding / 2);
        }
        textView.setGravity(Gravity.CENTER);
        textView.setText(message);

        // Gets the custom view and the duration but is not shown here.
        Toast toast = new Toast(context);
        toast.setView(textView);
        toast.setDuration(duration);
        return toast;
    }

    /**
     * 通用Toast的颜色, 未设置的项用默认值
     */
    public static class CommonToastCustomUi {
        /**
         * Null means not set, so commonCustom uses its default for that color.
         */
        Integer backgroundColor;
        Integer textColor;

        public CommonToastCustomUi backgroundColor(@ColorInt int color) {
            backgroundColor = color;
            return this;
        }

        public CommonToastCustomUi textColor(@ColorInt int color) {
            textColor = color;
            return this;
        }
    }
}

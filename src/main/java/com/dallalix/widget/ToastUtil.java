/*
 * Shows typed, default and custom toasts, posting the work to a Handler on the main looper so
 * callers may run on any thread. The filtered variants and showCommonToast share lastMessage and
 * lastTime. A message equal to the last shown one is dropped until the interval has passed, while
 * a different message shows at once and becomes the new reference. WidgetToast does the styled
 * rendering; the default variants use a plain Toast with the context from AppUtil.getApp().
 */
package com.dallalix.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntDef;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.dallalix.util.AppUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ToastUtil {

    /**
     * Source-retained lint constraint limiting duration arguments to the two Toast lengths; it is
     * not checked at runtime.
     */
    @IntDef({Toast.LENGTH_SHORT, Toast.LENGTH_LONG})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Duration {
    }

    /**
     * Type codes for showToast; any value outside 0 to 2 falls back to the info style.
     */
    public static final int TOAST_SUCCESS = 0;
    public static final int TOAST_ERROR = 1;
    public static final int TOAST_WARNING = 2;
    public static final int TOAST_INFO = 3;

    /**
     * Mutable. Filtered overloads read it when called, and showCommonToast reads it when its
     * posted task runs, so changing it affects later toasts.
     */
    public static int DEFAULT_INTERVAL_SECONDS = 4;

    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shared by the filtered methods and showCommonToast, so text shown by one suppresses the same
     * text in the others. It is only touched inside posted tasks, so reads and writes happen on
     * the main thread.
     */
    private static CharSequence lastMessage = null;
    private static long lastTime = 0L;

    public static void showToast(Context context, final CharSequence message, final int toastType) {
        showToast(context, message, toastType, Toast.LENGTH_SHORT);
    }

    public static void showToast(final Context context, final CharSequence message, final int toastType, @Duration final int duration) {
        // Even when called on the main thread, the toast appears on a later pass of the message
        // loop.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (toastType == TOAST_SUCCESS) {
                    WidgetToast.success(context, message, duration).show();
                } else if (toastType == TOAST_ERROR) {
                    WidgetToast.error(context, message, duration).show();
                } else if (toastType == TOAST_WARNING) {
                    WidgetToast.warning(context, message, duration).show();
                } else {
                    WidgetToast.info(context, message, duration).show();
                }
            }
        });

    }

    public static void showDefaultToast(final CharSequence message) {
        showDefaultToast(message, Toast.LENGTH_SHORT);
    }

    public static void showDefaultToast(final CharSequence message, @Duration final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppUtil.getApp().getApplicationContext(), message, duration).show();
            }
        });
    }

    public static void showFilteredToast(final Context context, final CharSequence message, final int toastType) {
        showFilteredToast(context, message, toastType, Toast.LENGTH_SHORT);
    }

    /**
     * 用于频繁的Toast提示，注意需要差异化提示信息，否则拦截。
     *
     * @param duration  时长
     */
    public static void showFilteredToast(final Context context, final CharSequence message, final int toastType, @Duration final int duration, final int intervalSeconds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // TextUtils.equals compares contents, so separate objects with the same text count
                // as a repeat. With 4 seconds: "Saved" at 0 ms shows; at 3000 ms it is dropped
                // without touching lastTime; at 4000 ms it shows and restarts the window.
                if (TextUtils.equals(message, lastMessage)) {
                    // 相同信息超过间隔时间才再次提示
                    if ((System.currentTimeMillis() - lastTime) >= (intervalSeconds * 1000)) {
                        // As in showFilteredDefaultToast, this filtering runs on the main thread.
                        showToast(context, message, toastType, duration);
                        // showToast posts again, so the filter state is updated before the toast
                        // itself appears.
                        lastTime = System.currentTimeMillis();
                        lastMessage = message;
                    }
                } else {
                    // A different message always shows, so the sequence A, B, A shows all three.
                    showToast(context, message, toastType, duration);
                    lastTime = System.currentTimeMillis();
                    lastMessage = message;
                }
            }
        });
    }

    /**
     * 用于频繁的Toast提示，注意需要差异化提示信息，否则拦截。
     *
     * @param duration  时长
     */
    public static void showFilteredToast(final Context context, final CharSequence message, final int toastType, @Duration final int duration) {
        // Uses the interval value current at the time of the call.
        showFilteredToast(context, message, toastType, duration, DEFAULT_INTERVAL_SECONDS);
    }

    public static void showFilteredDefaultToast(final CharSequence message) {
        showFilteredDefaultToast(message, Toast.LENGTH_SHORT, DEFAULT_INTERVAL_SECONDS);
    }

    public static void showFilteredDefaultToast(final CharSequence message, @Duration final int duration) {
        showFilteredDefaultToast(message, duration, DEFAULT_INTERVAL_SECONDS);
    }

    /**
     * Uses the same filtering as showFilteredToast, but shows a plain Toast built with
     * AppUtil.getApp() instead of a WidgetToast style.
     */
    public static void showFilteredDefaultToast(final CharSequence message, @Duration final int duration, final int intervalSeconds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.equals(message, lastMessage)) {
                    // 相同信息超过间隔时间才再次提示
                    if ((System.currentTimeMillis() - lastTime) >= (intervalSeconds * 1000)) {
                        Toast.makeText(AppUtil.getApp(), message, duration).show();
                        lastTime = System.currentTimeMillis();
                        lastMessage = message;
                    }
                } else {
                    Toast.makeText(AppUtil.getApp(), message, duration).show();
                    lastTime = System.currentTimeMillis();
                    lastMessage = message;
                }
            }
        });

    }

    public static void setCommonCustomToastStyle(@StyleRes int styleId) {
        WidgetToast.setCommonCustomToastStyle(styleId);
    }

    /**
     * Defaults to LENGTH_LONG, unlike the other shortcut overloads, and to a null custom UI.
     */
    public static void showCommonToast(final CharSequence message) {
        showCommonToast(message, Toast.LENGTH_LONG);
    }

    public static void showCommonToast(final CharSequence message, @Duration int duration) {
        showCommonToast(message, duration, null);
    }

    public static void showCommonToast(final CharSequence message, WidgetToast.CommonToastCustomUi commonToastCustomUi) {
        showCommonToast(message, Toast.LENGTH_LONG, commonToastCustomUi);
    }
    public static void showCommonToast(final CharSequence message, @Duration final int duration, final WidgetToast.CommonToastCustomUi commonToastCustomUi) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Always filters with DEFAULT_INTERVAL_SECONDS, read when the task runs.
                if (TextUtils.equals(message, lastMessage)) {
                    // 相同信息超过默认间隔时间才再次提示
                    if ((System.currentTimeMillis() - lastTime) >= (DEFAULT_INTERVAL_SECONDS * 1000)) {
                        WidgetToast.commonCustom(AppUtil.getApp(), message, duration, commonToastCustomUi).show();
                        lastTime = System.currentTimeMillis();
                        lastMessage = message;
                    }
                } else {
                    WidgetToast.commonCustom(AppUtil.getApp(), message, duration, commonToastCustomUi).show();
                    lastTime = System.currentTimeMillis();
                    lastMessage = message;
                }
            }
        });
    }
}

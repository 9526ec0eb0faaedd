/*
 * Finishes an activity after it stays resumed for five minutes (300000 ms), posting on the main
 * looper. onResume drops any pending task and restarts the countdown; onPause cancels it.
 */
package com.dallalix.widget.scan.qrcode.Utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫描页长时间无结果时关闭页面，省电
 */
public final class InactivityTimer {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFinishTask;

    public InactivityTimer(final Activity activity) {
        mFinishTask = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
    }

    public void onResume() {
        mHandler.removeCallbacks(mFinishTask);
        mHandler.postDelayed(mFinishTask, INACTIVITY_DELAY_MS);
    }

    public void onPause() {
        mHandler.removeCallbacks(mFinishTask);
    }
}

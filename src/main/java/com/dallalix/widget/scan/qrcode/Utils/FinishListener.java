/*
 * Finishes the given activity when a dialog is cancelled or any of its buttons is clicked; the
 * button index is ignored. Register it as both click and cancel listener.
 */
package com.dallalix.widget.scan.qrcode.Utils;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 对话框确认或取消时关闭页面
 */
public final class FinishListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    private final Activity mActivityToFinish;

    public FinishListener(Activity activityToFinish) {
        mActivityToFinish = activityToFinish;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        mActivityToFinish.finish();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        mActivityToFinish.finish();
    }
}

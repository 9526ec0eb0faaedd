/*
 * Supplies default implementations of shared UI actions, filtered toasts and a loading dialog,
 * which subclasses can override. Each toast overload goes through
 * ToastUtil.showFilteredDefaultToast, so repeated text is suppressed within the default interval.
 */
package com.dallalix.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.dallalix.widget.dialog.LoadingDialog;

/**
 * UI统一
 */
public abstract class WidgetLibUiUnifiedInterface {

    /**
     * The context is ignored; the toast uses the application object from AppUtil.
     */
    public void showToast(Context context, CharSequence msg) {
        ToastUtil.showFilteredDefaultToast(msg);
    }

    public void showToast(CharSequence msg) {
        ToastUtil.showFilteredDefaultToast(msg);
    }

    /**
     * The context is only used to resolve the string resource.
     */
    public void showToast(Context context, @StringRes int msgId) {
        ToastUtil.showFilteredDefaultToast(context.getResources().getString(msgId));
    }

    /**
     * Returns a new LoadingDialog on each call; the context is unused.
     */
    public DialogFragment getLoadingDialog(Context context) {
        return new LoadingDialog();
    }

    public void showLoadingDialog(AppCompatActivity appCompatActivity, DialogFragment loadingDialog, CharSequence msg) {
        // Dialogs that are not a LoadingDialog are ignored, so a subclass returning another type
        // from getLoadingDialog must also override both showLoadingDialog methods.
        if (loadingDialog instanceof LoadingDialog) {
            ((LoadingDialog) loadingDialog).setMsg(msg);
            ((LoadingDialog) loadingDialog).show(appCompatActivity);
        }
    }

    public void showLoadingDialog(Fragment fragment, DialogFragment loadingDialog, CharSequence msg) {
        if (loadingDialog instanceof LoadingDialog) {
            ((LoadingDialog) loadingDialog).setMsg(msg);
            ((LoadingDialog) loadingDialog).show(fragment);
        }
    }
}

/*
 * Shows a dialog fragment whose whole content comes from the caller, either a ready view or a
 * layout resource, with the library background applied on top. Chained setters store the content
 * and an optional window size in pixels or dp, and onResume applies that size to the dialog
 * window. onDestroyView detaches a supplied view from its parent so it can be attached again
 * later.
 */
package com.dallalix.widget.dialog;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;

import com.dallalix.util.SystemUtil;
import com.dallalix.widget.R;

/**
 * 自定义对话框，样式中无默认标题和内容视图，由用户自定义内容视图
 */
public class CustomDialog extends BaseWidgetDialog {
    /**
     * Used only when customView is null, so it must name a real layout in that case.
     */
    int layoutId;
    View customView;
    /**
     * null leaves the window's height as the dialog's style sets it.
     */
    Integer windowHeightPx = null;

    Integer windowWidthPx;

    public CustomDialog setLayoutId(@LayoutRes int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CustomDialog setCustomView(View customView) {
        this.customView = customView;
        return this;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Applied in onResume because the dialog window exists by then; only the dimensions that
        // were set are changed.
        if (windowHeightPx != null || windowWidthPx != null) {
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            if (windowHeightPx != null) {
                params.height = windowHeightPx;
            }
            if (windowWidthPx != null) {
                params.width = windowWidthPx;
            }
            getDialog().getWindow().setAttributes(params);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v;

        // A supplied view takes precedence over layoutId.
        if (customView != null) {
            v = customView;
        } else {
            LayoutInflater layoutInflater = getCompatLayoutInflater();
            v = layoutInflater.inflate(layoutId, container, false);
        }

        // Replaces any background the content view had.
        v.setBackground(getCompatResource().getDrawable(R.drawable.lib_dialog_bg));

        initStyle();
        initView(v);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (customView != null) {
            // A supplied view keeps its parent after destruction unless it is removed here, and
            // adding it again would then fail.
            ViewParent viewParent = customView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(customView);
            }
        }
    }

    @Override
    protected void initView(View view) {
        super.initView(view);


    }

    public CustomDialog setWindowHeightDp(Float dp) {
        // Converted to pixels immediately, so later screen-density changes do not affect the
        // stored value.
        this.windowHeightPx = SystemUtil.dp2px(dp);
        return this;
    }

    public CustomDialog setWindowWidthDp(Float dp) {
        this.windowWidthPx = SystemUtil.dp2px(dp);
        return this;
    }

    public CustomDialog setWindowHeightPx(Integer px) {
        this.windowHeightPx = px;
        return this;
    }

    public CustomDialog setWindowWidthPx(Integer px) {
        this.windowWidthPx = px;
        return this;
    }
}

/*
 * Shows a CustomDialog pinned to the bottom of the screen with the BottomPopAnim window animation.
 * After the superclass's onResume it sets the height only when windowHeightPx is set, and the
 * width to windowWidthPx or else the first value of SystemUtil.getScreenPixels().
 */
package com.dallalix.widget.dialog;

import android.view.Gravity;
import android.view.WindowManager;

import com.dallalix.util.SystemUtil;
import com.dallalix.widget.R;

/**
 * 展示在底部的自定义弹框
 */
public class BottomPopCustomDialog extends CustomDialog {
    @Override
    public void onResume() {
        super.onResume();
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes(); // 获取Dialog布局参数
        if (windowHeightPx != null) {
            lp.height = windowHeightPx;
        }
        if (windowWidthPx != null) {
            lp.width = windowWidthPx;
        } else {
            lp.width = SystemUtil.getScreenPixels()[0];
        }

        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomPopAnim;
        getDialog().getWindow().setAttributes(lp);
    }

}

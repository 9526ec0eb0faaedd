/*
 * Shows a confirm dialog built in steps. A Builder collects the title, message, button texts,
 * alignment and a positive-click listener, and build() creates a ConfirmDialog that holds a
 * reference to that same Builder. Nothing is read from the Builder until onCreateView runs. That
 * method inflates the layout, calls initStyle, then calls initView to bind the Builder's values
 * and the shared DIALOG_CUSTOM_UI_CONFIG colors. Both buttons dismiss the dialog; only the
 * positive one then calls a listener.
 */
package com.dallalix.widget.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.widget.R;

/**
 * 标题、消息和取消/确定两个按钮的确认对话框,链式调用
 */
public class ConfirmDialog extends BaseWidgetDialog {

    /**
     * Only Builder.build() sets this field, so a ConfirmDialog made any other way has it null and
     * closes itself in onCreateView. It is the Builder itself, not a copy of its values. Changing
     * the Builder after build() but before the view is created therefore changes what this dialog
     * shows.
     */
    Builder nBuilder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 系统重建时经无参构造恢复,Builder(监听)无法保存,直接关闭
        if (nBuilder == null) {
            dismissAllowingStateLoss();
            // Returning null means no content view is inflated and initView never runs, so
            // nBuilder is never dereferenced while null.
            return null;
        }
        View view = getCompatLayoutInflater().inflate(R.layout.lib_dialog_confirm, container, false);
        initStyle();
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        TextView btnNegative = view.findViewById(R.id.btn_negative);
        TextView btnPositive = view.findViewById(R.id.btn_positive);

        // TextUtils.isEmpty treats null and "" alike, so either one hides the title, and the
        // message then takes the no-title color instead of the normal message color.
        if (TextUtils.isEmpty(nBuilder.title)) {
            tvTitle.setVisibility(View.GONE);
            tvMsg.setTextColor(DIALOG_CUSTOM_UI_CONFIG.getNoTitleMsgTextColor());
        } else {
            tvTitle.setText(nBuilder.title);
            tvTitle.setTextColor(DIALOG_CUSTOM_UI_CONFIG.getTitleTextColor());
            tvMsg.setTextColor(DIALOG_CUSTOM_UI_CONFIG.getMsgTextColor());
        }
        tvMsg.setText(nBuilder.msg);
        tvMsg.setGravity(nBuilder.msgTextGravity);
        setMsgLineSpacing(tvMsg);

        // A null text keeps the button label from the layout, while an empty string still replaces
        // it with nothing.
        if (nBuilder.negativeBtnText != null) {
            btnNegative.setText(nBuilder.negativeBtnText);
        }
        if (nBuilder.positiveBtnText != null) {
            btnPositive.setText(nBuilder.positiveBtnText);
        }
        btnNegative.setTextColor(DIALOG_CUSTOM_UI_CONFIG.getNegativeBtnTextColor());
        btnPositive.setTextColor(DIALOG_CUSTOM_UI_CONFIG.getPositiveBtnTextColor());

        if (nBuilder.btnAlignRight) {
            // 按钮靠右排列,不再平分宽度
            ((LinearLayout) btnPositive.getParent()).setGravity(Gravity.END);
            // Fresh LayoutParams carry weight 0 and no margins, which is what stops the equal
            // split; any margins the layout gave these buttons are dropped as well.
            btnNegative.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            btnPositive.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() runs before the listener, so the listener is called while the dialog
                // is already closing; it receives the clicked button as its view.
                dismiss();
                if (nBuilder.onPositiveClickListener != null) {
                    nBuilder.onPositiveClickListener.onClick(v);
                }
            }
        });
    }

    /**
     * By default the message is centered horizontally, the buttons share the width and there is no
     * listener. Each build() returns a new dialog that shares this same Builder.
     */
    public static class Builder {
        CharSequence title;
        CharSequence msg;
        int msgTextGravity = Gravity.CENTER_HORIZONTAL;
        String negativeBtnText;
        String positiveBtnText;
        boolean btnAlignRight = false;
        View.OnClickListener onPositiveClickListener;

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder msg(CharSequence msg) {
            this.msg = msg;
            return this;
        }

        public Builder msgTextGravity(int gravity) {
            this.msgTextGravity = gravity;
            return this;
        }

        public Builder negativeBtnText(String text) {
            this.negativeBtnText = text;
            return this;
        }

        public Builder positiveBtnText(String text) {
            this.positiveBtnText = text;
            return this;
        }

        public Builder btnAlignRight(boolean btnAlignRight) {
            this.btnAlignRight = btnAlignRight;
            return this;
        }

        /**
         * 确定按钮的回调, 对话框先消失
         */
        public Builder onPositiveClickListener(View.OnClickListener listener) {
            this.onPositiveClickListener = listener;
            return this;
        }

        public ConfirmDialog build() {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.nBuilder = this;
            return dialog;
        }
    }
}

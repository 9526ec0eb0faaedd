/*
 * Shows a dialog with an optional title, a message and a single OK button. Values come either from
 * a Builder, whose build() creates the dialog and hands itself to setBuilder, or from the setters,
 * which write the same n-prefixed fields. Those fields are read only when onCreateView inflates
 * the layout and calls initView, so a change made after the view exists does not reach it.
 * Pressing OK dismisses the dialog and then calls the stored listener, if one is set. BaseBuilder
 * is generic in its own subclass, so a subclass builder keeps its own type through chained calls.
 */
package com.dallalix.widget.dialog;

import android.os.Bundle;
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
 * 上文本消息，下按钮的对话框,链式调用
 */
public class AlertDialog extends BaseWidgetDialog {
    /**
     * Kept so subclasses can reach the builder; initView reads only the copied n-prefixed fields
     * below.
     */
    protected BaseBuilder<Builder> mBuilder;

    CharSequence nTitle;
    CharSequence nMsg;
    String nOkBtnText;
    /**
     * When true the title is hidden even if nTitle has text.
     */
    boolean nNoTitle;
    View.OnClickListener nOnClickListener;
    /**
     * Same default as BaseBuilder.messageGravity, so a dialog made with new AlertDialog() and one
     * built without msgGravity both center the message horizontally.
     */
    int nMsgGravity = Gravity.CENTER_HORIZONTAL;

    /**
     * Copies the builder's values into the fields that initView reads. nNoTitle is not copied
     * here, so it stays false unless setConfig sets it.
     */
    protected void setBuilder(BaseBuilder<AlertDialog.Builder> builder) {
        mBuilder = builder;
        nTitle = mBuilder.title;
        nMsg = mBuilder.msg;
        nOkBtnText = mBuilder.okButtonText;
        nOnClickListener = mBuilder.okBtnClickListener;
        nMsgGravity = mBuilder.messageGravity;
    }

    /**
     * 切换dialog的默认文本,只能在dialog未显示时调用
     */
    public void setConfig(CharSequence msg, String okBtnText, boolean isNoTitle) {
        // The title text is left as it was; isNoTitle alone decides whether it is hidden.
        nMsg = msg;
        nOkBtnText = okBtnText;
        nNoTitle = isNoTitle;
    }

    /**
     * 切换dialog的默认文本,只能在dialog未显示时调用
     */
    public void setConfig(String title, CharSequence msg, String okBtnText) {
        // nNoTitle is not reset, so a title set here stays hidden after an earlier setConfig call
        // that passed isNoTitle true.
        nTitle = title;
        nMsg = msg;
        nOkBtnText = okBtnText;
    }

    /**
     * 设置提示文本
     */
    public void setMsg(CharSequence msg) {
        nMsg = msg;
    }

    public void setMsgGravity(int messageGravity) {
        nMsgGravity = messageGravity;
    }

    /**
     * @deprecated use {@link AlertDialog#setOnOkBtnClickListener(View.OnClickListener)}
     */
    @Deprecated
    public void setOkBtnClickListener(View.OnClickListener onClickListener) {
        nOnClickListener = onClickListener;
    }

    public void setOnOkBtnClickListener(View.OnClickListener onClickListener) {
        nOnClickListener = onClickListener;
    }

    public AlertDialog() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so the returned view is attached by whoever called onCreateView;
        // initStyle runs before initView.
        View view = getCompatLayoutInflater().inflate(R.layout.lib_dialog_alert, container, false);
        initStyle();
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvMsg = view.findViewById(R.id.tv_msg);
        View vDivider = view.findViewById(R.id.v_divider);
        TextView btnOk = view.findViewById(R.id.btn_ok);
        //这里只判断title是否为空，其他情况请用nNoTitle控制是否显示标题
        if (nNoTitle || TextUtils.isEmpty(nTitle)) {
            tvTitle.setVisibility(View.GONE);
            // The cast requires tv_msg to sit in a LinearLayout; setMargins gives the top the
            // no-title dimension and sets left, right and bottom to 0.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvMsg.getLayoutParams();
            layoutParams.setMargins(0, (int) getCompatResource().getDimension(R.dimen.lib_dialog_no_title_msg_margin_top), 0, 0);
            tvMsg.setLayoutParams(layoutParams);

            // The no-title message color applies only in this branch; with a title the color from
            // the layout stays.
            tvMsg.setTextColor(DIALOG_CUSTOM_UI_CONFIG.getNoTitleMsgTextColor());
        } else {
            tvTitle.setText(nTitle);
        }
        setMsgLineSpacing(tvMsg);

        tvMsg.setText(nMsg);
        tvMsg.setGravity(nMsgGravity);
        // Only null falls back to the configured default label; an empty string gives a button
        // with no text.
        if (nOkBtnText == null) {
            btnOk.setText(DIALOG_CUSTOM_UI_CONFIG.getOkBtnText());
        } else {
            btnOk.setText(nOkBtnText);
        }
        vDivider.setBackgroundColor(DIALOG_CUSTOM_UI_CONFIG.getDividerColor());
        btnOk.setTextColor(DIALOG_CUSTOM_UI_CONFIG.getPositiveBtnTextColor());
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed whether or not a listener is set, and before the
                // listener runs.
                dismiss();
                if (nOnClickListener != null) {
                    nOnClickListener.onClick(v);
                }
            }
        });

        setBtnStateListDrawable(btnOk, R.drawable.lib_dialog_btn_bg);
    }

    /**
     * T is the concrete builder; each setter returns this cast to T, so AlertImageDialog.Builder
     * keeps its own methods after msg(...). The cast is unchecked and holds only when a subclass
     * passes itself as T.
     */
    public static abstract class BaseBuilder<T extends BaseBuilder> {
        CharSequence title;
        CharSequence msg;
        String okButtonText;
        View.OnClickListener okBtnClickListener;
        int messageGravity = Gravity.CENTER_HORIZONTAL;
        /**
         * setBuilder does not copy this; Builder.build passes it to setOnDismissListener instead.
         */
        BaseDialogFragment.OnDismissListener onDismissListener;

        /**
         * 标题
         */
        public T title(CharSequence title) {
            this.title = title;
            return (T) this;
        }

        /**
         * 提示信息
         */
        @Deprecated
        public T message(CharSequence message) {
            this.msg = message;
            return (T) this;
        }

        /**
         * 提示信息
         */
        public T msg(CharSequence msg) {
            this.msg = msg;
            return (T) this;
        }

        /**
         * @deprecated use {@link Builder#msgGravity(int)}  替代
         */
        @Deprecated
        public T messageGravity(int gravity) {
            this.messageGravity = gravity;
            return (T) this;
        }

        public T msgGravity(int gravity) {
            this.messageGravity = gravity;
            return (T) this;
        }

        /**
         * 确定按钮文本
         */
        public T okButtonText(String okButtonText) {
            this.okButtonText = okButtonText;
            return (T) this;
        }

        /**
         * 确定按钮的回调
         *
         * @deprecated 请用{@link Builder#onOkBtnClickListener(View.OnClickListener)} 替代
         */
        @Deprecated
        public T okBtnClickListener(View.OnClickListener okBtnClickListener) {
            this.okBtnClickListener = okBtnClickListener;
            return (T) this;
        }

        /**
         * 确定按钮的回调
         */
        public T onOkBtnClickListener(View.OnClickListener onClickListener) {
            this.okBtnClickListener = onClickListener;
            return (T) this;
        }

        /**
         * 对话框消失的监听
         */
        public T onDismissListener(BaseDialogFragment.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return (T) this;
        }
    }

    public static class Builder extends BaseBuilder<Builder> {
        /**
         * setBuilder copies the values at build time, so later changes to this builder do not
         * reach the returned dialog.
         */
        public AlertDialog build() {
            AlertDialog dialog = new AlertDialog();
            dialog.setBuilder(this);
            dialog.setOnDismissListener(onDismissListener);
            return dialog;
        }
    }
}

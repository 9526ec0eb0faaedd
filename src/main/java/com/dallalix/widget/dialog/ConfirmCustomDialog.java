/*
 * A confirm dialog that puts caller-supplied content above a negative and a positive button, set
 * up only through Builder. build() stores the builder itself in the new instance, so the builder
 * is read when the view is created, and changes made to it before then still apply. onCreateView
 * inflates the shared confirm layout. initView replaces the title and message views with the
 * content and wires the buttons. onDestroyView takes the content back out so the same content View
 * can be added again on the next show.
 */
package com.dallalix.widget.dialog;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.widget.R;

/**
 * 确认自定义对话框
 */
public class ConfirmCustomDialog extends BaseWidgetDialog {
    /**
     * Set only by Builder.build(). An instance the system recreates has none and closes itself.
     */
    Builder nBuilder;

    /**
     * Takes effect only at the next view creation, and needs an instance made by build(), since
     * nBuilder is otherwise null.
     */
    public void setContentView(View view) {
        nBuilder.contentView = view;
    }

    public interface OnBtnClickListener {
        void onClick(@NonNull DialogFragment dialog, @NonNull View contentView);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // 系统重建时经无参构造恢复,Builder(监听、内容View)无法保存,直接关闭
        if (nBuilder == null) {
            dismissAllowingStateLoss();
            return null;
        }
        View view = getCompatLayoutInflater().inflate(R.layout.lib_dialog_confirm, container, false);

        initStyle();

        initView(view);
        return view;
    }

    /**
     * A supplied contentView wins over layoutId, and one of the two has to be set, as the layout
     * id is unboxed for inflation otherwise. Inflating against the root without attaching gives
     * the content layout params of the root's type. It is then inserted at index 0, the slot
     * onDestroyView later empties.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        View mContent = nBuilder.contentView;
        if (mContent == null) {
            mContent = getCompatLayoutInflater().inflate(nBuilder.layoutId, (ViewGroup) view, false);
        }

        ((ViewGroup) view).removeView(view.findViewById(R.id.tv_title));
        ((ViewGroup) view).removeView(view.findViewById(R.id.tv_msg));

        ((ViewGroup) view).addView(mContent, 0);
        // Drops the gap above the divider so the content reaches the button row; the cast relies
        // on the divider sitting in a LinearLayout.
        if (nBuilder.contentViewMatchBottom) {
            View dividerView = view.findViewById(R.id.v_horizontal_divider);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) dividerView.getLayoutParams();
            lp.topMargin = 0;
        }

        // Both click listeners capture this, and an anonymous class needs a final local.
        final View fCustomContent = mContent;
        TextView btnNegative = (TextView) view.findViewById(R.id.btn_negative);
        TextView btnPositive = (TextView) view.findViewById(R.id.btn_positive);
        // A color given to the builder overrides the shared config for this dialog only.
        btnNegative.setTextColor(nBuilder.negativeBtnTextColor == null ? DIALOG_CUSTOM_UI_CONFIG.getNegativeBtnTextColor() : nBuilder.negativeBtnTextColor);
        btnPositive.setTextColor(nBuilder.positiveBtnTextColor == null ? DIALOG_CUSTOM_UI_CONFIG.getPositiveBtnTextColor() : nBuilder.positiveBtnTextColor);

        if (nBuilder.negativeBtnText != null) {
            btnNegative.setText(nBuilder.negativeBtnText);
        }
        if (nBuilder.positiveBtnText != null) {
            btnPositive.setText(nBuilder.positiveBtnText);
        }
        // -1 keeps the layout's text size; the value is applied as pixels, not sp.
        if (nBuilder.btnTextSizePx > -1) {
            btnNegative.setTextSize(TypedValue.COMPLEX_UNIT_PX, nBuilder.btnTextSizePx);
            btnPositive.setTextSize(TypedValue.COMPLEX_UNIT_PX, nBuilder.btnTextSizePx);
        }

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, so the listener receives a dialog that is already
                // closing.
                dismiss();
                if (nBuilder.onNegativeClick != null) {
                    nBuilder.onNegativeClick.onClick(ConfirmCustomDialog.this, fCustomContent);
                }
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the negative button this does not dismiss; the listener decides whether
                // to close, and without one a click does nothing.
                if (nBuilder.onPositiveClick != null) {
                    nBuilder.onPositiveClick.onClick(ConfirmCustomDialog.this, fCustomContent);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 移除自定义内容, 以便内容View可再次添加
        if (getView() != null) {
            ((ViewGroup) getView()).removeViewAt(0);
        }
    }

    public static class Builder {

        String negativeBtnText;
        String positiveBtnText;
        View contentView;
        Integer layoutId;

        OnBtnClickListener onNegativeClick;
        OnBtnClickListener onPositiveClick;

        /**
         * -1 means no size was set; the null colors below likewise mean the shared config colors
         * are used.
         */
        int btnTextSizePx = -1;

        Integer positiveBtnTextColor = null;
        Integer negativeBtnTextColor = null;
        boolean isBtnAlignRight = false;
        boolean contentViewMatchBottom = false;
        /**
         * 内容区布局
         */
        public Builder layoutId(int id) {
            layoutId = id;
            return this;
        }
        public Builder contentView(View view){
            contentView = view;
            return this;
        }
        public Builder negativeBtnText(String text) {
            negativeBtnText = text;
            return this;
        }

        public Builder positiveBtnText(String text) {
            positiveBtnText = text;
            return this;
        }

        public Builder btnTextSizePx(int sizePx) {
            btnTextSizePx = sizePx;
            return this;
        }

        public Builder positiveBtnTextColor(@ColorInt int colorInt) {
            positiveBtnTextColor = colorInt;
            return this;
        }

        public Builder negativeBtnTextColor(@ColorInt int colorInt) {
            negativeBtnTextColor = colorInt;
            return this;
        }

        public Builder btnAlignRight(boolean btnAlignRight) {
            isBtnAlignRight = btnAlignRight;
            return this;
        }

        public Builder onNegativeClick(OnBtnClickListener listener) {
            onNegativeClick = listener;
            return this;
        }

        public Builder onPositiveClick(OnBtnClickListener listener) {
            onPositiveClick = listener;
            return this;
        }

        public Builder contentViewMatchBottom(boolean con) {
            contentViewMatchBottom = con;
            return this;
        }

        public ConfirmCustomDialog build() {
            ConfirmCustomDialog dialog = new ConfirmCustomDialog();
            dialog.nBuilder = this;
            return dialog;
        }
    }

}

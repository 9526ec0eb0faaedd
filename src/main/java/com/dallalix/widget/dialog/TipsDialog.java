/*
 * Shows a tips dialog with a close button, an icon, a main message, an optional explanation and an
 * OK button, all styled from a Builder. The Builder collects settings, and build creates the
 * dialog, hands it the builder and registers the dismiss listener; the dialog's own fluent methods
 * just write into that same builder. onCreateView inflates the layout and initView reads the
 * builder once, so changes made after the view exists do not show. WarningBuilder fills in a
 * failure icon, texts and button colors from resources before building.
 */
package com.dallalix.widget.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.widget.R;

/**
 * 提示框
 */
public class TipsDialog extends BaseWidgetDialog {

    /**
     * Set only by Builder.build; when null, initView leaves the layout as inflated apart from the
     * dismiss listeners. It is the caller's Builder object itself, so dialogs built from one
     * Builder share their settings.
     */
    Builder mBuilder;

    private void setBuilder(Builder builder) {
        this.mBuilder = builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = getCompatLayoutInflater().inflate(R.layout.lib_widget_dialog_tips, container, false);
        // initStyle comes from the base class and runs before initView fills the views.
        initStyle();
        initView(rootView);
        return rootView;
    }

    /**
     * Each fluent method below writes into mBuilder, changing the shared builder; they work only
     * on a dialog made by build and show only if called before the view is created.
     */
    public TipsDialog closeIcon(Drawable closeIcon) {
        mBuilder.closeIcon(closeIcon);
        return this;
    }

    public TipsDialog closeIconVisible(boolean closeIconVisible) {
        mBuilder.closeIconVisible(closeIconVisible);
        return this;
    }

    public TipsDialog icon(Drawable icon) {
        mBuilder.icon(icon);
        return this;
    }

    public TipsDialog tipMsg(CharSequence tipMsg) {
        mBuilder.tipMsg(tipMsg);
        return this;
    }

    public TipsDialog explainText(CharSequence explainText) {
        mBuilder.explainText(explainText);
        return this;
    }

    public TipsDialog okButtonText(CharSequence okButtonText) {
        mBuilder.okButtonText(okButtonText);
        return this;
    }

    public TipsDialog okButtonClickListener(View.OnClickListener okButtonClickListener) {
        mBuilder.okButtonClickListener(okButtonClickListener);
        return this;
    }

    public TipsDialog okButtonBackground(Drawable okButtonBackground) {
        mBuilder.okButtonBackground(okButtonBackground);
        return this;
    }

    public TipsDialog tipMsgColor(@ColorInt Integer tipMsgColor) {
        mBuilder.tipMsgColor(tipMsgColor);
        return this;
    }

    public TipsDialog explainTextColor(@ColorInt Integer explainTextColor) {
        mBuilder.explainTextColor(explainTextColor);
        return this;
    }

    public TipsDialog okButtonTextColor(ColorStateList okButtonTextColor) {
        mBuilder.okButtonTextColor(okButtonTextColor);
        return this;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        ImageView closeImageView = view.findViewById(R.id.iv_close);
        ImageView iconImageView = view.findViewById(R.id.iv_icon);
        TextView tipTextView = view.findViewById(R.id.tv_tip);
        TextView explainTextView = view.findViewById(R.id.tv_explain);
        TextView okTextView = view.findViewById(R.id.tv_ok);
        // Both buttons dismiss by default; a custom OK listener set below replaces the dismiss
        // one, so it has to dismiss the dialog itself if that is wanted.
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (mBuilder != null) {
            // INVISIBLE rather than GONE keeps the close icon's space in the layout.
            if (!mBuilder.closeIconVisible) {
                closeImageView.setVisibility(View.INVISIBLE);
            }
            if (mBuilder.closeIcon != null) {
                closeImageView.setImageDrawable(mBuilder.closeIcon);
            }

            if (mBuilder.icon != null) {
                iconImageView.setImageDrawable(mBuilder.icon);
            }
            // Null or empty texts are skipped, so the layout's own texts stay.
            if (!TextUtils.isEmpty(mBuilder.tipMsg)) {
                tipTextView.setText(mBuilder.tipMsg);
            }
            // The explanation is made visible only when text is given; otherwise its visibility
            // from the layout is kept.
            if (!TextUtils.isEmpty(mBuilder.explainText)) {
                explainTextView.setVisibility(View.VISIBLE);
                explainTextView.setText(mBuilder.explainText);
            }
            if (!TextUtils.isEmpty(mBuilder.okButtonText)) {
                okTextView.setText(mBuilder.okButtonText);
            }
            if (mBuilder.okButtonClickListener != null) {
                okTextView.setOnClickListener(mBuilder.okButtonClickListener);
            }
            if (mBuilder.okButtonBackground != null) {
                okTextView.setBackground(mBuilder.okButtonBackground);
            }
            // The colors are boxed, so null keeps the layout color.
            if (mBuilder.tipMsgColor != null) {
                tipTextView.setTextColor(mBuilder.tipMsgColor);
            }
            if (mBuilder.explainTextColor != null) {
                explainTextView.setTextColor(mBuilder.explainTextColor);
            }
            if (mBuilder.okButtonTextColor != null) {
                okTextView.setTextColor(mBuilder.okButtonTextColor);
            }
        }
    }

    /**
     * Collects settings for a TipsDialog; the close icon starts visible and every other field
     * starts null.
     */
    public static class Builder {
        Drawable closeIcon;
        boolean closeIconVisible = true;
        Drawable icon;
        CharSequence tipMsg;
        CharSequence explainText;
        CharSequence okButtonText;
        View.OnClickListener okButtonClickListener;
        Drawable okButtonBackground;
        Integer tipMsgColor;
        Integer explainTextColor;
        ColorStateList okButtonTextColor;
        BaseDialogFragment.OnDismissListener onDismissListener;

        public Builder() {
        }

        public Builder closeIcon(Drawable closeIcon) {
            this.closeIcon = closeIcon;
            return this;
        }

        public Builder closeIconVisible(boolean closeIconVisible) {
            this.closeIconVisible = closeIconVisible;
            return this;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder tipMsg(CharSequence tipMsg) {
            this.tipMsg = tipMsg;
            return this;
        }

        public Builder explainText(CharSequence explainText) {
            this.explainText = explainText;
            return this;
        }

        public Builder okButtonText(CharSequence okButtonText) {
            this.okButtonText = okButtonText;
            return this;
        }

        public Builder okButtonClickListener(View.OnClickListener okButtonClickListener) {
            this.okButtonClickListener = okButtonClickListener;
            return this;
        }

        public Builder okButtonBackground(Drawable okButtonBackground) {
            this.okButtonBackground = okButtonBackground;
            return this;
        }

        public Builder tipMsgColor(@ColorInt Integer tipMsgColor) {
            this.tipMsgColor = tipMsgColor;
            return this;
        }

        public Builder explainTextColor(@ColorInt Integer explainTextColor) {
            this.explainTextColor = explainTextColor;
            return this;
        }

        public Builder okButtonTextColor(ColorStateList okButtonTextColor) {
            this.okButtonTextColor = okButtonTextColor;
            return this;
        }

        public Builder onDismissListener(BaseDialogFragment.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        /**
         * Each call makes a new dialog, but all of them share this builder, so later builder
         * changes also reach earlier dialogs that have not yet created their views.
         */
        public TipsDialog build() {
            TipsDialog tipsDialog = new TipsDialog();
            tipsDialog.setBuilder(this);
            tipsDialog.setOnDismissListener(onDismissListener);
            return tipsDialog;
        }
    }

    /**
     * A Builder preset for failures; it needs a Context to load its resources at build time.
     */
    public static class WarningBuilder extends Builder {

        Context context;

        public WarningBuilder(Context context) {
            this.context = context;
        }

        @Override
        public TipsDialog build() {
            // Icon, button text color and button background are always overwritten with the
            // failure resources, even if set before. Tip message and button text keep a caller's
            // value and fall back to string resources only when null: tipMsg("Upload failed") is
            // kept, while no tipMsg gives lib_widget_dialog_tips_fail.
            icon(context.getResources().getDrawable(R.mipmap.lib_widget_dialog_fail))
                    .tipMsg(tipMsg == null ? context.getString(R.string.lib_widget_dialog_tips_fail) : tipMsg)
                    .okButtonTextColor(context.getResources().getColorStateList(R.color.lib_widget_dialog_tips_btn_text_fail))
                    .okButtonBackground(context.getResources().getDrawable(R.drawable.lib_widget_dialog_tips_btn_bg_fail))
                    .okButtonText(okButtonText == null ? context.getResources().getString(R.string.lib_widget_dialog_tips_okbtn_fail) : okButtonText);
            return super.build();
        }
    }
}

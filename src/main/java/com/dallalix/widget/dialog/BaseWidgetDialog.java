/*
 * Keeps dialog appearance settings in one static DialogCustomUIConfig that every dialog subclass
 * shares, and applies them to each dialog's window and views. A style resource registered with
 * setDialogCustomUiStyle is read into that shared config on each onAttach. Attributes the style
 * leaves out keep their current values. onResume and onConfigurationChanged size the window from
 * the config. Subclasses call initStyle, initView, setMsgLineSpacing and setBtnStateListDrawable
 * while building their views to apply the rest. Because the config is static, a change made
 * through it or through the static setters shows in dialogs attached or built afterwards.
 */
package com.dallalix.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallalix.util.AppUtil;
import com.dallalix.util.SystemUtil;
import com.dallalix.widget.R;
import com.dallalix.widget.WidgetLibSetting;

/**
 * Description: 对话框基类
 */
public abstract class BaseWidgetDialog extends BaseDialogFragment {
    /**
     * Created when the class is first loaded; its constructor reads resources from whatever
     * AppUtil.getApp() returns at that moment.
     */
    public static DialogCustomUIConfig DIALOG_CUSTOM_UI_CONFIG = new DialogCustomUIConfig();
    /**
     * Zero means no style was registered; getCustomStyle reads attributes only when this is
     * positive.
     */
    private static int DIALOG_CUSTOM_UI_STYLE = 0;// int类型 即StyleRES

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        getCustomStyle(context);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setWindowWidthHeight();
    }

    @Override
    public void onResume() {
        super.onResume();
        setWindowWidthHeight();

        // Window.setElevation exists only from API 21, and -1 is the config's marker for no
        // elevation, which leaves the theme's value in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && DIALOG_CUSTOM_UI_CONFIG.getWindowElevation() != -1) {
            getDialog().getWindow().setElevation(DIALOG_CUSTOM_UI_CONFIG.getWindowElevation());
        }
    }


    /**
     * With no configured width the window takes a share of the first value from
     * SystemUtil.getScreenPixels(): 60% in landscape, 80% otherwise, so 1080 gives (int)(1080 *
     * 0.8) = 864. A configured width is used as is, and height is never touched here.
     */
    private void setWindowWidthHeight() {
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes(); // 获取Dialog布局参数
        if (DIALOG_CUSTOM_UI_CONFIG.getDialogWidthPx() == -1) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.width = (int) (SystemUtil.getScreenPixels()[0] * 0.6);
            } else {
                lp.width = (int) (SystemUtil.getScreenPixels()[0] * 0.8);
            }
        } else {
            lp.width = DIALOG_CUSTOM_UI_CONFIG.getDialogWidthPx();
        }

        getDialog().getWindow().setAttributes(lp);
    }

    /**
     * Window features have to be requested before the dialog gets its content, so subclasses call
     * this while creating their view, as ConfirmCustomDialog does in onCreateView.
     */
    protected void initStyle() {
        // 设置样式
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }


    /**
     * Each getColor, getDimension and getDimensionPixelSize call passes the config's current value
     * as its default, so an attribute missing from the style writes the same value back. The two
     * button background colors are stored only when they differ from the defaults. This keeps them
     * null, and setBtnStateListDrawable's recoloring off, unless the style asks for a new color.
     * The background drawable and OK text are kept only when present. Every read has to come
     * before recycle at the end.
     */
    private void getCustomStyle(Context context) {
        if (DIALOG_CUSTOM_UI_STYLE > 0) {//如果通过setDialogCustomUiStyle方法设置过
            TypedArray typedArray = context.obtainStyledAttributes(DIALOG_CUSTOM_UI_STYLE, R.styleable.LibCommonDialog);
            int dividerColor = typedArray.getColor(R.styleable.LibCommonDialog_lib_Dialog_dividerColor, DIALOG_CUSTOM_UI_CONFIG.getDividerColor());
            DIALOG_CUSTOM_UI_CONFIG.setDividerColor(dividerColor);

            int btnBgColor = typedArray.getColor(R.styleable.LibCommonDialog_lib_Dialog_btnNormalBgColor, DIALOG_CUSTOM_UI_CONFIG.defaultBtnNormalBgColor);
            if (btnBgColor != DIALOG_CUSTOM_UI_CONFIG.defaultBtnNormalBgColor) {
                DIALOG_CUSTOM_UI_CONFIG.setBtnNormalBgColor(btnBgColor);
            }

            int btnPressedBgColor = typedArray.getColor(R.styleable.LibCommonDialog_lib_Dialog_btnPressBgColor, DIALOG_CUSTOM_UI_CONFIG.defaultBtnPressBgColor);
            if (btnPressedBgColor != DIALOG_CUSTOM_UI_CONFIG.defaultBtnPressBgColor) {
                DIALOG_CUSTOM_UI_CONFIG.setBtnPressBgColor(btnPressedBgColor);
            }

            int positiveBtnTextColor = typedArray.getColor(R.styleable.LibCommonDialog_lib_Dialog_positiveBtnTextColor, DIALOG_CUSTOM_UI_CONFIG.getPositiveBtnTextColor());
            DIALOG_CUSTOM_UI_CONFIG.setPositiveBtnTextColor(positiveBtnTextColor);
            int negativeBtnTextColor = typedArray.getColor(R.styleable.LibCommonDialog_lib_Dialog_negativeBtnTextColor, DIALOG_CUSTOM_UI_CONFIG.getNegativeBtnTextColor());
            DIALOG_CUSTOM_UI_CONFIG.setNegativeBtnTextColor(negativeBtnTextColor);
            int titleTextColor = typedArray.getColor(R.styleable.LibCommonDialog_lib_Dialog_titleTextColor, DIALOG_CUSTOM_UI_CONFIG.getTitleTextColor());
            DIALOG_CUSTOM_UI_CONFIG.setTitleTextColor(titleTextColor);
            int msgTextColor = typedArray.getColor(R.styleable.LibCommonDialog_lib_Dialog_msgTextColor, DIALOG_CUSTOM_UI_CONFIG.getMsgTextColor());
            DIALOG_CUSTOM_UI_CONFIG.setMsgTextColor(msgTextColor);
            int noTitleMsgTextColor = typedArray.getColor(R.styleable.LibCommonDialog_lib_Dialog_noTitleMsgTextColor, DIALOG_CUSTOM_UI_CONFIG.getNoTitleMsgTextColor());
            DIALOG_CUSTOM_UI_CONFIG.setNoTitleMsgTextColor(noTitleMsgTextColor);


            int dialogWidthPx = typedArray.getDimensionPixelSize(R.styleable.LibCommonDialog_lib_Dialog_dialogWidth, DIALOG_CUSTOM_UI_CONFIG.getDialogWidthPx());
            DIALOG_CUSTOM_UI_CONFIG.setDialogWidthPx(dialogWidthPx);
            Drawable dialogBg = typedArray.getDrawable(R.styleable.LibCommonDialog_lib_Dialog_dialogBg);
            if (dialogBg != null) {
                DIALOG_CUSTOM_UI_CONFIG.setDialogBg(dialogBg);
            }
            CharSequence okBtnText = typedArray.getText(R.styleable.LibCommonDialog_lib_Dialog_okBtnText);
            if (okBtnText != null) {
                DIALOG_CUSTOM_UI_CONFIG.setOkBtnText(okBtnText);
            }
            float windowElevation = typedArray.getDimension(R.styleable.LibCommonDialog_lib_Dialog_windowElevation, DIALOG_CUSTOM_UI_CONFIG.getWindowElevation());
            DIALOG_CUSTOM_UI_CONFIG.setWindowElevation(windowElevation);

            // The -1 default marks the attribute as absent; the pixel value is turned into dp
            // here, and setMsgLineSpacingExtraDp turns it back into pixels for storage.
            int lineSpace = typedArray.getDimensionPixelSize(R.styleable.LibCommonDialog_lib_Dialog_msgLineSpacingExtra, -1);
            if (lineSpace > -1) {
                DIALOG_CUSTOM_UI_CONFIG.setMsgLineSpacingExtraDp((float) SystemUtil.px2dp(lineSpace));
            }

            typedArray.recycle();
        }
    }

    /**
     * 设置DialogUI风格
     *
     * @param style 样式资源
     */
    public static void setDialogCustomUiStyle(@StyleRes int style) {
        // Only getCustomStyle reads this id, so the style reaches the config at the next onAttach
        // of any dialog; zero stops further reading but keeps values already merged.
        DIALOG_CUSTOM_UI_STYLE = style;
    }

    /**
     * Writes straight into the shared config, so it changes the positive button color for every
     * later dialog that doesn't set its own.
     */
    public static void setDialogPositiveColor(@ColorInt int tamplePositiveColor) {
        DIALOG_CUSTOM_UI_CONFIG.setPositiveBtnTextColor(tamplePositiveColor);
    }

    protected void initView(View rootView) {
        if (DIALOG_CUSTOM_UI_CONFIG.getDialogBg() != null) {
            rootView.setBackground(DIALOG_CUSTOM_UI_CONFIG.getDialogBg());
        }
    }

    /**
     * Null means no spacing was configured; otherwise only the extra spacing changes and the
     * view's current multiplier is kept.
     */
    protected void setMsgLineSpacing(TextView tvMsg) {
        if (DIALOG_CUSTOM_UI_CONFIG.getMsgLineSpacingExtraPx() != null) {
            tvMsg.setLineSpacing(DIALOG_CUSTOM_UI_CONFIG.getMsgLineSpacingExtraPx(), tvMsg.getLineSpacingMultiplier());
        }
    }

    /**
     * Recolors a button only when a press color was configured and the button already has a
     * state-list background. The pressed entry is added first because a state list picks the first
     * entry whose states match, and the empty state set added after it matches every state. Each
     * entry is added only if the loaded resource is a GradientDrawable. The normal color falls
     * back to defaultBtnNormalBgColor.
     */
    protected void setBtnStateListDrawable(View button, @DrawableRes int drawableResId) {
        if (DIALOG_CUSTOM_UI_CONFIG.getBtnPressBgColor() == null) {
            return;
        }
        if (!(button.getBackground() instanceof StateListDrawable)) {
            return;
        }

        StateListDrawable stateListDrawable = new StateListDrawable();
        Drawable pressDrawable = getCompatResource().getDrawable(drawableResId);
        if (pressDrawable instanceof GradientDrawable) {
            ((GradientDrawable) pressDrawable).setColor(DIALOG_CUSTOM_UI_CONFIG.getBtnPressBgColor());
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressDrawable);
            stateListDrawable.setState(new int[]{android.R.attr.state_pressed});
        }
        Drawable drawable = getCompatResource().getDrawable(drawableResId);
        if (DIALOG_CUSTOM_UI_CONFIG.getBtnNormalBgColor() == null) {
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(DIALOG_CUSTOM_UI_CONFIG.defaultBtnNormalBgColor);
                stateListDrawable.addState(new int[]{}, drawable);
            }
        } else {
            if (drawable instanceof GradientDrawable) {
                ((GradientDrawable) drawable).setColor(DIALOG_CUSTOM_UI_CONFIG.getBtnNormalBgColor());
                stateListDrawable.addState(new int[]{}, drawable);
            }
        }
        button.setBackground(stateListDrawable);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    /**
     * In this class -1 in width and elevation, and null in the Integer fields, mean not set. The
     * -1 color defaults are all replaced by setDefaultConfig in the constructor, which matters
     * because -1 as a color int is opaque white.
     */
    public static class DialogCustomUIConfig {
        /**
         * Fallback normal button color used while btnNormalBgColor is null; setDialogBg replaces
         * it with the color of a plain color background.
         */
        int defaultBtnNormalBgColor;
        /**
         * In this class it serves only as the value getCustomStyle compares the style's pressed
         * color against.
         */
        int defaultBtnPressBgColor;

        int dividerColor = -1;
        Integer btnPressBgColor = null;
        Integer btnNormalBgColor = null;
        int negativeBtnTextColor = -1;
        int positiveBtnTextColor = -1;
        int titleTextColor = -1;
        int msgTextColor = -1;
        int noTitleMsgTextColor = -1;
        int dialogWidthPx = -1;
        float windowElevation = -1;//阴影 高度

        CharSequence okBtnText;
        Drawable dialogBg;

        /**
         * Held in pixels whichever setter is used; null leaves text views untouched.
         */
        Integer msgLineSpacingExtraPx;//Message内容行间距

        public DialogCustomUIConfig() {
            setDefaultConfig();
        }

        /**
         * The positive color is copied from WidgetLibSetting.primaryColor here, so later changes
         * to that field don't reach this config; setDialogPositiveColor does.
         */
        private void setDefaultConfig() {
            Context context = AppUtil.getApp().getApplicationContext();
            setDividerColor(context.getResources().getColor(R.color.lib_dialog_divider));

            defaultBtnNormalBgColor = (context.getResources().getColor(R.color.lib_dialog_bg));
            defaultBtnPressBgColor = (context.getResources().getColor(R.color.lib_dialog_btn_bg_p));

            setOkBtnText(context.getResources().getString(R.string.lib_dialog_okbtn_text));

            setPositiveBtnTextColor(WidgetLibSetting.primaryColor);
            setNegativeBtnTextColor(context.getResources().getColor(R.color.lib_dialog_btn_negative_text_color));
            setTitleTextColor(context.getResources().getColor(R.color.lib_dialog_title_text_color));
            setMsgTextColor(context.getResources().getColor(R.color.lib_dialog_msg_text_color));
            setNoTitleMsgTextColor(context.getResources().getColor(R.color.lib_dialog_notitle_msg_text_color));
        }

        public int getPositiveBtnTextColor() {
            return positiveBtnTextColor;
        }

        public DialogCustomUIConfig setPositiveBtnTextColor(int positiveBtnTextColor) {
            this.positiveBtnTextColor = positiveBtnTextColor;
            return this;
        }

        public int getTitleTextColor() {
            return titleTextColor;
        }

        public DialogCustomUIConfig setTitleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public int getNegativeBtnTextColor() {
            return negativeBtnTextColor;
        }

        public DialogCustomUIConfig setNegativeBtnTextColor(int negativeBtnTextColor) {
            this.negativeBtnTextColor = negativeBtnTextColor;
            return this;
        }

        public CharSequence getOkBtnText() {
            return okBtnText;
        }

        public DialogCustomUIConfig setOkBtnText(CharSequence okBtnText) {
            this.okBtnText = okBtnText;
            return this;
        }

        public int getMsgTextColor() {
            return msgTextColor;
        }

        public DialogCustomUIConfig setMsgTextColor(int msgTextColor) {
            this.msgTextColor = msgTextColor;
            return this;
        }

        public int getNoTitleMsgTextColor() {
            return noTitleMsgTextColor;
        }

        public DialogCustomUIConfig setNoTitleMsgTextColor(int noTitleMsgTextColor) {
            this.noTitleMsgTextColor = noTitleMsgTextColor;
            return this;
        }

        public int getDialogWidthPx() {
            return dialogWidthPx;
        }

        public DialogCustomUIConfig setDialogWidthPx(int dialogWidthPx) {
            this.dialogWidthPx = dialogWidthPx;
            return this;
        }

        public float getWindowElevation() {
            return windowElevation;
        }

        public DialogCustomUIConfig setWindowElevation(float windowElevation) {
            this.windowElevation = windowElevation;
            return this;
        }

        public Drawable getDialogBg() {
            return dialogBg;
        }

        /**
         * A ColorDrawable background also becomes the fallback normal button color, so
         * unconfigured buttons match the dialog; other drawable types leave that fallback as it
         * was.
         */
        public DialogCustomUIConfig setDialogBg(Drawable dialogBg) {
            this.dialogBg = dialogBg;
            if (this.dialogBg instanceof ColorDrawable) {
                this.defaultBtnNormalBgColor = ((ColorDrawable) this.dialogBg).getColor();
            }
            return this;
        }

        public Integer getMsgLineSpacingExtraPx() {
            return msgLineSpacingExtraPx;
        }

        @Deprecated
        public DialogCustomUIConfig setMsgLineSpacingExtraDp(Float msgLineSpacingExtraDp) {
            this.msgLineSpacingExtraPx = SystemUtil.dp2px(msgLineSpacingExtraDp);
            return this;
        }

        public DialogCustomUIConfig setMsgLineSpacingExtraPx(int msgLineSpacingExtraPx) {
            this.msgLineSpacingExtraPx = msgLineSpacingExtraPx;
            return this;
        }

        public int getDividerColor() {
            return dividerColor;
        }

        public DialogCustomUIConfig setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Integer getBtnPressBgColor() {
            return btnPressBgColor;
        }

        public DialogCustomUIConfig setBtnPressBgColor(int btnPressBgColor) {
            this.btnPressBgColor = btnPressBgColor;
            return this;
        }

        public Integer getBtnNormalBgColor() {
            return btnNormalBgColor;
        }

        public DialogCustomUIConfig setBtnNormalBgColor(int btnNormalBgColor) {
            this.btnNormalBgColor = btnNormalBgColor;
            return this;
        }
    }
}

/*
 * Shows a dialog fragment with an optional title, a caller's form view and either a single OK
 * button or a negative/positive pair. Settings arrive through the deprecated newInstance/setConfig
 * methods or through Builder.build, and both paths fill the same fields that initView reads.
 * onCreateView inflates the layout, builds the title and buttons, inserts the form view and then
 * sets up validation. Accepting clicks run doValidation before dismissing and passing the form
 * view to the dismiss listener. onDestroyView detaches the form view again so the same instance
 * can be inserted the next time the view is created.
 */
package com.dallalix.widget.dialog;

import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.lego.fast.validation.IValidation;
import com.dallalix.lego.fast.validation.LegoValidation;
import com.dallalix.widget.R;

import org.jetbrains.annotations.NotNull;

/**
 * 自定义对话框，包含默认标题、内容、ok按钮
 */
public class CustomContentDialog extends BaseWidgetDialog {

    /**
     * 表单视图
     */
    View nFormView;

    CharSequence nTitle;

    CharSequence nOkBtnText;   // "确定"按钮的文本

    /**
     * dismiss监听器
     */
    OnDialogDismissListener nOnDismissListener;

    /**
     * 确定按钮点击的监听器
     */
    View.OnClickListener nOnOkBtnClickListener;


    /**
     * Stays null when the dialog is configured through newInstance or setConfig, which forces
     * single-button mode; when set, its two-button settings are read at view creation rather than
     * copied.
     */
    Builder nBuilder;


    /**
     * Created lazily by getValidation and kept for the life of the fragment, so every button click
     * validates against the same instance.
     */
    LegoValidation nLegoValidation;

    /**
     * Set by initValidation; while false, doValidation always returns true and clearValidation
     * does nothing.
     */
    boolean nExistLegoValidation = false;


    /**
     * 创建{@link CustomContentDialog}
     *
     * @param title    对话框标题
     * @param formView 表单视图
     * @param okBtnTxt 确定按钮上显示的文本
     * @return {@link CustomContentDialog}
     */
    @Deprecated
    public static CustomContentDialog newInstance(String title, View formView, String okBtnTxt) {
        CustomContentDialog dialog = new CustomContentDialog();
        // No Builder is attached here, so this dialog can only show the single OK button.
        dialog.setConfig(title, formView, okBtnTxt);

        return dialog;
    }

    /**
     * 创建{@link CustomContentDialog}
     *
     * @param title       对话框标题
     * @param formView    表单视图
     * @param okBtnTxt    确定按钮上显示的文本
     * @param dismissLitn dialog消失的监听器
     * @return {@link CustomContentDialog}
     */
    @Deprecated
    public static CustomContentDialog newInstance(String title, View formView, String okBtnTxt, OnDialogDismissListener
            dismissLitn) {
        CustomContentDialog dialog = new CustomContentDialog();
        dialog.setConfig(title, formView, okBtnTxt, dismissLitn);

        return dialog;
    }

    /**
     * 创建{@link CustomContentDialog}
     *
     * @param title          对话框标题
     * @param formView       表单视图
     * @param okBtnTxt       确定按钮上显示的文本
     * @param onOkBtnClkLitn 确定按钮点击的监听器
     * @return {@link CustomContentDialog}
     */
    @Deprecated
    public static CustomContentDialog newInstance(String title, View formView, String okBtnTxt,
                                                  View.OnClickListener onOkBtnClkLitn) {
        CustomContentDialog dialog = new CustomContentDialog();
        dialog.setConfig(title, formView, okBtnTxt, onOkBtnClkLitn);

        return dialog;
    }

    /**
     * 设置对话框样式
     *
     * @param title    标题
     * @param formView 表单试图
     * @param okBtnTxt 确定按钮文本
     */
    @Deprecated
    public void setConfig(String title, View formView, String okBtnTxt) {
        nTitle = title;
        nFormView = formView;
        nOkBtnText = okBtnTxt;
    }

    /**
     * 设置对话框样式
     *
     * @param title         标题
     * @param formView      表单试图
     * @param okBtnTxt      确定按钮文本
     * @param onDismissLitn dialog消失的监听器
     */
    @Deprecated
    public void setConfig(String title, View formView, String okBtnTxt, OnDialogDismissListener onDismissLitn) {
        nTitle = title;
        nFormView = formView;
        nOkBtnText = okBtnTxt;
        nOnDismissListener = onDismissLitn;
    }

    /**
     * 设置对话框样式
     *
     * @param title           标题
     * @param formView        表单试图
     * @param okBtnTxt        确定按钮文本
     * @param onOkBtnClkListn 确定按钮点击的监听器
     */
    @Deprecated
    public void setConfig(String title, View formView, String okBtnTxt, View.OnClickListener onOkBtnClkListn) {
        nTitle = title;
        nFormView = formView;
        nOkBtnText = okBtnTxt;
        nOnOkBtnClickListener = onOkBtnClkListn;
    }

    /**
     * Copies the shared settings into the same fields that setConfig fills, so initView needs no
     * second path. The builder itself is kept for the two-button settings, which are read only
     * when the view is built, so changing them on the builder after build still takes effect,
     * while changes to title or content view do not.
     */
    private void setBuilder(Builder builder) {
        nBuilder = builder;
        nTitle = builder.title;
        nFormView = builder.contentView;
        nOkBtnText = builder.okButtonText;
        nOnOkBtnClickListener = builder.onOkBtnClickListener;
        nOnDismissListener = builder.onDismissListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater layoutInflater = getCompatLayoutInflater();
        // attachToRoot is false because the fragment attaches the returned view itself.
        View view = layoutInflater.inflate(R.layout.lib_dialog_custom_content, container, false);

        initStyle();
        initView(view);

        // Runs after initView so the form view is already a child of the root handed to the
        // validation setup.
        initValidation(view);

        return view;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The form view is optional; without it the dialog shows only the title and buttons.
        if (nFormView != null) {
            addFormView(view);
        }

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // TextUtils.isEmpty is true for both null and "", so either one hides the title completely
        // instead of leaving an empty row.
        if (TextUtils.isEmpty(nTitle)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(nTitle);

            tvTitle.setTextColor(DIALOG_CUSTOM_UI_CONFIG.getTitleTextColor());
        }

        // 通过newInstance/setConfig创建时没有Builder，只显示确定按钮
        if (nBuilder != null && nBuilder.showTwoButton) {
            setupConfirmButton(view);
        } else {
            setupOkButton(view);
        }
        View divider = view.findViewById(R.id.v_divider);
        divider.setBackgroundColor(DIALOG_CUSTOM_UI_CONFIG.getDividerColor());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the form view matters because a view that still has a parent cannot be added
        // to another one, so a recreated view would fail in addFormView.
        removeFormView(getView());
    }

    private void addFormView(View rootView) {
        if (nFormView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout) rootView).addView(nFormView, 1, layoutParams);
        }
    }

    private void removeFormView(View rootView) {
        // getView can be null if no view was ever created, in which case there is nothing to
        // detach.
        if ((rootView != null) && (nFormView != null)) {
            ((ViewGroup) rootView).removeView(nFormView);
        }
    }

    private void setupOkButton(View view) {
        TextView btnOk = (TextView) view.findViewById(R.id.btn_ok);
        btnOk.setVisibility(View.VISIBLE);
        view.findViewById(R.id.ll_confirm_btn).setVisibility(View.GONE);
        // Only null falls back to the configured default text; an empty string gives an empty
        // button.
        if (nOkBtnText == null) {
            btnOk.setText(DIALOG_CUSTOM_UI_CONFIG.getOkBtnText());
        } else {
            btnOk.setText(nOkBtnText);
        }
        btnOk.setTextColor(DIALOG_CUSTOM_UI_CONFIG.getPositiveBtnTextColor());
        setBtnStateListDrawable(btnOk, R.drawable.lib_dialog_btn_bg);

        // A caller's listener replaces the default one entirely, so no validation, dismiss or
        // dismiss-listener call happens unless that listener does it.
        if (nOnOkBtnClickListener != null) {
            btnOk.setOnClickListener(nOnOkBtnClickListener);
        } else {    // 默认
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failed validation leaves the dialog open; the dismiss listener runs after
                    // dismiss and receives the form view so it can read the entered values.
                    if (doValidation()) {
                        dismiss();
                        if (nOnDismissListener != null) {
                            nOnDismissListener.onDismiss(nFormView);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reached only when nBuilder is non-null, which every nBuilder read in this method relies on.
     */
    private void setupConfirmButton(View view) {
        view.findViewById(R.id.ll_confirm_btn).setVisibility(View.VISIBLE);
        view.findViewById(R.id.btn_ok).setVisibility(View.GONE);
        TextView btnNegative = view.findViewById(R.id.btn_negative);
        TextView btnPositive = view.findViewById(R.id.btn_positive);

        setBtnStateListDrawable(btnNegative, R.drawable.lib_dialog_btn_bg_left);
        setBtnStateListDrawable(btnPositive, R.drawable.lib_dialog_btn_bg_right);


        // A null text means unset and falls back to the library string resource.
        if (nBuilder.positiveBtnText == null) {
            btnPositive.setText(R.string.lib_dialog_positive_text);
        } else {
            btnPositive.setText(nBuilder.positiveBtnText);
        }

        if (nBuilder.negativeBtnText == null) {
            btnNegative.setText(R.string.lib_dialog_negative_text);
        } else {
            btnNegative.setText(nBuilder.negativeBtnText);
        }

        // Colors are boxed Integers so that null can mean unset; any int, including 0, is applied
        // as given.
        if (nBuilder.negativeBtnTextColor == null) {
            btnNegative.setTextColor(DIALOG_CUSTOM_UI_CONFIG.getNegativeBtnTextColor());
        } else {
            btnNegative.setTextColor(nBuilder.negativeBtnTextColor);
        }

        if (nBuilder.positiveBtnTextColor == null) {
            btnPositive.setTextColor(DIALOG_CUSTOM_UI_CONFIG.getPositiveBtnTextColor());
        } else {
            btnPositive.setTextColor(nBuilder.positiveBtnTextColor);
        }


        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The negative button closes without validation and never calls the dismiss
                // listener; its own listener runs after dismiss.
                dismiss();
                if (nBuilder.negativeClickListener != null) {
                    nBuilder.negativeClickListener.onClick(v);
                }
            }
        });
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input keeps the dialog open and skips the positive listener.
                if (!doValidation()) {
                    return;
                }

                if (nBuilder.positiveClickListener != null) {
                    // The listener's return value decides closing: true dismisses and notifies the
                    // dismiss listener, false leaves the dialog open with nothing else called.
                    boolean close = nBuilder.positiveClickListener.onClick(CustomContentDialog.this, nFormView);
                    if (close) {
                        dismiss();
                        if (nOnDismissListener != null) {
                            nOnDismissListener.onDismiss(nFormView);
                        }
                    }
                } else {
                    // Without a positive listener the button acts like the default OK button.
                    dismiss();
                    if (nOnDismissListener != null) {
                        nOnDismissListener.onDismiss(nFormView);
                    }
                }


            }
        });
    }

    private void initValidation(View view) {
        try {
            // Evaluating LegoValidation.class inside the try means a missing class shows up as
            // NoClassDefFoundError, an Error rather than an Exception, which is why it needs the
            // second catch.
            Class.forName(LegoValidation.class.getName());
        } catch (Exception e) {
            nExistLegoValidation = false;
            return;
        } catch (NoClassDefFoundError e) {
            nExistLegoValidation = false;
            return;
        }

        nExistLegoValidation = true;

        // The validator is created even when there is no form view, so doValidation still calls
        // validate on it, but it is bound to the view tree only when a form view exists.
        LegoValidation legoValidation = getValidation();

        if (nFormView != null) {
            IValidation.ValidationUtil.initValidation(view, legoValidation);
        }
    }

    /**
     * 获取验证器
     */
    public LegoValidation getValidation() {
        // getContext is read once, at first use; after that the same validator keeps that context.
        if (nLegoValidation == null) {
            nLegoValidation = new LegoValidation(4);
            nLegoValidation.setContext(getContext());
        }

        return nLegoValidation;
    }

    /**
     * 进行输入验证
     */
    @Keep
    public boolean doValidation() {
        // When the validation library could not be loaded, input always counts as valid.
        if (nExistLegoValidation) {
            if (getValidation() != null) {
                return getValidation().validate();
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Resets the validator's state only when the library was found in initValidation.
     */
    public void clearValidation() {
        if (nExistLegoValidation) {
            if (getValidation() != null) {
                getValidation().clear();
            }
        }
    }

    /**
     * dialog消失时的监听器
     */
    public interface OnDialogDismissListener {
        /**
         * formView is the caller's form view as given, so it is null for dialogs created without
         * one.
         */
        void onDismiss(View formView);
    }

    public interface OnPositiveClickListener {
        /**
         * Return true to close the dialog and fire the dismiss listener, false to keep it open.
         */
        boolean onClick(@NotNull DialogFragment fragment, @NotNull View view);
    }

    /**
     * Collects settings in chained calls; build creates a new dialog on every call, and each
     * dialog keeps a reference to this builder.
     */
    public static class Builder {
        CharSequence title;
        View contentView;
        CharSequence okButtonText;
        OnDialogDismissListener onDismissListener;
        View.OnClickListener onOkBtnClickListener;
        @ColorInt
        Integer positiveBtnTextColor = null;
        @ColorInt
        Integer negativeBtnTextColor = null;
        View.OnClickListener negativeClickListener;
        OnPositiveClickListener positiveClickListener;
        /**
         * Defaults to the single OK button; the negative/positive fields below are used only when
         * this is true.
         */
        boolean showTwoButton = false;
        CharSequence negativeBtnText;
        CharSequence positiveBtnText;

        public Builder contentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder okButtonText(String okButtonText) {
            this.okButtonText = okButtonText;
            return this;
        }

        public Builder onDismissListener(OnDialogDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder onOkBtnClickListener(View.OnClickListener onOkBtnClickListener) {
            this.onOkBtnClickListener = onOkBtnClickListener;
            return this;
        }

        public Builder positiveBtnTextColor(@ColorInt Integer positiveBtnTextColor) {
            this.positiveBtnTextColor = positiveBtnTextColor;
            return this;
        }

        public Builder negativeBtnTextColor(@ColorInt Integer negativeBtnTextColor) {
            this.negativeBtnTextColor = negativeBtnTextColor;
            return this;
        }

        public Builder onNegativeClickListener(View.OnClickListener negativeClickListener) {
            this.negativeClickListener = negativeClickListener;
            return this;
        }

        public Builder onPositiveClickListener(OnPositiveClickListener positiveClickListener) {
            this.positiveClickListener = positiveClickListener;
            return this;
        }

        public Builder showTwoButton(boolean showTwoButton) {
            this.showTwoButton = showTwoButton;
            return this;
        }

        public Builder negativeBtnText(CharSequence negativeBtnText) {
            this.negativeBtnText = negativeBtnText;
            return this;
        }

        public Builder positiveBtnText(CharSequence positiveBtnText) {
            this.positiveBtnText = positiveBtnText;
            return this;
        }

        public CustomContentDialog build() {
            CustomContentDialog dialog = new CustomContentDialog();
            dialog.setBuilder(this);
            return dialog;
        }


    }
}

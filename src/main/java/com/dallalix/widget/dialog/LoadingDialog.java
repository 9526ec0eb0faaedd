/*
 * Shows a loading dialog fragment whose spinner, logo, message and window size are resolved in
 * order: a value from a setter, then a value read from a style given to setCustomStyle, then a
 * library resource or the layout's own value. The setters only store fields and return the dialog
 * for chaining. onAttach turns the style into a LoadingCustomUIConfig and reads the default window
 * size. onCreateView inflates the layout and applies settings through initView and initViewStyle,
 * and onResume sizes the window. Because the fields are read only at those points, setCustomStyle
 * has to come before attach and the view setters before the view is created.
 */
package com.dallalix.widget.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.util.SystemUtil;
import com.dallalix.widget.LoadingView;
import com.dallalix.widget.R;

/**
 * 加载提示框 Dialog
 */
public class LoadingDialog extends BaseDialogFragment {

    /**
     * 提示内容
     */
    CharSequence msg;
    /**
     * Boxed so that null means no setter gave a value; each null here falls back to the style
     * config, then to a resource default or the layout's own value.
     */
    Integer msgColor;
    Integer msgTextSizePx;
    Integer msgMarginTopPx;
    Drawable loadingDrawable;
    Integer windowWidthPx;
    Integer windowHeightPx;
    Integer loadingViewWidthPx;
    Integer loadingViewHeightPx;
    Drawable background;
    Drawable logoDrawable;
    /**
     * Replaces the layout's first child when set; the loading drawable, indicator color and
     * loading view size settings are then not applied, since they only touch the built-in
     * LoadingView.
     */
    View mLoadingView;
    /**
     * Optional params for mLoadingView; null adds it with addView's default params.
     */
    LinearLayout.LayoutParams layoutParams;
    Integer mDefaultLoadingViewIndicatorColor;
    /**
     * Style resource read in onAttach; null or a non-positive id means no style config is built.
     */
    Integer mCustomStyleId;

    /**
     * Pixel sizes from the lib_dialog_loading_window_width and height dimens, read in onAttach and
     * used when neither a setter nor the style gives a window size.
     */
    int defaultWindowWidth;
    int defaultWindowHeight;

    /**
     * Stays null unless a positive style id was set before onAttach; every fallback below checks
     * it first.
     */
    LoadingCustomUIConfig mLoadingCustomUIConfig;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Runs before the view is created, so initView and initViewStyle already see the style
        // config; a setCustomStyle call after attach is not read until the fragment attaches
        // again.
        getCustomStyle(context);
        defaultWindowWidth = getCompatResource().getDimensionPixelSize(R.dimen.lib_dialog_loading_window_width);
        defaultWindowHeight = getCompatResource().getDimensionPixelSize(R.dimen.lib_dialog_loading_window_height);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is applied from the current fields on every resume, not only the first.
        initWindowWidthHeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getCompatLayoutInflater().inflate(R.layout.lib_dialog_loading, container, false);
        initView(rootView);
        return rootView;
    }

    private void initWindowWidthHeight() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // A setter height wins; otherwise the style height counts only if positive, because the
        // style stores -1 when it has none. For example, a style without windowHeight gives -1, so
        // defaultWindowHeight is used.
        if (windowHeightPx == null) {
            if (mLoadingCustomUIConfig != null) {
                if (mLoadingCustomUIConfig.windowHeight > 0) {
                    params.height = mLoadingCustomUIConfig.windowHeight;
                } else {
                    params.height = defaultWindowHeight;
                }
            } else {
                params.height = defaultWindowHeight;
            }
        } else {
            params.height = windowHeightPx;
        }

        // Width has no positive check, because getCustomStyle already defaults the style width to
        // the same dimen; a style value is taken as is, even 0.
        if (windowWidthPx == null) {
            if (mLoadingCustomUIConfig != null) {
                params.width = mLoadingCustomUIConfig.windowWidth;
            } else {
                params.width = defaultWindowWidth;
            }
        } else {
            params.width = windowWidthPx;
        }
        // Writing the params back is what resizes the window; editing the fetched attributes alone
        // does not.
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * Fills the inflated layout in three steps: the message text, then either the custom loading
     * view or the built-in LoadingView setup, and last initViewStyle for colors, sizes, background
     * and logo.
     */
    protected void initView(View view) {
        TextView msgContent = view.findViewById(R.id.tv_msg);
        // A setter message wins over the style msg; with neither, the layout's own text stays.
        if (msg != null) {
            msgContent.setText(msg);
        } else {
            if (mLoadingCustomUIConfig != null && mLoadingCustomUIConfig.msg != null) {
                msgContent.setText(mLoadingCustomUIConfig.msg);
            }
        }
        // The custom view is added at index 0 in place of the removed child, so this relies on the
        // root being a ViewGroup and replaces whatever child sits first in the layout.
        if (mLoadingView != null) {
            ((ViewGroup) view).removeViewAt(0);
            if (layoutParams == null) {
                ((ViewGroup) view).addView(mLoadingView, 0);
            } else {
                ((ViewGroup) view).addView(mLoadingView, 0, layoutParams);
            }
        } else {
            LoadingView loadingView = view.findViewById(R.id.loadingView);
            if (loadingDrawable != null) {
                loadingView.setImageDrawable(loadingDrawable);
            } else {
                if (mLoadingCustomUIConfig != null && mLoadingCustomUIConfig.loadingDrawable != null) {
                    loadingView.setImageDrawable(mLoadingCustomUIConfig.loadingDrawable);
                }
            }
            // Unlike the drawable, the indicator color is always set: the setter color, else the
            // style color, else the lib_dialog_loadingView_primaryColor resource.
            if (mDefaultLoadingViewIndicatorColor != null) {
                loadingView.setLoadingAnimationColor(mDefaultLoadingViewIndicatorColor);
            } else {
                if (mLoadingCustomUIConfig != null) {
                    loadingView.setLoadingAnimationColor(mLoadingCustomUIConfig.defaultLoadingViewIndicatorColor);
                } else {
                    loadingView.setLoadingAnimationColor(getCompatResource().getColor(R.color.lib_dialog_loadingView_primaryColor));
                }
            }

            // The cast relies on the LoadingView's parent being a LinearLayout; a size left unset
            // by both setter and style keeps the layout's value.
            LinearLayout.LayoutParams loadingViewParam = (LinearLayout.LayoutParams) loadingView.getLayoutParams();

            if (loadingViewWidthPx == null) {
                if (mLoadingCustomUIConfig != null) {
                    loadingViewParam.width = mLoadingCustomUIConfig.loadingViewWidth;
                }
            } else {
                loadingViewParam.width = loadingViewWidthPx;
            }
            if (loadingViewHeightPx == null) {
                if (mLoadingCustomUIConfig != null) {
                    loadingViewParam.height = mLoadingCustomUIConfig.loadingViewHeight;
                }
            } else {
                loadingViewParam.height = loadingViewHeightPx;
            }

            // Setting the params again makes the view lay out with the changed size.
            loadingView.setLayoutParams(loadingViewParam);
        }
        initViewStyle(view);
    }

    /**
     * Builds mLoadingCustomUIConfig from the LibLoadingDialog attributes of the style; every
     * absent attribute gets a resource default except window height, which gets -1, and the
     * drawables and msg, which stay null.
     */
    private void getCustomStyle(Context context) {
        if (mCustomStyleId != null && mCustomStyleId > 0) {
            mLoadingCustomUIConfig = new LoadingCustomUIConfig();
            TypedArray typedArray = context.obtainStyledAttributes(mCustomStyleId, R.styleable.LibLoadingDialog);
            mLoadingCustomUIConfig.windowWidth = typedArray.getDimensionPixelSize(R.styleable.LibLoadingDialog_lib_LoadingDialog_windowWidth,
                    getCompatResource().getDimensionPixelSize(R.dimen.lib_dialog_loading_window_width));
            // -1 marks a style without a height; initWindowWidthHeight then uses
            // defaultWindowHeight.
            mLoadingCustomUIConfig.windowHeight = typedArray.getDimensionPixelSize(R.styleable.LibLoadingDialog_lib_LoadingDialog_windowHeight, -1);

            mLoadingCustomUIConfig.loadingDrawable = typedArray.getDrawable(R.styleable.LibLoadingDialog_lib_LoadingDialog_LoadingView_drawable);
            mLoadingCustomUIConfig.loadingViewWidth = typedArray.getDimensionPixelSize(R.styleable.LibLoadingDialog_lib_LoadingDialog_loadingView_width,
                    getCompatResource().getDimensionPixelSize(R.dimen.lib_dialog_loadingView_width));
            mLoadingCustomUIConfig.loadingViewHeight = typedArray.getDimensionPixelSize(R.styleable.LibLoadingDialog_lib_LoadingDialog_loadingView_height,
                    getCompatResource().getDimensionPixelSize(R.dimen.lib_dialog_loadingView_height));

            mLoadingCustomUIConfig.msgMarginTop = typedArray.getDimensionPixelSize(R.styleable.LibLoadingDialog_lib_LoadingDialog_msg_marginTop,
                    getCompatResource().getDimensionPixelSize(R.dimen.lib_dialog_loading_msg_marginTop));
            // getDimension keeps the fractional pixel size for setTextSize, while sizes used in
            // layout params are rounded with getDimensionPixelSize.
            mLoadingCustomUIConfig.msgTextSize = typedArray.getDimension(R.styleable.LibLoadingDialog_lib_LoadingDialog_msgTextSize,
                    getCompatResource().getDimension(R.dimen.lib_dialog_loading_msg_size));
            mLoadingCustomUIConfig.msgTextColor = typedArray.getColor(R.styleable.LibLoadingDialog_lib_LoadingDialog_msgTextColor,
                    getCompatResource().getColor(R.color.lib_dialog_msg_text_color));
            mLoadingCustomUIConfig.defaultLoadingViewIndicatorColor = typedArray.getColor(R.styleable.LibLoadingDialog_lib_LoadingDialog_defaultLoadingView_indicatorColor,
                    getCompatResource().getColor(R.color.lib_dialog_loadingView_primaryColor));
            mLoadingCustomUIConfig.background = typedArray.getDrawable(R.styleable.LibLoadingDialog_lib_LoadingDialog_background);
            mLoadingCustomUIConfig.logoDrawable = typedArray.getDrawable(R.styleable.LibLoadingDialog_lib_LoadingDialog_logo);
            mLoadingCustomUIConfig.msg = typedArray.getString(R.styleable.LibLoadingDialog_lib_LoadingDialog_msg);
            // Returns the TypedArray to its pool once all reads are done; it must not be read
            // afterwards.
            typedArray.recycle();
        }
    }

    /**
     * Applies the look of the root view and the message, each value taken from the setter, then
     * the style, then a resource or the layout default.
     */
    private void initViewStyle(View view) {
        if (background != null) {
            view.setBackground(background);
        } else {
            if (mLoadingCustomUIConfig != null && mLoadingCustomUIConfig.background != null) {
                view.setBackground(mLoadingCustomUIConfig.background);
            }
        }
        if (logoDrawable != null) {
            ((ImageView) view.findViewById(R.id.iv_logo)).setImageDrawable(logoDrawable);
        } else {
            if (mLoadingCustomUIConfig != null && mLoadingCustomUIConfig.logoDrawable != null) {
                ((ImageView) view.findViewById(R.id.iv_logo)).setImageDrawable(mLoadingCustomUIConfig.logoDrawable);
            }
        }

        TextView msgTextView = view.findViewById(R.id.tv_msg);
        if (msgColor != null) {
            msgTextView.setTextColor(msgColor);
        } else {
            // The message color always gets a value, with the lib_dialog_msg_text_color resource
            // as the last fallback.
            if (mLoadingCustomUIConfig == null) {
                msgTextView.setTextColor(getCompatResource().getColor(R.color.lib_dialog_msg_text_color));
            } else {
                msgTextView.setTextColor(mLoadingCustomUIConfig.msgTextColor);
            }
        }

        // Text sizes are stored as pixels, so COMPLEX_UNIT_PX keeps them from being scaled a
        // second time; without a setter or style, the layout size stays.
        if (msgTextSizePx != null) {
            msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, msgTextSizePx);
        } else {
            if (mLoadingCustomUIConfig != null) {
                msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mLoadingCustomUIConfig.msgTextSize);
            }
        }

        // Boxed so that when neither source gives a margin, the layout margin is left untouched.
        Integer realMsgMarginTop = null;
        if (msgMarginTopPx != null) {
            realMsgMarginTop = msgMarginTopPx;
        } else {
            if (mLoadingCustomUIConfig != null) {
                realMsgMarginTop = mLoadingCustomUIConfig.msgMarginTop;
            }
        }
        if (realMsgMarginTop != null) {
            LinearLayout.LayoutParams msgTextViewLp = (LinearLayout.LayoutParams) msgTextView.getLayoutParams();
            if (msgTextViewLp != null) {
                msgTextViewLp.topMargin = realMsgMarginTop;
            }
            msgTextView.setLayoutParams(msgTextViewLp);
        }
    }

    public LoadingDialog setMsg(CharSequence msg) {
        this.msg = msg;
        return this;
    }

    public LoadingDialog setMsgColor(@ColorInt int msgColor) {
        this.msgColor = msgColor;
        return this;
    }

    /**
     * Converts once through SystemUtil.sp2px and stores pixels in the same field setMsgTextSizePx
     * fills, so the later of the two calls wins.
     */
    public LoadingDialog setMsgTextSizeSp(float msgTextSizeSp) {
        this.msgTextSizePx = SystemUtil.sp2px(msgTextSizeSp);
        return this;
    }

    public LoadingDialog setMsgTextSizePx(int msgTextSizePx) {
        this.msgTextSizePx = msgTextSizePx;
        return this;
    }

    /**
     * Only a dp setter exists for the margin; the result is stored as pixels.
     */
    public LoadingDialog setMsgMarginTopDp(float msgMarginTopDp) {
        this.msgMarginTopPx = SystemUtil.dp2px(msgMarginTopDp);
        return this;
    }

    public LoadingDialog setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
        return this;
    }

    /**
     * The dp and px setters write the same field, so the last one called decides the window
     * height; the same holds for width and loading view size below.
     */
    public LoadingDialog setWindowHeightDp(float windowHeightDp) {
        this.windowHeightPx = SystemUtil.dp2px(windowHeightDp);
        return this;
    }

    public LoadingDialog setWindowHeightPx(int windowHeightPx) {
        this.windowHeightPx = windowHeightPx;
        return this;
    }

    public LoadingDialog setWindowWidthDp(float windowWidthDp) {
        this.windowWidthPx = SystemUtil.dp2px(windowWidthDp);
        return this;
    }

    public LoadingDialog setWindowWidthPx(int windowWidthPx) {
        this.windowWidthPx = windowWidthPx;
        return this;
    }

    public LoadingDialog setLoadingViewHeightDp(float loadingViewHeightDp) {
        this.loadingViewHeightPx = SystemUtil.dp2px(loadingViewHeightDp);
        return this;
    }

    public LoadingDialog setLoadingViewHeightPx(int loadingViewHeightPx) {
        this.loadingViewHeightPx = loadingViewHeightPx;
        return this;
    }

    public LoadingDialog setLoadingViewWidthDp(float loadingViewWidthDp) {
        this.loadingViewWidthPx = SystemUtil.dp2px(loadingViewWidthDp);
        return this;
    }

    public LoadingDialog setLoadingViewWidthPx(int loadingViewWidthPx) {
        this.loadingViewWidthPx = loadingViewWidthPx;
        return this;
    }

    public LoadingDialog setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public LoadingDialog setLogoDrawable(Drawable logoDrawable) {
        this.logoDrawable = logoDrawable;
        return this;
    }

    /**
     * mLoadingView takes the built-in view's place when the view is created; layoutParams may be
     * null.
     */
    public LoadingDialog setCustomLoadingView(View layout, LinearLayout.LayoutParams layoutParams) {
        this.mLoadingView = layout;
        this.layoutParams = layoutParams;
        return this;
    }

    /**
     * 使用自定义UI配置
     * <p>
     * 使用XML配置通用的UI,优先级:setMsg...等方法配置>XML
     *
     * @param styleId XML配置的style
     */
    public LoadingDialog setCustomStyle(@StyleRes int styleId) {
        this.mCustomStyleId = styleId;
        return this;
    }

    /**
     * Applies only to the built-in LoadingView and is ignored when a custom loading view is set.
     */
    public LoadingDialog setDefaultLoadingViewIndicatorColor(@ColorInt int color) {
        this.mDefaultLoadingViewIndicatorColor = color;
        return this;
    }

    /**
     * Holds the values read from the custom style, which serve as the middle fallback; sizes are
     * in pixels and colors are packed ARGB ints.
     */
    static class LoadingCustomUIConfig {
        int windowWidth;
        int windowHeight;
        Drawable loadingDrawable;
        int loadingViewWidth;
        int loadingViewHeight;
        int msgMarginTop;
        int msgTextColor;
        float msgTextSize;
        int defaultLoadingViewIndicatorColor;
        Drawable background;
        Drawable logoDrawable;
        CharSequence msg;
    }
}

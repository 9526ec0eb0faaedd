/*
 * Provides a compound search bar: a search icon, an EditText and a clear icon are inflated from a
 * layout into this LinearLayout. Construction reads XML attributes into fields, inflates the
 * layout, attaches listeners, then applies the fields to the child views; setStyle later repeats
 * the read-and-apply steps from a style resource. Text edits, the keyboard search action and
 * clear-icon taps go to the single registered OnEditTextChangeListener. The clear icon's
 * visibility follows whether the text is empty.
 */
package com.dallalix.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.StyleRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.util.SystemUtil;

public class SearchEditTextBar extends LinearLayout {

    /**
     * First child of this layout after inflation; it receives the configured background and
     * horizontal padding.
     */
    View nRootView;
    ImageView nIvSearch;
    EditText nEditText;
    ImageView nIvClear;
    Context nContext;

    // 配置参数
    String hint;
    /**
     * Null when no background attribute is given, in which case the inflated layout's own
     * background is kept.
     */
    Drawable searchBarBg;
    int searchBarPadding;
    /**
     * Text size in pixels, as returned by TypedArray.getDimension.
     */
    float edittextFontSize;
    int edittextFontColor;
    Drawable ivSearchDrawable;
    /**
     * Icon sizes are in pixels, with -1 meaning the size from the inflated layout is kept.
     */
    int ivSearchWidth;
    int ivSearchHeight;
    Drawable ivClearDrawable;
    int ivClearWidth;
    int ivClearHeight;


    /**
     * Only one listener is held; setting another replaces it, and null stops all callbacks.
     */
    OnEditTextChangeListener nOnEditTextChangeListener;

    public SearchEditTextBar(Context context) {
        this(context, null);
    }

    public SearchEditTextBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        nContext = context;
        init(attrs);
    }

    /**
     * Callers can set text, input type or focus directly on this view, and text set through it
     * still reaches the watcher and the listener.
     */
    public EditText getEditText() {
        return nEditText;
    }

    public void setOnEditTextChangeListener(OnEditTextChangeListener onEditTextChangeListener) {
        this.nOnEditTextChangeListener = onEditTextChangeListener;
    }

    /**
     * Order matters: attributes must be read before setViewValue applies them, and the child views
     * must be found before listeners or values are attached to them.
     */
    private void init(AttributeSet attrs) {
        TypedArray typedArray = nContext.obtainStyledAttributes(attrs, R.styleable.SearchEditTextBar);
        obtainAttributes(typedArray);

        LayoutInflater.from(nContext).inflate(R.layout.lib_search_edittext_bar, this);
        // inflate attaches the layout's root to this view, so that root becomes child 0.
        nRootView = getChildAt(0);
        nIvSearch = (ImageView) nRootView.findViewById(R.id.iv_search);
        nEditText = (EditText) nRootView.findViewById(R.id.et_search);
        nIvClear = (ImageView) nRootView.findViewById(R.id.iv_clear);

        initListener();

        setViewValue();

    }

    private void initListener() {
        TextWatcher nEditWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every change, including programmatic ones, so clearing through the icon
                // calls onInput with an empty string before onEditTextClear.
                if (nOnEditTextChangeListener != null) {
                    nOnEditTextChangeListener.onInput(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "a" shows the clear icon; deleting back to empty hides it with GONE, so
                // it takes no space.
                if (!TextUtils.isEmpty(s.toString())) {
                    nIvClear.setVisibility(View.VISIBLE);
                } else {
                    nIvClear.setVisibility(View.GONE);
                }
            }
        };
        nEditText.addTextChangedListener(nEditWatcher);

        nEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is forwarded; other IME actions such as done or next are
                // ignored.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    if (nOnEditTextChangeListener != null) {
                        nOnEditTextChangeListener.onImeActionSearch(v.getText().toString());
                    }
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the callback.
                return false;
            }
        });
    }

    /**
     * Applies the current field values to the child views. It runs again after setStyle changes
     * the fields, and vertical padding is reset to 0 each time.
     */
    private void setViewValue() {
        if (searchBarBg != null) {
            nRootView.setBackgroundDrawable(searchBarBg);
        }

        nRootView.setPadding(searchBarPadding, 0, searchBarPadding, 0);

        setSearchImageAttributes(nIvSearch);
        setEditTextAttributes();
        setIvClearAttributes(nIvClear);
    }

    private void obtainAttributes(TypedArray typedArray) {
        try {
            hint = typedArray.getString(R.styleable.SearchEditTextBar_search_hint);

            searchBarBg = typedArray.getDrawable(R.styleable.SearchEditTextBar_search_bar_bg);
            // This attribute is used as the root's left and right padding, defaulting to 6 passed
            // through SystemUtil.dp2px; the float is truncated to int.
            searchBarPadding = (int) typedArray.getDimension(R.styleable.SearchEditTextBar_search_bar_icon_marginLeftRight, SystemUtil.dp2px(6.0F));

            edittextFontSize = typedArray.getDimension(R.styleable.SearchEditTextBar_search_edittext_font_size, SystemUtil.dp2px(12.0F));
            // Falls back to the library's search text color when the attribute is absent.
            edittextFontColor = typedArray.getColor(R.styleable.SearchEditTextBar_search_edittext_font_color, nContext.getResources().getColor(R.color.lib_search_text_color));

            ivSearchDrawable = typedArray.getDrawable(R.styleable.SearchEditTextBar_search_icon_src);
            // The default of -1 marks an unset size; any given size, including 0, overrides the
            // layout.
            ivSearchWidth = (int) typedArray.getDimension(R.styleable.SearchEditTextBar_search_icon_width, -1);
            ivSearchHeight = (int) typedArray.getDimension(R.styleable.SearchEditTextBar_search_icon_height, -1);

            ivClearDrawable = typedArray.getDrawable(R.styleable.SearchEditTextBar_search_clear_icon_src);
            ivClearWidth = (int) typedArray.getDimension(R.styleable.SearchEditTextBar_search_clear_icon_width, -1);
            ivClearHeight = (int) typedArray.getDimension(R.styleable.SearchEditTextBar_search_clear_icon_height, -1);
        } finally {
            // Recycled in finally so the TypedArray is released even if a lookup throws; it must
            // not be read after this.
            typedArray.recycle();
        }
    }

    private void setEditTextAttributes() {
        // The pixel unit is needed because the stored size is already in pixels; the default sp
        // unit would scale it a second time.
        nEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, edittextFontSize);
        nEditText.setTextColor(edittextFontColor);
        nEditText.setHint(hint);
    }

    private void setSearchImageAttributes(ImageView ivSearch) {
        if (ivSearchDrawable != null) {
            ivSearch.setImageDrawable(ivSearchDrawable);
        }

        // Layout params change only when at least one size is set. For example, width 24 and
        // height -1 changes only the width. The cast requires the icon's parent in the inflated
        // layout to be a LinearLayout.
        if (ivSearchWidth > -1 || ivSearchHeight > -1) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) ivSearch.getLayoutParams();
            if (ivSearchWidth > -1) {
                layoutParams.width = ivSearchWidth;
            }
            if (ivSearchHeight > -1) {
                layoutParams.height = ivSearchHeight;
            }
            ivSearch.setLayoutParams(layoutParams);
        }

    }

    private void setIvClearAttributes(ImageView ivClear) {
        if (ivClearDrawable != null) {
            ivClear.setImageDrawable(ivClearDrawable);
        }

        // Same sizing rules as the search icon.
        if (ivClearWidth > -1 || ivClearHeight > -1) {
            LinearLayout.LayoutParams layoutParams = (LayoutParams) ivClear.getLayoutParams();
            if (ivClearWidth > -1) {
                layoutParams.width = ivClearWidth;
            }
            if (ivClearHeight > -1) {
                layoutParams.height = ivClearHeight;
            }
            ivClear.setLayoutParams(layoutParams);
        }

        // Each call to setViewValue installs a new click listener, replacing the previous one.
        ivClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers the TextWatcher, which hides this icon and reports
                // onInput before onEditTextClear.
                nEditText.setText("");
                if (nOnEditTextChangeListener != null) {
                    nOnEditTextChangeListener.onEditTextClear();
                }
            }
        });
    }

    /**
     * onInput runs on each text change, onImeActionSearch receives the current text when the
     * keyboard search key is pressed, and onEditTextClear runs after the clear icon empties the
     * field.
     */
    public interface OnEditTextChangeListener {
        void onInput(String text);
        void onImeActionSearch(String text);
        void onEditTextClear();
    }

    /**
     * Re-reads every attribute from the style and reapplies it. A missing hint clears the hint,
     * and missing text attributes fall back to their defaults. A missing drawable keeps the
     * current image, and a missing size keeps the current layout params, because those are applied
     * only when set.
     */
    public void setStyle(@StyleRes int styleId) {
        TypedArray ta = getContext().obtainStyledAttributes(styleId, R.styleable.SearchEditTextBar);
        obtainAttributes(ta);
        setViewValue();
    }
}

/*
 * Stand-in for the outside "Lego" framework's form validator (com.dallalix.lego.fast.validation),
 * which no registry serves; written from CustomContentDialog, its only caller. It checks the
 * registered IValidation views, marks each failing TextView with its message and shows the first
 * messages in a toast.
 */
package com.dallalix.lego.fast.validation;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class LegoValidation {

    private final int mMaxTips;
    private final List<IValidation> mItems = new ArrayList<>();
    private Context mContext;

    /**
     * @param maxTips how many failure messages one toast lists at most
     */
    public LegoValidation(int maxTips) {
        mMaxTips = maxTips;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    void add(IValidation item) {
        if (!mItems.contains(item)) {
            mItems.add(item);
        }
    }

    /**
     * @return true when every registered view is valid
     */
    public boolean validate() {
        List<String> failures = new ArrayList<>();
        for (IValidation item : mItems) {
            String msg = item.validate();
            if (item instanceof TextView) {
                ((TextView) item).setError(msg);
            }
            if (msg != null) {
                failures.add(msg);
            }
        }
        if (!failures.isEmpty() && mContext != null) {
            List<String> tips = failures.subList(0, Math.min(mMaxTips, failures.size()));
            Toast.makeText(mContext, TextUtils.join("\n", tips), Toast.LENGTH_SHORT).show();
        }
        return failures.isEmpty();
    }

    /**
     * Removes the failure marks.
     */
    public void clear() {
        for (IValidation item : mItems) {
            if (item instanceof TextView) {
                ((TextView) item).setError(null);
            }
        }
    }
}

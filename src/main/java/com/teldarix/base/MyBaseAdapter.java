/*
 * Base list adapter whose doRefresh redraws rows with the current data.
 */
package com.teldarix.base;

import android.widget.BaseAdapter;

/**
 * 列表适配器基类：doRefresh 刷新列表
 */
public abstract class MyBaseAdapter extends BaseAdapter {

    public void doRefresh() {
        notifyDataSetChanged();
    }
}

/*
 * Abstract expandable-list adapter whose doRefresh redraws its rows from current data.
 */
package com.teldarix.adapter;

import android.widget.BaseExpandableListAdapter;

/**
 * 设备管理列表（设备为组，通道为子项）的基类：RefreshReceiver 收到刷新广播时调用 doRefresh
 */
public abstract class DeviceManageAdapter extends BaseExpandableListAdapter {

    public void doRefresh() {
        notifyDataSetChanged();
    }
}

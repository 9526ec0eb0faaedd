/*
 * Refreshes list adapters whenever this receiver gets a broadcast, without checking the intent's
 * action. The plain adapter belongs to each instance, but the expandable adapter is static, so
 * building a receiver with one replaces it for every instance, including those built with a plain
 * adapter or none. On receipt, a DevicelistAdapter or DeviceManageAdapter runs its own doRefresh,
 * and any other adapter gets notifyDataSetChanged.
 */
package com.teldarix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;

import com.teldarix.adapter.DeviceManageAdapter;
import com.teldarix.adapter.DevicelistAdapter;
import com.utils.L;

public class RefreshReceiver extends BroadcastReceiver {

    private BaseAdapter adapter;
    private static BaseExpandableListAdapter expandableAdapter;

    public RefreshReceiver(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    public RefreshReceiver(BaseExpandableListAdapter adapter) {
        expandableAdapter = adapter;
    }

    public RefreshReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The two checks are independent, so a single broadcast can refresh both adapters.
        if (adapter != null) {
            if (adapter instanceof DevicelistAdapter) {
                ((DevicelistAdapter) adapter).doRefresh();
            } else {
                L.e("receive broadcast---   notifyDataSetChanged");
                adapter.notifyDataSetChanged();

            }

        }

        if (expandableAdapter != null) {
            if (expandableAdapter instanceof DeviceManageAdapter) {
                ((DeviceManageAdapter) expandableAdapter).doRefresh();

            } else {
                L.e("receive broadcast---   notifyDataSetChanged");
                expandableAdapter.notifyDataSetChanged();

            }
        }
    }
}

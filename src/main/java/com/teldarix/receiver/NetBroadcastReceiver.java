/*
 * Forwards connectivity-change broadcasts to the static BaseActivity.listener, passing the network
 * state from Utils.getNetWorkState. Other actions are ignored, as are changes while no listener is
 * set.
 */
package com.teldarix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.teldarix.base.BaseActivity;
import com.utils.Utils;

/** Passes each network change to the screen that registered last. */
public class NetBroadcastReceiver extends BroadcastReceiver {

    public interface NetChangeListener {
        void onChangeListener(int netMobile);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) && BaseActivity.listener != null) {
            BaseActivity.listener.onChangeListener(Utils.getNetWorkState(context));
        }
    }
}

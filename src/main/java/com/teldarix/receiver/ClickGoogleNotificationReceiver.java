package com.teldarix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.teldarix.activities.AcMain;
import com.teldarix.base.APP;
import com.utils.ApplicationUtils;
import com.utils.L;

public class ClickGoogleNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent launchIntent = new Intent();
        if (ApplicationUtils.isAppRunning(context)) {
            L.i("Firebase APP正在运行");
            if (!ApplicationUtils.isAPPForeground(context)) {
                ApplicationUtils.bringAppToFront(context);
                L.i("Firebase 将APP从后台显示到前台");
            }
            // Only logs; reached only when the main screen is the current one.
            if (APP.getInstance(context).currentActivity.equals(AcMain.class.getName())) {
                L.i("Firebase 发送刷新报警的广播");
            }
        } else {
            // No screen alive: relaunch through a VIEW intent on the mdssview scheme, which
            // resolves to whichever activity declares it.
            launchIntent.setAction(Intent.ACTION_VIEW);
            // Required when starting an activity from a receiver
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUrl = Uri.parse("mdssview://");
            launchIntent.setData(contentUrl);
            context.startActivity(launchIntent);
            L.i("Firebase 重新启动APP");
        }
    }
}

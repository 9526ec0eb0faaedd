/*
 * Checks for a newer app version and offers it. checkUpdate downloads the version file on a pool
 * thread and parses it into VersionInfoConfig. It compares that file's version code with the
 * installed one and, when the file's is greater, calls the listener on the UI thread.
 * showUpdateDialog can then present the url. The listener is read when the check completes, so a
 * listener that is null at that point drops the result.
 */
package com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.teldarix.R;
import com.teldarix.entity.VersionInfoConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The update check: reads the version file at the update address (system property update.url,
 * else the string update_url) and tells the listener the file's UPDATEURL when its VERSIONCODE is
 * above the installed version code.
 */
public class UpdateUtils {
    private UpdateListener listener;

    public interface UpdateListener {
        void onUpdate(String url);
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void checkUpdate(final Activity activity) {
        // The system property, when set, overrides the resource string.
        final String address = System.getProperty("update.url", activity.getString(R.string.update_url));
        // The network read runs off the main thread, where Android does not allow network access.
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    try {
                        InputStream in = conn.getInputStream();
                        try {
                            byte[] buf = new byte[4096];
                            // read returns -1 at the end of the stream, and the loop stops on any
                            // count that is not positive.
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                        } finally {
                            // The nested finally blocks close the stream and then disconnect, even
                            // when reading throws.
                            in.close();
                        }
                    } finally {
                        conn.disconnect();
                    }
                    final VersionInfoConfig config = VersionInfoConfig.xml2VersionInfoConfig(out.toByteArray());
                    int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
                    L.d("checkUpdate " + config + " installed:" + installed);
                    // The text is trimmed before parsing, so " 12 " becomes 12, and 12 against an
                    // installed 11 triggers the callback. An equal or lower code does nothing, and
                    // text that won't parse lands in the catch block.
                    if (Integer.parseInt(config.getVersionCode().trim()) > installed && listener != null) {
                        // The callback moves to the UI thread so the listener can touch views.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onUpdate(config.getUpdateUrl());
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure here (network, parsing or package lookup) only logs, and no
                    // callback is made.
                    L.e("checkUpdate " + address + ": " + e);
                }
            }
        });
    }

    /** Offers the update; accepting opens its url. */
    public void showUpdateDialog(final Activity activity, final String url) {
        // The cancel button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(activity.getString(R.string.update_message, url))
                .setPositiveButton(R.string.update_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_VIEW hands the url to whichever app handles it.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(R.string.update_cancel, null)
                .show();
    }
}

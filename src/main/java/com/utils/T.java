/*
 * Shows short toasts through a context stored once by init, so init must run before any showS
 * call.
 */
package com.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts from anywhere, on the application context. */
public class T {
    private static Context context;

    public static void init(Context appContext) {
        // Only the application context is kept, so no activity stays referenced.
        context = appContext.getApplicationContext();
    }

    public static void showS(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showS(int resId) {
        showS(context.getString(resId));
    }
}

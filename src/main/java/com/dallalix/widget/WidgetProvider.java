/*
 * A FileProvider whose authority depends on how this class was loaded. Under PathClassLoader it
 * uses this app's package name plus the suffix. Otherwise it uses a host app's provider authority,
 * resolved through Utils and cached in a static field.
 */
package com.dallalix.widget;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.dallalix.widget.util.Utils;

import dalvik.system.PathClassLoader;

import java.io.File;

public class WidgetProvider extends FileProvider {

    /**
     * Appended to the package name, so com.example.app becomes
     * com.example.app.library.widgets.fileprovider.
     */
    public static final String PROVIDER_AUTHORITY_SUFFIX = ".library.widgets.fileprovider";
    //插件apk中，获取宿主程序中定义的fileprovider
    public static String PLUGIN_HOST_PROVIDER_AUTHORITY_SUFFIX = "";

    /**
     * Outside PathClassLoader this returns the cached host authority as it stands, which
     * getUriForFile or a direct assignment fills.
     */
    public static String getProviderAuthority(@NonNull Context context) {
        if (WidgetProvider.class.getClassLoader() instanceof PathClassLoader) {
            return context.getPackageName() + PROVIDER_AUTHORITY_SUFFIX;
        }

        return PLUGIN_HOST_PROVIDER_AUTHORITY_SUFFIX;
    }


    public static Uri getUriForFile(@NonNull Context context, @NonNull File file) {
        if (WidgetProvider.class.getClassLoader() instanceof PathClassLoader) {
            return getUriForFile(context, context.getPackageName() + PROVIDER_AUTHORITY_SUFFIX, file);
        }

        // Resolved once and cached; later calls reuse the stored authority.
        if (TextUtils.isEmpty(PLUGIN_HOST_PROVIDER_AUTHORITY_SUFFIX)) {
            PLUGIN_HOST_PROVIDER_AUTHORITY_SUFFIX = Utils.getFileProviderAuthority(Utils.getHostContext(context));
        }

        // The host context is passed so the URI is built against the host's provider.
        return getUriForFile(Utils.getHostContext(context), PLUGIN_HOST_PROVIDER_AUTHORITY_SUFFIX, file);
    }

}

/*
 * TEMPORARY (wbase): the one member of widget.mediapicker.Util that widget.util.Utils calls, so the
 * library's base (WidgetLibSetting, WidgetProvider, dialogs, pickers) can build before
 * widget.mediapicker joins. The library's own Util.kt (src/main/java) replaces it: delete this file
 * in the commit that takes the mediapicker package out of the pom's exclude list.
 */
package com.dallalix.widget.mediapicker

import android.content.Context
import android.content.pm.PackageManager

object Util {
    /**
     * 检测清单中是否声明了权限
     */
    fun hasDelaredPermission(context: Context, permission: String): Boolean {
        return try {
            val packInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
            packInfo.requestedPermissions?.contains(permission) ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}

/*
 * Stateless helpers for text baseline math, drawable loading and tinting, system UI flag presets,
 * RePlugin-aware context and resource lookups done by reflection, FileProvider authority
 * discovery, launching a viewer or installer for a file, and vector icon recoloring. The methods
 * are independent except that openFile hands package archives to openApkFile and
 * getIdentifierCompactReplugin resolves host ids through getIdentifierReflect. The launch helpers
 * report 0 or -1 instead of throwing.
 */
package com.dallalix.widget.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.content.res.Resources
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.support.annotation.DrawableRes
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.dallalix.util.AppUtil
import com.dallalix.util.LegoLog
import com.dallalix.util.MimeUtil
import com.dallalix.widget.R
import com.dallalix.widget.WidgetLibSetting
import com.dallalix.widget.WidgetProvider
import com.dallalix.widget.mediapicker.Util
import com.dallalix.widget.util.vector.CustomVectorDrawableCompat

import java.io.File
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.SecureRandom

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory

import kotlin.jvm.JvmStatic

object Utils {

    /**
     * Half the font box height minus bottom is the baseline's offset below the text center.
     * Example: top -30 and bottom 10 give 40/2 - 10 = 10, so the baseline sits 10px below
     * textCenterY.
     */
    fun getTextBaseY(textCenterY: Float, paint: Paint): Float {
        var fontMetrics: Paint.FontMetrics = paint.fontMetrics
        var distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        return textCenterY + distance
    }

    /**
     * Context.getDrawable exists only from API 21, so older devices use the deprecated
     * Resources.getDrawable; the !! turns a null result into a NullPointerException.
     */
    fun getDrawable(context: Context, @DrawableRes id: Int): Drawable {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            context.getDrawable(id)!!
        else
            context.resources.getDrawable(id);
    }

    /**
     * Returns the host context from RePlugin's static getHostContext when that class loads and the
     * call returns non-null; otherwise, including on a logged reflection failure, the given
     * context comes back.
     */
    @JvmStatic
    fun getHostContext(context: Context): Context {
        var pluginFrameworkRuntime: Class<*>? = null
        try {
            pluginFrameworkRuntime = context.classLoader.loadClass("com.qihoo360.replugin.RePlugin")
        } catch (e: Exception) {
            return context
        }

        if (pluginFrameworkRuntime != null) {
            try {
                var getHostContextMethod: Method = pluginFrameworkRuntime.getDeclaredMethod("getHostContext")
                // This local shadows the parameter, so the final return still yields the caller's
                // context; the null receiver works only for a static method.
                var context: Context? = getHostContextMethod.invoke(null) as Context?
                if (context != null) {
                    return context
                }
            } catch (e: Exception) {
                LegoLog.d("Library_Widget", e)
            }
        }

        return context
    }

    /**
     * Queries this app's own providers with meta-data and returns the authority of the first, in
     * the returned order, that declares FILE_PROVIDER_PATHS; null when none does or none has
     * meta-data.
     */
    @JvmStatic
    fun getFileProviderAuthority(context: Context): String? {
        var providerInfos: List<ProviderInfo> = context.packageManager.
                queryContentProviders(context.packageName,
                        context.applicationInfo.uid, PackageManager.GET_META_DATA)
        for (providerInfo: ProviderInfo in providerInfos) {
            if (providerInfo.metaData != null) {
                if (providerInfo.metaData.containsKey("android.support.FILE_PROVIDER_PATHS")) {
                    return providerInfo.authority
                }
            }

        }
        return null
    }


    /**
     * 宿主环境下获取宿主资源
     * 插件环境下获取宿主资源
     */
    @JvmStatic
    fun getIdentifierCompactReplugin(context: Context, name: String, defType: String, defPackage: String): Int {
        // With RePlugin loadable and a host context available, the id comes from the host's
        // Resources; if the host context is null or reflection throws, the caller's Resources are
        // used; without RePlugin they are used directly. 0 means not found.
        var runOnReplugin = true
        var pluginFrameworkRuntime: Class<*>? = null
        try {
            pluginFrameworkRuntime = context.classLoader.loadClass("com.qihoo360.replugin.RePlugin")
        } catch (e: Exception) {
            runOnReplugin = false
        }

        if (runOnReplugin) {
            if (pluginFrameworkRuntime != null) {
                try {
                    var getHostContextMethod: Method = pluginFrameworkRuntime.getDeclaredMethod("getHostContext")
                    var thisContext: Context? = getHostContextMethod.invoke(null) as Context?
                    if (thisContext != null) {
                        var resources: Resources = thisContext.resources
                        var resourcesId = getIdentifierReflect(resources, name, defType, defPackage)
                        LegoLog.d("Library_Widget", "getIdentifierCompactReplugin:name=$name,resourcesId=$resourcesId")
                        return resourcesId
                    } else {
                        return context.resources.getIdentifier(name, defType, defPackage)
                    }
                } catch (e: Exception) {
                    LegoLog.d("Library_Widget", e)
                    return context.resources.getIdentifier(name, defType, defPackage)
                }
            }
            return 0
        } else {
            //非插件环境,宿主环境,直接获取
            return context.resources.getIdentifier(name, defType, defPackage)
        }
    }


    /**
     * Maps missing-method, access and invocation failures to 0, the value getIdentifier itself
     * returns for an unknown name; other exceptions, such as a failed Int cast, propagate.
     */
    fun getIdentifierReflect(resources: Resources, name: String, defType: String, defPackage: String): Int {

        try {
            var getIdentifierMethod = resources.javaClass.getMethod("getIdentifier", String::class.java, String::class.java, String::class.java)
            getIdentifierMethod.isAccessible = true
            var o = getIdentifierMethod.invoke(resources, name, defType, defPackage)
            return o as Int
        } catch (e: NoSuchMethodException) {
            return 0
        } catch (e: IllegalAccessException) {
            return 0
        } catch (e: InvocationTargetException) {
            return 0
        }

    }

    @JvmStatic
    fun setImageTint(imageView: ImageView, imageTintColor: Int) {
        // mutate keeps the tint from spreading to drawables sharing this resource's state, and
        // wrap lets DrawableCompat tint below API 21; the wrapped drawable must be set back to be
        // shown. A null drawable throws here.
        var drawable = imageView.drawable.mutate()
        drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(drawable, imageTintColor)
        imageView.setImageDrawable(drawable)
    }

    /**
     * Hides status and navigation bars in sticky immersive mode; the LAYOUT_* flags keep content
     * laid out under the bar areas so it does not jump when bars reappear.
     */
    @JvmStatic
    fun fullScreen(decorView: View) {
        var uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                or View.SYSTEM_UI_FLAG_IMMERSIVE
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Same stable layout as fullScreen but without the hide flags, so bars show again over content
     * that still extends beneath them.
     */
    fun notFullScreen(decorView: View) {
        var uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Returns 0 once a viewer activity starts and -1 for an empty MIME type, no matching activity
     * or any other launch error. AppUtil.getApp() must be non-null or the !! throws.
     */
    fun openFile(file: File, fileName: String): Int {
        var context: Context = AppUtil.getApp()!!

        //获取文件的URI
        var uri = WidgetProvider.getUriForFile(context, file)
        //根据文件名获取文件类型
        var filetype = MimeUtil.getFileMimeType(context, uri, fileName)
        if (TextUtils.isEmpty(filetype))
            return -1

        if ("application/vnd.android.package-archive" == filetype) {
            return Utils.openApkFile(context, uri)
        }

        //创建一个intent
        var intent = Intent(Intent.ACTION_VIEW)
        //设置读取该路径的权限
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // setFlags above replaced all flags with the URI read grant; NEW_TASK is required because
        // an application context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.setDataAndType(uri, filetype)
        try {
            context.startActivity(intent)
            return 0
        }
        // 当并没有任何程序打开它时
        catch (e: ActivityNotFoundException) {
            return -1
        } catch (e: Exception) {
        }
        return -1
    }


    /**
     * From Android O the app must declare REQUEST_INSTALL_PACKAGES and canRequestPackageInstalls
     * must be true; if either check fails a toast is shown and 0 is returned, the same value as a
     * successful launch. Below O no check runs.
     */
    fun openApkFile(context: Context, uri: Uri): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!Util.hasDelaredPermission(context, "android.permission.REQUEST_INSTALL_PACKAGES")) {
                WidgetLibSetting.getWidgetUiUnified().showToast(context.applicationContext, "本应用没有安装未知来源应用权限")
                return 0
            }

            //尝试兼容8.0设备
            if (!context.packageManager.canRequestPackageInstalls()) {
                WidgetLibSetting.getWidgetUiUnified().showToast(context.applicationContext, "本应用没有安装未知来源应用权限")
                return 0
            }
        }


        var fileIntent = Intent(Intent.ACTION_VIEW)
        fileIntent.addCategory(Intent.CATEGORY_DEFAULT)
        fileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        fileIntent.setDataAndType(uri, "application/vnd.android.package-archive")
        try {
            // The chooser is the intent actually started, so it needs its own NEW_TASK flag; the
            // read grant on the inner intent lets the installer open the URI.
            context.startActivity(Intent.createChooser(fileIntent, "选择应用").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return 0
        } catch (e: ActivityNotFoundException) {
            return -1
        }
    }


    /**
     * 获取SSLSocketFactory（使用系统默认的https证书校验）
     */
    @JvmStatic
    fun getUnsafeSslSocketFactory(): SSLSocketFactory? {
        // Install the platform's default trust managers
        try {
            // Null key and trust managers make init use the platform defaults; any failure is
            // rethrown as RuntimeException, so the nullable return never yields null.
            val sslContext = SSLContext.getInstance("SSL")
            sslContext.init(null, null, SecureRandom())
            return sslContext.socketFactory
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }


    /**
     * 直接调用CustomVectorDrawableCompat.changeSvgColor(accentColor)
     */
    @Deprecated(message = "直接调用CustomVectorDrawableCompat.changeSvgColor(accentColor)")
    @JvmStatic
    fun changeDefaultSvgMainColor(customVectorDrawableCompat: CustomVectorDrawableCompat, color: Int) {
        // Only VFullPath children named "changeable" are recolored; other types and names are
        // untouched, and a null child list does nothing.
        var vectorChildren: ArrayList<CustomVectorDrawableCompat.VObject>? = customVectorDrawableCompat.vectorChildren
        vectorChildren?.let {
            for (g: CustomVectorDrawableCompat.VObject in it) {
                when (g) {
                    is CustomVectorDrawableCompat.VFullPath -> {
                        if ("changeable".equals(g.pathName)) {
                            g.fillColor = color
                        }
                    }
                }
            }
        }
    }


    /**
     * 获取默认的选择材质
     */
    fun getDefaultFileOrMediaSelectedDrawable(context: Context, accentColor: Int): Drawable {
        // If create returns null the safe call skips recoloring, and the !! on return then throws
        // NullPointerException.
        var vectorDrawableCompat = CustomVectorDrawableCompat.create(context.resources,
                R.drawable.lib_mediapicker_media_selected, context.theme)
        vectorDrawableCompat?.changeSvgColor(accentColor)//换肤

        return vectorDrawableCompat!!
    }

}

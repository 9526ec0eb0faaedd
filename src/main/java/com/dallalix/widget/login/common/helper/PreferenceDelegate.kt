/*
 * Backs a delegated property with one SharedPreferences entry; the constructor name is both the
 * preferences file name and the key inside it, and the property's own name is ignored. Reads pick
 * a getter by the runtime type of the default, and writes pick a putter by the runtime type of the
 * value. Only Long, String, Float, Int and Boolean are handled.
 */
package com.dallalix.widget.login.common.helper

import android.content.Context
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class PreferenceDelegate<T>(val name: String, val default: T, context: Context) : ReadWriteProperty<Any?, T> {

    private val prefs by lazy { context.getSharedPreferences(name, Context.MODE_PRIVATE) }

    /**
     * 根据名称从本地存取区域中获取对应的值
     *
     *@param property:属性名
     *@param thisRef:属性所有者
     *@return 获取到的值
     */
    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return when (default) {
            is Long -> prefs.getLong(name, default)
            is String -> prefs.getString(name, default) ?: ""
            is Float -> prefs.getFloat(name, default)
            is Int -> prefs.getInt(name, default)
            is Boolean -> prefs.getBoolean(name, default)
            else -> throw IllegalArgumentException("This type can't be saved into Preferences")
        } as T
    }

    /**
     * 根据名称保存值到本地存储区域中
     *
     *@param property:属性名
     *@param thisRef:属性所有者
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // The edit is committed with apply, which writes asynchronously.
        with(prefs.edit()) {
            when (value) {
                is Long -> putLong(name, value)
                is String -> putString(name, value)
                is Float -> putFloat(name, value)
                is Int -> putInt(name, value)
                is Boolean -> putBoolean(name, value)
                else -> throw IllegalArgumentException("This type can't be saved into Preferences")
            }
        }.apply()
    }
}

/*
 * Finds a declared method, private ones included, by walking from the target's class up the
 * superclass chain, and makes the first match accessible.
 */
package com.dallalix.util

import java.lang.reflect.Method

/**
 * 反射工具
 */
object RefUtil {

    /**
     * 在target的类及其父类中查找声明的方法,找不到返回null
     */
    @JvmStatic
    fun getDeclaredMethod(target: Any, name: String, vararg paramTypes: Class<*>): Method? {
        var clazz: Class<*>? = target.javaClass
        while (clazz != null) {
            try {
                // getDeclaredMethod sees only methods declared on that exact class, so each miss
                // moves to the superclass; interfaces are not searched, and the parameter types
                // must match exactly.
                val method = clazz.getDeclaredMethod(name, *paramTypes)
                // Lets the caller invoke private or protected methods that were found.
                method.isAccessible = true
                return method
            } catch (e: NoSuchMethodException) {
                clazz = clazz.superclass
            }
        }
        return null
    }
}

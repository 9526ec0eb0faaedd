/*
 * Notified with the new parent when the current parent changes.
 */
package com.dallalix.widget.nestedlevel.listener

interface IOnChangeParentListener<T> {
    fun onChangeParent(parent: T)
}

/*
 * Stack backed by an ArrayList with indexed access; index 0 is the bottom.
 */
package com.dallalix.widget.nestedlevel.util

/**
 * 可按下标访问的栈, 下标0为栈底
 */
class ArrayStack<T> {
    private val list: MutableList<T> = ArrayList()

    fun push(item: T) {
        list.add(item)
    }

    fun get(index: Int): T? {
        return if (index in list.indices) list[index] else null
    }

    fun getIndex(item: T): Int {
        return list.indexOf(item)
    }

    /**
     * 出栈直到index处的元素成为栈顶, 返回新的栈顶; index无效时不出栈, 返回null
     */
    fun popUtil(index: Int): T? {
        if (index !in list.indices) {
            return null
        }
        // Example: with [a, b, c, d], popUtil(1) removes d and c and returns b.
        while (list.size > index + 1) {
            list.removeAt(list.size - 1)
        }
        return list[index]
    }

    fun clear() {
        list.clear()
    }

    /**
     * Returns the backing list itself, so changes made through it change the stack.
     */
    fun getAll(): MutableList<T> {
        return list
    }
}

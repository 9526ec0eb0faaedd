/*
 * Abstract RecyclerView adapter that stores optional item click and long-click listeners and
 * declares their callback interfaces. Nothing here invokes the listeners, so a subclass must call
 * them, passing itself and the item position.
 */
package com.dallalix.widget.adapter

import android.support.v7.widget.RecyclerView

import com.dallalix.widget.adapter.groupadapter.BaseViewHolder

abstract class BaseSimpleRecycleAdapter<K :BaseViewHolder> : RecyclerView.Adapter<K>(){

    //RecycleView的item点击监听器
    var nOnItemClickListener: OnItemClickListener? = null
        /**
         * The private setter means outside code must use the setter methods, which take non-null
         * listeners, so a listener cannot be cleared once set.
         */
        private set
    //RecycleView的item长按监听器
    var nOnItemLongClickListener: OnItemLongClickListener? = null
        private set

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.nOnItemClickListener = onItemClickListener
    }

    fun setOnItemLongClickListener(onItemLongClickListener: OnItemLongClickListener) {
        this.nOnItemLongClickListener = onItemLongClickListener
    }

    /**
     * 自定义RecycleView的item点击监听接口
     */
    interface OnItemClickListener {
        fun onItemClick(adapter: BaseSimpleRecycleAdapter<*>, position: Int)
    }

    /**
     * 自定义RecycleView的item长按监听接口
     */
    interface OnItemLongClickListener {
        fun onLongClick(adapter: BaseSimpleRecycleAdapter<*>, position: Int): Boolean
    }
}

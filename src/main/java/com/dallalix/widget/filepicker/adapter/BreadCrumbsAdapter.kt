/*
 * Shows the path of the folder being browsed as a row of breadcrumb labels, one per BreadBean in
 * nData. onBindViewHolder sets each label's text and styles the last crumb apart: it hides the
 * separator icon and ignores clicks. Every other crumb forwards its position to the inherited
 * nOnItemClickListener. setData swaps the whole list and redraws every row.
 */
package com.dallalix.widget.filepicker.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.dallalix.widget.R
import com.dallalix.widget.adapter.BaseSimpleRecycleAdapter
import com.dallalix.widget.adapter.groupadapter.BaseViewHolder
import com.dallalix.widget.filepicker.bean.BreadBean

class BreadCrumbsAdapter(var nContext: Context, var nData: ArrayList<BreadBean>) : BaseSimpleRecycleAdapter<BaseViewHolder>() {
    /**
     * Both colors are resolved once, when the adapter is built, from nContext.
     */
    var normalTextColor: Int = ContextCompat.getColor(nContext, R.color.lib_text_color_secondary)
    var lastTextColor: Int = ContextCompat.getColor(nContext, R.color.lib_text_color_highlight)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(LayoutInflater.from(nContext).inflate(R.layout.lib_filepicker_item_breadcrumbs, parent, false))
    }

    override fun getItemCount(): Int {
        return nData.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        var breadBean = nData.get(position)
        holder.setText(R.id.tv_bread, breadBean.name)
        // With three crumbs, positions 0 and 1 show the separator icon in normal color, and
        // position 2 hides it and is highlighted.
        if (position == nData.size - 1) {
            holder.setVisible(R.id.iv_bread, false)
            // A lone crumb, such as the root, is both first and last, so it keeps the normal
            // color.
            if (position == 0) {
                holder.get<TextView>(R.id.tv_bread).setTextColor(normalTextColor)
            } else {
                holder.get<TextView>(R.id.tv_bread).setTextColor(lastTextColor)
            }
            // Holders are reused, so this empty listener replaces one that a previous binding may
            // have set with an older position.
            holder.itemView.setOnClickListener {
                // the last crumb is the current folder, clicking it does nothing
            }
        } else {
            holder.setVisible(R.id.iv_bread, true)
            holder.get<TextView>(R.id.tv_bread).setTextColor(normalTextColor)
            holder.itemView.setOnClickListener {
                nOnItemClickListener?.onItemClick(this, position)
            }
        }
    }

    /**
     * Stores the given list itself, not a copy.
     */
    fun setData(data: ArrayList<BreadBean>) {
        nData = data
        notifyDataSetChanged()
    }
}

/*
 * Shows a list of breadcrumb entries as RecyclerView rows, each with a name text and a separator
 * image. onBindViewHolder treats the last entry differently: its separator is hidden and clicks on
 * it do nothing, while earlier rows show the separator and pass their position to
 * nOnItemClickListener. All colors, sizes and separator settings come from the shared
 * nCustomStyle, and setData swaps the whole list and redraws every row.
 */
package com.dallalix.widget.nestedlevel.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dallalix.widget.R
import com.dallalix.widget.adapter.BaseSimpleRecycleAdapter
import com.dallalix.widget.adapter.groupadapter.BaseViewHolder
import com.dallalix.widget.nestedlevel.bean.BreadCrumbBean

class BreadCrumbsAdapter<T> constructor(
    var nContext: Context,
    var nData: ArrayList<BreadCrumbBean<T>>,
    var nCustomStyle: CustomStyle
) : BaseSimpleRecycleAdapter<BaseViewHolder>() {

    /**
     * Style shared by every row; textSize is in pixels and applies only above zero, and separator
     * margins default to 0 px.
     */
    data class CustomStyle(
        val normalTextColor: Int,
        val lastTextColor: Int,
        val textSize: Float,
        val bold: Boolean,
        val splitDrawable: Drawable?,
        val splitMarginLeft: Int = 0,
        val splitMarginRight: Int = 0
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseViewHolder(
            LayoutInflater.from(nContext).inflate(R.layout.lib_item_breadcrumbs, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return nData.size
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val item = nData[position]
        holder.setText(R.id.tv_bread, item.name)
        // In a one-item list, position 0 is also the last, so this branch runs with isFirstOne
        // true.
        if (position == nData.size - 1) {
            //最后一个不显示分割符号
            holder.setVisible(R.id.iv_bread, false)
            setTextViewStyle(holder.get<TextView>(R.id.tv_bread), position == 0, true)
            // Replaces any listener left on a recycled row, so tapping the current crumb does not
            // fire onItemClick.
            holder.itemView.setOnClickListener { }
        } else {
            holder.setVisible(R.id.iv_bread, true)
            setSplitImageStyle(holder.get<ImageView>(R.id.iv_bread))
            setTextViewStyle(holder.get<TextView>(R.id.tv_bread), position == 0, false)
            holder.itemView.setOnClickListener {
                nOnItemClickListener?.onItemClick(this, position)
            }
        }
    }

    fun setTextViewStyle(textView: TextView, isFirstOne: Boolean, isLastOne: Boolean) {
        // The first matching case wins, so for a single crumb (first and last) the text gets
        // normalTextColor, not lastTextColor.
        when {
            isFirstOne -> textView.setTextColor(nCustomStyle.normalTextColor)
            isLastOne -> textView.setTextColor((nCustomStyle.lastTextColor))
            else -> textView.setTextColor(nCustomStyle.normalTextColor)
        }
        if (nCustomStyle.textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nCustomStyle.textSize)
        }
        textView.paint.isFakeBoldText = nCustomStyle.bold
    }

    fun setSplitImageStyle(imageView: ImageView) {
        val drawable = nCustomStyle.splitDrawable
        if (drawable != null) {
            imageView.setImageDrawable(drawable)
        } else {
            // With no drawable, the layout's own image is shown turned 180 degrees.
            imageView.rotation = 180f
        }
        // The margins are written into the existing params object in place.
        val layoutParams = imageView.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.leftMargin = nCustomStyle.splitMarginLeft
        layoutParams.rightMargin = nCustomStyle.splitMarginRight
    }

    fun setData(data: ArrayList<BreadCrumbBean<T>>) {
        // Keeps the given list by reference, so later changes to it show on the next bind.
        nData = data
        notifyDataSetChanged()
    }
}

/*
 * Shows one level of a multi-level picker as a header row followed by one row per data item.
 * setData replaces the level, its name, the list and the picked index, then redraws every row.
 * Adapter positions are offset by one, so row p shows mData[p - 1]. Each item row shows its pinYin
 * group letter only when it differs from the previous item's, marks the picked index with the
 * accent color and the picked image, and reports clicks with the level and data index.
 */
package com.dallalix.widget.levelpicker.internal

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dallalix.widget.R
import com.dallalix.widget.levelpicker.IData

internal class LevelPickerRvAdapter(context: Context, private val mCustomUIBean: LevelpickerAttrBean) :
    RecyclerView.Adapter<LevelPickerRvAdapter.RecyclerHolder>() {

    /**
     * These are the view type codes that getItemViewType returns: HEADER for position 0 and ITEM
     * for every other position.
     */
    var HEADER = 0
    var ITEM = 1

    private val mContext = context
    private var mData: List<IData> = mutableListOf()
    /**
     * 当前页级别，从0开始
     */
    var level: Int = 0

    var levelName: String? = null

    /**
     * This is an index into mData, not an adapter position; null means no row is marked.
     */
    private var mPickedPosition: Int? = null

    interface OnItemClickListener {
        fun onItemClick(level: Int, position: Int, data: IData)
    }

    var onItemClickListener: OnItemClickListener? = null

    /**
     * pickedPosition defaults to null, so calling without it clears the mark. notifyDataSetChanged
     * rebinds all rows.
     */
    fun setData(level: Int, levelName: String, data: List<IData>, pickedPosition: Int? = null) {
        this.level = level
        this.levelName = levelName
        this.mData = data
        mPickedPosition = pickedPosition
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
        // getItemViewType is applied to viewType itself. This works because viewType is always
        // HEADER (0) or ITEM (1): getItemViewType(0) gives HEADER and getItemViewType(1) gives
        // ITEM.
        if (getItemViewType(viewType) == HEADER) {
            val view = LayoutInflater.from(mContext).inflate(R.layout.lib_levelpicker_item_header, parent, false)
            view.findViewById<TextView>(R.id.tv_tip).setTextColor(mCustomUIBean.labelColor)
            return RecyclerHolder(view)
        } else {
            val view = LayoutInflater.from(mContext).inflate(R.layout.lib_levelpicker_item, parent, false)
            val holder = RealRecyclerHolder(view)
            holder.letterTextView.setTextColor(mCustomUIBean.labelColor)
            com.dallalix.widget.util.Utils.setImageTint(holder.pickedImageView, mCustomUIBean.accentColor)
            return holder
        }
    }

    /**
     * An empty list shows no rows at all, not even the header, while three items give four rows.
     */
    override fun getItemCount() = if (mData.size == 0) 0 else mData.size + 1

    override fun onBindViewHolder(recyclerHolder: RecyclerHolder, position: Int) {
        if (position == 0) {
            recyclerHolder.itemView.findViewById<TextView>(R.id.tv_tip).let {
                it.text = String.format(
                    recyclerHolder.itemView.context.getString(R.string.lib_levelpicker_please),
                    levelName
                )
            }
        } else {
            // The cast holds because only position 0 is a header, and onCreateViewHolder builds a
            // RealRecyclerHolder for every other type.
            val holder = recyclerHolder as RealRecyclerHolder

            val data = mData[position - 1]
            //分组名显示控制
            if (position == 1) {
                holder.letterTextView.text = data.pinYin
                holder.letterTextView.visibility = View.VISIBLE
            } else {
                // Items are expected to be grouped by pinYin. For example, pinYin A, A, B shows
                // the letter on rows 1 and 3, and INVISIBLE keeps row 2's letter space.
                val lastData = mData[position - 2]
                if (lastData.pinYin == data.pinYin) {
                    holder.letterTextView.visibility = View.INVISIBLE
                } else {
                    holder.letterTextView.text = data.pinYin
                    holder.letterTextView.visibility = View.VISIBLE
                }
            }

            //显示名
            holder.nameTextView.text = data.showName

            //HACK:这里通过position - 1是因为AdapterPosition统一加了1
            onItemClickListener?.let { listener ->
                recyclerHolder.itemView.setOnClickListener {
                    // The listener is read when a row is bound, so one assigned later reaches a
                    // row only after it rebinds.
                    listener.onItemClick(level, position - 1, data)
                }
            }

            // Both branches set the color and image visibility because holders are recycled and
            // would otherwise keep an earlier row's state. For example, with mPickedPosition 2,
            // adapter row 3 is the one marked.
            mPickedPosition?.let {
                //HACK:这里通过position - 1是因为AdapterPosition统一加了1
                if (position - 1 == it) {
                    holder.nameTextView.setTextColor(mCustomUIBean.accentColor)
                    holder.pickedImageView.visibility = View.VISIBLE
                } else {
                    holder.nameTextView.setTextColor(mCustomUIBean.normalColor)
                    holder.pickedImageView.visibility = View.GONE
                }
            } ?: kotlin.run {
                holder.nameTextView.setTextColor(mCustomUIBean.normalColor)
                holder.pickedImageView.visibility = View.GONE
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            HEADER
        } else {
            ITEM
        }
    }

    /**
     * Header rows use this plain holder; only item rows hold the letter, name and picked views.
     */
    open class RecyclerHolder(view: View) : RecyclerView.ViewHolder(view)

    class RealRecyclerHolder(view: View) : RecyclerHolder(view) {

        var letterTextView: TextView = view.findViewById(R.id.tv_letter)
        var nameTextView: TextView = view.findViewById(R.id.tv_name)
        var pickedImageView: ImageView = view.findViewById(R.id.iv_picked)
    }
}

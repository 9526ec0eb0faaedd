/*
 * Flattens a list of groups, each an optional header, its children and an optional footer, into
 * the single position range that RecyclerView works with. Subclasses report the shape of each
 * group and bind each kind of row. place turns a flat position into a group and child index, and
 * firstChildPosition goes the other way for the notify helpers. Both walk the groups from the
 * first one, so each lookup takes time in proportion to the group count. Click handlers work out
 * the position again at click time before calling the stored listeners.
 */
package com.dallalix.widget.adapter.groupadapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 分组列表的Adapter：每组依次为组头(可无)、子项、组尾(可无)
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View types returned by getItemViewType; onCreateViewHolder uses them to pick the layout
     * getter.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;
    private OnHeaderClickListener mOnHeaderClickListener;
    private OnChildClickListener mOnChildClickListener;
    private OnChildLongClickListener mOnChildLongClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getItemCount() {
        // Sums header, children and footer of each group. For example, a group with a header, two
        // children and a footer, plus a group of three children with neither, gives 4 + 3 = 7.
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += countGroupItem(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int[] place = place(position);
        return place[1] == -1 ? TYPE_HEADER : place[1] == -2 ? TYPE_FOOTER : TYPE_CHILD;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        @LayoutRes int layout = viewType == TYPE_HEADER ? getHeaderLayout(viewType)
                : viewType == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int[] place = place(position);
        if (place[1] == -1) {
            onBindHeaderViewHolder(holder, place[0]);
            // The group is worked out again from getAdapterPosition at click time, because the
            // position bound here goes stale once rows are inserted or removed above this one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnHeaderClickListener != null) {
                        mOnHeaderClickListener.onHeaderClick(GroupedRecyclerViewAdapter.this, holder,
                                place(holder.getAdapterPosition())[0]);
                    }
                }
            });
        } else if (place[1] == -2) {
            onBindFooterViewHolder(holder, place[0]);
        } else {
            onBindChildViewHolder(holder, place[0], place[1]);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subclass hook runs before the registered listener, and both get the same
                    // freshly computed group and child.
                    int[] now = place(holder.getAdapterPosition());
                    onChildClick(holder, now[0], now[1]);
                    if (mOnChildClickListener != null) {
                        mOnChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, now[0], now[1]);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int[] now = place(holder.getAdapterPosition());
                    onChildLongClick(holder, now[0], now[1]);
                    // The long click counts as handled only when a listener is set and returns
                    // true; otherwise the view goes on with its normal touch handling.
                    return mOnChildLongClickListener != null && mOnChildLongClickListener.onChildLongClick(
                            GroupedRecyclerViewAdapter.this, holder, now[0], now[1]);
                }
            });
        }
    }

    private int countGroupItem(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition) + (hasFooter(groupPosition) ? 1 : 0);
    }

    /**
     * 列表位置对应的{组, 子项}；子项为-1是组头，-2是组尾
     */
    private int[] place(int position) {
        // Walks the groups, with start holding the first flat position of the current group. With
        // the two groups above, position 3 is offset 3 in group 0; the header takes it to 2, which
        // is not below 2 children, so the result is {0, -2}. Position 4 falls in group 1 at offset
        // 0 with no header, so the result is {1, 0}.
        int start = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            int count = countGroupItem(group);
            if (position < start + count) {
                int offset = position - start;
                if (hasHeader(group)) {
                    if (offset == 0) {
                        return new int[]{group, -1};
                    }
                    offset--;
                }
                return offset < getChildrenCount(group) ? new int[]{group, offset} : new int[]{group, -2};
            }
            start += count;
        }
        // Positions past the last row give {-1, -1}.
        return new int[]{-1, -1};
    }

    private int firstChildPosition(int groupPosition) {
        // Counts the rows of all earlier groups, then adds this group's header. For group 1 above
        // that is 4 + 0 = 4, so child 2 of group 1 sits at flat position 6.
        int position = 0;
        for (int i = 0; i < groupPosition; i++) {
            position += countGroupItem(i);
        }
        return position + (hasHeader(groupPosition) ? 1 : 0);
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Reports every current child of the group as inserted, starting at its first child row, so
     * the data must already hold the new children when this runs.
     */
    public void notifyChildrenInserted(int groupPosition) {
        notifyItemRangeInserted(firstChildPosition(groupPosition), getChildrenCount(groupPosition));
    }

    /**
     * 子项已移除，数量无从得知，整体刷新
     */
    public void notifyChildrenRemoved(int groupPosition) {
        notifyDataSetChanged();
    }

    public void notifyChildChanged(int groupPosition, int childPosition) {
        // childPosition is added directly to the group's first child row, so it must lie within
        // that group's children.
        notifyItemChanged(firstChildPosition(groupPosition) + childPosition);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public void setOnChildLongClickListener(OnChildLongClickListener listener) {
        mOnChildLongClickListener = listener;
    }

    /**
     * These empty hooks run on each child click or long click, whether or not a listener is set.
     * The long-click hook has no way to mark the event as handled.
     */
    public void onChildClick(BaseViewHolder holder, int groupPosition, int childPosition) {
    }

    public void onChildLongClick(BaseViewHolder holder, int groupPosition, int childPosition) {
    }

    /**
     * The group count and each group's shape are queried on every position lookup, so their
     * answers must match the data already reported to RecyclerView.
     */
    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }

    public interface OnChildLongClickListener {
        boolean onChildLongClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}

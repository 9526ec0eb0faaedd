/*
 * Shows folders as collapsible groups of files in a RecyclerView. Each Folder becomes a header row
 * with its name and file count, and its FilePickerItems appear as child rows only while the group
 * is expanded. Expansion is kept as a set of group positions that both getChildrenCount and header
 * binding read, so expandGroup and collapseGroup update that set before notifying. Type icons and
 * selection marks come from an optional IFilePickDataHandler; without one, children get the
 * fallback icon and no check image.
 */
package com.dallalix.widget.filepicker.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dallalix.util.FileUtil;
import com.dallalix.widget.R;
import com.dallalix.widget.adapter.groupadapter.BaseViewHolder;
import com.dallalix.widget.adapter.groupadapter.GroupedRecyclerViewAdapter;
import com.dallalix.widget.filepicker.bean.FilePickerItem;
import com.dallalix.widget.filepicker.bean.Folder;
import com.dallalix.widget.filepicker.listener.IFilePickDataHandler;
import com.dallalix.widget.filepicker.util.FilePickerUtil;

import java.util.ArrayList;
import java.util.HashSet;

public class DocExpandableAdapter extends GroupedRecyclerViewAdapter {

    private ArrayList<Folder> mGroups;
    /**
     * Positions of expanded groups, keyed by index rather than by Folder, so setData keeps
     * whatever positions were expanded before.
     */
    private HashSet<Integer> mExpandGroupIds = new HashSet<>();
    IFilePickDataHandler mIFilePickDataHandler;

    public DocExpandableAdapter(Context context) {
        super(context);
    }

    public DocExpandableAdapter(Context context, ArrayList<Folder> groups) {
        super(context);
        this.mGroups = groups;
    }

    @Override
    public int getGroupCount() {
        // A null list counts as empty, so the one-argument constructor can be used before data
        // arrives.
        return mGroups == null ? 0 : mGroups.size();
    }

    public void setData(ArrayList<Folder> groups) {
        mGroups = groups;
        notifyDataSetChanged();
    }

    public ArrayList<Folder> getData() {
        return mGroups;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Collapsed groups report zero children, which hides their rows without touching the data;
        // e.g. a folder of 3 files reports 0 until expanded, then 3.
        if (!isExpand(groupPosition)) {
            return 0;
        }
        ArrayList<FilePickerItem> children = mGroups.get(groupPosition).getFilePickerItems();
        return children != null ? children.size() : 0;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.lib_filepicker_item_header;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.lib_filepicker_item_file;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        Folder entity = mGroups.get(groupPosition);
        // Title is the folder name plus its item count, e.g. name Docs with 3 items shows Docs(3);
        // a null item list counts as 0.
        holder.setText(R.id.tv_header, entity.name + "(" + (entity.getFilePickerItems() == null ? 0 : entity.getFilePickerItems().size()) + ")");
        ImageView ivState = holder.get(R.id.iv_tips);
        // The indicator is drawn unrotated for expanded groups and turned 270 degrees for
        // collapsed ones.
        if (mExpandGroupIds.contains(groupPosition)) {
            ivState.setRotation(0);
        } else {
            ivState.setRotation(270);
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        FilePickerItem childEntity = mGroups.get(groupPosition).getFilePickerItems().get(childPosition);
        holder.setText(R.id.tv_fileName, childEntity.getName());
        holder.setText(R.id.tv_date, FilePickerUtil.getFileDate(Long.valueOf(childEntity.getDateTime())));

        // The handler gets group and child positions, not the item, to pick the type icon; a null
        // result or no handler falls back to the unknown-file image.
        Drawable icon = mIFilePickDataHandler == null ? null : mIFilePickDataHandler.getFileTypeImageDrawable(groupPosition, childPosition);
        if (icon == null) {
            holder.setImageResource(R.id.iv_file_type, R.mipmap.download_unknown);
        } else {
            holder.setImageDrawable(R.id.iv_file_type, icon);
        }
        holder.setText(R.id.tv_filesize, FileUtil.formatByteSize(childEntity.getSize()));
        // The divider under a group's last child is hidden but keeps its layout space.
        if (childPosition == mGroups.get(groupPosition).getFilePickerItems().size() - 1) {
            holder.setVisible(R.id.divider_line, View.INVISIBLE);
        } else {
            holder.setVisible(R.id.divider_line, View.VISIBLE);
        }
        // Without a handler the check image is not set here.
        if (mIFilePickDataHandler != null) {
            if (mIFilePickDataHandler.isSelected(childEntity)) {
                holder.setImageResource(R.id.iv_check, R.mipmap.lib_mediapicker_media_selected);
            } else {
                holder.setImageResource(R.id.iv_check, R.drawable.lib_filepicker_uncheck);
            }
        }
    }

    public boolean isExpand(int groupPosition) {
        return mExpandGroupIds.contains(groupPosition);
    }

    public void expandGroup(int groupPosition) {
        expandGroup(groupPosition, false);
    }

    public void expandGroup(int groupPosition, boolean animate) {
        // The set is updated before notifying because the child count and header binding read it
        // during the refresh.
        mExpandGroupIds.add(groupPosition);
        // With animate, only this group's children are announced through the base adapter;
        // otherwise the whole list is refreshed.
        if (animate) {
            notifyChildrenInserted(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    public void collapseGroup(int groupPosition) {
        collapseGroup(groupPosition, false);
    }

    public void collapseGroup(int groupPosition, boolean animate) {
        mExpandGroupIds.remove(Integer.valueOf(groupPosition));
        if (animate) {
            notifyChildrenRemoved(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    @Override
    public void onChildClick(BaseViewHolder holder, int groupPosition, int childPosition) {
    }

    @Override
    public void onChildLongClick(BaseViewHolder holder, int gPosition, int cPosition) {

    }

    public void setFilePickDataHandler(IFilePickDataHandler filePickDataHandler) {
        this.mIFilePickDataHandler = filePickDataHandler;
    }
}

/*
 * Lists PlayNodes as rows showing a name, a selection icon and a device icon that is dimmed when
 * ucDevState is not 1. Selection is stored in each node's isSelected flag. Tapping the selection
 * icon flips that flag and calls getSelectedCount. getSelectedCount recounts, relabels the play
 * button and the optional add-to-favorites button with the count, and redraws the list. When a
 * selectedList is given, initData pre-selects each node whose dwNodeId matches an entry in it.
 * setBtnPlay must be called before setData or any selection tap, since both use btnPlay without a
 * null check.
 */
package com.teldarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldarix.R;
import com.teldarix.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;

public class FaviteListAdapter extends BaseAdapter {

    /**
     * Held by reference, so isSelected and hasFile are written into the caller's PlayNode objects.
     */
    private List<PlayNode> nodes = new ArrayList<>();
    private List<PlayNode> selectedList = new ArrayList<>();
    private LayoutInflater inflater;
    private Button btnPlay;

    private Context context;

    private Button btnAddToFavite;
    private String textAddToFavite;

    private String text;

    public FaviteListAdapter(Context context, List<PlayNode> nodes, List<PlayNode> selectedList) {
        this.context = context;
        // A null argument keeps the empty default list, so counting and binding still work.
        if (null != nodes)
            this.nodes = nodes;
        if (null != selectedList) {
            this.selectedList = selectedList;
            // Selection is initialised only when a list is given; otherwise each node keeps the
            // isSelected value it already had.
            initData();
        }
        this.inflater = LayoutInflater.from(context);
        this.text = context.getResources().getString(R.string.choosedevice_startplay);
        textAddToFavite = context.getResources().getString(R.string.add_favite);

    }

    void initData() {
        for (int i = 0; i < nodes.size(); i++) {
            nodes.get(i).isSelected = isChildInitSelected(nodes.get(i));
        }
    }

    public void setNodes(List<PlayNode> nodes) {
        if (null != nodes) {
            // Replacing the nodes neither re-applies selectedList nor refreshes the view; callers
            // do that separately.
            this.nodes = nodes;

        }
    }

    public void setSelectedList(List<PlayNode> selectedList) {
        if (null != selectedList) {
            this.selectedList = selectedList;
            initData();
        }
    }

    public void setData(List<PlayNode> nodes, boolean[] hasFiles) {
        // hasFiles is read in step with the given list and must be at least as long as it. The
        // flags go onto those nodes, which need not be this adapter's list.
        for (int i = 0; i < nodes.size(); i++) {
            nodes.get(i).hasFile = hasFiles[i];
        }
        notifyDataSetChanged();
        btnPlay.setEnabled(true);

    }

    /**
     * Only changes the label; the button shows it on the next getSelectedCount call.
     */
    public void setAddOrRemove(boolean isAdd) {
        if (isAdd) {
            textAddToFavite = context.getResources().getString(R.string.add_favite);
        } else {
            textAddToFavite = context.getResources().getString(R.string.remove_favorite);
        }
    }

    @Override
    public int getCount() {
        return nodes.size();
    }

    @Override
    public Object getItem(int i) {
        return nodes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = inflater.inflate(R.layout.childitem_dl_devicelist, viewGroup, false);
            holder.tv_channelName = (TextView) view.findViewById(R.id.tv_channelname);
            holder.img_check = (ImageView) view.findViewById(R.id.img_select);
            holder.img_ico_child = (ImageView) view.findViewById(R.id.img_ico_child);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        if (nodes != null && nodes.size() > 0) {
            holder.tv_channelName.setText(nodes.get(i).getName());
            holder.img_check.setVisibility(View.VISIBLE);

            int resourceId = R.drawable.ico_checked_n;
            if (nodes.get(i).isSelected) {
                resourceId = R.drawable.ico_checked_h;
            }
            holder.img_check.setImageResource(resourceId);
            if (nodes.get(i).node.ucDevState == 1)
                holder.img_ico_child.setAlpha(1f);
            else {
                holder.img_ico_child.setAlpha(0.1f);
            }
            holder.img_check.setOnClickListener(new SelectChangeListener(nodes.get(i)));
        }
        return view;
    }

    public List<PlayNode> getSelectedNode() {
        // Returns a new list in row order, so changing it does not affect the adapter.
        List<PlayNode> nodes = new ArrayList<PlayNode>();
        for (int i = 0; i < this.nodes.size(); i++) {
            if (this.nodes.get(i).isSelected) {
                nodes.add(this.nodes.get(i));
            }
        }
        return nodes;
    }

    public int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).isSelected) {
                count++;
            }
        }
        btnPlay.setEnabled(count == 0 ? false : true);
        // With a label L and two nodes selected, the button reads L(2) and is enabled; with none
        // selected it reads L(0) and is disabled.
        btnPlay.setText(text + "(" + count + ")");

        if (null != btnAddToFavite) {
            boolean enable = count > 0 ? true : false;
            btnAddToFavite.setEnabled(enable);
            btnAddToFavite.setText(textAddToFavite + "(" + count + ")");
        }
        // Redraws so the tapped row's check icon reflects the flipped isSelected.
        notifyDataSetChanged();
        return count;
    }

    class Holder {
        TextView tv_channelName;
        ImageView img_check;
        ImageView img_ico_child;
    }

    public void setBtnPlay(Button btnPlay) {
        this.btnPlay = btnPlay;
    }

    public void setBtnAddToFavite(Button btnAddToFavite) {
        this.btnAddToFavite = btnAddToFavite;
    }

    class SelectChangeListener implements View.OnClickListener {

        PlayNode node;

        public SelectChangeListener(PlayNode node) {
            this.node = node;
        }

        @Override
        public void onClick(View view) {
            node.isSelected = !node.isSelected;
            getSelectedCount();
        }
    }

    boolean isChildInitSelected(PlayNode child) {
        if (null != this.selectedList) {
            for (int i = 0; i < selectedList.size(); i++) {
                // Matches on dwNodeId rather than object identity, so a separate PlayNode for the
                // same device still counts as selected.
                if (selectedList.get(i).node.dwNodeId.equals(child.node.dwNodeId)) {
                    return true;
                }
            }
        }
        return false;
    }
}

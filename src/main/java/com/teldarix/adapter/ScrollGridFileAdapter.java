/*
 * Supplies center-cropped thumbnails for a list-type view, one ImageView per file, with Glide
 * loading each image from the file's path. setList swaps the backing list and redraws at once.
 */
package com.teldarix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldarix.fragment.FgFile;

import java.util.LinkedList;

/**
 * The viewer's row of thumbnails, one per file of the day.
 */
public class ScrollGridFileAdapter extends BaseAdapter {
    /**
     * Row height in density-independent pixels; getView converts it to pixels.
     */
    private static final int ITEM_HEIGHT = 80;
    private Context context;
    private LinkedList<FgFile.FileInfo> list;

    public ScrollGridFileAdapter(Context context, LinkedList<FgFile.FileInfo> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(LinkedList<FgFile.FileInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on convertView being an ImageView made by this adapter, which holds
        // because getView only returns ImageViews.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Example: at density 2.0 the height is 80 × 2.0 = 160 pixels, and at 1.5 it is 120;
            // the cast drops any fraction.
            int height = (int) (ITEM_HEIGHT * context.getResources().getDisplayMetrics().density);
            // Width fills the column; the height from above fixes each row, whatever the image
            // size.
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        }
        Glide.with(context).load(list.get(position).path).into(imageView);
        return imageView;
    }
}

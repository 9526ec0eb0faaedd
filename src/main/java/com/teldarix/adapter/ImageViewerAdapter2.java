/*
 * Pages through a list of files in a ViewPager, one ImageView per page, with the file loaded by
 * Glide from its path. instantiateItem builds and adds each page, and destroyItem removes it. The
 * page object is the view itself, which isViewFromObject checks by identity.
 */
package com.teldarix.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldarix.fragment.FgFile;

import java.util.LinkedList;

/**
 * One page per file of the viewer's day: the photo, or a video's first frame.
 */
public class ImageViewerAdapter2 extends PagerAdapter {
    private Context context;
    private LinkedList<FgFile.FileInfo> list;

    public ImageViewerAdapter2(Context context, LinkedList<FgFile.FileInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(list.get(position).path).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** Pages are made again after a file is deleted. */
    @Override
    public int getItemPosition(Object object) {
        // Every page counts as changed, so notifyDataSetChanged destroys and re-creates each page
        // rather than keeping the view for a position.
        return POSITION_NONE;
    }
}

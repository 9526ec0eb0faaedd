/*
 * Shows local video files as a RecyclerView list split into day groups with date header rows, held
 * in a flat finalFiles list of String headers and LocalVideoBean rows. Binding a video row reads
 * its duration through PlayerCore. It also shows a cached thumbnail, or hands the bean to
 * loadImgRunnable on a thread pool. The result comes back through refreshItemHandler, which stores
 * it in the bean and rebinds that row. A tap plays the video, or in select mode toggles the flag
 * read by getSelectedFiles and deleteSelectedFile, while loading keeps each bean from being queued
 * twice.
 */
package com.teldarix.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TMp4FileInfo;
import com.teldarix.R;
import com.dallalix.widget.mediapicker.Util;
import com.teldarix.entity.LocalVideoBean;
import com.orhanobut.logger.Logger;
import com.utils.BmpUtil;
import com.utils.L;
import com.utils.T;
import com.utils.ThreadPool;
import com.utils.Utils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Set;

public class LocalVideoHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's own list: it is sorted in place and shrunk by deleteSelectedFile, and refresh
     * compares its size with the new list.
     */
    LinkedList<File> files;
    Context context;
    /**
     * Maps a day key (yyyy-MM-dd in the default time zone) to that day's beans, keyed in the order
     * days are first met in the sorted files.
     */
    LinkedHashMap<String, LinkedList<LocalVideoBean>> timeToFile;
    /**
     * Flat adapter data: each day key as a String followed by its beans, so an index here is the
     * adapter position.
     */
    LinkedList<Object> finalFiles;
    public final static int TIME = 1;
    public final static int VIDEO = 2;

    public LocalVideoHeaderAdapter(Context context, LinkedList<File> files) {
        this.context = context;
        // player has to exist before any bind, since onBindViewHolder reads each video's info
        // through it.
        player = new PlayerCore(context);
        this.files = files;
        // Collections.sort orders File objects by path, so groups follow the first file of each
        // day in path order rather than by date.
        Collections.sort(files);
        makeGroup(files);

    }

    /**
     * Example: a.mp4 (day 2), b.mp4 (day 1) and c.mp4 (day 2) give finalFiles [day 2, a, c, day 1,
     * b].
     */
    private void makeGroup(LinkedList<File> files) {
        timeToFile = new LinkedHashMap<>();
        for (int i = 0; i < files.size(); i++) {

            File f = files.get(i);

            Date d = new Date(f.lastModified());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(d);

            LocalVideoBean lv = new LocalVideoBean();
            lv.setFile(f);

            if (timeToFile.containsKey(date) && timeToFile.get(date) != null) {

                timeToFile.get(date).add(lv);
            } else {
                LinkedList<LocalVideoBean> lf = new LinkedList<LocalVideoBean>();
                lf.add(lv);
                timeToFile.put(date, lf);
            }

        }
        finalFiles = new LinkedList<>();
        for (String k : timeToFile.keySet()) {
            finalFiles.add(k);
            finalFiles.addAll(timeToFile.get(k));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The row type follows the element's class; other values fall back to the default type 0.
        if (finalFiles.get(position) instanceof String) {
            return TIME;
        } else if (finalFiles.get(position) instanceof LocalVideoBean) {
            return VIDEO;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TIME) {
            TimeHolder timeHolder = new TimeHolder(LayoutInflater.from(context).inflate(R.layout.item_time, parent, false));
            return timeHolder;

        }

        // Every non-TIME type gets a video row. Its click listener is set once here and reads the
        // live adapter position, so it stays correct after the holder is recycled or rows move.
        Holder holder = new Holder(LayoutInflater.from(context).inflate(R.layout.item_localvideo, parent, false));
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // -1 is RecyclerView.NO_POSITION, returned when the row is being removed or no
                // layout has run since a data change.
                if (pos==-1) return;

                if (pos >= getItemCount()) return;
                // Outside select mode a tap plays the file; inside it, the tap toggles the flag
                // and rebinds only that row.
                if (!isSelectMode) {
                    openMp4(holder, pos);
                } else {
                    if (finalFiles.get(pos) instanceof LocalVideoBean){
                        LocalVideoBean lv = (LocalVideoBean) finalFiles.get(pos);
                        lv.setSelected(!lv.isSelected());
                    }
                    notifyItemChanged(pos);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TimeHolder) {
            TimeHolder timeHolder = (TimeHolder) holder;
            timeHolder.txt_time.setText(finalFiles.get(position).toString());
        } else if (holder instanceof Holder) {
            if (finalFiles.get(position) instanceof LocalVideoBean) {
                final LocalVideoBean lv = (LocalVideoBean) finalFiles.get(position);
                final Holder videoHolder = (Holder) holder;
                videoHolder.cb_select.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
                videoHolder.view_overlay.setVisibility(isSelectMode ? View.VISIBLE : View.INVISIBLE);
                videoHolder.cb_select.setChecked(lv.isSelected());
                videoHolder.view_overlay.setAlpha(lv.isSelected() ? 0.5f : 0.0f);

                File f = lv.getFile();

                // The duration is read on each bind, on the calling thread, and formatted with
                // Utils.timeConvertion.
                TMp4FileInfo info = player.GetMp4FileInfo(f.getPath());
                videoHolder.tv_totaltime.setText(Utils.timeConvertion(info.totaltime));

                // Clears the recycled image first, so a row does not show the previous video's
                // thumbnail while its own loads.
                videoHolder.img.setImageBitmap(null);
                if (!Utils.isEmpty(files)) {
                    if (finalFiles.get(position) != null) {
                        // The bitmap is held through a SoftReference, so get() returns null once
                        // the garbage collector has cleared it, and the thumbnail is then loaded
                        // again.
                        if (((LocalVideoBean) finalFiles.get(position)).getBmp() != null
                                && ((LocalVideoBean) finalFiles.get(position)).getBmp().get() != null) {
                            videoHolder.img.setImageBitmap(((LocalVideoBean) finalFiles.get(position)).getBmp().get());
                            // The cached thumbnail is shown, so no load is started.
                            return;
                        }
                    }
                    // thumbnail not cached yet, load it in the background
                    if (loading.add(lv)) {
                        // Set.add returns false while a load for this bean is still pending, so
                        // rebinding the row before it finishes does not queue a second one.
                        ThreadPool.getInstance().submit(new loadImgRunnable(position));
                    }

                }
            }


        }
    }

    /**
     * Rebuilds only when the new list's size differs from the current one. A same-size list, even
     * with other files, is ignored, as is any call while files is null; for example 5 current
     * files and 5 new ones leave the adapter as is. A rebuild creates fresh beans, dropping
     * selections and cached thumbnails.
     */
    public void refresh(LinkedList<File> files) {

        if (this.files != null && this.files.size() != files.size()) {
            Logger.e("refresh");
            this.files = files;
            Collections.sort(files);
            makeGroup(files);
            notifyDataSetChanged();
        }

    }

    @Override
    public int getItemCount() {
        return finalFiles.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView img;
        View container;
        CheckBox cb_select;
        View view_overlay;
        TextView tv_totaltime;

        Holder(View itemView) {
            super(itemView);

            container = itemView;
            img = (ImageView) itemView.findViewById(R.id.img);
            cb_select = (CheckBox) itemView.findViewById(R.id.cb_select);
            view_overlay = itemView.findViewById(R.id.v_overlay);
            tv_totaltime = (TextView) itemView.findViewById(R.id.tv_totaltime);

        }
    }

    class TimeHolder extends RecyclerView.ViewHolder {
        TextView txt_time;

        TimeHolder(View itemView) {
            super(itemView);
            txt_time = (TextView) itemView.findViewById(R.id.txt_time);

        }
    }

    private boolean isSelectMode = false;

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void setSelectMode(boolean selectMode) {
        // A full rebind happens only on a real change, since every video row's checkbox and
        // overlay depend on the mode.
        if (isSelectMode != selectMode) {
            isSelectMode = selectMode;
            notifyDataSetChanged();
        }

    }

    public void selectAll() {
        for (int i = 0; i < finalFiles.size(); i++) {
            if (finalFiles.get(i) instanceof LocalVideoBean) {
                ((LocalVideoBean) finalFiles.get(i)).setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    public void deSelectAll() {
        for (int i = 0; i < finalFiles.size(); i++) {
            if (finalFiles.get(i) instanceof LocalVideoBean) {
                ((LocalVideoBean) finalFiles.get(i)).setSelected(false);
            }
        }

        notifyDataSetChanged();
    }

    private int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < finalFiles.size(); i++) {
            if (finalFiles.get(i) instanceof LocalVideoBean && ((LocalVideoBean) finalFiles.get(i)).isSelected()) {
                count++;
            }
        }
        return count;
    }

    /**
     * With nothing selected it passes msg_please_select_file to T.showS and returns null.
     * Otherwise it fills an array sized by the count with selected paths in display order.
     */
    public String[] getSelectedFiles() {
        int count = getSelectedCount();
        if (count <= 0) {
            T.showS(R.string.msg_please_select_file);
            return null;
        }

        String Paths[] = new String[count];
        int deletedCount = 0;
        for (int i = 0; i < finalFiles.size(); i++) {
            if (finalFiles.get(i) instanceof LocalVideoBean && ((LocalVideoBean) finalFiles.get(i)).isSelected()) {
                File f = ((LocalVideoBean) finalFiles.get(i)).getFile();
                Paths[deletedCount] = f.getPath();
                deletedCount++;
            }
        }

        return Paths;
    }

    /**
     * Tag for the final refresh; per-file messages carry a non-negative finalFiles index, so they
     * never match it.
     */
    private final int FINISH = -111;

    /**
     * Deletes selected files from disk; a file whose delete() fails stays listed and selected.
     * Beans leave finalFiles only after the loop, so index i stays valid throughout it.
     */
    public void deleteSelectedFile() {
        int count = getSelectedCount();
        if (count <= 0) {
            T.showS(R.string.msg_please_select_file);
            return;
        }
        int deletedCount = 0;
        LinkedList<Object> deleteFiles = new LinkedList<>();
        for (int i = 0; i < finalFiles.size(); i++) {
            if (finalFiles.get(i) instanceof LocalVideoBean) {
                LocalVideoBean lvb = (LocalVideoBean) finalFiles.get(i);
                if (lvb.isSelected()) {

                    L.e("before size:" + finalFiles.size());

                    // The day key recomputed from the modified time locates the bean's group in
                    // timeToFile.
                    Date d = new Date(lvb.getFile().lastModified());
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String date = sdf.format(d);
                    boolean success = lvb.getFile().delete();


                    if (success) {
                        if (timeToFile.containsKey(date) && timeToFile.get(date) != null) {
                            timeToFile.get(date).remove(lvb);
                        }
                        files.remove(lvb.getFile());
                        deleteFiles.add(lvb);
                        L.e("after size:" + finalFiles.size());
                        // Queues a full refresh tagged with the index.
                        deleteHandler.sendEmptyMessage(i);
                        deletedCount++;
                    }


                }
            }
        }

        // drop the date headers whose groups are now empty
        for (String key : timeToFile.keySet()) {
            // An emptied key stays in timeToFile with an empty list; only its header leaves
            // finalFiles.
            if (timeToFile.get(key).size() == 0) {
                finalFiles.remove(key);
            }
        }
        // Removing deleted beans after the headers leaves only headers that still have videos. A
        // thumbnail task still pending for a removed bean later finds indexOf -1 and skips its
        // rebind.
        finalFiles.removeAll(deleteFiles);
        deleteHandler.sendEmptyMessage(FINISH);

    }

    private void openMp4(Holder holder, int position) {
        if (finalFiles.get(position) instanceof LocalVideoBean) {
            LocalVideoBean lv = (LocalVideoBean) finalFiles.get(position);
            File f = lv.getFile();
            Logger.e(f.getPath());
            // Passes the file's Uri, its name and 0 to Util.INSTANCE.openPlayVideoActivity.
            Util.INSTANCE.openPlayVideoActivity(Uri.fromFile(f), context, f.getName(), 0);
        }
    }

    /**
     * Bound to the Looper of the thread that created the adapter; both branches redraw the whole
     * list.
     */
    private Handler deleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what==FINISH){
                notifyDataSetChanged();

            }else {
                notifyDataSetChanged();
            }
            return false;
        }
    });

    /**
     * Worker threads post here so notifyItemChanged runs on the adapter's thread.
     */
    private Handler refreshItemHandler = new Handler();

    /**
     * Runs on a pool thread. The bean is fixed when the task is submitted, and the rebind it
     * triggers finds the cached bitmap.
     */
    private class loadImgRunnable implements Runnable {
        final LocalVideoBean lv;

        loadImgRunnable(int position) {
            // A header at that position gives a null bean, and the task then does nothing.
            this.lv = finalFiles.get(position) instanceof LocalVideoBean ? (LocalVideoBean) finalFiles.get(position) : null;
        }

        @Override
        public void run() {
            if (lv != null) {
                // Decoding runs on the pool thread, and the result is posted back even when null,
                // so the loading mark is cleared whatever the outcome.
                final Bitmap b = BmpUtil.getThumbnail(lv.getFile().getPath());
                refreshItemHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading.remove(lv);
                        // A failed decode only clears the loading mark, so the next bind of that
                        // row tries again.
                        if (b == null) return;
                        lv.setBmp(new SoftReference<Bitmap>(b));
                        // Looks up the bean's current position because rows may have moved or been
                        // deleted since the task was queued; -1 means it is gone and no row is
                        // redrawn.
                        int p = finalFiles.indexOf(lv);
                        if (p >= 0) notifyItemChanged(p);
                    }
                });
            }

        }
    }

    /**
     * Created in the constructor and used on each bind to read the video's info.
     */
    PlayerCore player;

    /**
     * Beans with a thumbnail load queued or running; entries are added only in onBindViewHolder
     * and removed only in the refreshItemHandler callback.
     */
    private final Set<LocalVideoBean> loading = new HashSet<>();


    public void clearCache() {
    }

}

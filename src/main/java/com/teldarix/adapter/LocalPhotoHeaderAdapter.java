/*
 * Shows photo files as a RecyclerView grid split into day groups, each led by a date header row.
 * makeGroup turns the sorted File list into timeToFile (day key to beans), timeList (the day keys)
 * and finalFiles, one flat list of String headers and LocalPhotoBean rows that backs getItemCount,
 * getItemViewType and binding. Tapping a photo either opens MediaPreviewActivity over all photos
 * or, in select mode, toggles its selected flag. selectAll, deSelectAll, getSelectedFiles and
 * deleteSelectedFile read or change those flags. The three structures are rebuilt together by
 * refresh and trimmed together by deleteSelectedFile.
 */
package com.teldarix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.widget.mediapreview.MediaItem;
import com.dallalix.widget.mediapreview.MediaPreviewActivity;
import com.dallalix.widget.mediapreview.MediaPreviewOptions;
import com.teldarix.R;
import com.teldarix.entity.LocalPhotoBean;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.Picasso;
import com.utils.L;
import com.utils.T;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class LocalPhotoHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's own list: it is sorted in place, and deleteSelectedFile removes deleted files
     * from it.
     */
    LinkedList<File> files;
    Context context;
    private LayoutInflater inflater;
    /**
     * Maps a day key (yyyy-MM-dd in the default time zone) to that day's beans, keyed in the order
     * days are first met while walking the sorted files.
     */
    LinkedHashMap<String, LinkedList<LocalPhotoBean>> timeToFile;
    /**
     * Flat adapter data: each day key as a String followed by that day's beans, so an index here
     * is the adapter position.
     */
    LinkedList<Object> finalFiles;
    /**
     * Day keys in the same order as the headers in finalFiles; the click handler uses a key's
     * index here to count the headers before a photo.
     */
    List<String> timeList;
    private boolean isSelectMode = false;
    public static final int TIME = 1;
    public static final int PHOTO = 2;
    /**
     * Message code for the final refresh after a delete; per-file messages carry a non-negative
     * finalFiles index, so they never equal it.
     */
    public final int FINISH =-111;


    public LocalPhotoHeaderAdapter(Context context, LinkedList<File> files) {
        inflater = LayoutInflater.from(context);
        this.files = files;

        // Collections.sort orders File objects by path name, not by date, and it reorders the
        // caller's list itself.
        Collections.sort(files);
        makeGroup(files);

        this.context = context;

    }

    /**
     * Groups follow the first file of each day in path order. Example: a.jpg (day 2), b.jpg (day
     * 1) and c.jpg (day 2) give finalFiles [day 2, a, c, day 1, b] and timeList [day 2, day 1].
     */
    private void makeGroup(LinkedList<File> files) {
        timeToFile = new LinkedHashMap<>();
        timeList = new ArrayList<>();

        for (int i = 0; i < files.size(); i++) {

            File f = files.get(i);

            Date d = new Date(f.lastModified());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(d);

            LocalPhotoBean lv = new LocalPhotoBean();
            lv.setFile(f);

            // The first file of a day creates its list, and later files of that day are appended,
            // which keeps path order inside the group.
            if (timeToFile.containsKey(date) && timeToFile.get(date) != null) {

                timeToFile.get(date).add(lv);
            } else {
                LinkedList<LocalPhotoBean> lf = new LinkedList<LocalPhotoBean>();
                lf.add(lv);
                timeToFile.put(date, lf);
            }

        }
        finalFiles = new LinkedList<>();
        // Keys come back in insertion order, so the headers, timeList and the groups all share one
        // order.
        for (String k : timeToFile.keySet()) {
            finalFiles.add(k);
            timeList.add(k);
            finalFiles.addAll(timeToFile.get(k));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are stored as String and photos as LocalPhotoBean, so the element's class alone
        // picks the row type; anything else falls back to the default type 0.
        if (finalFiles.get(position) instanceof String) {
            return TIME;
        } else if (finalFiles.get(position) instanceof LocalPhotoBean) {
            return PHOTO;
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        // Only TIME gets the header layout; every other type, including the fallback 0, gets a
        // photo row.
        if (viewType == TIME) {
            TimeHolder timeHolder = new TimeHolder(LayoutInflater.from(context).inflate(R.layout.item_time, container, false));
            return timeHolder;

        } else {
            MyHolder holder = new MyHolder(inflater.inflate(R.layout.item_photo1, container, false));
            return holder;
        }
    }

    public int rightPadding;

    public ImageView transitionImg;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder view, final int position) {
        if (view instanceof TimeHolder) {
            final TimeHolder timeHolder = (TimeHolder) view;
            timeHolder.txt_time.setText(finalFiles.get(position).toString());
        } else if (view instanceof MyHolder) {
            final MyHolder holder = (MyHolder) view;
            holder.img.setDrawingCacheEnabled(false);

            if (finalFiles.get(position) instanceof LocalPhotoBean) {
                final LocalPhotoBean lv = (LocalPhotoBean) finalFiles.get(position);
                // Loads the file into the recycled ImageView, replacing the image the holder
                // showed for its previous position.
                Picasso.with(context).load(lv.getFile()).into(holder.img);
                // The checkbox and overlay are shown only in select mode; a selected photo gets a
                // half-transparent overlay and an unselected one a fully transparent overlay.
                holder.cb_select.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
                holder.view_overlay.setVisibility(isSelectMode ? View.VISIBLE : View.INVISIBLE);
                holder.cb_select.setChecked(lv.isSelected());
                holder.view_overlay.setAlpha(lv.isSelected() ? 0.5f : 0.0f);
                // A new listener is set on each bind and uses the position captured for this bind.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = position;

                        if (pos==-1) return;

                        if (pos >= getItemCount()) return;

                        if (finalFiles.get(pos) instanceof LocalPhotoBean) {

                            LocalPhotoBean lp = (LocalPhotoBean) finalFiles.get(pos);

                            // Preview mode collects every photo path in display order, skipping
                            // headers, and opens the preview at this photo's index in that list.
                            if (!isSelectMode) {
                                List<String> list = new ArrayList<>();
                                for (Object o : finalFiles) {
                                    if (o instanceof LocalPhotoBean) list.add(((LocalPhotoBean) o).getFile().getPath());
                                }

                                // index in the photo list, in day order: position minus the date headers up to this group
                                int sel = 0;
                                Date d = new Date(lp.getFile().lastModified());
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                String date = sdf.format(d);
                                // Example: with finalFiles [d1, p0, p1, d2, p2], a tap on position
                                // 4 (p2, whose day d2 is at count 1) gives sel = 4 - 2 = 2, which
                                // is p2's index in list [p0, p1, p2].
                                for (int count = 0; count < timeList.size(); count++) {
                                    if (date.equals(timeList.get(count))) {
                                        sel = pos-(count+1);
                                        break;
                                    }
                                }
                                openImg(list, sel);
                            } else {
                                // Select mode only flips the flag; the rebind below redraws the
                                // checkbox and overlay.
                                lp.setSelected(!lp.isSelected());
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }

    }

    /**
     * Built without an explicit Looper, so its messages run on the thread that created the
     * adapter; both branches redraw the whole list.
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
     * Rebuilds all three structures from the new list, which is sorted in place. Selection flags
     * are lost because makeGroup creates fresh beans.
     */
    public void refresh(LinkedList<File> files) {

        this.files = files;

        Collections.sort(files);
        makeGroup(files);
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return finalFiles.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView img;
        View container;
        CheckBox cb_select;
        View view_overlay;

        public MyHolder(View itemView) {
            super(itemView);
            container = itemView;
            img = (ImageView) itemView.findViewById(R.id.img);
            cb_select = (CheckBox) itemView.findViewById(R.id.cb_select);
            view_overlay = itemView.findViewById(R.id.v_overlay);
        }
    }

    class TimeHolder extends RecyclerView.ViewHolder {
        TextView txt_time;

        TimeHolder(View itemView) {
            super(itemView);
            txt_time = (TextView) itemView.findViewById(R.id.txt_time);

        }
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void setSelectMode(boolean selectMode) {
        // A full rebind happens only on a real change, since every photo row's checkbox and
        // overlay depend on the mode.
        if (isSelectMode != selectMode) {
            isSelectMode = selectMode;
            notifyDataSetChanged();
        }

    }

    public void selectAll() {
        for (int i = 0; i < finalFiles.size(); i++) {
            if (finalFiles.get(i) instanceof LocalPhotoBean) {
                ((LocalPhotoBean) finalFiles.get(i)).setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    public void deSelectAll() {
        for (int i = 0; i < finalFiles.size(); i++) {
            if (finalFiles.get(i) instanceof LocalPhotoBean) {
                LocalPhotoBean lv = (LocalPhotoBean) finalFiles.get(i);
                lv.setSelected(false);
            }
        }

        notifyDataSetChanged();
    }

    private int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < finalFiles.size(); i++) {
            if (finalFiles.get(i) instanceof LocalPhotoBean) {
                LocalPhotoBean lv = (LocalPhotoBean) finalFiles.get(i);
                if (lv.isSelected()) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * With nothing selected it passes msg_please_select_file to T.showS and returns null.
     * Otherwise it returns the selected paths in display order, in an array sized by a prior
     * count.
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
            if (finalFiles.get(i) instanceof LocalPhotoBean) {
                LocalPhotoBean lv = (LocalPhotoBean) finalFiles.get(i);
                if (lv.isSelected()) {
                    Paths[deletedCount] = lv.getFile().getPath();
                    deletedCount++;
                }
            }
        }
        return Paths;
    }

    /**
     * Deletes each selected file from disk; a file whose delete() fails stays listed and selected.
     * Successful beans leave timeToFile and files at once but leave finalFiles only after the
     * loop, so index i stays valid while iterating.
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
            if (finalFiles.get(i) instanceof LocalPhotoBean) {
                LocalPhotoBean lv = (LocalPhotoBean) finalFiles.get(i);
                if (lv.isSelected()) {

                    L.e("before size:" + finalFiles.size());
                    if (finalFiles.get(i) instanceof LocalPhotoBean) {
                        // The day key is recomputed from the file's modified time to find its
                        // group in timeToFile.
                        Date d = new Date(lv.getFile().lastModified());
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sdf.format(d);
                        boolean success = ((LocalPhotoBean) finalFiles.get(i)).getFile().delete();
                        if (success) {
                            if (timeToFile.containsKey(date) && timeToFile.get(date) != null) {
                                timeToFile.get(date).remove(lv);
                            }
                            files.remove(lv.getFile());
                            deleteFiles.add(finalFiles.get(i));
                            L.e("after size:" + finalFiles.size());
                            // Queues a full refresh tagged with the file's index.
                            deleteHandler.sendEmptyMessage(i);
                            deletedCount++;
                        }

                    }

                }
            }
        }

        // drop the date headers whose groups are now empty
        for (String key : timeToFile.keySet()) {
            // An emptied group keeps its key in timeToFile with an empty list; only its header in
            // finalFiles and its entry in timeList are removed.
            if (timeToFile.get(key).size() == 0) {
                finalFiles.remove(key);
                timeList.remove(key);
            }
        }
        // Removing the deleted beans after the headers leaves finalFiles with only headers that
        // still have photos.
        finalFiles.removeAll(deleteFiles);
        // Queues the final refresh once finalFiles matches the files left on disk.
        deleteHandler.sendEmptyMessage(FINISH);
    }

    /**
     * Builds one image MediaItem per path and starts MediaPreviewActivity with the options as an
     * extra, set to open at index in that list.
     */
    private void openImg(List<String> list, int index) {
        if (finalFiles.get(index) instanceof LocalPhotoBean) {
            LocalPhotoBean lp = (LocalPhotoBean) finalFiles.get(index);
            Logger.e(lp.getFile().getPath());
        }
        ArrayList<MediaItem> items = new ArrayList<>();
        for (String path : list) {
            items.add(new MediaItem(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, path));
        }
        MediaPreviewOptions options = new MediaPreviewOptions()
                .setMediaList(items)
                .setCurrentPreviewIndex(index);
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        intent.putExtra(MediaPreviewActivity.EXTRA_MEDIA_PREVIEW, options);
        context.startActivity(intent);
    }


}

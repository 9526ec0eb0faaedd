/*
 * Shows one group of local photos and videos as a grid, with a selection mode in which taps toggle
 * a check instead of opening the viewer. selectedArray holds one flag per entry of files at the
 * same index and is rebuilt at a new size whenever the list, the mode or the selection is reset.
 * The adapter registers itself as an observer of the FgFile passed in and follows its selectMode
 * through update(); removeObserver must be called when the adapter is dropped. Video durations are
 * read on ThreadPool workers and written back through a main-thread handler, and deletions report
 * removed positions through another handler.
 */
package com.teldarix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldarix.R;
import com.teldarix.activities.AcImageViewer;
import com.teldarix.fragment.FgFile;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;
import com.utils.BmpUtil;
import com.utils.IObserver;
import com.utils.ScreenUtils;
import com.utils.ThreadPool;
import com.utils.Utils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LocalFileItemAdapter extends RecyclerView.Adapter<LocalFileItemAdapter.MyHolder> implements IObserver {
    /**
     * Must be set before a tap opens the viewer, since openImg moves and shows it;
     * LocalFileManagerAdapter sets it when creating the adapter.
     */
    public ImageView transitionImg;
    private LinkedList<FgFile.FileInfo> files;
    private boolean isSelectMode;
    /**
     * Same length as files whenever it is rebuilt; a true at index i marks files.get(i) as
     * selected.
     */
    private boolean[] selectedArray;
    private LayoutInflater inflater;
    private Context context;
    private View currentItem;
    public float xOffset;
    public float yOffset;
    private long duration = 1;
    private float width, height;
    public int rightPadding;
    public static ExecutorService pool = Executors.newFixedThreadPool(3);
    /**
     * Negative, so it cannot match any position and the delete handler can tell the end of a batch
     * from a removed index.
     */
    public final int FINISH = -111;
    private FgFile fileManage;
    private int group;
    private ViewGroup viewGroup;
    private Handler deleteHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // On FINISH the selection is rebuilt to match the shortened list; any other value of
            // what is an index already removed from files.
            if (message.what == FINISH) {
                selectedArray = new boolean[files.size()];
            } else {
                notifyItemRemoved(message.what);
            }
            return false;
        }
    });
    private Handler refreshItemHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {

            // The message carries the row's TextView in obj and the duration in arg1, as built by
            // LoadDurationRunnable.
            TextView view = (TextView) message.obj;
            int duration = message.arg1;
            String time = Utils.timeConvertion(duration);
            view.setText(time);

            return false;
        }
    });

    public void removeObserver(){
        fileManage.removeObserver(this);
    }

    public LocalFileItemAdapter(Context context, FgFile fg, LinkedList<FgFile.FileInfo> list) {
        inflater = LayoutInflater.from(context);
        this.files = list;
        this.context = context;
        fileManage = fg;
        // Starts in the fragment's current mode; later changes arrive through update().
        isSelectMode = fg.selectMode;
        width = ScreenUtils.getScreenWidth(context);
        selectedArray = new boolean[list.size()];
        height = ScreenUtils.getScreenHeight(context);
        // Registration keeps this adapter referenced by the fragment until removeObserver is
        // called.
        fg.registerObserver(this);
    }

    public void setList(List list) {

    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        viewGroup = parent;

        final MyHolder holder = new MyHolder(inflater.inflate(R.layout.item_photo1, parent, false));

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 (NO_POSITION) means the holder was detached or its item removed while the
                // click was pending; the size check covers a list shortened since layout.
                final int pos = holder.getAdapterPosition();
                if (pos == -1) {
                    return;
                }
                if (pos >= getItemCount()) {
                    return;
                }
                if (!isSelectMode) {
                    openImg(v, pos);
                } else {
                    // In select mode a tap only flips the flag and rebinds that one item, which
                    // redraws its check and overlay.
                    selectedArray[pos] = !selectedArray[pos];
                    notifyItemChanged(pos);
                }
            }
        });

        return holder;
    }


    @Override
    public void onBindViewHolder(final MyHolder view, final int position) {
        view.img.setDrawingCacheEnabled(false);
        // Type 1 entries are treated as videos: Glide loads from the path and the duration label
        // is shown; other entries load the image file with Picasso and hide the label.
        if (files.get(position).type == 1) {
            Glide.with(context).load(files.get(position).path).into(view.img);
            view.tv_totaltime.setVisibility(View.VISIBLE);
            // The label is cleared and the duration is looked up on every bind, since the holder
            // may have shown another video before.
            view.tv_totaltime.setText("");
            ThreadPool.getInstance().submit(new LoadDurationRunnable(view.tv_totaltime, files.get(position).path, position));
        } else {
            Picasso.with(context).load(files.get(position).file).into(view.img);
            view.tv_totaltime.setVisibility(View.GONE);
        }

        // The check box shows only for selected items in select mode; the overlay is visible in
        // select mode and set to half alpha when the item is selected, e.g. an unselected item in
        // select mode gets a transparent overlay and no check.
        view.cb_select.setVisibility(isSelectMode && selectedArray[position] ? View.VISIBLE : View.GONE);
        view.view_overlay.setVisibility(isSelectMode ?View.VISIBLE:View.INVISIBLE);
        view.cb_select.setChecked(selectedArray[position]);
        view.view_overlay.setAlpha(selectedArray[position] ? 0.5f : 0.0f);
    }

    @Override
    public void update() {
        // Follows the fragment's mode; entering or leaving it clears the selection and redraws.
        setSelectMode(fileManage.selectMode);
    }


    @Override
    public int getItemCount() {
        return files.size();
    }

    public void selectAll() {
        // Sets every flag to true in place and redraws all items; the mode itself is not changed.
        for (int i = 0; i < selectedArray.length; i++) {
            selectedArray[i] = true;
        }
        notifyDataSetChanged();
    }

    public void deSelectAll() {
        // A new array of false flags, sized to the current list.
        selectedArray = new boolean[files.size()];
        notifyDataSetChanged();
    }

    void startScale(final View holder, final int position) {
        currentItem = holder;
        transitionImg.bringToFront();
        transitionImg.setImageURI(Uri.parse(files.get(position).path));
        int[] location = new int[2];
        holder.getLocationOnScreen(location);
        ViewHelper.setX(transitionImg, location[0]);
        ViewHelper.setY(transitionImg, location[1] - ScreenUtils.getStatusHeight(context));
        transitionImg.setScaleType(ImageView.ScaleType.FIT_XY);
        float tempWidth = width / transitionImg.getWidth();
        float tempHeight = height / transitionImg.getHeight();
        float x = (width - holder.getWidth()) / 2;
        float y = (height - holder.getHeight()) / 2;
        ViewPropertyAnimator.animate(transitionImg).x(x).y(y).start();
        ViewPropertyAnimator.animate(transitionImg).scaleX(tempWidth).scaleY(tempHeight).setStartDelay(duration);
    }

    /**
     * The transition image is moved over the tapped view's screen position, with the status bar
     * height subtracted to line up with window coordinates, then shown before the viewer starts.
     */
    private void openImg(final View v,final int index) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        ViewHelper.setX(transitionImg, location[0]);
        ViewHelper.setY(transitionImg, location[1] - ScreenUtils.getStatusHeight(context));
        transitionImg.setBackgroundColor(Color.BLUE);
        transitionImg.setVisibility(View.VISIBLE);
        Intent it = new Intent(context, AcImageViewer.class);
        // The viewer receives the position within this group and the group index set by setIndex.
        it.putExtra("index", index);
        it.putExtra("group", group);

        // From API 16 the tapped view is the shared element named "img" for the scene transition;
        // older versions start the viewer without it.
        if (Build.VERSION.SDK_INT >= 16) {
            context.startActivity(it, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, v, "img").toBundle());
        } else {
            context.startActivity(it);
        }
    }

    public boolean isSelectMode() {
        return isSelectMode;
    }

    public void setSelectMode(boolean selectMode) {
        // Only an actual change resets the selection and redraws; setting the same mode again
        // keeps the flags.
        if (isSelectMode != selectMode) {
            isSelectMode = selectMode;
            selectedArray = new boolean[files.size()];
            notifyDataSetChanged();
        }
    }

    public void refresh(LinkedList<FgFile.FileInfo> list) {
        files = list;
        selectedArray = new boolean[files.size()];
        notifyDataSetChanged();
    }

    private int getSelectedCount() {
        int count = 0;
        for (boolean flag : selectedArray) {
            if (flag) {
                count++;
            }
        }
        return count;
    }

    public FgFile.FileInfo[] getSelectedFiles() {
        int total = getSelectedCount();
        // Returns null rather than an empty array when nothing is selected.
        if (total <= 0) {
            return null;
        }
        FgFile.FileInfo[] tempFiles = new FgFile.FileInfo[total];
        int temp = 0;
        // Selected entries are copied in list order, e.g. flags [false, true, true] give files 1
        // and 2.
        for (int i = 0; i < selectedArray.length; i++) {
            if (selectedArray[i]) {
                tempFiles[temp] = files.get(i);
                ++temp;
            }
        }
        return tempFiles;
    }

    public void deleteSelectedFile() {
        int deleteCount = 0;
        // Example: files A, B, C with A and C selected. At i = 0 A is deleted and removed,
        // position 0 is posted and deleteCount becomes 1. At i = 2 the shifted index 2 - 1 = 1 now
        // holds C, so C is deleted and position 1 is posted. A failed delete leaves the entry in
        // place and does not raise deleteCount, so later shifted indices stay correct.
        for (int i = 0; i < selectedArray.length; i++) {

            if (selectedArray[i]) {
                boolean flag = files.get(i - deleteCount).file.delete();
                if (flag) {
                    files.remove(i - deleteCount);
                    deleteHandler.sendEmptyMessage(i - deleteCount);
                    ++deleteCount;
                }
            }
            // FINISH is posted after the last flag is checked, so the flags are rebuilt for the
            // shorter list after every removal has been posted; with an empty array no message is
            // sent.
            if (i == selectedArray.length - 1) {
                deleteHandler.sendEmptyMessage(FINISH);
            }
        }
    }

    public void setIndex(int index) {
        // The group index of this adapter within LocalFileManagerAdapter, passed on to the viewer.
        group = index;
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView img, img_video;
        CheckBox cb_select;
        View container;
        View view_overlay;
        TextView tv_totaltime;

        public MyHolder(View itemView) {
            super(itemView);
            container = itemView;
            img = (ImageView) itemView.findViewById(R.id.img);
            cb_select = (CheckBox) itemView.findViewById(R.id.cb_select);
            view_overlay = itemView.findViewById(R.id.v_overlay);
            tv_totaltime = (TextView) itemView.findViewById(R.id.tv_totaltime);
        }
    }

    class LoadDurationRunnable implements Runnable {
        String path;
        int pos;
        TextView view;

        public LoadDurationRunnable(TextView view, String path, int pos) {
            this.path = path;
            this.pos = pos;
            this.view = view;
        }

        @Override
        public void run() {

            // Runs on a ThreadPool worker; only the raw duration is read here, while formatting
            // and setText happen on the handler's thread.
            int duration = BmpUtil.getVideoTime(path);
            Message message = new Message();
            message.what = pos;
            message.obj = view;
            message.arg1 = duration;

            refreshItemHandler.sendMessage(message);

        }
    }
    class LoadDuration extends AsyncTask<String, Integer, String> {
        TextView view;

        public LoadDuration(TextView view) {
            this.view = view;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            view.setText(s);
        }

        @Override
        protected String doInBackground(String... strings) {
            String path = strings[0];
            int duration = BmpUtil.getVideoTime(path);
            return Utils.timeConvertion(duration);
        }
    }

}

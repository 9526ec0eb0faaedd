/*
 * Shows the photo and video files found in two local folders as day-grouped lists, with a
 * selection mode for deleting them or copying them to the system gallery. On first resume, or
 * after a detach has cleared the data, both folders are scanned into FileInfo lists, merged,
 * sorted oldest first by modification time, and split by differentiatedFile into a map from
 * "yyyy-MM-dd" to that day's files. A new LocalFileManagerAdapter is built from that static map on
 * every resume. The select checkbox turns selectMode on or off, shows or hides the bottom bar and
 * notifies the registered observers.
 */
package com.teldarix.fragment;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldarix.R;
import com.teldarix.adapter.LocalFileManagerAdapter;
import com.teldarix.adapter.LocalPhotoHeaderAdapter;
import com.teldarix.base.BaseFragment;
import com.utils.BmpUtil;
import com.utils.IFileEdit;
import com.utils.IObserver;
import com.utils.L;
import com.utils.Path;
import com.utils.T;
import com.utils.ThreadPool;
import com.utils.Utils;
import com.widget.SlidingMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements IFileEdit, so adapters can register as observers and be told when the selection mode
 * changes.
 */
public class FgFile extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener, IFileEdit {

    private TextView tv_path;

    private View btn_selectAll;

    private ListView listview_file;

    private ImageButton ibtn_delete;

    private ImageButton ibtn_share;

    /**
     * These static lists and the map below are shared by every instance; file_all being null is
     * the sign that a scan is needed.
     */
    public static LinkedList<FileInfo> file_all;
    public static LinkedList<FileInfo> file_photos;
    public static LinkedList<FileInfo> file_videos;

    private View btn_menu;

    /**
     * Maps each day key to the files modified on that day, as built by differentiatedFile;
     * onResume and the refresh and delete paths give it to the adapter.
     */
    public static Map<String, LinkedList<FileInfo>> map;

    private SwipeRefreshLayout refreshLayout;
    private CheckBox btn_select;

    /**
     * 选中模式,true.显示选择框,false,不显示
     */
    public boolean selectMode;

    //    管理数据的适配器
    public LocalFileManagerAdapter localFileAdapter;
    //    本地图片适配器
    public LocalPhotoHeaderAdapter adapter;
    //    管理数据的观察者列表
    private List<IObserver> observers;
    private LinearLayout ll_bottom;
    private FgLocalPhoto fgPhoto;
    private FgLocalVideo fgVideo;
    private RecyclerView recyclerView;
    /**
     * Type codes stored in FileInfo.type; a file with any other suffix keeps type 0.
     */
    public static int TYPE_FILE_VIDEO = 1;
    public static int TYPE_FILE_PHOTO = 2;
    /**
     * Index in file_all where differentiatedFile stopped; it is reset to 0 before each full
     * regrouping.
     */
    private int lastIndex = 0;
    /**
     * Largest number of day groups that differentiatedFile puts into one map.
     */
    private static final int MAX_SIZE = 15;
/**
 * Stores the sliding menu that the btn_menu click toggles.
 */
public static FgFile getInstance(SlidingMenu menu) {
        FgFile fragment = new FgFile();
        fragment.menu = menu;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the view only once; later calls reuse the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fg_file_manager, container, false);

            initViews();
            initData();
            requiresOnkeyDown = true;
            super.onCreateView(inflater, container, savedInstanceState);
        }
        // Detaches a reused view from its old parent, because Android refuses to add a view that
        // already has a parent.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        return view;
    }

    private ImageView singleImage;
    private RelativeLayout rl_container;

    private void initData() {
    }

    @Override
    public void onResume() {
        L.e("FgFileManage---onresume");

        // Rescans only when no data is held, which happens on first entry or after onDetach ran
        // clearData; unchecking the box also leaves selection mode.
        if (file_all == null) {
            btn_select.setChecked(false);
            getFilesFromLocal();
        }

        // Observers are created here, so a registerObserver call made before the first resume is
        // ignored.
        if (observers == null) {
            observers = new ArrayList<IObserver>();
        }
        // A new adapter is built on each resume, so it always reads the current static map.
        localFileAdapter = new LocalFileManagerAdapter(getActivity(), this, map);
        localFileAdapter.singleImage = singleImage;
        listview_file.setAdapter(localFileAdapter);
        super.onResume();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        btn_select = (CheckBox) view.findViewById(R.id.btn_select);
        rl_container = (RelativeLayout) view.findViewById(R.id.container);
        singleImage = (ImageView) view.findViewById(R.id.singleImage);
        btn_selectAll = view.findViewById(R.id.btn_selectAll);
        btn_menu = view.findViewById(R.id.btn_menu);
        btn_selectAll.setOnClickListener(this);
        btn_menu.setOnClickListener(this);
        btn_select.setOnCheckedChangeListener(this);
        ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);

        ibtn_share = (ImageButton) view.findViewById(R.id.ibtn_share);
        ibtn_delete = (ImageButton) view.findViewById(R.id.ibtn_delete);
        ibtn_share.setOnClickListener(this);
        ibtn_delete.setOnClickListener(this);
        tv_path = (TextView) view.findViewById(R.id.tv_path);
        tv_path.setOnClickListener(this);
        listview_file = (ListView) view.findViewById(R.id.listview_file);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);

    }

    /**
     * 点击事件的统一处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_menu:
                menu.toggle();
                break;
            case R.id.btn_selectAll:
                localFileAdapter.selectAll();
                break;
            // Deletes the selected files, then rescans both folders and rebinds the adapter so
            // removed files disappear from the list.
            case R.id.ibtn_delete:
                localFileAdapter.deleteSelected();
                getFilesFromLocal();
                localFileAdapter.setDataset(map);
                localFileAdapter.notifyDataSetChanged();
                break;
            case R.id.ibtn_share:
                LinkedList<FileInfo> fileInfos = localFileAdapter.getSelected();
                // With nothing selected, a message is shown and no work is started.
                if (fileInfos.size() == 0) {
                    T.showS(R.string.msg_please_select_file_save);
                    return;
                }
                // The copy runs on a pool thread so the UI thread is not blocked by file I/O.
                ThreadPool.getInstance().submit(new SaveFileRunnable(fileInfos));
                break;

            default:
                break;
        }
    }

    /**
     * 按钮的点击状态变化时回调
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        selectMode = isChecked;
        ll_bottom.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        notifyObservers();
    }



    /**
     * 遍历文件夹并返回里面的文件
     *
     * @param path 遍历路径
     */
    private LinkedList<FileInfo> traversalFiles(String path) {
        // listFiles returns null when the path is not a readable directory, so that case is
        // replaced by an empty array and gives an empty list.
        Utils.pathCompletion(path);
        File fileDir = new File(path);
        File[] fs = fileDir.listFiles();
        LinkedList<FileInfo> files = new LinkedList<FileInfo>();
        if (null == fs) {
            fs = new File[0];
        }
//        遍历文件配置FileInfo
        for (File f : fs) {
            FileInfo fileInfo = new FileInfo();
            // The name is lowercased so the suffix check in getFileType ignores case; FileInfo
            // keeps this lowercase name, which equals and hashCode also use.
            String name = f.getName().toLowerCase();
            fileInfo.name = name;
            fileInfo.path = f.getPath();
            fileInfo.lastModified = f.lastModified();
            fileInfo.file = f;
            int type = getFileType(name);
            fileInfo.type = type;
            files.add(fileInfo);
            L.i("Found File:" + f.getPath());
        }
        L.e("fileSize:" + fs.length);
        return files;
    }

    /**
     * 扫描路径并添加到相关的链表集合中
     */
    private void getFilesFromLocal() {
        file_photos = traversalFiles(Path.SNAPSHOT);
        file_videos = traversalFiles(Path.VIDEORECORD);
        // The photo list is cloned so that adding the videos to file_all leaves file_photos
        // unchanged.
        file_all = (LinkedList<FileInfo>) file_photos.clone();
        file_all.addAll(file_videos);
//        根据修改的日期先后进行排序
        Collections.sort(file_all, new FileComparator());
//        将列表分类
        lastIndex = 0;
        map = differentiatedFile(file_all);
    }

    /**
     * 根据后缀名判断是视频文件还是照片文件
     *
     * @param name 文件名称
     * @return 文件类型, FgFile.TYPE_FILE_VIDEO,FgFile.TYPE_FILE_PHOTO
     */
    private int getFileType(String name) {
        // For example "a.MP4" arrives as "a.mp4" and gives TYPE_FILE_VIDEO, while "a.png" keeps
        // type 0 and is later skipped when saving.
        int type = 0;
        if (name.endsWith(".mp4") || name.endsWith(".rmvb") ||
                name.endsWith(".mkv")) {
            type = TYPE_FILE_VIDEO;
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            type = TYPE_FILE_PHOTO;
        }

        return type;
    }

    /**
     * 下拉刷新接口,下拉刷新时执行重新扫描
     */
    @Override
    public void onRefresh() {
        // Rescans, regroups from index 0 and rebinds the adapter, then stops the refresh spinner.
        getFilesFromLocal();
        lastIndex = 0;
        map = differentiatedFile(file_all);
        localFileAdapter.setDataset(map);
        localFileAdapter.notifyDataSetChanged();
        refreshLayout.setRefreshing(false);
    }

    /**
     * 注册观察者通知集
     *
     * @param observer
     */
    @Override
    public void registerObserver(IObserver observer) {
        // Registration is skipped while the list is null, that is before the first onResume or
        // after clearData.
        if (observers == null) {
            return;
        }
        observers.add(observer);
    }

    /**
     * 删除指定通知
     *
     * @param observer
     */
    @Override
    public void removeObserver(IObserver observer) {
        observers.remove(observer);
    }

    /**
     * 通知所有观察者切换状态
     */
    @Override
    public void notifyObservers() {
        if (observers == null) {
            return;
        }
        // Each observer's update is called on the current thread, in the order the observers were
        // registered.
        for (IObserver observer : observers) {
            observer.update();
        }
    }

    /**
     * 将所有文件添加到按天分类的集合中
     * 并返回对应的链表和日期名
     *
     * @param list
     * @return map<日期, List<FileInfo>>
     */
    public Map<String, LinkedList<FileInfo>> differentiatedFile(LinkedList<FileInfo> list) {
        // Holds the day key of each file, at the same index as the file in list.
        LinkedList<String> stringList = new LinkedList<String>();
        Map<String, LinkedList<FileInfo>> map = new HashMap<String, LinkedList<FileInfo>>();
//        超出范围时从0开始
        lastIndex = lastIndex >= list.size() ? 0 : lastIndex;

//        将所有文件对应的日期均添加到集合中
        for (FileInfo fileInfo : list) {
            long lastModified = fileInfo.lastModified;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String key = simpleDateFormat.format(lastModified);
            stringList.add(key);
        }
        for (int i = lastIndex; i < list.size(); i++) {
//            新建一个文件链表，用于所有相同的日期
            LinkedList<FileInfo> tempList = new LinkedList<FileInfo>();
//            比对当前日期所存在的范围
            String key = stringList.get(i);
            // Because the list is sorted, each day's files run from i up to the last index holding
            // the same key.
            int lastExist = stringList.lastIndexOf(key);
            // This branch is taken only when a day's last index is 0, which means a single file at
            // the head of the list.
            if (lastExist <= 0) {
                tempList.add(list.get(i));
            } else {
                int index = i;
                // For example, with keys [A, A, B] and i = 0, lastExist is 1, so files 0 and 1 go
                // into group A, i becomes 1 and lastIndex 2; the next pass puts file 2 into group
                // B.
                for (; i <= lastExist; i++) {
//                    将所有同一天的文件添加到链表中
                    tempList.add(list.get(i));
                    index = lastExist;
                }
//                更新i为上一个文件的日期最后的位置
                i = index;
            }
            // Records where the next group starts, so a later call with the same lastIndex
            // continues after the days already grouped.
            lastIndex = i + 1;
            map.put(key, tempList);
//            加载MAX_SIZE多天后不再加载
            if (map.size() >= MAX_SIZE) {
                break;
            }

        }
        return map;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static data on detach makes the next onResume rescan the folders.
        clearData();
    }

    /**
     * 清空数据
     */
    private void clearData() {
        if (file_all != null) {
            file_all.clear();
            file_all = null;
        }
        if (map != null) {
            map.clear();
            map = null;
        }
        if (observers != null) {
            observers.clear();
            observers = null;
        }

        lastIndex = 0;
    }

    /**
     * Copies the selected files to the gallery on a pool thread: videos through saveVideo and
     * photos through BmpUtil; files of any other type are skipped.
     */
    private class SaveFileRunnable implements Runnable {
        private LinkedList<FileInfo> fileInfos;

        public SaveFileRunnable(LinkedList<FileInfo> fileInfos){
            this.fileInfos = fileInfos;
        }

        @Override
        public void run() {
            for (FileInfo info : fileInfos) {
                if (info.type == TYPE_FILE_VIDEO) {
                    saveVideo(info);
                } else if (info.type == TYPE_FILE_PHOTO) {
                    BmpUtil.saveBmpToGallery(getActivity(), info.file);
                }
            }
        }
    }
    public void saveVideo(FileInfo info) {

        // The destination path is supplied by BmpUtil; a MediaStore row carrying only the MIME
        // type is inserted before the bytes are copied.
        String path = BmpUtil.getSystemVideoPath(context);
        File desFile = new File(path);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");


        context.getContentResolver().insert
                (MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Both streams are closed by try-with-resources; any failure while opening or copying is
        // logged and not passed on, so the other files in the batch are still processed.
        try (FileInputStream fileInputStream = new FileInputStream(info.file)) {
            Utils.pathCompletion(desFile.getParent());
            try (FileOutputStream fileOutputStream = new FileOutputStream(desFile)) {
                int len;
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte blocks until read returns -1 at the end of the file.
                while ((len = fileInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    L.e("saving....");
                }

                fileOutputStream.flush();
            }
        } catch (Exception e) {
            L.e("exception while writing video: ", e.getLocalizedMessage());
        }
    }

    /**
     * 文件的详细信息
     */
    public class FileInfo {
        public String name;
        public String path;
        public int type;
        public long lastModified;
        public File file;

        @Override
        public int hashCode() {
            return name.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            FileInfo fileInfo = (FileInfo) o;
            // Two entries are equal when both the lowercased name and the modification time match.
            if (name.equals(fileInfo.name) && lastModified == fileInfo.lastModified) {
                return true;
            }
            return super.equals(0);
        }
    }

    /**
     * 根据最后修改的日期的先后进行排序
     */
    public class FileComparator implements Comparator<FileInfo> {

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            // Orders files by ascending modification time, so older files come first; equal times
            // compare as 0.
            if (lhs.lastModified < rhs.lastModified) {
                return -1;
            }
            if (lhs.lastModified == rhs.lastModified) {
                return 0;
            }
            return 1;
        }
    }


}

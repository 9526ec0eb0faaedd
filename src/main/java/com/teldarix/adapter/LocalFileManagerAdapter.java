/*
 * Lists groups of local files, one row per dataset key, where each row is a header plus a
 * four-column grid backed by its own LocalFileItemAdapter. Keys are sorted into arr, so row i
 * shows dataset.get(arr[i]). Item adapters are cached in adapterMap by row index and reused when
 * the row is bound again. Selecting, deleting and collecting the selection are handed to the
 * cached adapters, so they reach only groups whose rows have been bound since the last setDataset.
 */
package com.teldarix.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldarix.R;
import com.teldarix.fragment.FgFile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class LocalFileManagerAdapter extends BaseAdapter {
    /**
     * Copied into each item adapter when it is created, so it must be set before rows are bound.
     */
    public ImageView singleImage;
    /**
     * Maps a row index to its item adapter; an entry is added the first time a row is bound.
     */
    private Map<Integer, LocalFileItemAdapter> adapterMap;
    private LocalFileItemAdapter adapter;
    private Context context;
    private Map<String, LinkedList<FgFile.FileInfo>> dataset;
    private String[] arr;
    private boolean[] selectedArray;
    private FgFile fg;

    private final LayoutInflater inflater;

    public LocalFileManagerAdapter(Context context, FgFile fg, Map<String, LinkedList<FgFile.FileInfo>> dataset) {
        this.context = context;
        this.dataset = dataset;
        this.fg = fg;
        inflater = LayoutInflater.from(context);
        arr = dataset.keySet().toArray(new String[0]);
        // Keys sort as strings, e.g. "10" comes before "9".
        Arrays.sort(arr);
        adapterMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        return dataset.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_file_mylife, null);
            holder = new ViewHolder();
            holder.textView = (TextView) view.findViewById(R.id.tv_file);
            holder.recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.textView.setText(arr[i]);
        setRecycleView(holder.recyclerView, i);

        return view;
    }

    private void setRecycleView(RecyclerView recyclerView, int i) {
        LinkedList<FgFile.FileInfo> list = dataset.get(arr[i]);

        // A cached adapter keeps its list and selection; a new one gets the group's list and
        // registers itself with the fragment.
        if (isHasCreate(i)){
            adapter = adapterMap.get(i);
        }else{
            adapter = new LocalFileItemAdapter(context, fg, list);
            adapter.rightPadding = 10;
            adapter.transitionImg = singleImage;
        }
        adapter.setIndex(i);
        // A new layout manager and adapter are set on every bind because the row view may be
        // reused from another group.
        GridLayoutManager manager = new GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        adapterMap.put(i, adapter);
    }

    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }

    public void setDataset(Map<String, LinkedList<FgFile.FileInfo>> dataset) {
        this.dataset = dataset;
        // Old adapters are detached from the fragment before the cache is cleared; the list itself
        // is not redrawn here.
        for (LocalFileItemAdapter it : adapterMap.values()){
            it.removeObserver();
        }
        adapterMap.clear();
        arr = dataset.keySet().toArray(new String[0]);
        Arrays.sort(arr);
    }

    public void selectAll() {
        for (LocalFileItemAdapter it : adapterMap.values()) {
            it.selectAll();
        }
    }

    public void deleteSelected() {
        for (LocalFileItemAdapter it : adapterMap.values()) {
            it.deleteSelectedFile();
        }
    }

    public LinkedList<FgFile.FileInfo> getSelected() {
        LinkedList<FgFile.FileInfo> infos = new LinkedList<>();
        for (LocalFileItemAdapter it : adapterMap.values()) {
            FgFile.FileInfo[] fileInfos = it.getSelectedFiles();
            if (null != fileInfos) {
                for (FgFile.FileInfo o : fileInfos) {
                    infos.add(o);
                }
            }
        }
        return infos;
    }

    public class ViewHolder {
        TextView textView;
        RecyclerView recyclerView;
    }

    /**
     * True when an adapter is cached for this row, the same result as
     * adapterMap.containsKey(group).
     */
    public boolean isHasCreate(int group){
        boolean flag = false;
        Set<Integer> it = adapterMap.keySet();
        for (Integer i:it){
            if (i==group){
                flag = true;
            }
        }
        return flag;
    }
}

/*
 * Keeps one list of files for the current folder, which load() rebuilds at construction, on each
 * folder tap and whenever the filter or comparator is set; the text, color, icon size and icon
 * setters only redraw the rows. The parent folder is inserted at index 0 after sorting, so the
 * comparator never moves it. A row shows ".." when its file equals the current folder's parent. A
 * folder with no parent gets no such row.
 */
package com.hz.android.fileselector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the file selector library's view (not served): lists a folder, at first the external
 * storage, with ".." for its parent, its subfolders and the files the filter accepts, sorted by the
 * comparator. A tap on a folder enters it (and reports the new path), a tap on a file reports the
 * file. Files get the icon creator's icon, folders the icon it gives for null.
 */
public class FileSelectorView extends ListView {

    public interface FileIconCreator {
        Drawable getIcon(File file);
    }

    public interface OnFileSelectedListener {
        void onSelected(File selectedFile);

        void onFilePathChanged(File path);
    }

    /** Folders first, then by name. */
    public static class FileAscSortComparator implements Comparator<File> {
        @Override
        public int compare(File a, File b) {
            if (a.isDirectory() != b.isDirectory()) {
                return a.isDirectory() ? -1 : 1;
            }
            return a.getName().compareToIgnoreCase(b.getName());
        }
    }

    private File currentPath = Environment.getExternalStorageDirectory();
    private final List<File> files = new ArrayList<>();
    private FileFilter fileFilter;
    private FileIconCreator fileIconCreator;
    private Comparator<File> comparator = new FileAscSortComparator();
    private OnFileSelectedListener listener;
    private int textSize = 14;
    private int textColor = Color.BLACK;
    private int iconSize = 64;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(16, 16, 16, 16);
            File file = files.get(position);
            boolean up = file.equals(currentPath.getParentFile());
            if (fileIconCreator != null) {
                ImageView icon = new ImageView(getContext());
                icon.setImageDrawable(fileIconCreator.getIcon(file.isDirectory() ? null : file));
                row.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            }
            TextView name = new TextView(getContext());
            name.setText(up ? ".." : file.getName());
            name.setTextSize(textSize);
            name.setTextColor(textColor);
            name.setPadding(16, 0, 0, 0);
            row.addView(name);
            return row;
        }
    };

    public FileSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    currentPath = file;
                    load();
                    if (listener != null) {
                        listener.onFilePathChanged(file);
                    }
                } else if (listener != null) {
                    listener.onSelected(file);
                }
            }
        });
        load();
    }

    private void load() {
        files.clear();
        File[] children = currentPath.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory() || fileFilter == null || fileFilter.accept(file);
            }
        });
        if (children != null) {
            Collections.addAll(files, children);
        }
        Collections.sort(files, comparator);
        if (currentPath.getParentFile() != null) {
            files.add(0, currentPath.getParentFile());
        }
        adapter.notifyDataSetChanged();
    }

    public void setFileFilter(FileFilter fileFilter) {
        this.fileFilter = fileFilter;
        load();
    }

    public void setFileIconCreator(FileIconCreator fileIconCreator) {
        this.fileIconCreator = fileIconCreator;
        adapter.notifyDataSetChanged();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        adapter.notifyDataSetChanged();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        adapter.notifyDataSetChanged();
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
        adapter.notifyDataSetChanged();
    }

    public void setOnFileSelectedListener(OnFileSelectedListener listener) {
        this.listener = listener;
    }

    public void setFileSortComparator(Comparator<File> comparator) {
        this.comparator = comparator;
        load();
    }
}

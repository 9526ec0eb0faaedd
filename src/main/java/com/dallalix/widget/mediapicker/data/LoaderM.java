/*
 * Base for LoaderManager callbacks over a Cursor. LoaderManager gets the loader from a subclass's
 * onCreateLoader and later calls onLoadFinished. That passes the cursor to the subclass's
 * readCursor, which reports through mLoader.
 */
package com.dallalix.widget.mediapicker.data;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * 查询 MediaStore 的 Loader 回调基类：查询完成后 readCursor，结果交给 mLoader
 */
public abstract class LoaderM implements LoaderManager.LoaderCallbacks<Cursor> {

    protected Context mContext;
    @SuppressWarnings("rawtypes")
    protected DataCallback mLoader;

    @SuppressWarnings("rawtypes")
    public LoaderM(Context context, DataCallback loader) {
        mContext = context;
        mLoader = loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor is dropped, so mLoader is not called for that load.
        if (data != null) {
            readCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    public abstract void readCursor(Cursor cursor);
}

/*
 * Loads files of one category from the MediaStore Files table and groups them into Folder lists.
 * onCreateLoader builds a CursorLoader that matches rows by MIME type and, for some file types, by
 * path extension, newest first, and keeps the loader in mRealLoader. readCursor passes the cursor
 * to a ReadCursorTask with this loader as its callback, and readCursorInBackground runs
 * readCursorAsync. readCursorAsync keeps only files that still exist and groups them by document
 * category or by parent directory, then resets mRealLoader. onPostResult hands the folders to the
 * DataCallback.
 */
package com.dallalix.widget.filepicker.data

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.content.CursorLoader
import android.support.v4.content.Loader

import com.dallalix.util.MimeUtil
import com.dallalix.widget.filepicker.bean.FilePickerItem
import com.dallalix.widget.filepicker.bean.Folder
import com.dallalix.widget.filepicker.listener.ReadCursorTaskCallback
import com.dallalix.widget.filepicker.task.ReadCursorTask
import com.dallalix.widget.filepicker.util.FilePickerUtil
import com.dallalix.widget.filepicker.util.FileTypeConstance
import com.dallalix.widget.filepicker.util.FileUtil
import com.dallalix.widget.mediapicker.Util
import com.dallalix.widget.mediapicker.data.DataCallback
import com.dallalix.widget.mediapicker.data.LoaderM

open class FileDataLoader(context: Context,
                     loader: DataCallback<ArrayList<Folder>>,
                     var fileType : Int): LoaderM(context, loader), ReadCursorTaskCallback {
  /**
   * Holds the loader from the last onCreateLoader call so readCursorAsync can reset it after
   * reading.
   */
  var mRealLoader: Loader<Cursor>? = null

  /**
   * readCursorAsync looks columns up by name, so the order of this array does not matter.
   */
  var File_PROJECTION = arrayOf(
      MediaStore.Files.FileColumns.DATA,
      MediaStore.Files.FileColumns.DISPLAY_NAME,
      MediaStore.Files.FileColumns.DATE_ADDED,
      MediaStore.Files.FileColumns.MEDIA_TYPE,
      MediaStore.Files.FileColumns.SIZE,
      MediaStore.Files.FileColumns._ID,
      MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
      MediaStore.Files.FileColumns.DATE_MODIFIED,
      MediaStore.Files.FileColumns.MIME_TYPE)

  var queryUri = MediaStore.Files.getContentUri("external")

  override fun onCreateLoader(type: Int, bundle: Bundle?): Loader<Cursor> {
    val mimeList = getMimeList(type)
    val selectionBuffer = StringBuffer()
    selectionBuffer.append(MediaStore.Files.FileColumns.MIME_TYPE)
    selectionBuffer.append(" in( ")
    // Adds one placeholder per MIME type, so three types give "in( ?,?,?)". The count matches
    // selectionArgs built from the same list.
    mimeList.forEachIndexed { index, _ -> if (index == 0) selectionBuffer.append("?") else selectionBuffer.append(",?") }
    selectionBuffer.append(")")
    // These clauses are joined by OR, so a row matches by MIME type or by extension alone. For 104
    // the selection becomes "... in( ?,?,?) OR _data LIKE '%.rar' ".
    if (fileType == 106) {
      selectionBuffer.append(" OR ")
      selectionBuffer.append(MediaStore.Files.FileColumns.DATA)
      selectionBuffer.append(" LIKE  '%.apk.1' ")
      selectionBuffer.append(" OR ${MediaStore.Files.FileColumns.DATA} LIKE  '%.apk' ")
    } else if (fileType == 103) {
      selectionBuffer.append(" OR ")
      selectionBuffer.append(MediaStore.Files.FileColumns.DATA)
      selectionBuffer.append(" LIKE  '%.docx' ")
      selectionBuffer.append(" OR ${MediaStore.Files.FileColumns.DATA} LIKE  '%.xlsx' ")
      selectionBuffer.append(" OR ${MediaStore.Files.FileColumns.DATA} LIKE  '%.pptx' ")
      selectionBuffer.append(" OR ${MediaStore.Files.FileColumns.DATA} LIKE  '%.wps' ")
    } else if (fileType == 104) {
      selectionBuffer.append(" OR ")
      selectionBuffer.append(MediaStore.Files.FileColumns.DATA)
      selectionBuffer.append(" LIKE  '%.rar' ")
    }

    val selection = selectionBuffer.toString()
    val selectionArgs = mimeList.toTypedArray()
    // Sorting by DATE_ADDED descending sets the order in which items are added to their folders.
    val loader = CursorLoader(mContext, queryUri, File_PROJECTION, selection, selectionArgs,
        "${MediaStore.Files.FileColumns.DATE_ADDED} DESC")
    mRealLoader = loader
    return loader
  }

  override fun readCursor(cursor: Cursor) {
    ReadCursorTask(this).execute(cursor)
  }

  override fun <T : Any?> readCursorInBackground(cursor: Cursor): T {
    // The cast is unchecked, so T is whatever type the caller expects.
    return readCursorAsync(cursor) as T
  }

  override fun <T : Any?> onPostResult(result: T) {
    mLoader.onData(result as ArrayList<Folder>, false)
  }

  fun readCursorAsync(cursor: Cursor): ArrayList<Folder> {
    val folders = ArrayList<Folder>()
    // Creating the document folders first puts those groups at the front in this order, even when
    // no file falls into them.
    if (fileType == 103) {
      for (name in FileTypeConstance.DOCUMENT_TYPE_NAMES){
        folders.add(Folder(name))
      }
    }

    while (cursor.moveToNext()) {
      val localPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA))
      var fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME))
      val date = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED))
      val size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE))
      val id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID))
      var mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE))

      if (localPath.isNullOrEmpty()) continue
      val uri = ContentUris.withAppendedId(queryUri, id.toLong())
      // Rows whose file is no longer on disk are dropped.
      if (Util.fileIsExists(localPath)) {
        if (fileName.isNullOrEmpty()) {
          fileName = FileUtil.getFileNameWithExtension(localPath)
        }
        val shootItem = FilePickerItem(fileName, localPath, uri, size).apply {
          // date_modified is in seconds
          this.dateTime = date*1000
        }

       // Documents are grouped by category name. A missing MIME type is worked out from the file
       // first. Any MIME type that is not in the map yields "", so all such files share one folder
       // with an empty name.
       val dirName =  if (fileType == 103){
         if (mimeType == null)
           mimeType = MimeUtil.getFileMimeType(mContext, uri, localPath)
         getDocumentGroupName(mimeType ?: "")
        }
        else
         Util.getParent(localPath)

        // A return of -1 means no folder with this name exists yet, so a new one is appended.
        val index = FilePickerUtil.hasDir(folders, dirName)
        if (index != -1) {
          folders[index].addFilePickerItem(shootItem)
        } else {
          val newFolder = Folder(dirName)
          newFolder.addFilePickerItem(shootItem)
          folders.add(newFolder)
        }
      }
    }
    // For a CursorLoader, reset closes its cursor, so this must come after the loop.
    mRealLoader?.reset()
    return folders
  }

  fun getMimeList(type: Int): ArrayList<String> {
    // 103 and any unknown type both use the document MIME list.
    return when (type) {
      106 -> FileTypeConstance.APK_MIME_LIST
      105 -> FileTypeConstance.AUDIO_MIME_LIST
      104 -> FileTypeConstance.COMPRESS_MIME_LIST
      103 -> FileTypeConstance.DOCUMENT_MIME_LIST
      else -> FileTypeConstance.DOCUMENT_MIME_LIST
    }
  }

  fun getDocumentGroupName(mimeType: String): String {
    // A MIME type missing from the map gives "".
    return FileTypeConstance.DOCUMENT_MIME_NAME_MAP.getOrElse(mimeType) { "" }
  }

}

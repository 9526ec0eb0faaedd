/*
 * Ties FileSelectActivity's fileSelectorView field to the view with id file_selector in source,
 * and fails if that view is missing or of another type. unbind sets the field and the stored
 * target back to null.
 */
package com.teldarix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarix.R;
import com.hz.android.fileselector.FileSelectorView;

public class FileSelectActivity_ViewBinding<T extends FileSelectActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FileSelectActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.fileSelectorView = Utils.findRequiredViewAsType(source, R.id.file_selector, "field 'fileSelectorView'", FileSelectorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target becomes null after the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fileSelectorView = null;

    this.target = null;
  }
}

/*
 * Binds the two TextViews of VersionInfoActivity for ButterKnife. The constructor looks up each
 * view by id in the source view and assigns it to the target's field, failing if a view is missing
 * or of the wrong type. unbind nulls both fields and the target reference, so a second unbind
 * throws.
 */
package com.teldarix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarix.R;

public class VersionInfoActivity_ViewBinding<T extends VersionInfoActivity> implements Unbinder {
  protected T target;

  @UiThread
  public VersionInfoActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.tvVersionUpdate = Utils.findRequiredViewAsType(source, R.id.tv_version_update, "field 'tvVersionUpdate'", TextView.class);
    target.tvVersionNum = Utils.findRequiredViewAsType(source, R.id.tv_version_num, "field 'tvVersionNum'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvVersionUpdate = null;
    target.tvVersionNum = null;

    this.target = null;
  }
}

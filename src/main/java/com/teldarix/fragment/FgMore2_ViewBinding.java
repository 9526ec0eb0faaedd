/*
 * Connects three TextView fields of an FgMore2 instance to views found by resource id in a given
 * hierarchy; unbind later nulls them and the held target so the views can be released.
 */
package com.teldarix.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarix.R;

public class FgMore2_ViewBinding<T extends FgMore2> implements Unbinder {
  protected T target;

  @UiThread
  public FgMore2_ViewBinding(T target, View source) {
    this.target = target;

    // The lookup throws if source lacks this id or the view is not a TextView, and the quoted
    // label names the field in that error.
    target.configMore = Utils.findRequiredViewAsType(source, R.id.config_more, "field 'configMore'", TextView.class);
    target.flowMore = Utils.findRequiredViewAsType(source, R.id.flow_more, "field 'flowMore'", TextView.class);
    target.aboutMore = Utils.findRequiredViewAsType(source, R.id.about_more, "field 'aboutMore'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.configMore = null;
    target.flowMore = null;
    target.aboutMore = null;

    this.target = null;
  }
}

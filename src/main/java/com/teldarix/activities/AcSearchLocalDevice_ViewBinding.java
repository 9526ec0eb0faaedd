/*
 * Binds three views of AcSearchLocalDevice by id onto its fields in the constructor, and sets them
 * back to null in unbind.
 */
package com.teldarix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarix.R;

public class AcSearchLocalDevice_ViewBinding<T extends AcSearchLocalDevice> implements Unbinder {
  protected T target;

  @UiThread
  public AcSearchLocalDevice_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view has another class; the
    // quoted field name appears in that message.
    target.rightBtn = Utils.findRequiredViewAsType(source, R.id.rightBtn, "field 'rightBtn'", ImageButton.class);
    target.lvLocaldevices = Utils.findRequiredViewAsType(source, R.id.lv_localdevices, "field 'lvLocaldevices'", ListView.class);
    target.searchingLayout = Utils.findRequiredViewAsType(source, R.id.searching_layout, "field 'searchingLayout'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind: the first one sets target to null below, so calling it again
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rightBtn = null;
    target.lvLocaldevices = null;
    target.searchingLayout = null;

    this.target = null;
  }
}

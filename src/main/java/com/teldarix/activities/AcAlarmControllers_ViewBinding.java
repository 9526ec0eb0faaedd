/*
 * Binds the alarm controller list view into the activity's field and clears it on unbind. The
 * binding keeps the target until unbind, and unbind is allowed once.
 */
package com.teldarix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarix.R;

public class AcAlarmControllers_ViewBinding<T extends AcAlarmControllers> implements Unbinder {
  protected T target;

  @UiThread
  public AcAlarmControllers_ViewBinding(T target, View source) {
    this.target = target;

    // Throws at bind time if the layout has no ListView with this id.
    target.lv_alarm_controllers = Utils.findRequiredViewAsType(source, R.id.lv_alarm_controllers, "field 'lv_alarm_controllers'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lv_alarm_controllers = null;

    this.target = null;
  }
}

/*
 * Generated ButterKnife binding for FgAlarmMessage2 that assigns its nine message TextViews and
 * its settings ImageButton from the inflated layout, then clears them on unbind. Each lookup
 * checks that the view exists and has the expected type, and fails with an error naming the field
 * otherwise. unbind is one-shot: after it clears the fields and the target, a second call throws.
 */
package com.teldarix.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarix.R;

public class FgAlarmMessage2_ViewBinding<T extends FgAlarmMessage2> implements Unbinder {
  protected T target;

  @UiThread
  public FgAlarmMessage2_ViewBinding(T target, View source) {
    this.target = target;

    // The item ids run in layout order, but the field names do not follow it one-to-one with the
    // category order shown elsewhere; item4 binds temperatureMsg.
    target.alarmMsg = Utils.findRequiredViewAsType(source, R.id.item1_msg, "field 'alarmMsg'", TextView.class);
    target.moveMsg = Utils.findRequiredViewAsType(source, R.id.item2_msg, "field 'moveMsg'", TextView.class);
    target.faceMsg = Utils.findRequiredViewAsType(source, R.id.item3_msg, "field 'faceMsg'", TextView.class);
    target.temperatureMsg = Utils.findRequiredViewAsType(source, R.id.item4_msg, "field 'temperatureMsg'", TextView.class);
    target.radarMsg = Utils.findRequiredViewAsType(source, R.id.item5_msg, "field 'radarMsg'", TextView.class);
    target.radarPicMsg = Utils.findRequiredViewAsType(source, R.id.item6_msg, "field 'radarPicMsg'", TextView.class);
    target.elecMsg = Utils.findRequiredViewAsType(source, R.id.item7_msg, "field 'elecMsg'", TextView.class);
    target.watchMsg = Utils.findRequiredViewAsType(source, R.id.item8_msg, "field 'watchMsg'", TextView.class);
    target.videoMsg = Utils.findRequiredViewAsType(source, R.id.item9_msg, "field 'videoMsg'", TextView.class);
    target.setting = Utils.findRequiredViewAsType(source, R.id.btn_setting, "field 'setting'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so the call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.alarmMsg = null;
    target.moveMsg = null;
    target.faceMsg = null;
    target.temperatureMsg = null;
    target.radarMsg = null;
    target.radarPicMsg = null;
    target.elecMsg = null;
    target.watchMsg = null;
    target.videoMsg = null;
    target.setting = null;

    // Dropping the target reference last both releases the fragment and arms the guard above.
    this.target = null;
  }
}

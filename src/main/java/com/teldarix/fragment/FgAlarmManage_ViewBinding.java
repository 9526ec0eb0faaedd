/*
 * Generated ButterKnife view binding for FgAlarmManage that copies views from an inflated layout
 * into the fragment's fields and later clears them. The constructor looks up each view by its
 * resource id and assigns it to the matching target field. Lookups fail with an error naming the
 * field if a view is absent or of the wrong type. unbind must be called at most once after
 * construction: it nulls every field it set, then drops the target.
 */
package com.teldarix.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarix.R;
import com.widget.ToggleButton;

public class FgAlarmManage_ViewBinding<T extends FgAlarmManage> implements Unbinder {
  /**
   * The fragment whose fields are filled in; set to null by unbind, which is how a second unbind
   * call is detected.
   */
  protected T target;

  @UiThread
  public FgAlarmManage_ViewBinding(T target, View source) {
    this.target = target;

    // btn_cancel uses the untyped lookup, so it is stored as a plain View with no cast check.
    target.btn_cancel = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btn_cancel'");
    // The typed lookup casts the found view to the given class, so a layout change to another
    // widget type fails here at bind time instead of at first use.
    target.elv_devicelist = Utils.findRequiredViewAsType(source, R.id.elv_devicelist, "field 'elv_devicelist'", ExpandableListView.class);
    target.tg_disturb = Utils.findRequiredViewAsType(source, R.id.tg_disturb, "field 'tg_disturb'", ToggleButton.class);
    target.tg_alarmsound = Utils.findRequiredViewAsType(source, R.id.tg_alarmsound, "field 'tg_alarmsound'", ToggleButton.class);
    target.tg_face_recognition = Utils.findRequiredViewAsType(source, R.id.tg_face_recognition, "field 'tg_face_recognition'", ToggleButton.class);
    target.tg_person_detect = Utils.findRequiredViewAsType(source, R.id.tg_person_detect, "field 'tg_person_detect'", ToggleButton.class);
    target.tg_base_intelligence = Utils.findRequiredViewAsType(source, R.id.tg_base_intelligence, "field 'tg_base_intelligence'", ToggleButton.class);
    target.tg_temperature_detected = Utils.findRequiredViewAsType(source, R.id.tg_temperature_detected, "field 'tg_temperature_detected'", ToggleButton.class);
    target.tg_radar = Utils.findRequiredViewAsType(source, R.id.tg_radar, "field 'tg_radar'", ToggleButton.class);
    target.tg_radar_pic = Utils.findRequiredViewAsType(source, R.id.tg_radar_pic, "field 'tg_radar_pic'", ToggleButton.class);
    target.tg_electric_fence = Utils.findRequiredViewAsType(source, R.id.tg_electric_fence, "field 'tg_electric_fence'", ToggleButton.class);
    target.tg_keep_watch = Utils.findRequiredViewAsType(source, R.id.tg_keep_watch, "field 'tg_keep_watch'", ToggleButton.class);
    target.tg_video = Utils.findRequiredViewAsType(source, R.id.tg_video, "field 'tg_video'", ToggleButton.class);
    // The layout id and the field name differ in style here, and the message string names the
    // field so an error points at the Java side.
    target.layoutTgAlarmsound = Utils.findRequiredViewAsType(source, R.id.layout_tg_alarmsound, "field 'layoutTgAlarmsound'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against double unbinding; a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each reference lets the fragment stop holding views once its view hierarchy is torn
    // down.
    target.btn_cancel = null;
    target.elv_devicelist = null;
    target.tg_disturb = null;
    target.tg_alarmsound = null;
    target.tg_face_recognition = null;
    target.tg_person_detect = null;
    target.tg_base_intelligence = null;
    target.tg_temperature_detected = null;
    target.tg_radar = null;
    target.tg_radar_pic = null;
    target.tg_electric_fence = null;
    target.tg_keep_watch = null;
    target.tg_video = null;
    target.layoutTgAlarmsound = null;

    // Clearing the target last makes any later unbind call hit the guard above.
    this.target = null;
  }
}

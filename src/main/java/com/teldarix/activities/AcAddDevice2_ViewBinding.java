/*
 * Binds the fifteen views of the add-device form into the activity's fields and releases them on
 * unbind. The activity has to use the fields only between construction and unbind, because unbind
 * sets every field back to null. Unbinding twice throws.
 */
package com.teldarix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarix.R;

public class AcAddDevice2_ViewBinding<T extends AcAddDevice2> implements Unbinder {
  protected T target;

  @UiThread
  public AcAddDevice2_ViewBinding(T target, View source) {
    this.target = target;

    target.rdo_add = Utils.findRequiredViewAsType(source, R.id.rdo_add, "field 'rdo_add'", RadioGroup.class);
    target.rbtn_ip = Utils.findRequiredViewAsType(source, R.id.rbtn_ip, "field 'rbtn_ip'", RadioButton.class);
    target.rbtn_p2p = Utils.findRequiredViewAsType(source, R.id.rbtn_p2p, "field 'rbtn_p2p'", RadioButton.class);
    target.btn_search = Utils.findRequiredViewAsType(source, R.id.btn_search, "field 'btn_search'", ImageButton.class);
    target.btn_save = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'btn_save'", Button.class);
    // Each lookup throws if the layout lacks the id or the view is of a different class, so a
    // layout change shows up at bind time, not later.
    target.etDeviceName = Utils.findRequiredViewAsType(source, R.id.et_deviceName, "field 'etDeviceName'", EditText.class);
    // et_seria is bound as a TextView, not an EditText like the other inputs.
    target.et_seria = Utils.findRequiredViewAsType(source, R.id.et_seria, "field 'et_seria'", TextView.class);
    target.etPort = Utils.findRequiredViewAsType(source, R.id.et_port, "field 'etPort'", EditText.class);
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    // Bound with findRequiredView, so the view is required to exist but its class is not checked.
    target.deviceNameParent = Utils.findRequiredView(source, R.id.et_deviceName_parent, "field 'deviceNameParent'");
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    target.img_code = Utils.findRequiredViewAsType(source, R.id.img_code, "field 'img_code'", ImageView.class);
    target.tv_line = Utils.findRequiredViewAsType(source, R.id.tv_line, "field 'tv_line'", TextView.class);
    target.llt_port = Utils.findRequiredViewAsType(source, R.id.llt_port, "field 'llt_port'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is cleared at the end, so this guard rejects any later call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field set in the constructor is cleared here, so the released views are no longer
    // reachable through the activity.
    target.rdo_add = null;
    target.rbtn_ip = null;
    target.rbtn_p2p = null;
    target.btn_search = null;
    target.btn_save = null;
    target.etDeviceName = null;
    target.et_seria = null;
    target.etPort = null;
    target.etUsername = null;
    target.etPwd = null;
    target.deviceNameParent = null;
    target.tv_type = null;
    target.img_code = null;
    target.tv_line = null;
    target.llt_port = null;

    this.target = null;
  }
}

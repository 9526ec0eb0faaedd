/*
 * Fills eight view fields of a MemberInFragment instance (image views, text inputs, labels and a
 * button) from a view hierarchy, and clears them again. The constructor runs first; unbind then
 * nulls every field and the held target, so any later unbind call throws.
 */
package com.teldarix.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarix.R;

public class MemberInFragment_ViewBinding<T extends MemberInFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MemberInFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another type makes the call throw, with
    // the quoted field name identifying the failing binding.
    target.img_upload_photo = Utils.findRequiredViewAsType(source, R.id.img_upload_photo, "field 'img_upload_photo'", ImageView.class);
    target.edt_name = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edt_name'", EditText.class);
    target.edt_id = Utils.findRequiredViewAsType(source, R.id.edt_id, "field 'edt_id'", EditText.class);
    target.txt_device_list = Utils.findRequiredViewAsType(source, R.id.txt_device_list, "field 'txt_device_list'", TextView.class);
    target.txt_member_list = Utils.findRequiredViewAsType(source, R.id.txt_member_list, "field 'txt_member_list'", TextView.class);
    target.btn_member_in_group = Utils.findRequiredViewAsType(source, R.id.btn_member_in_group, "field 'btn_member_in_group'", Button.class);
    target.img_code = Utils.findRequiredViewAsType(source, R.id.img_code, "field 'img_code'", ImageView.class);
    target.edt_department = Utils.findRequiredViewAsType(source, R.id.edt_department, "field 'edt_department'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call is reported instead of passing
    // silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img_upload_photo = null;
    target.edt_name = null;
    target.edt_id = null;
    target.txt_device_list = null;
    target.txt_member_list = null;
    target.btn_member_in_group = null;
    target.img_code = null;
    target.edt_department = null;

    // Dropping the reference lets the fragment be collected apart from this object and arms the
    // check above.
    this.target = null;
  }
}

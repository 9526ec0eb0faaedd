/*
 * Binds the about screen's views into the activity's fields by id, and clears them again on
 * unbind. The constructor fills all seven fields at once. After unbind the binding holds no
 * target, and a second unbind throws.
 */
package com.teldarix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarix.R;

public class AcAbout_ViewBinding<T extends AcAbout> implements Unbinder {
  protected T target;

  @UiThread
  public AcAbout_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name is used in that error message.
    target.tvCompany = Utils.findRequiredViewAsType(source, R.id.tv_company, "field 'tvCompany'", TextView.class);
    target.tvCopyright = Utils.findRequiredViewAsType(source, R.id.tv_copyright, "field 'tvCopyright'", TextView.class);
    target.tvServer = Utils.findRequiredViewAsType(source, R.id.tv_server, "field 'tvServer'", TextView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    target.tvWebsite = Utils.findRequiredViewAsType(source, R.id.tv_website, "field 'tvWebsite'", TextView.class);
    target.updateBtn = Utils.findRequiredViewAsType(source, R.id.updateBtn, "field 'updateBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields keeps the activity from holding views after unbinding.
    target.tvCompany = null;
    target.tvCopyright = null;
    target.tvServer = null;
    target.tvTitle = null;
    target.tvVersion = null;
    target.tvWebsite = null;
    target.updateBtn = null;

    this.target = null;
  }
}

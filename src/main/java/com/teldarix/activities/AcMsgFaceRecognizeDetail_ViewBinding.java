/*
 * Connects the detail screen's views to fields on its activity and later releases them. The
 * constructor looks up each view by resource id inside the given source view, checks its type and
 * stores it on the target. unbind then sets the same fields to null and drops the target, so it
 * can run only once per binding.
 */
package com.teldarix.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldarix.R;

public class AcMsgFaceRecognizeDetail_ViewBinding<T extends AcMsgFaceRecognizeDetail> implements Unbinder {
    /**
     * Held until unbind; once it is null, the binding counts as cleared.
     */
    protected T target;

    @UiThread
    public AcMsgFaceRecognizeDetail_ViewBinding(T target, View source) {
        this.target = target;

        target.leftBtn = Utils.findRequiredViewAsType(source, R.id.leftBtn, "field 'leftBtn'", ImageButton.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btn_delete, "field 'btnDelete'", ImageButton.class);
        target.titleBar = Utils.findRequiredViewAsType(source, R.id.titleBar, "field 'titleBar'", RelativeLayout.class);
        target.imgSnap = Utils.findRequiredViewAsType(source, R.id.img_snap, "field 'imgSnap'", ImageView.class);
        target.txSimilarity = Utils.findRequiredViewAsType(source, R.id.tx_similarity, "field 'txSimilarity'", TextView.class);
        target.txSnapDate = Utils.findRequiredViewAsType(source, R.id.tx_snap_date, "field 'txSnapDate'", TextView.class);
        target.txSnapLocation = Utils.findRequiredViewAsType(source, R.id.tx_snap_location, "field 'txSnapLocation'", TextView.class);
        target.imgSample = Utils.findRequiredViewAsType(source, R.id.img_sample, "field 'imgSample'", ImageView.class);
        target.txPersonName = Utils.findRequiredViewAsType(source, R.id.tx_person_name, "field 'txPersonName'", TextView.class);
        target.txLibraryName = Utils.findRequiredViewAsType(source, R.id.tx_library_name, "field 'txLibraryName'", TextView.class);
        target.txJobPostion = Utils.findRequiredViewAsType(source, R.id.tx_job_postion, "field 'txJobPostion'", TextView.class);
        target.txPhone = Utils.findRequiredViewAsType(source, R.id.tx_phone, "field 'txPhone'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.leftBtn = null;
        target.tvTitle = null;
        target.btnDelete = null;
        target.titleBar = null;
        target.imgSnap = null;
        target.txSimilarity = null;
        target.txSnapDate = null;
        target.txSnapLocation = null;
        target.imgSample = null;
        target.txPersonName = null;
        target.txLibraryName = null;
        target.txJobPostion = null;
        target.txPhone = null;

        this.target = null;
    }
}

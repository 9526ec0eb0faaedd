/*
 * A DialogFragment base that makes every show call run at most once per instance and keeps it from
 * failing after the host has saved its state. Each show variant checks nIsShowing, tries the
 * framework call, and on IllegalStateException logs and repeats the add in its own transaction
 * committed with state loss allowed, then sets the flag. Every dismiss path clears the flag, and
 * onDismiss then notifies mOnDismissListener. An injected LayoutInflater supplies a second context
 * whose resources compatResource prefers. onStart applies a transparent window background and the
 * stored outside-touch flag, so values set before the dialog exists still take effect.
 */
package com.dallalix.widget.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View

import com.dallalix.util.LegoLog

/**
 * brief : BaseDialogFragment
 */
abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Guards every show variant against a second add. It is set even when the fallback commit was
     * used, and cleared by dismiss, dismissAllowingStateLoss, onCancel and onDismiss.
     */
    private var nIsShowing: Boolean = false

    private var nIsCanceledOnTouchOutside: Boolean = false
    private var nOnViewCreatedListener: OnViewCreatedListener? = null

    var mOnDismissListener: OnDismissListener? = null

    var mLayoutInflater: LayoutInflater? = null

    protected var nPluginContext: Context? = null

    /**
     * Keeps the inflater and also takes its context as nPluginContext, so compatResource switches
     * to that context's resources from this call on.
     */
    open fun setLayoutInflater(layoutInflater: LayoutInflater) {
        mLayoutInflater = layoutInflater
        nPluginContext = layoutInflater.context
    }

    /**
     * Uses the fragment's own resources until an inflater has been injected through
     * setLayoutInflater.
     */
    open val compatResource: Resources
        get() = if (nPluginContext != null) nPluginContext!!.resources else resources

    /**
     * Order of preference: the injected inflater, then the fragment's own, and only then a new one
     * built from the activity.
     */
    open val compatLayoutInflater: LayoutInflater
        get() = when {
            mLayoutInflater != null -> mLayoutInflater!!
            super.getLayoutInflater() != null -> super.getLayoutInflater()
            else -> LayoutInflater.from(activity)
        }


    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    fun isShowing(): Boolean {
        return nIsShowing
    }

    /**
     * Runs on every start, so the background and outside-touch setting are applied once the dialog
     * exists; the window is forced non-null with !!.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(nIsCanceledOnTouchOutside)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        return dialog
    }


    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the base class has handled the view, passing this fragment as the dialog
        // argument.
        nOnViewCreatedListener?.onViewCreated(view, this)
    }

    open fun setOnViewCreatedListener(onViewCreatedListener: OnViewCreatedListener?) {
        nOnViewCreatedListener = onViewCreatedListener
    }


    /**
     * Stores the value so onStart can apply it later, and updates an existing dialog at once.
     * Returns this for chaining.
     */
    open fun setCanceledOnTouchOutside(cancel: Boolean): BaseDialogFragment {
        nIsCanceledOnTouchOutside = cancel
        val dialog = dialog
        dialog?.setCanceledOnTouchOutside(cancel)
        return this
    }

    // ------------------------ show ------------------------

    open fun show(activity: AppCompatActivity) {
        // A second call while the flag is set is ignored, so one instance is never added twice.
        if (nIsShowing) {
            return
        }

        try {
            // Tag is the prefix plus the runtime class's simple name, e.g. a subclass named
            // ConfirmDialog gets "Lib_widgets_ConfirmDialog".
            super.show(activity.supportFragmentManager, FRAGMENT_TAG_PRE + javaClass.simpleName)
        } catch (e: IllegalStateException) {
            LegoLog.d("BaseDialogFragment-show IllegalStateException" + e.message)
            // Fallback for a host whose state is already saved: the same add is committed with
            // commitAllowingStateLoss so the dialog still appears.
            val ft = activity.supportFragmentManager.beginTransaction()
            ft.add(this, FRAGMENT_TAG_PRE + javaClass.simpleName)
            ft.commitAllowingStateLoss()
        }

        nIsShowing = true
    }

    open fun show(fragment: Fragment) {
        if (nIsShowing) {
            return
        }

        try {
            super.show(fragment.fragmentManager, FRAGMENT_TAG_PRE + javaClass.simpleName)
        } catch (e: IllegalStateException) {
            LegoLog.d("BaseDialogFragment-show IllegalStateException" + e.message)
            // The host fragment's manager is forced non-null here, so a detached host fails in the
            // fallback.
            val ft = fragment.fragmentManager!!.beginTransaction()
            ft.add(this, FRAGMENT_TAG_PRE + javaClass.simpleName)
            ft.commitAllowingStateLoss()
        }

        nIsShowing = true
    }

    override fun show(manager: FragmentManager, tag: String) {
        if (nIsShowing) {
            return
        }
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            LegoLog.d("BaseDialogFragment-show IllegalStateException" + e.message)
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commitAllowingStateLoss()
        }

        nIsShowing = true
    }

    override fun showNow(manager: FragmentManager, tag: String) {
        if (nIsShowing) {
            return
        }
        try {
            super.showNow(manager, tag)
        } catch (e: IllegalStateException) {
            LegoLog.d("BaseDialogFragment-showNow IllegalStateException" + e.message)
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            // Uses the synchronous commitNowAllowingStateLoss to keep showNow's immediate
            // behaviour in the fallback.
            ft.commitNowAllowingStateLoss()
        }

        nIsShowing = true
    }
    open fun showNow(activity: AppCompatActivity){
        if (nIsShowing) {
            return
        }
        try {
            super.showNow(activity.supportFragmentManager, FRAGMENT_TAG_PRE + javaClass.simpleName)
        } catch (e: IllegalStateException) {
            LegoLog.d("BaseDialogFragment-showNow IllegalStateException" + e.message)
            val ft = activity.supportFragmentManager.beginTransaction()
            ft.add(this, FRAGMENT_TAG_PRE + javaClass.simpleName)
            ft.commitNowAllowingStateLoss()
        }

        nIsShowing = true
    }

    override fun dismiss() {
        // Both dismiss routes end in dismissAllowingStateLoss and skip it when no manager is
        // attached; the flag is cleared either way.
        if (fragmentManager != null) {
            super.dismissAllowingStateLoss()
        }
        nIsShowing = false
    }

    override fun onCancel(dialog: DialogInterface?) {
        super.onCancel(dialog)
        // Clearing the flag on cancel too lets a cancelled instance be shown again.
        nIsShowing = false
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        nIsShowing = false
        // The listener runs after the flag is cleared, so it may show this instance again.
        mOnDismissListener?.onDismiss(this)
    }

    override fun dismissAllowingStateLoss() {
        if (fragmentManager != null) {
            super.dismissAllowingStateLoss()
        }
        nIsShowing = false
    }

    open fun setOnDismissListener(onDismissListener: OnDismissListener?): BaseDialogFragment {
        mOnDismissListener = onDismissListener
        return this
    }


    interface OnViewCreatedListener {
        fun onViewCreated(rootView: View, dialog: DialogFragment)
    }

    interface OnDismissListener {
        fun onDismiss(dialog: BaseDialogFragment)
    }

    companion object {
        /**
         * Prefix for the tags built by the activity and fragment show variants.
         */
        private var FRAGMENT_TAG_PRE = "Lib_widgets_"
    }
}

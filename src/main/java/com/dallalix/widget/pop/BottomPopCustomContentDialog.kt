/*
 * Shows a bottom pop dialog whose body comes from a subclass. onCreateView inflates the shared
 * lib_bottom_pop layout and runs initView. initView calls the base initView first, then places the
 * subclass's view in the fl_content frame.
 */
package com.dallalix.widget.pop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.dallalix.widget.R

abstract class BottomPopCustomContentDialog : BottomPopDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = compatLayoutInflater.inflate(R.layout.lib_bottom_pop, container, false)
        initView(rootView)
        return rootView
    }

    override fun initView(view: View) {
        super.initView(view)
        val contentViewContainer = view.findViewById(R.id.fl_content) as FrameLayout
        val contentView = createCustomContentView(view as ViewGroup)
        // Content without layout params gets full width and wrap-content height. Content that
        // already has params, for example from being inflated against rootView, keeps them.
        if (null == contentView.layoutParams) {
            val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            contentViewContainer.addView(contentView, lp)
        } else {
            contentViewContainer.addView(contentView)
        }
    }

    abstract fun createCustomContentView(rootView: ViewGroup): View
}

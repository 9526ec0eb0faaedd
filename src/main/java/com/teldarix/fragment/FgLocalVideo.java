/*
 * Shows locally stored videos in a three-column grid backed by the shared static list
 * FgFileManage.file_videos. onCreateView inflates and binds the layout once, keeps it in the
 * inherited view field, then builds the adapter and wires pull-to-refresh. Each resume leaves
 * selection mode and reloads the list. A pull first rescans files through FgFileManage.doRefresh
 * and then reloads.
 */
package com.teldarix.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teldarix.R;
import com.teldarix.adapter.LocalVideoHeaderAdapter;
import com.teldarix.base.BaseFragment;
import com.orhanobut.logger.Logger;
import com.utils.L;
import com.widget.SlidingMenu;

/** 本地视频列表 */
public class FgLocalVideo extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
	@BindView(R.id.refreshLayout)
	SwipeRefreshLayout refreshLayout;
	
	LocalVideoHeaderAdapter adapter;
	
	/**
	 * The menu is written straight to the inherited field rather than passed through fragment
	 * arguments.
	 */
	public static FgLocalVideo getInstance(SlidingMenu menu) {
		FgLocalVideo fg = new FgLocalVideo();
		fg.menu = menu;
		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept, so a later call returns it without rebinding views or making
		// a new adapter.
		if (view == null) {
			view = inflater.inflate(R.layout.fg_localvideo, container, false);
			ButterKnife.bind(this, view);
			initRecyclerView();
			initViews();
		}
		return view;
	}

	@Override
	public void onResume() {
		Logger.e("fglocalvideo---onresume");
		L.e("fglocalvideo---onresume");
		// adapter is created in onCreateView, which runs before onResume, so it is set by this
		// point.
		adapter.setSelectMode(false);
		adapter.refresh(FgFileManage.file_videos);
		super.onResume();
	}
	
	void initRecyclerView() {
		adapter = new LocalVideoHeaderAdapter(getActivity(), 
				FgFileManage.file_videos);
		final GridLayoutManager manager = new GridLayoutManager(getActivity(), 3, 
				GridLayoutManager.VERTICAL, false);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// With a span count of 3, an item of type 1 takes 3 spans and any other item takes
				// 1, so videos fill three per row.
				int viewType = adapter.getItemViewType(position);
				// header items span the full row
				return viewType==1 
						? manager.getSpanCount() : 1;
			}
		});
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(adapter);
	}
	
	void initViews() {
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void onRefresh() {
		FgFileManage.doRefresh();
		adapter.refresh(FgFileManage.file_videos);
		// The spinner is stopped as soon as the rescan and reload calls return.
		refreshLayout.setRefreshing(false);
	}

}

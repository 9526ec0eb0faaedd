/*
 * Shows local photos in a three-column grid with pull-to-refresh. The view is inflated once and
 * kept in the inherited view field, so later onCreateView calls return the same view and adapter.
 * A pull rescans the shared file lists and hands the new photo list to the adapter.
 */
package com.teldarix.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teldarix.R;
import com.teldarix.adapter.LocalPhotoHeaderAdapter;
import com.teldarix.base.BaseFragment;
import com.widget.SlidingMenu;

/** 本地图片列表 */
public class FgLocalPhoto extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

	RecyclerView recyclerView;
	SwipeRefreshLayout refreshLayout;

	LocalPhotoHeaderAdapter adapter;

	public static FgLocalPhoto getInstance(SlidingMenu menu) {
		FgLocalPhoto fg = new FgLocalPhoto();
		// Gives the fragment the host's menu through the inherited field.
		fg.menu = menu;
		return fg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			// Reuses the video list's layout; both lists look up the recyclerView and
			// refreshLayout ids in it.
			view = inflater.inflate(R.layout.fg_localvideo, container, false);
			recyclerView = view.findViewById(R.id.recyclerView);
			refreshLayout = view.findViewById(R.id.refreshLayout);
			adapter = new LocalPhotoHeaderAdapter(getActivity(), FgFileManage.file_photos);
			// day headers take the whole row of three photos
			final GridLayoutManager manager = new GridLayoutManager(getActivity(), 3,
					GridLayoutManager.VERTICAL, false);
			manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Example: a TIME header spans all 3 columns and each photo spans 1, so a day
					// with 4 photos takes one header row and two photo rows.
					return adapter.getItemViewType(position) == LocalPhotoHeaderAdapter.TIME
							? manager.getSpanCount() : 1;
				}
			});
			recyclerView.setLayoutManager(manager);
			recyclerView.setAdapter(adapter);
			refreshLayout.setOnRefreshListener(this);
		}
		return view;
	}

	@Override
	public void onRefresh() {
		// The rescan must come first: it replaces file_photos with a new list, which is then
		// passed to the adapter.
		FgFileManage.doRefresh();
		adapter.refresh(FgFileManage.file_photos);
		// The rescan runs on this thread and is finished by now, so the spinner is hidden right
		// away.
		refreshLayout.setRefreshing(false);
	}
}

/*
 * Fills a list widget with one row per UpdateStateInfo, showing the device name and either a
 * percentage with a matching bar or a red failure message. Recycled rows keep their looked-up
 * views in a Holder stored as the view tag.
 */
package com.teldarix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldarix.R;
import com.teldarix.entity.UpdateStateInfo;

import java.util.List;

public class UpdateListAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Kept by reference, not copied, so later edits by the caller show on the next redraw.
	 */
	List<UpdateStateInfo> infos;
	
	public UpdateListAdapter(List<UpdateStateInfo> infos, Context ctx) {
		this.infos = infos;
		this.context = ctx;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Inflates and looks up views only when no recycled row is given; otherwise the cached
		// Holder is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.update_item, parent, false);
			holder = new Holder();
			
			holder.txt_dev_no = (TextView) convertView.findViewById(R.id.txt_dev_no);
			holder.txt_update_progress = (TextView) convertView.findViewById(R.id.txt_update_progress);
			holder.seek_update = (SeekBar) convertView.findViewById(R.id.seek_update);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Consume touches so the progress bar cannot be dragged by the user.
		holder.seek_update.setOnTouchListener(new View.OnTouchListener() {
			  @Override
			  public boolean onTouch(View v, MotionEvent event) {
			    return true;
			  }
			});
			
		// Past the list's end, the recycled row keeps whatever it showed before.
		if (position < infos.size()) {
			final UpdateStateInfo tempInfo = infos.get(position);
			holder.txt_dev_no.setText(tempInfo.deviceName);
			
		// Any of three states counts as failure; IPCCheckState 2 picks the version-check message
		// even when NotifyState is also 0.
		if (tempInfo.NotifyState == 0 || tempInfo.updateProgress == -1 || tempInfo.IPCCheckState == 2) {
			  holder.seek_update.setProgress(0);
			  holder.txt_update_progress.setText(tempInfo.IPCCheckState == 2 ? R.string.version_check_fail :R.string.update_fail);
			  holder.txt_update_progress.setTextColor(context.getResources().getColor(R.color.rd_ec5463));
		}else{
			  holder.seek_update.setProgress(tempInfo.updateProgress);
			  // For example, progress 45 sets the bar to 45 and the text to "45%".
			  holder.txt_update_progress.setText(tempInfo.updateProgress+"%");
			  holder.txt_update_progress.setTextColor(context.getResources().getColor(R.color.white));
			  
		 }
	 }
		return convertView;
	}

	class Holder {
		TextView txt_dev_no;
		TextView txt_update_progress;
		SeekBar seek_update;
	}
}

/*
 * Full-screen viewer for one group of photos and videos taken from FgFile.map. Intent extras pick
 * the group (its position among the sorted keys) and the starting item. A ViewPager and a one-row
 * thumbnail GridView show the same list. Paging, tapping a thumbnail or deleting sets index and
 * starts LoadFileAsyncTask, which stops playback, decodes a drawable off the UI thread and puts it
 * behind the VideoCtrView. For type 1 items it also sets up video playback. Delete removes the
 * file from disk and from the list held in FgFile.map. Share copies the file to the gallery on a
 * ThreadPool worker.
 */
package com.teldarix.activities;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldarix.R;
import com.teldarix.adapter.ImageViewerAdapter2;
import com.teldarix.adapter.ScrollGridFileAdapter;
import com.teldarix.base.BaseActivity;
import com.teldarix.fragment.FgFile;
import com.teldarix.fragment.FgFile.FileInfo;
import com.utils.BmpUtil;
import com.utils.L;
import com.utils.T;
import com.utils.ThreadPool;
import com.utils.Utils;
import com.widget.VideoCtrView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;

public class AcImageViewer extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, VideoCtrView.PlayPauseListener, View.OnClickListener, MediaPlayer.OnCompletionListener
{
	/**
	 * Thumbnail width in dp. setScrollView multiplies it by screen density to get pixels.
	 */
	private static final int DEFAULT_GRID_ITEM_WIDTH = 80;
	private ViewPager pager;
	private ImageViewerAdapter2 adapter;
	/**
	 * Position of the item on show. Page selection, thumbnail taps and delete change it, and the
	 * delete and share buttons read it.
	 */
	int index;
	private MediaController mediaController;
	private GridView imageGrid;
	private HorizontalScrollView scrollView;
	private LinkedList<FileInfo> list;
	private Map<String, LinkedList<FileInfo>> map;
	private RelativeLayout rlt_show;
	private VideoCtrView videoView;
	private ImageView imageView;
	/**
	 * Position of the chosen key in the sorted key array, not the key itself.
	 */
	private int group;
	private String[] arr;
	private TextView tv_filetype;
	private Runnable runnable;
	private LinearLayout ll_menu;
	private ScrollGridFileAdapter mAdapter;
	private ImageButton ibtn_share;
	private ImageButton ibtn_delete;
	private Button btn_delete_file;
	private Button btn_delete_cancle;
	private RelativeLayout rlt_delect;
	boolean isShow = false;

	/**
	 * In the shown code it only posts the thumbnail scroll runnable, which onDestroy removes
	 * again.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
		}
	};

	/**
	 * Date pattern for the title. The non-letter characters are literal text placed between year,
	 * month and day.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_imageviewer);
		// initParam must run first because initViews attaches its mediaController. initData needs
		// the views, so it runs last.
		initParam();
		initViews();
		initData();
	}

	private void initData()
	{
		map = FgFile.map;
		// Sorting gives group a fixed meaning as a position in ascending key order. An empty map
		// or an out-of-range group throws ArrayIndexOutOfBoundsException at the next lookup.
		arr = map.keySet().toArray(new String[] {});
		Arrays.sort(arr);

		// This is the same list object stored in the map, so removals in delect also change
		// FgFile.map.
		list = map.get(arr[group]);
		adapter = new ImageViewerAdapter2(this, list);
		pager.setAdapter(adapter);
		pager.setCurrentItem(index, false);
		long time = list.get(index).lastModified;
		String formatTime = format.format(time);
		setTitle(formatTime);
		new LoadFileAsyncTask(index).execute(list.get(index));
		// The cast requires the video view's parent to be a FrameLayout.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoView.getLayoutParams();
		lp.gravity = Gravity.CENTER;
		mAdapter = new ScrollGridFileAdapter(this, list);
		setScrollView();
		imageGrid.setOnItemClickListener(AcImageViewer.this);
		// scroll the thumbnail strip to the current item once it has been laid out
		handler.postDelayed(runnable = new Runnable()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void run()
			{
				scrollView.scrollTo(imageGrid.getChildAt(index).getLeft(), 0);
			}
		}, 500);
	}

	/**
	 * Sizes the grid as a single row of listSize columns. Example at density 2 on a 1080 px
	 * screen: with 5 items, w = 5*80*2 = 800, which is raised to 1080; with 1 item, w = 540 +
	 * 160/2 = 620. Each column is 160 px.
	 */
	void setScrollView()
	{
		int listSize = list.size();
		int w;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		final float density = dm.density;
		w = (int) (listSize * DEFAULT_GRID_ITEM_WIDTH * density);
		int itemWidth = (int) (DEFAULT_GRID_ITEM_WIDTH * density);
		if (listSize <= 1)
		{
			w = dm.widthPixels / 2 + itemWidth / 2;
		} else
		{
			w = w < dm.widthPixels ? dm.widthPixels : w;
		}
		// A height of -1 is MATCH_PARENT.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, -1);
		lp.gravity = Gravity.CENTER;
		imageGrid.setLayoutParams(lp);
		imageGrid.setColumnWidth(itemWidth);
		imageGrid.setHorizontalSpacing(3);
		imageGrid.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
		imageGrid.setNumColumns(listSize);
		imageGrid.setAdapter(mAdapter);
	}

	void initParam()
	{
		// Both extras default to 0, meaning the first item of the first sorted group.
		index = getIntent().getIntExtra("index", 0);
		group = getIntent().getIntExtra("group", 0);
		mediaController = new MediaController(this);
	}

	void initViews()
	{
		ibtn_share = (ImageButton) findViewById(R.id.ibtn_share);
		ibtn_delete = (ImageButton) findViewById(R.id.ibtn_delete);
		scrollView = (HorizontalScrollView) findViewById(R.id.file_scrollView);
		rlt_show = (RelativeLayout) findViewById(R.id.rlt_show);
		rlt_delect = (RelativeLayout) findViewById(R.id.rlt_delect);
		pager = (ViewPager) findViewById(R.id.pager);
		videoView = (VideoCtrView) findViewById(R.id.video);
		videoView.setMediaController(mediaController);
		tv_filetype = (TextView) findViewById(R.id.tv_filetype);
		imageView = (ImageView) findViewById(R.id.img_play);
		imageGrid = (GridView) findViewById(R.id.grid_img);
		btn_delete_file = (Button) findViewById(R.id.btn_delete_file);
		btn_delete_cancle = (Button) findViewById(R.id.btn_delete_cancle);

		imageView.setOnClickListener(this);
		ibtn_share.setOnClickListener(this);
		ibtn_delete.setOnClickListener(this);
		btn_delete_file.setOnClickListener(this);
		btn_delete_cancle.setOnClickListener(this);
		videoView.setPlayPauseListener(this);
		pager.setOnTouchListener(this);
		pager.addOnPageChangeListener(this);
		ll_menu = (LinearLayout) findViewById(R.id.rl_bottom);
		View title = findViewById(R.id.titleBar);
		title.bringToFront();

	}

	void initAnimations()
	{
		// Moves each child from 2 px below its place up to its final position.
		Animation animation = new TranslateAnimation(0, 0, 2, 0);
		LayoutAnimationController anim = new LayoutAnimationController(animation);
		anim.setDelay(1);
		anim.setOrder(0);
		ll_menu.setLayoutAnimation(anim);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Returns false so the ViewPager still receives the touch and can swipe.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		event.getAction();
		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	/**
	 * Loads the drawable for item pos. onPreExecute stops playback on the UI thread,
	 * doInBackground decodes, and onPostExecute applies the result. Several tasks can run at once;
	 * each one applies its result to its own pos.
	 */
	class LoadFileAsyncTask extends AsyncTask<FileInfo, Integer, Drawable>
	{
		public int pos;

		public LoadFileAsyncTask(int pos)
		{
			this.pos = pos;
		}

		@Override
		protected void onPostExecute(Drawable result)
		{
			super.onPostExecute(result);
			// The file may have been deleted meanwhile; the task that delete started loads the
			// current one.
			if (pos >= list.size())
				return;
			// Type 1 items get their path set as the video source, and the play overlay is shown.
			if (list.get(pos).type == 1)
			{
				videoView.setVideoPath(list.get(pos).path);
				mediaController.setMediaPlayer(videoView);
				videoView.requestFocus();
				imageView.setVisibility(View.VISIBLE);
				videoView.setOnCompletionListener(AcImageViewer.this);
			}
			// The drawable stays behind the video as a still picture until onVideoPlay clears it.
			videoView.setBackground(result);
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Drawable doInBackground(FileInfo... params)
		{
			FileInfo info = params[0];
			// createFromPath returns null when the file cannot be decoded as an image. Video files
			// then fall back to a thumbnail.
			Drawable dw = Drawable.createFromPath(info.path);
			if (dw == null)
			{
				Bitmap bmp = BmpUtil.getThumbnail(info.path);
				dw = new BitmapDrawable(bmp);
			}
			return dw;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			stopPlay();
		}

	}

	/**
	 * Sets a background at once on the UI thread, then starts the task, which repeats the load and
	 * handles video setup.
	 */
	@Override
	public void onPageSelected(int position)
	{
		// delete and share act on the page shown
		index = position;
		Drawable drawable = Drawable.createFromPath(list.get(position).path);
		setVideoViewBackground(drawable);
		new LoadFileAsyncTask(position).execute(list.get(position));
	}

	@SuppressWarnings("deprecation")
	private void setVideoViewBackground(Drawable dw)
	{
		// index was set to the selected position just before, so the fallback thumbnail is for the
		// same item.
		if (dw == null)
		{
			Bitmap bmp = BmpUtil.getThumbnail(list.get(index).path);
			dw = new BitmapDrawable(bmp);
			videoView.setBackground(dw);
		} else
		{
			videoView.setBackground(dw);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onVideoPlay()
	{
		// Clearing the background lets the video frames show through.
		int color = getResources().getColor(R.color.transparent);
		videoView.setBackgroundColor(color);
		imageView.setVisibility(View.GONE);
	}

	@Override
	public void onVideoPause()
	{
		imageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void stopPlayback()
	{
		imageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_delete_cancle:
			rlt_delect.setVisibility(View.GONE);
			break;
		case R.id.btn_delete_file:
			delect();
			break;
		case R.id.ibtn_delete:
			// Nothing can be deleted from an empty group. Prompt texts are set only for photo and
			// video types; other types keep the previous text.
			if (list.size() == 0)
				break;
			rlt_delect.setVisibility(View.VISIBLE);
			FileInfo info = list.get(index);
			if (info.type == FgFile.TYPE_FILE_PHOTO)
			{
				tv_filetype.setText(getResources().getString(R.string.more_delect_img));
				btn_delete_file.setText(getResources().getString(R.string.more_delect_localimg));
			} else if (info.type == FgFile.TYPE_FILE_VIDEO)
			{
				tv_filetype.setText(getResources().getString(R.string.more_delect_video));
				btn_delete_file.setText(getResources().getString(R.string.more_delect_localvideo));
			}
			break;
		case R.id.ibtn_share:
			if (list.size() == 0)
			{
				T.showS(R.string.msg_please_select_file_save);
				return;
			}
			// The copy blocks, so it runs on a pool thread. The runnable captures the item now, so
			// later changes to index do not affect it.
			ThreadPool.getInstance().submit(new SaveFileRunnable(list.get(index)));
			break;
		case R.id.img_play:
			// Tapping the overlay toggles playback. stopPlayback is used rather than pause.
			if (videoView.isPlaying())
				videoView.stopPlayback();
			else
				videoView.start();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		imageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		this.index = position;
		new LoadFileAsyncTask(position).execute(list.get(position));
	}

	private void stopPlay()
	{
		if (videoView != null && videoView.isPlaying())
			videoView.stopPlayback();
	}

	/**
	 * Deletes the shown item, refreshes both adapters and resizes the grid. It then loads the item
	 * now at the clamped index. Example: with 3 items and index 2, the list drops to 2 and index
	 * becomes 1. Deleting the only item leaves index at -1, so nothing is loaded.
	 */
	void delect()
	{
		if (list.size() == 0)
			return;
		FileInfo info = list.get(index);
		info.file.delete();
		list.remove(index);
		mAdapter.setList(list);
		adapter.notifyDataSetChanged();
		setScrollView();
		// After removing the last position, index points past the end, so it is pulled back to the
		// new last position.
		index = index > list.size() -1 ? list.size() -1 : index;
		if(index >= 0)
		{
			new LoadFileAsyncTask(index).execute(list.get(index));
		}
		rlt_delect.setVisibility(View.GONE);
	}

	/**
	 * Runs on a ThreadPool worker. It inserts a MediaStore row that has only the MIME type set,
	 * then copies the file's bytes to the path given by BmpUtil.
	 */
	public void saveVideo(FileInfo info)
	{
		String path = BmpUtil.getSystemVideoPath(context);
		File desFile = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
		context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		try (InputStream is = new FileInputStream(info.file))
		{
			Utils.pathCompletion(desFile.getParent());
			try (FileOutputStream fos = new FileOutputStream(desFile))
			{
				// The source is copied in 4 KB chunks until read returns -1. Any exception is
				// logged and the copy stops; both streams are closed either way.
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1)
				{
					fos.write(buffer, 0, len);
					L.e("saving....");
				}
				fos.flush();
			}
		} catch (Exception e)
		{
			L.e("exception while writing video: ", e.getLocalizedMessage());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removes the pending scroll so it does not run on a destroyed activity.
		handler.removeCallbacks(runnable);
	}

	private class SaveFileRunnable implements Runnable
	{
		private FileInfo info;

		public SaveFileRunnable(FileInfo fileInfo)
		{
			this.info = fileInfo;
		}

		@Override
		public void run()
		{
			// Items that are neither video nor photo are not saved.
			if (info.type == FgFile.TYPE_FILE_VIDEO)
			{
				saveVideo(info);
			} else if (info.type == FgFile.TYPE_FILE_PHOTO)
			{
				BmpUtil.saveBmpToGallery(AcImageViewer.this, info.file);
			}
		}
	}
}

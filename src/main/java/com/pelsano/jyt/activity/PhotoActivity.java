/*
 * Shows an album's photos one per page in a pull-to-refresh pager, fetching them page by page for
 * the album id passed in the starting intent. loadPhotos runs NewsApi.getPhotoPage off the main
 * thread and posts the outcome to dataHandler. On the main thread, dataHandler adds to the photos
 * list that the pager adapter reads and advances pageIndex. Pulling from the start reloads from
 * page one, pulling from the end asks for the next page, and the loading flag allows one request
 * at a time. A click on the download view copies the current page's drawable to storage on a
 * worker thread and reports through saveHandler.
 */
package com.pelsano.jyt.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.framework.widget.horizontalpulltorefresh.PullToRefreshBase;
import com.pelsano.framework.widget.photoview.PhotoView;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.AlbumModel;
import com.pelsano.jyt.model.PhotoModel;
import com.pelsano.jyt.widget.PullToRefreshViewPager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtils;
import unnamed.BitmapUtil;
import unnamed.LoadingDialog;
import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.NewsApi;
import unnamed.PhotoModelPagerAdapter;
import unnamed.StringUtil;

public class PhotoActivity extends JytActivityBase implements
		View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ViewPager>
{

	/**
	 * The pull-to-refresh wrapper; pager is the ViewPager inside it, taken from
	 * getRefreshableView.
	 */
	private PullToRefreshViewPager pullToRefreshPager;
	private ViewPager pager;
	private TextView currentTotalText;
	private TextView descText;

	private PhotoModelPagerAdapter photoAdapter;
	private LoadingDialog loader;

	/**
	 * Next page to request from the server; a refresh resets it to 1 and each fetched page
	 * increments it, so after a first load of page 1 it holds 2 for the next pull from the end.
	 */
	private int pageIndex = 1;
	/**
	 * Backing list shared with photoAdapter; after initViews it is cleared or added to only in
	 * dataHandler and showResult, both on the main thread.
	 */
	private ArrayList<PhotoModel> photos;
	private AlbumModel album;

	/**
	 * True from the start of loadPhotos until dataHandler has handled the outcome; loadPhotos does
	 * nothing while it is set.
	 */
	private boolean loading;

	private View emptyView;
	private RelativeLayout bottomTitleLayout;

	/**
	 * Receives load outcomes on the main thread: what 2 is a failed request and what 3 a fetched
	 * page, and arg1 carries the action given to loadPhotos.
	 */
	private Handler dataHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			// Called for every outcome, including pull loads that never showed the dialog.
			hideProgress(loader);

			LoginActionResult result = (LoginActionResult) msg.obj;

			switch (msg.what)
			{
				// Failure path; the pull indicator is stopped before choosing between showing the
				// data and the error.
				case 2:
					pullToRefreshPager.onRefreshComplete();
					// 首次加载时若仍返回了数据，则照常显示
					if (photos.isEmpty() && result.ResultCode != null &&
							"100".equals(result.ResultCode) &&
							result.ResultObject != null &&
							!((List<PhotoModel>) result.ResultObject)
									.isEmpty())
					{
						showResult(result);
					}
					else
					{
						// Otherwise the result goes to showNetworkError and photos keeps what it
						// had.
						showNetworkError(result);
					}
					break;
				// Success path.
				case 3:
					List<PhotoModel> pagePhotos = (List<PhotoModel>) result.ResultObject;
					pullToRefreshPager.onRefreshComplete();
					// Incremented for both actions, so a refresh that loaded page 1 leaves
					// pageIndex at 2.
					pageIndex++;
					// A refresh empties the list before showResult adds the new page, so the page
					// replaces the old photos instead of being appended to them.
					if (msg.arg1 == 0)
					{
						PhotoActivity.this.photos.clear();
					}
					else if (pagePhotos != null && pagePhotos.size() < 15)
					{
						// A next page with fewer than 15 photos is taken as the last one: for
						// example 9 photos give this toast and limit pulling to the start, so
						// pulls from the end stop loading until a refresh sets BOTH again.
						showToast("无更多数据");
						pullToRefreshPager.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					showResult(result);
					break;
			}
			// Cleared after whichever case ran, so the next pull or click can start a load.
			loading = false; // 标记加载动作结束
		};
	};

	/**
	 * obtainMessage ties the message to dataHandler, so the handling runs on the thread that
	 * handler was created on, not on the thread that called this.
	 */
	private void postResult(int what, int action, LoginActionResult result)
	{
		Message message = dataHandler.obtainMessage(what);
		message.arg1 = action;
		message.obj = result;
		dataHandler.sendMessage(message);
	}

	/**
	 * 加载相册图片
	 * 
	 * @param action
	 *            刷新动作
	 */
	private void loadPhotos(final int action, boolean showDialog)
	{
		// Action 0 restarts at page 1 and replaces the list, and 1 appends to it. showDialog only
		// decides whether the dialog is shown. Calls made while a load is running are dropped, not
		// queued, and leave the page that load reads alone.
		if (!loading)// 如果不在加载
		{
			// Set before any other step; only dataHandler clears it.
			loading = true;
			if (action == 0)
			{
				// Only the refresh action resets the page; action 1 keeps the value left by the
				// last fetched page.
				pageIndex = 1;
			}
			if (showDialog)
			{
				showProgress(loader);
			}
			// The pager and bottom bar are shown again in case showResult had replaced them with
			// the empty view.
			DensityUtils.hideView(emptyView);
			DensityUtils.showView(pullToRefreshPager);
			DensityUtils.showView(bottomTitleLayout);
			// onAsyncRun runs the request off the main thread; onSuccess and onError hand the
			// result to postResult with what 3 or 2 and the captured action.
			new LoginActionProcessor().startAction(this,
					new LoginActionListener()
					{
						// 子线程加载
						@Override
						public BaseActionResult onAsyncRun()
						{
							return fetchPage();
						}

						@Override
						public void onError(BaseActionResult result)
						{
							onPageFailed((LoginActionResult) result);
						}

						@Override
						public void onSuccess(BaseActionResult result)
						{
							onPageFetched((LoginActionResult) result);
						}

						public LoginActionResult fetchPage()
						{
							// pageIndex is read when the request runs, not when loadPhotos was
							// called.
							return NewsApi.getPhotoPage(album.getAlbumId(), pageIndex);
						}

						public void onPageFetched(LoginActionResult result)
						{
							postResult(3, action, result);
						}

						public void onPageFailed(LoginActionResult result)
						{
							postResult(2, action, result);
						}
					});
		}
	}

	/**
	 * 图片保存结果提示
	 */
	private Handler saveHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			// Runs on the main thread so a toast can follow a save done on a worker thread: what 1
			// is a finished save, 2 an IOException.
			switch (msg.what)
			{
				case 1:
					showToast(getString(R.string.save_photo_success));
					break;
				case 2:
					showToast(getString(R.string.save_photo_error));
					break;
			}
		}
	};

	/**
	 * 保存图片到sd卡
	 */
	private void savePhoto(Bitmap bitmap)
	{
		try
		{
			// Runs on the worker thread started in onClick; only an IOException leads to the error
			// toast.
			BitmapUtil.saveBitmap(PhotoActivity.this, bitmap);
			saveHandler.sendEmptyMessage(1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			saveHandler.sendEmptyMessage(2);
		}
	}


	/**
	 * 初始化数据
	 */
	private void initViews()
	{
		// The album must come in the intent under EXTRA_ALBUM_MODEL; without it or its id the
		// screen finishes, but the rest of initViews still runs so the fields below are set.
		album = (AlbumModel) getIntent().getSerializableExtra("EXTRA_ALBUM_MODEL");
		if (album == null || StringUtil.isEmpty(album.getAlbumId()))
		{
			finish();
		}
		// This same list instance goes to the adapter below, so later changes to it appear in the
		// pager after notifyDataSetChanged.
		photos = new ArrayList<PhotoModel>();
		loader = new LoadingDialog(this);

		emptyView = findViewById(R.id.iv_album_empty);
		pullToRefreshPager = (PullToRefreshViewPager) findViewById(R.id.pull_refresh_viewpager);
		currentTotalText = (TextView) findViewById(R.id.tv_current_total_num);
		descText = (TextView) findViewById(R.id.tv_desc);
		bottomTitleLayout = (RelativeLayout) findViewById(R.id.rl_bottom_title);

		// 设置刷新监听
		pullToRefreshPager.setOnRefreshListener(this);
		// 开始和结尾都能拉: 从结尾处拉加载下一页
		pullToRefreshPager.setMode(PullToRefreshBase.Mode.BOTH);

		photoAdapter = new PhotoModelPagerAdapter(this, photos, requestManager);

		pager = (ViewPager) pullToRefreshPager.getRefreshableView();

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// The counter is 1-based: position 0 in a list of 15 reads "1/15".
				currentTotalText.setText((position + 1) + "/" + photos.size());
				descText.setText(photos.get(position).getPhotoDesc());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
		pager.setAdapter(photoAdapter);
	}

	@Override
	public void onPullStartToRefresh(PullToRefreshBase<ViewPager> refreshView)
	{
		// A refresh turns pulling from the end back on, since dataHandler switches it off after a
		// short page.
		refreshView.setMode(PullToRefreshBase.Mode.BOTH);
		loadPhotos(0, false);

	}

	/**
	 * Appends the page, if any, to photos and refreshes the adapter. If photos is then non-empty,
	 * it updates the counter and description for the current item; otherwise it shows only the
	 * empty view.
	 */
	protected void showResult(LoginActionResult result)
	{
		List<PhotoModel> pagePhotos = (List<PhotoModel>) result.ResultObject;
		if (pagePhotos != null)
		{
			this.photos.addAll(pagePhotos);
		}
		if (photoAdapter != null)
		{
			photoAdapter.notifyDataSetChanged();
		}
		// With no photos even after the add, the pager and bottom bar are hidden and the empty
		// view, whose click reloads, is shown.
		if (this.photos != null && !this.photos.isEmpty())
		{
			currentTotalText.setText((pager.getCurrentItem() + 1) + "/" + this.photos.size());
			descText.setText(this.photos.get(pager.getCurrentItem()).getPhotoDesc());
		}
		else
		{
			DensityUtils.hideView(pullToRefreshPager);
			DensityUtils.hideView(bottomTitleLayout);
			DensityUtils.showView(emptyView);
		}
	}

	@Override
	public void onPullEndToRefresh(PullToRefreshBase<ViewPager> refreshView)
	{
		// Action 1 requests the page in pageIndex and appends it to what is shown.
		loadPhotos(1, false);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_album_empty:
				// 点击空视图，重新加载相册图片
				loadPhotos(0, true);
				break;
			case R.id.btn_img_download:
				// The adapter's primary view is the page now shown; its tag is read as a Boolean
				// and only a true value lets the save start, while null or false does nothing.
				final PhotoView photoView = (PhotoView) ((PhotoModelPagerAdapter) pager
						.getAdapter()).getPrimaryView();
				Boolean isLoadCompleted = (Boolean) photoView.getTag();
				if (isLoadCompleted != null && isLoadCompleted)
				{
					// Saving needs mounted external storage; otherwise a long toast is shown and
					// no thread is started.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
					{
						Thread thread = new Thread(new Runnable()
						{

							@Override
							public void run()
							{
								// The bitmap is made and saved on this new thread, so the user
								// hears the result only through saveHandler.
								Bitmap bitmap = BitmapUtil.drawableToBitmap(photoView.getDrawable());
								savePhoto(bitmap);
							}
						});
						thread.start();
					}
					else
					{
						Toast.makeText(this, getString(R.string.no_sd_card), Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		initViews();
		// initViews finishes the screen when the album has no id; then nothing is loaded.
		if (!isFinishing())
		{
			loadPhotos(0, true);
		}
	}
}

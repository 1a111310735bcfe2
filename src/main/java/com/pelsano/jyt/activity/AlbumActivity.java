/*
 * Shows photo albums in a cover-flow gallery that pages through a server list: pulling from the
 * start reloads page one, and pulling from the end fetches the next page. loadData calls
 * NewsApi.getAlbums inside the processor's onAsyncRun callback, and the listener posts the result
 * to handler. The handler then updates page, the albums list and the empty view, and clears the
 * loading flag. Selecting an album shows its date, and clicking one with photos opens
 * PhotoActivity. onCreate runs initData before initViews because the adapter has to exist when it
 * is set on the cover flow.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.framework.widget.coverflow.CoverFlow;
import com.pelsano.framework.widget.horizontalpulltorefresh.PullToRefreshBase;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.AlbumModel;
import com.pelsano.jyt.widget.PullToRefreshCoverFlow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.AlbumGalleryAdapter;
import unnamed.DensityUtils;
import unnamed.LoadingDialog;
import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.NewsApi;

public class AlbumActivity extends JytActivityBase implements View.OnClickListener {

	private PullToRefreshCoverFlow pullToRefresh;
	private CoverFlow coverFlow;
    private TextView dateView;
	private View emptyView;
    
	private LoadingDialog progressDialog;
	
	//当前页码
    private int page = 1;
    /**
     * Set while a request runs so that loadData drops further calls; it is cleared only at the end
     * of handleMessage.
     */
    private boolean loading;
    
    private List<AlbumModel> albums;
    private AlbumGalleryAdapter adapter;
    
    private LinearLayout titleLeftButton;
	
	// 使用自定义的Handler
	private Handler handler = new Handler() {
		// what 0 carries an error result and what 1 a success, with arg1 holding the load mode;
		// the progress dialog is hidden first in either case.
		@Override
		public void handleMessage(Message msg) {
			hideProgress(progressDialog);
			LoginActionResult result = (LoginActionResult) msg.obj;
			switch (msg.what) {
			case 0:
				pullToRefresh.onRefreshComplete();
				if (albums.isEmpty()) {
					// On error with an empty gallery, a result whose code is 100 and whose list is
					// non-empty is still shown as data. Any other error, or any error once albums
					// are on screen, only reports the failure.
					if (result.ResultCode != null && "100".equals(result.ResultCode)
							&& result.ResultObject != null && !((List<?>)result.ResultObject).isEmpty()) {
						onDataLoaded(result);
					} else {
						showNetworkError(result);
					}
				} else {
					showNetworkError(result);
				}
				break;
			case 1:
				List<?> list = (List<?>)result.ResultObject;
				pullToRefresh.onRefreshComplete();
				AlbumActivity.this.page++;
				// Mode 0 drops the old albums before the new page is added. A mode 1 page with
				// fewer than 15 items is taken as the last, so pulling from the end stays off
				// until a pull from the start sets BOTH again.
				if (msg.arg1 == 0) {
					albums.clear();
				} else {
					if (list != null && list.size() < 15) {
						showToast("无更多数据");
						pullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
				onDataLoaded(result);
				break;
			default:
				break;
			}
			
			loading = false;
		};
	};
	
	/**
	 * Hands the result to handler with the load mode in arg1, so the UI work runs on the thread
	 * that created handler rather than in the listener callback.
	 */
	private void postResult(int what, int mode, LoginActionResult result) {
		Message msg = handler.obtainMessage(what);
		msg.arg1 = mode;
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * mode 0 restarts at page 1 and replaces the list and mode 1 appends to it; the showDialog
	 * argument only decides whether the dialog is shown. A call while a load runs is dropped and
	 * leaves the page that load reads alone.
	 */
	private void loadData(final int mode, boolean showDialog) {
		if (!this.loading) {
			this.loading = true;
			if (mode == 0) {
				page = 1;
			}
			if (showDialog) {
				showProgress(progressDialog);
			}
			// Hides the empty view and shows the gallery before the request, so a retry from the
			// empty state brings the list back.
			DensityUtils.hideView(emptyView);
			DensityUtils.showView(pullToRefresh);
			LoginActionProcessor loginActionProcessor = new LoginActionProcessor();
			loginActionProcessor.startAction(this, new LoginActionListener() {

				@Override
				public void onSuccess(BaseActionResult resultObj) {
					LoginActionResult loginActionResult = (LoginActionResult) resultObj;
					postResult(1, mode, loginActionResult);
				}

				@Override
				public void onError(BaseActionResult resultObj) {
					LoginActionResult loginActionResult = (LoginActionResult) resultObj;
					postResult(0, mode, loginActionResult);
				}

				@Override
				public BaseActionResult onAsyncRun() {
					// Reads page when the task runs, so page must not change until handleMessage
					// raises it.
					return NewsApi.getAlbums(AlbumActivity.this.page);
				}
			});
		}
	}

	private void setListeners() {
		titleLeftButton.setOnClickListener(this);
		
		pullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<CoverFlow>() {
			@Override
			public void onPullStartToRefresh(PullToRefreshBase<CoverFlow> refreshView) {
				// Restores pulling from both ends, which a short last page may have switched off.
				refreshView.setMode(PullToRefreshBase.Mode.BOTH);
				loadData(0, false);
			}

			@Override
			public void onPullEndToRefresh(PullToRefreshBase<CoverFlow> refreshView) {
				loadData(1, false);
			}
		});
		// 开始和结尾都能拉: 从结尾处拉加载下一页
		pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);

		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
				AlbumModel album = (AlbumModel) adapterView.getAdapter().getItem(position);
				if (album != null) {
					dateView.setText(album.getCreated());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				AlbumModel album = (AlbumModel) adapterView.getAdapter().getItem(position);
				// Albums whose photo count is zero are not opened.
				if (album != null && album.getPhotoCount() != 0) {
					Intent intent = new Intent(AlbumActivity.this, PhotoActivity.class);
					intent.putExtra("EXTRA_ALBUM_MODEL", album);
					startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		albums = new ArrayList<AlbumModel>();
		adapter = new AlbumGalleryAdapter(this, albums, requestManager);
		progressDialog = new LoadingDialog(this);
	}

	private void initViews() {
		//初始化顶部标题栏
		TextView tv = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		tv.setText(R.string.text_album);
		titleLeftButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		tv = (TextView) findViewById(R.id.tv_title_with_back_left);
		tv.setText(R.string.title_back_text);
		tv.setBackgroundResource(R.drawable.btn_back_bg);
		
		dateView = (TextView) findViewById(R.id.tv_album_date);
		pullToRefresh = (PullToRefreshCoverFlow) findViewById(R.id.cf_album);
		coverFlow = (CoverFlow) pullToRefresh.getRefreshableView();
		coverFlow.setAdapter(adapter);
		
		emptyView = findViewById(R.id.iv_album_empty);
	}

	protected void onDataLoaded(LoginActionResult result) {
		List<?> list = (List<?>)result.ResultObject;
		if (list != null) {
			// albums is the list given to the adapter in initData and is changed in place, then
			// notifyDataSetChanged redraws the gallery. If the list is still empty, the gallery is
			// swapped for the empty view.
			albums.addAll((Collection<? extends AlbumModel>) list);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (albums == null || albums.isEmpty()) {
			DensityUtils.hideView(pullToRefresh);
			DensityUtils.showView(emptyView);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Tapping the empty view retries from page 1 with the dialog shown.
		case R.id.iv_album_empty:
			loadData(0, true);
			break;
			
		case R.id.title_with_back_title_btn_left:
			finish();
			break;
			
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);

		initData();
		initViews();
		setListeners();

		loadData(0, true);
	}
}

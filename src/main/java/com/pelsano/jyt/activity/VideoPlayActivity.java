/*
 * Plays one video inside a WebView. It reads the URL, id and a Flash flag from the launching
 * intent, then loads the page and reports a play count. If the video needs a Flash plugin that is
 * not installed, it shows a dialog instead: download the plugin when configuration allows it,
 * otherwise just quit. onCreate runs parseIntent, then initDownloader, then checkFlashAndLoad,
 * because the last step reads isFlash, flashDownloadSupported and progressDialog. The download
 * path fetches player info from the server, then either removes an already complete APK and
 * finishes, or drives a forced-update dialog from AppDownloader callbacks that finish the activity
 * on success or failure.
 */
package com.pelsano.jyt.activity;

import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.framework.model.AppInfo;
import com.pelsano.framework.model.VersionInfo;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.RecommandVideoModel;
import com.pelsano.jyt.model.VideoModel;

import unnamed.AppDownloader;
import unnamed.ApkFileHelper;
import unnamed.CommonDialog;
import unnamed.ConfigManager;
import unnamed.ForceUpdateDialog;
import unnamed.LogUtil;
import unnamed.LoadingDialog;
import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.StringUtil;
import unnamed.VideoApi;

/**
 * 视频播放
 */
public class VideoPlayActivity extends JytActivityBase
{
	private static final String TAG = "VideoPlayActivity";
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and the click handlers.
	 * The first offers a download; the second only offers a way out.
	 */
	private static final int DLG_ID_NO_FLASH = 1;
	private static final int DLG_ID_NOT_SUPPORT_FLASH = 2;

	private WebView webView;

	private String videoId;
	private String videoUrl;
	/**
	 * Set from the "supportFlashDownload" config item with Boolean.parseBoolean, so any value
	 * other than a case-insensitive "true" gives false.
	 */
	private boolean flashDownloadSupported;

	private LoadingDialog progressDialog;
	private boolean isFlash;
	/**
	 * Guards downloadFlashPlayer so repeated clicks send one info request. showDownloadDialog
	 * clears it once the update dialog is up.
	 */
	private boolean downloadStarted; // 是否已经开始下载
	/**
	 * Never reset. addPlayCount increments it before each request and retries while it is at most
	 * 2, so up to three requests go out: counts 1, 2 and 3.
	 */
	private int playRetryCount; // 增加播放次数重试最大2次

	/**
	 * Handles plugin fullscreen. On show, the webView is replaced in its parent by the plugin's
	 * view; on hide, the swap is reversed. onPause calls onHideCustomView directly, so the
	 * fullscreen view never survives a pause.
	 */
	private WebChromeClient chromeClient = new WebChromeClient()
	{
		private View customView;
		private CustomViewCallback customViewCallback;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			Log.d(TAG, "===onShowCustomView===:");
			// While a custom view is shown, a second show request is refused: its own callback
			// is told the view is hidden, and the shown view and its callback stay.
			if (customViewCallback != null)
			{
				callback.onCustomViewHidden();
			}
			else
			{
				// Assumes the webView has a ViewGroup parent. addView appends the custom view at
				// the end of that parent rather than at the webView's old index.
				ViewGroup parent = (ViewGroup) webView.getParent();
				parent.removeView(webView);
				parent.addView(view);
				customView = view;
				customViewCallback = callback;
				chromeClient = this;
			}
		}

		@Override
		public void onHideCustomView()
		{
			Log.d(TAG, "===onHideCustomView===:");
			// Does nothing when no custom view is shown, which lets onPause call it
			// unconditionally.
			if (customView != null)
			{
				if (customViewCallback != null)
				{
					customViewCallback.onCustomViewHidden();
					// 释放callback
					customViewCallback = null;
				}
				ViewGroup parent = (ViewGroup) customView.getParent();
				parent.removeView(customView);
				parent.addView(webView);
				customView = null;
			}
		}

		@Override
		public void onReachedMaxAppCacheSize(long currentSize, long maxSize,
				WebStorage.QuotaUpdater updater)
		{
			// Asks for twice the current size, e.g. 5 MB in use gives a 10 MB quota.
			updater.updateQuota(currentSize * 2);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			Log.d(TAG, "===onProgressChanged===:" + newProgress);
			super.onProgressChanged(view, newProgress);
		}
	};

	/** 显示下载视图 */
	private void showDownloadDialog(final VersionInfo info)
	{
		final ForceUpdateDialog updateDialog = new ForceUpdateDialog(this,
				ForceUpdateDialog.UpdateType.FORCE_UPDATE);
		// Clearing the flag lets a later downloadFlashPlayer call send a new request.
		downloadStarted = false;
		updateDialog.show();

		AppDownloader appDownloader = new AppDownloader(this);
		appDownloader.setDownloadListener(new AppDownloader.DownloadListener()
		{
			@Override
			public void onDownloadComplete()
			{
				LogUtil.debug(TAG, "下载完成");
				updateDialog.dismiss();
				progressDialog.dismiss();
				showToast(getString(R.string.video_download_flash_player_success));
				finish();
			}

			@Override
			public void onDownloadProgress(final int progress, final int max)
			{
				LogUtil.debug(TAG, max + "：下载中》》》" + progress);
				final ProgressBar bar = updateDialog.getProgressBar();
				final TextView messageView = updateDialog.getMessageView();
				// With no message view the whole update is skipped, the bar included. Views are
				// changed via runOnUiThread because the callback may arrive on another thread.
				if (messageView != null)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							if (bar != null)
							{
								// The bar's max is taken from the first progress callback only,
								// while it is still 0.
								if (bar.getMax() == 0)
								{
									bar.setMax(max);
								}
								bar.setProgress(progress);
							}
							messageView.setText("当前进度: " + progress + "%");
						}
					});
				}
			}

			@Override
			public void onDownloadFailed(boolean networkAvailable)
			{
				LogUtil.debug(TAG, "下载失败");
				updateDialog.dismiss();
				progressDialog.dismiss();
				showToast(getString(R.string.video_download_flash_player_failed));
				finish();
			}
		});

		AppInfo appInfo = new AppInfo();
		appInfo.AppUrl = info.appPath;
		appInfo.AppName = info.appName;
		appInfo.AppSize = info.appSize;
		// appSize is parsed as a double here, so a non-numeric size throws NumberFormatException.
		appDownloader.startDownload(appInfo,
				Double.valueOf(info.appSize).doubleValue(), true);
	}

	private void initDownloader()
	{
		progressDialog = new LoadingDialog(this, false);
		flashDownloadSupported = Boolean.parseBoolean(ConfigManager
				.getSystemItem("supportFlashDownload").getItemValue());
	}

	private void parseIntent()
	{
		Intent intent = getIntent();
		// 区分从哪个页面跳转过来
		int intentTag = intent.getIntExtra("KEY_INTENT_IS_RECOMMANDVIDEO", -1);
		if (0 == intentTag) {
			VideoModel videoModel = (VideoModel) intent
					.getSerializableExtra("KEY_INTENT_VIDEO_MODEL");
			if (videoModel != null) {
				videoUrl = videoModel.getVideoUrl();
				videoId = videoModel.getVideoId();
				isFlash = videoModel.isFlash();
			}
		} else if (1 == intentTag) {
			RecommandVideoModel model = (RecommandVideoModel) intent.getSerializableExtra("KEY_INTENT_RECOMMANDVIDEO_MODEL");

			if (null != model) {
				videoUrl = model.getVideoUrl();
				videoId = model.getVideoId();
			}
		}
		// finish() only schedules the close. onCreate still goes on to initDownloader and
		// checkFlashAndLoad.
		if (StringUtil.isEmpty(videoUrl))
		{
			finish();
		}
	}

	private void checkFlashAndLoad()
	{
		// Assigned before branching, so onPause, onResume and onDestroy have a webView even when a
		// dialog is shown instead of the page.
		webView = (WebView) findViewById(R.id.wv_video_play);
		// Only Flash videos are checked for the plugin. With the plugin missing, nothing is loaded
		// and no play count is sent until the user picks a dialog button.
		if (isFlash && !hasFlashPlayer())
		{
			if (flashDownloadSupported)
			{
				showDialog(DLG_ID_NO_FLASH);
			}
			else
			{
				showDialog(DLG_ID_NOT_SUPPORT_FLASH);
			}
		}
		else
		{
			setupWebView();
			addPlayCount();
		}
	}
	
	/** 判断flash是否已经安装*/
	private boolean hasFlashPlayer()
	{
		boolean installed =false;
		// Scans every installed package for a fixed package name and does not stop at the first
		// match.
		final List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);  
		for(PackageInfo pi : packages) {
			if("com.adobe.flashplayer".equals(pi.packageName)){
				installed = true;
			}
		}
		return installed;
	}
	
	private void setupWebView()
	{
		webView.loadUrl(videoUrl);
		webView.setHorizontalScrollBarEnabled(false);// 不显示滚动条
		webView.setVerticalScrollBarEnabled(false);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// 开启应用程序缓存
		webView.getSettings().setAppCacheEnabled(true);
		// 设置应用程序缓存文件夹
		String path = this.getApplicationContext()
				.getDir("cache", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setAppCachePath(path);
		// 配置缓存模式
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// 配置缓存最大值
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);
		// 允许访问文件
		webView.getSettings().setAllowFileAccess(true);

		// 设置优先渲染数据
		webView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setUseWideViewPort(true);
		// Fullscreen is set only on the path that actually loads the video.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		webView.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Log.d(TAG, "---shouldOverrideUrlLoading---");
				// Every link is loaded in this same WebView; returning true marks the navigation
				// as handled here.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon)
			{
				Log.d(TAG, "---onPageStarted---");
				// Flash pages never show the loading dialog. Other pages show it until
				// onPageFinished or onReceivedError hides it.
				if (isFlash)
				{
					hideProgress(progressDialog);
				}
				else
				{
					showProgress(progressDialog);
				}
				super.onPageStarted(view, url, favicon);
			};

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl)
			{
				// Any load error, even for a sub-page, shows a toast and closes the activity.
				hideProgress(progressDialog);
				showToast(getString(R.string.video_play_error));
				finish();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				Log.d(TAG, "---onPageFinished---");
				hideProgress(progressDialog);
				// 执行javascript播放视频
				view.loadUrl("javascript:(function() { "
						+ "var videos = document.getElementsByTagName('video'); "
						+ "for(var i=0;i<videos.length;i++){videos[i].play();}"
						+ "})()");

				super.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(chromeClient);
	}

	/** 增加播放次数 */
	private void addPlayCount()
	{
		// With no video id, no count is sent and playRetryCount stays unchanged.
		if (!StringUtil.isEmpty(videoId))
		{
			playRetryCount++;
			new LoginActionProcessor().doAction(this, true, false,
					new LoginActionListener()
					{
						public LoginActionResult doRequest()
						{
							return VideoApi.addVideoPlayCount(videoId);
						}

						public void onAddPlayCountSuccess(
								LoginActionResult actionResult)
						{
							// ResultObject is cast to String; a non-empty server message is shown
							// as a toast.
							String resultObj = (String) actionResult.ResultObject;
							if (!StringUtil.isEmpty(resultObj))
							{
								showToast(resultObj);
							}
							LogUtil.debug(TAG, "增加播放次数成功");
						}

						public void onAddPlayCountError(
								LoginActionResult actionResult)
						{
							LogUtil.debug(TAG, "增加播放次数失败");
							// Only ResultCode "100" triggers a retry; any other error is only
							// logged.
							if ("100".equals(actionResult.ResultCode))
							{
								if (playRetryCount <= 2)
								{
									addPlayCount();
								}
							}
						}

						@Override
						public BaseActionResult onAsyncRun()
						{
							return doRequest();
						}

						@Override
						public void onError(BaseActionResult result)
						{
							onAddPlayCountError((LoginActionResult) result);
						}

						@Override
						public void onSuccess(BaseActionResult result)
						{
							onAddPlayCountSuccess((LoginActionResult) result);
						}

					});
		}

	}

	/** 下载flash */
	private void downloadFlashPlayer()
	{
		if (!downloadStarted)
		{
			downloadStarted = true;
			progressDialog.show();
			new LoginActionProcessor().startAction(this,
					new LoginActionListener()
					{
						public LoginActionResult doRequest()
						{
							return VideoApi.getFlashPlayerInfo();
						}

						public void onFlashInfoSuccess(LoginActionResult result)
						{
							// no player info is handled below like info without a path
							if (null != result)
							{
								// Info without an appPath is treated as no suitable player and
								// leads to the unsupported dialog.
								final VersionInfo versionInfo = (VersionInfo) result.ResultObject;
								if (versionInfo != null
										&& !StringUtil
												.isEmpty(versionInfo.appPath))
								{
									// 已经下载过
									if (!StringUtil
											.isEmpty(versionInfo.appName)
											&& ApkFileHelper
													.isApkComplete(
															versionInfo.appName,
															Long.parseLong(versionInfo.appSize)))
									{
										// A complete APK already on disk under appName, checked
										// against appSize parsed as a long, counts as success. The
										// file is deleted and the activity closes without
										// downloading.
										showToast(getString(R.string.video_download_flash_player_success));
										progressDialog.dismiss();
										ApkFileHelper
												.deleteApkFile(versionInfo.appName);
										finish();
									}
									else
									{
										// Posted to the UI thread because the dialog and
										// downloader are created from this callback.
										runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{
												showDownloadDialog(versionInfo);
											}
										});
									}
								}
								else
								{
									progressDialog.dismiss();
									showDialog(DLG_ID_NOT_SUPPORT_FLASH);
								}
							}
						}

						public void onFlashInfoError(LoginActionResult result)
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									progressDialog.dismiss();
									showDialog(DLG_ID_NOT_SUPPORT_FLASH);
								}
							});
						}

						@Override
						public BaseActionResult onAsyncRun()
						{
							return doRequest();
						}

						@Override
						public void onError(BaseActionResult result)
						{
							onFlashInfoError((LoginActionResult) result);
						}

						@Override
						public void onSuccess(BaseActionResult result)
						{
							onFlashInfoSuccess((LoginActionResult) result);
						}

					});
		}
	}

	/**
	 * On the no-plugin dialog, the positive button gives up and closes; its negative button starts
	 * the download.
	 */
	@Override
	public void onPositiveClick(int dialogId, DialogInterface dialog,
			int whichButton)
	{
		super.onPositiveClick(dialogId, dialog, whichButton);
		switch (dialogId)
		{
		case DLG_ID_NO_FLASH:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onNegativeClick(int dialogId, DialogInterface dialog,
			int whichButton)
	{
		super.onNegativeClick(dialogId, dialog, whichButton);
		switch (dialogId)
		{
		case DLG_ID_NO_FLASH:
			downloadFlashPlayer();
			break;
		case DLG_ID_NOT_SUPPORT_FLASH:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// RESULT_OK is set before finishing, so the caller always gets OK when back is pressed.
		setResult(RESULT_OK);

		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		parseIntent();
		initDownloader();
		checkFlashAndLoad();
	}

	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		CommonDialog.DialogBuilder builder = null;
		switch (dialogId)
		{
		case DLG_ID_NO_FLASH:
			builder = createDialog(this, "通知", getString(R.string.video_do_not_have_flash_player),
					"放弃", "下载");
			builder.setFooter(R.string.video_download_flash_player_tips);
			break;
		case DLG_ID_NOT_SUPPORT_FLASH:
			builder = createDialog(this, "通知", getString(R.string.video_do_not_have_suitable_flash_player),
					null, "退出");
			break;
		default:
			break;
		}
		// Both dialogs ignore back and outside touches, so the user must press a button.
		Dialog dialog = builder.build(dialogId);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		return dialog;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Loading is stopped before destroy so no callbacks run on a destroyed view.
		webView.stopLoading();
		webView.destroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		chromeClient.onHideCustomView();
		// pauseTimers affects every WebView in the process; onResume balances it with
		// resumeTimers.
		webView.pauseTimers();
		try
		{
			// WebView.onPause is called by reflection. Any exception, such as a missing method, is
			// printed and the pause goes on with timers already paused.
			webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		webView.resumeTimers();
		try
		{
			// Mirrors onPause: onResume is called by reflection and failures are only printed.
			webView.getClass().getMethod("onResume").invoke(webView,
					(Object[]) null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}

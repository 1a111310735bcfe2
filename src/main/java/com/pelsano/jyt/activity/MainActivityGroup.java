package com.pelsano.jyt.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsano.framework.model.VersionInfo;
import com.pelsano.framework.widget.BottomTab;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.AllMaxIdModel;
import com.pelsano.jyt.model.PushReceiverModel;
import com.pelsano.jyt.model.TeacherMessageModel;
import com.pelsano.jyt.model.UserInfoModel;

import unnamed.ActivityStack;
import unnamed.AppDownloader;
import unnamed.CommonDialog;
import unnamed.ConfigManager;
import unnamed.ForceUpdateDialog;
import unnamed.HttpHelper;
import unnamed.LogUtil;
import unnamed.LoginActionResult;
import unnamed.MealIdProvider;
import unnamed.PreferenceUtil;
import unnamed.StringUtil;
import unnamed.SystemApi;
import unnamed.UserSession;
import unnamed.VersionCheckListener;
import unnamed.VersionChecker;

/**
 * Container screen that hosts the tab activities inside contentContainer. It also checks for a new
 * app version and keeps tab badges in step with the server's latest ids.
 */
public class MainActivityGroup extends JytActivityBase {

	/**
	 * Holds the most recently created instance; it is set in onCreate.
	 */
	public static MainActivityGroup instance;

	private final static int DIALOG_ID_UPDATE = 0;
	private final static int DIALOG_ID_EXIT = 1;

	private CheckBox noNoticeCheckBox;

	private RelativeLayout contentContainer;
	private BottomTab bottomTab;
	/**
	 * Array order sets the tab index: 0 TeacherMessage, 1 Sign, 2 Meal, 3 School, 4 More.
	 * switchTab, selectTab and badge indexes rely on this order.
	 */
	private Class<?>[] tabActivities = { TeacherMessageActivity.class,
			SignActivity.class, MealActivity.class, SchoolActivity.class,
			MoreActivity.class };

	private AllMaxIdModel maxIdModel;
	private boolean maxIdLoading;
	private boolean maxIdLoaded;

	private VersionInfo versionInfo;
	/**
	 * The version check calls back on a worker thread. This Handler, created with the activity,
	 * shows the dialog on the main thread.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && versionInfo != null) {
				// 有新版本
				if (versionInfo.isForceUpdate() || shouldShowUpgradeNotice()) {
					showDialog(DIALOG_ID_UPDATE);
				}
			}
		}
	};

	/**
	 * Badge changes are routed through this Handler, so setTabFlag runs on the main thread
	 * whichever thread calls sendTabMessage.
	 */
	private Handler tabHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int tabIndex = msg.arg1;
			BottomTab.TabFlag flag = (BottomTab.TabFlag) msg.obj;
			bottomTab.setTabFlag(tabIndex, flag);
		}
	};

	private void sendTabMessage(BottomTab.TabFlag flag, int tabIndex) {
		Message message = new Message();
		message.arg1 = tabIndex;
		message.obj = flag;
		tabHandler.sendMessage(message);
	}

	/**
	 * Returns true unless the user already answered for this exact version, in which case the
	 * stored KEY_NOTICE_UPGRADE is used. A newer version therefore prompts again even after an
	 * opt-out.
	 */
	private boolean shouldShowUpgradeNotice() {
		String versionNo = PreferenceUtil.getString(
				MainActivityGroup.this, "com.pelsano.system.config",
				"KEY_NOTICE_UPGRADE_VERSION");
		boolean notify = true;
		if (!StringUtil.isEmpty(versionNo) && versionNo.equals(versionInfo.getAppVersionNo())) {
			notify = PreferenceUtil.getBoolean(MainActivityGroup.this, "com.pelsano.system.config", "KEY_NOTICE_UPGRADE");
		}

		return notify;
	}

	private void processPushIntent() {
		int tabIndex = 0;
		int msgTarget = -1;
		Intent intent = getIntent();
		if (intent != null) {
			PushReceiverModel model = (PushReceiverModel) intent.getSerializableExtra("KEY_PUSH_MSG_MODEL");
			if (model != null) {
				int msgType = model.getMsgType();
				// The push type is used directly as the tab index. Type 3 also carries a message
				// id, which is cached under KEY_PUSH_NEWS_MODEL for that tab to read.
				tabIndex = msgType;

				if (3 == msgType) {
					msgTarget = model.getMsgId();
				}
			}
		}

		bottomTab.selectTab(tabIndex);
		if (-1 != msgTarget) {
			saveCache("KEY_PUSH_NEWS_MODEL", "" + msgTarget);
		}
	}

	private void checkNewVersion() {
		LogUtil.debug("MainActivityGroup", "检查是否有新版本");
		new Thread(new Runnable() {
			@Override
			public void run() {
				VersionChecker.checkVersion(new VersionCheckListener() {
					@Override
					public void onVersionChecked(VersionInfo info) {
						// hasNew == 1 marks a newer version. versionInfo is assigned before the
						// message is sent, so the handler sees it.
						if (info != null && 1 == info.hasNew) {
							// 有新版本，显示通知
							versionInfo = info;
							updateHandler.obtainMessage();
							updateHandler.sendEmptyMessage(0);
						}
					}
				});
			}
		}).start();
	}

	private void initViews() {
		// 获取标题栏
		initTitleBar();

		contentContainer = (RelativeLayout) findViewById(R.id.rl_main_container);
		bottomTab = (BottomTab) findViewById(R.id.bottom_tab);
		bottomTab.setOnTabClickListener(new BottomTab.OnTabClickListener() {
			@Override
			public void onTabClick(int tab) {
				switchTab(null, tab);
			}
		});
	}

	private void initTitleBar() {
		UserInfoModel userInfoModel = UserSession.getUserInfo();
		TextView titleWithRightTitleTv = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		if (userInfoModel != null) {
			titleWithRightTitleTv.setText(userInfoModel.getSchoolName());
		}
		LinearLayout rightLinearLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
		rightLinearLayout.setVisibility(View.VISIBLE);
		TextView rightTitleImage = (TextView) findViewById(R.id.tv_title_with_right);
		rightLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivityGroup.this,
						SendMessageActivity.class);
				// Request code 99 comes back through onActivityResult and is forwarded to the
				// current tab.
				startActivityForResult(intent, 99);
			}
		});
		rightTitleImage.setBackgroundResource(R.drawable.btn_pencil_selector);
	}

	public void switchTab(Intent intent, int tabIndex) {
		// Indexes at or past the array length leave the current tab in place.
		if (tabIndex < tabActivities.length) {
			contentContainer.removeAllViews();

			Class<?> tabActivity = tabActivities[tabIndex];
			if (intent == null) {
				intent = new Intent(this, tabActivity);
			} else {
				intent.setClass(this, tabActivity);
			}

			// The id is the tab class's short name, so each tab class always gets the same id in
			// the local activity manager.
			Window window = getLocalActivityManager().startActivity(
					intent.getComponent().getShortClassName(), intent);
			contentContainer.addView(window.getDecorView(),
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
							RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void onPositiveClick(int id, DialogInterface dialog, int which) {
		super.onPositiveClick(id, dialog, which);
		switch (id) {
		case DIALOG_ID_UPDATE:
			if (versionInfo != null) {
				// The positive button declines the update, because the update choice arrives in
				// onNegativeClick. For a forced update, declining exits the app.
				if (versionInfo.isForceUpdate()) {
					exitApp();
				} else {
					//保存修改
					boolean notice = !noNoticeCheckBox.isChecked();
					PreferenceUtil.putValue(MainActivityGroup.this, "com.pelsano.system.config", "KEY_NOTICE_UPGRADE", Boolean.valueOf(notice));
					PreferenceUtil.putValue(MainActivityGroup.this, "com.pelsano.system.config", "KEY_NOTICE_UPGRADE_VERSION", versionInfo.getAppVersionNo());
				}
			}
			break;
		case DIALOG_ID_EXIT:
			break;
		default:
			break;
		}
	}

	/**
	 * Indexes 0 and 1 are tabs, while 4 to 6 are sub-ids shown on tab 3. Index 5 reads param[1]
	 * and index 6 reads param[2], so those callers must pass all three ids, e.g.
	 * updateBadge(FLAG_CLEAR, 6, a, b, c) stores c as NewId3.
	 */
	public void updateBadge(BottomTab.TabFlag flag, int tabIndex, int... param) {
		switch (tabIndex) {
		case 0:
			maxIdModel.setMsgId(param[0]);
			break;
		case 1:
			maxIdModel.setKaoqinId(param[0]);
			break;
		case 4:
			maxIdModel.setNewId1(param[0]);
			break;
		case 5:
			maxIdModel.setNewId2(param[1]);
			break;
		case 6:
			maxIdModel.setNewId3(param[2]);
			break;
		default:
			break;
		}

		// Indexes 4 to 6 all belong to tab 3
		if (tabIndex == 4 || tabIndex == 5 || tabIndex == 6) {
			if (flag == BottomTab.TabFlag.FLAG_CLEAR) {
				// The tab 3 badge is cleared only when ConfigManager allows it. Otherwise the
				// method returns before any badge change or reload.
				if (!ConfigManager.canClearFlag(maxIdModel, param)) {
					return;
				}
			}

			tabIndex = 3;
		}

		sendTabMessage(flag, tabIndex);
		// Every badge change also starts a max-id sync if none has succeeded yet.
		loadMaxIdsIfNeeded();
	}

	void openSendMessage(TeacherMessageModel model) {
		Intent intent = new Intent(MainActivityGroup.this,
				SendMessageActivity.class);
		if (model != null) {
			if (model.getDirection().intValue() == 0) {
				intent.putExtra("KEY_INTENT_TEACHER_ID",
						model.getTeacherId());
				startActivityForResult(intent, 99);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The current tab activity must extend JytActivityBase for this cast to hold.
			JytActivityBase currentTab = (JytActivityBase) getLocalActivityManager().getCurrentActivity();
			currentTab.onGroupActivityResult(requestCode, resultCode, data);
			LogUtil.debug("MainActivityGroup", "onActivityResult");
		}
	}

	class MaxIdLoadTask extends AsyncTask<Void, Void, LoginActionResult> {
		@Override
		protected LoginActionResult doInBackground(Void... params) {
			return requestMaxIds(params);
		}

		@Override
		protected void onPostExecute(final LoginActionResult result) {
			applyMaxIds(result);
		}

		protected LoginActionResult requestMaxIds(Void... params) {
			return SystemApi.syncMaxIds(maxIdModel);
		}

		protected void applyMaxIds(LoginActionResult result) {
			super.onPostExecute(result);
			boolean synced = false;
			// Success sets maxIdLoaded, which stops loadMaxIdsIfNeeded; failure clears it, so the
			// next badge update retries.
			if (result != null && result.ResultCode.equals("1000")) {
				maxIdLoaded = true;

				AllMaxIdModel syncModel = (AllMaxIdModel) result.ResultObject;
				// Server ids are compared with the saved ones. Message and attendance ids go
				// through updateBadge; the three sub-ids are merged into a single tab 3 badge.
				AllMaxIdModel savedModel =  MealIdProvider.createAllMaxIdModel();
				if (syncModel != null && savedModel != null) {
					int newId;
					int oldId;

					// 我的消息
					newId = syncModel.getMsgId();
					oldId = savedModel.getMsgId();
					if (newId > oldId) {
						// maxIdLoading is still true here, so the loadMaxIdsIfNeeded inside
						// updateBadge does not start a second task.
						updateBadge(BottomTab.TabFlag.FLAG_SHOW, 0, newId);
					}

					// 考勤
					newId = syncModel.getKaoqinId();
					oldId = savedModel.getKaoqinId();
					if (newId > oldId) {
						updateBadge(BottomTab.TabFlag.FLAG_SHOW, 1, newId);
					}

					newId = syncModel.getNewId1();
					oldId = savedModel.getNewId1();
					if (newId > oldId) {
						maxIdModel.setNewId1(newId);
						synced = true;
					}

					newId = syncModel.getNewId2();
					oldId = savedModel.getNewId2();
					if (newId > oldId) {
						maxIdModel.setNewId2(newId);
						synced = true;
					}

					newId = syncModel.getNewId3();
					oldId = savedModel.getNewId3();
					if (newId > oldId) {
						maxIdModel.setNewId3(newId);
						synced = true;
					}

					// Tab 3 shows a badge if any of the three sub-ids increased and is cleared if
					// none did.
					if (!synced) {
						sendTabMessage(BottomTab.TabFlag.FLAG_CLEAR, 3);
					} else {
						sendTabMessage(BottomTab.TabFlag.FLAG_SHOW, 3);
					}
				}
			} else {
				maxIdLoaded = false;
			}

			maxIdLoading = false;
		}
	}

	/**
	 * Skips the sync once one has succeeded; loadMaxIds, called from onResume, syncs again
	 * regardless.
	 */
	public void loadMaxIdsIfNeeded() {
		if (!maxIdLoading && !maxIdLoaded) {
			loadMaxIds();
		}
	}

	private void loadMaxIds() {
		if (!maxIdLoading) {
			maxIdLoading = true;
			new MaxIdLoadTask().execute();
		}
	}

	@Override
	public void onNegativeClick(int id, DialogInterface dialog, int which) {
		switch (id) {
		case DIALOG_ID_UPDATE:
			if (versionInfo != null && versionInfo.isForceUpdate()) {
				startForceUpgrade();
			} else {
				startUpgrade();
			}
			break;
		case DIALOG_ID_EXIT:
			// Session cookies are dropped before the screen closes.
			HttpHelper.setCookieStore(null);
			finish();
			break;
		default:
			break;
		}

		super.onNegativeClick(id, dialog, which);
	}

	private void startUpgrade() {
		LogUtil.debug("MainActivityGroup", "开始升级");
		new AppDownloader(MainActivityGroup.this, new AppDownloader.DownloadListener() {
			@Override
			public void onDownloadComplete() {
				LogUtil.debug("MainActivityGroup", "下载完成");
			}

			@Override
			public void onDownloadProgress(int progress, int max) {
				LogUtil.debug("MainActivityGroup", max + "：下载中》》》" + progress);
			}

			@Override
			public void onDownloadFailed(boolean networkAvailable) {
				LogUtil.debug("MainActivityGroup", "下载失败");
			}
		}).download(versionInfo.appPath, Double.valueOf(versionInfo.appSize), false);
	}

	private void startForceUpgrade() {
		final ForceUpdateDialog forceDialog = new ForceUpdateDialog(MainActivityGroup.this, ForceUpdateDialog.UpdateType.FORCE_UPDATE);
		forceDialog.show();
		new AppDownloader(MainActivityGroup.this,
				new AppDownloader.DownloadListener() {
					@Override
					public void onDownloadComplete() {
						LogUtil.debug("MainActivityGroup", "下载完成");
						forceDialog.dismiss();
						exitApp();
					}

					@Override
					public void onDownloadProgress(int progress, int max) {
						LogUtil.debug("MainActivityGroup", max + "：下载中》》》"
								+ progress);
						final ProgressBar progressBar = forceDialog
								.getProgressBar();
						final TextView messageTv = forceDialog
								.getMessageView();
						if (progressBar != null) {
							// The first progress report sets the bar's maximum while it is still
							// 0; later reports only move the progress.
							if (progressBar.getMax() == 0) {
								progressBar.setMax(max);
							}
							progressBar.setProgress(progress);
						}
						if (messageTv != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									messageTv.setText("当前进度: "
											+ progress + "%");
								}
							});
						}
					}

					@Override
					public void onDownloadFailed(boolean networkAvailable) {
						LogUtil.debug("MainActivityGroup", "下载失败");
						forceDialog.dismiss();
						showToast("强制升级失败，退出应用");
						exitApp();
					}
				}).download(versionInfo.appPath, Double.valueOf(versionInfo.appSize), true);
	}

	private void exitApp() {
		ActivityStack.getInstance().finishActivities(getClass());
		HttpHelper.setCookieStore(null);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here and asks for confirmation to exit.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(DIALOG_ID_EXIT);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_group);

		instance = this;

		// The saved ids are the baseline that the sync request sends and that later badge updates
		// write into.
		maxIdModel = MealIdProvider.createAllMaxIdModel();
		initViews();
		// This must follow initViews, because it selects a tab on bottomTab.
		processPushIntent();
		checkNewVersion();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ID_UPDATE:
			String content = "";
			// versionInfo must be set before DIALOG_ID_UPDATE is shown. Only updateHandler shows
			// it, and only when versionInfo is not null.
			if (!StringUtil.isEmpty(versionInfo.appLogs)) {
				content = versionInfo.appLogs;
			}

			String cancel = getString(R.string.more_check_newversion_btn_update_later);
			boolean cancelable;
			if (versionInfo.isForceUpdate()) {
				cancel = getString(R.string.more_check_newversion_exit);
				cancelable = false;
			} else {
				cancelable = true;
			}
			CommonDialog.DialogBuilder builder = createDialog(this,
					getString(R.string.more_check_newversion_dlg_title, versionInfo.appVersionNo),
					content,
					cancel,
					getString(R.string.more_check_newversion_btn_update));
			// The no-notice checkbox exists only in the optional-update dialog, which is the only
			// case where onPositiveClick reads it.
			if (!versionInfo.isForceUpdate()) {
				View customView = View.inflate(this, R.layout.view_upgrade_no_notice, null);
				noNoticeCheckBox = (CheckBox) customView.findViewById(R.id.cb_no_notice);
				builder.setCustomView(customView);
			}
			dialog = builder.build(id);
			dialog.setCanceledOnTouchOutside(false);
			// A forced update cannot be dismissed with back or an outside touch.
			dialog.setCancelable(cancelable);
			break;
		case DIALOG_ID_EXIT:
			dialog = createDialog(this, getString(R.string.button_text_tips),
					getString(R.string.exit_dialog_title), getString(R.string.button_text_no),
					getString(R.string.button_text_yes)).build(id);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Badge ids are synced again every time the screen returns to the foreground.
		loadMaxIds();
	}
}

/*
 * Settings screen that shows the current cache size, clears the cache, stores a Wi-Fi mode switch
 * and checks for a newer app version. Cache work runs in ClearCacheTask, whose boolean argument
 * decides whether to clear before measuring; onCreate starts it once with false to fill the size
 * label. The version check runs on a plain thread and reports back through updateHandler, which
 * either opens dialog 0 (built in onCreateDialog from newVersionInfo) or shows a toast. That
 * dialog's negative-click callback starts the download, so newVersionInfo must be set before
 * dialog 0 is shown.
 */
package com.pelsano.jyt.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.framework.app.QJActivityBase;
import com.pelsano.framework.model.VersionInfo;
import com.pelsano.framework.widget.SlipButton;
import com.pelsano.jyt.R;

import unnamed.AppDownloader;
import unnamed.CacheManager;
import unnamed.LoadingDialog;
import unnamed.PreferenceUtil;
import unnamed.StringUtil;
import unnamed.VersionCheckListener;
import unnamed.VersionChecker;

/**
 * 设置
 */
public class SettingActivity extends JytActivityBase implements View.OnClickListener {

    /** 标题栏返回按钮布局 */
    private LinearLayout backLayout;
    /** 当前缓存大小 */
    private TextView     cacheSizeText;
    /** 3G开关 */
    private SlipButton   wifiModeSwitch;
    /**
     * Loading dialog shown while the cache is being cleared; it is created in initViews, before
     * any cache task can start.
     */
    private LoadingDialog progressDialog;
    /** 新版本信息 */
    private VersionInfo  newVersionInfo;

    /**
     * 清除缓存并计算缓存大小的异步任务
     */
    class ClearCacheTask extends AsyncTask<Boolean, Void, String> {

        /**
         * Set on the background thread when this run clears the cache, then read on the UI thread
         * in onPostExecute to decide whether to hide the progress dialog and toast.
         */
        boolean clearing;

        @Override
        protected String doInBackground(Boolean... params) {
            // Only a true first argument clears; execute(false) from loadCacheSize just measures
            // the size.
            if (params != null && params[0]) {
                clearing = true;
                // publishProgress with no values makes onProgressUpdate run on the UI thread,
                // where the progress dialog can be shown before the blocking clear begins.
                publishProgress();
                CacheManager.clear(SettingActivity.this);
            }
            // The size is measured after any clearing, so after a clear the label shows what
            // remains.
            return CacheManager.getCacheSize(SettingActivity.this);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            showProgress(progressDialog);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread for both the load and the clear case; only a clearing run also
            // hides the dialog and toasts.
            cacheSizeText.setText(result);
            if (clearing) {
                hideProgress(progressDialog);
                showToast(getString(R.string.more_system_setting_clear_cache_success));
            }
        }
    }

    /**
     * Receives the outcome of checkVersion on the main thread: what 0 means a newer version was
     * found and newVersionInfo is set, what 1 means no update or no result.
     */
    private Handler updateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showDialog(0);
            }
            else if (1 == msg.what) {
                // The title resource is formatted with an empty string as its argument.
                showToast(getString(R.string.more_check_newversion_title, ""));
            }
        }
    };

    /**
     * 加载缓存大小
     */
    private void loadCacheSize() {
        new ClearCacheTask().execute(false);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        backLayout.setOnClickListener(this);
        // Each change of the switch is saved at once under KEY_IS_WIFI_MODE in the shared config
        // preferences, the same key initViews reads for the starting state.
        wifiModeSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {

            @Override
            public void onChanged(boolean checkState) {
                PreferenceUtil.putValue(
                    SettingActivity.this, "com.pelsano.system.config",
                    "KEY_IS_WIFI_MODE", Boolean.valueOf(checkState));
            }
        });
    }

    /**
     * 初始化界面组件
     */
    private void initViews() {
        progressDialog = new LoadingDialog(this);
        ((TextView) findViewById(R.id.title_with_back_title_btn_mid))
            .setText(R.string.text_setting);
        backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        TextView leftBtn = (TextView) findViewById(R.id.tv_title_with_back_left);
        leftBtn.setText(R.string.title_back_text);
        leftBtn.setBackgroundResource(R.drawable.btn_back_bg);
        wifiModeSwitch = (SlipButton) findViewById(R.id.sb_3g_on);
        // bindListeners runs after initViews, so this initial setChecked happens before any change
        // listener is attached.
        wifiModeSwitch.setChecked(PreferenceUtil.getBoolean(
            this, "com.pelsano.system.config",
            "KEY_IS_WIFI_MODE"));
        cacheSizeText = (TextView) findViewById(R.id.tv_right_tip);
    }

    /**
     * 清除缓存
     */
    private void clearCache() {
        new ClearCacheTask().execute(true);
    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        // The check runs off the UI thread, which is why its callback reports through
        // updateHandler instead of touching views.
        new Thread(new Runnable() {

            @Override
            public void run() {
                VersionChecker.checkVersion(new VersionCheckListener() {

                    @Override
                    public void onVersionChecked(VersionInfo version) {
                        // Only hasNew equal to 1 counts as an update; a null result or any other
                        // value sends message 1.
                        if (version != null && 1 == version.hasNew) {
                            // Stored before the message is sent so onCreateDialog and downloadApk
                            // read this version.
                            newVersionInfo = version;
                            updateHandler.obtainMessage();
                            updateHandler.sendEmptyMessage(0);
                        }
                        else {
                            updateHandler.obtainMessage();
                            updateHandler.sendEmptyMessage(1);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Downloads the package from newVersionInfo.appPath, passing appSize through Double.valueOf;
     * it is reached only from dialog 0, which is shown only after newVersionInfo is set.
     */
    private void downloadApk() {
        new AppDownloader(this, new AppDownloader.DownloadListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onDownloadProgress(int progress, int max) {

            }

            @Override
            public void onFinish(boolean success) {

            }
        })
            .download(newVersionInfo.appPath,
                Double.valueOf(newVersionInfo.appSize), false);
    }

    @Override
    public void onNegativeClick(int dialogID, DialogInterface dialog,
                                int whichButton) {
        // Only dialog 0 starts the download; every id, including 0, still reaches the base handler
        // afterwards.
        switch (dialogID) {
            case 0:
                downloadApk();
                break;

            default:
                break;
        }
        super.onNegativeClick(dialogID, dialog, whichButton);
    }

    @Override
    public void onClick(final View view) {
        // The click work runs inside throttleClick with the key "SettingActivity" and 1000; the
        // view parameter is final so the action can read its id when it runs.
        throttleClick("SettingActivity", 1000, new QJActivityBase.ClickAction() {

            @Override
            public void run() {
                switch (view.getId()) {
                    case R.id.rl_clear_cache:
                        // 清除缓存
                        clearCache();
                        break;
                    case R.id.rl_check_version:

                        // 检查版本
                        checkVersion();
                        break;
                    case R.id.title_with_back_title_btn_left:
                        SettingActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Order matters: initViews assigns the fields that bindListeners and the cache task's
        // onPostExecute use.
        initViews();
        bindListeners();
        loadCacheSize();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {

        Dialog dialog = null;
        switch (id) {
            case 0:
                String btnCancelText;
                String dialogTitle;
                // A change log that StringUtil.isEmpty rejects becomes an empty message.
                String dialogMessage = StringUtil
                    .isEmpty(newVersionInfo.appLogs) ? "" : newVersionInfo.appLogs;

                btnCancelText = getString(R.string.more_check_newversion_btn_update_later);
                // The title resource is formatted with the new version number.
                dialogTitle = getString(R.string.more_check_newversion_dlg_title,
                    newVersionInfo.appVersionNo);
                dialog = createDialog(this, dialogTitle,
                    dialogMessage,
                    btnCancelText,
                    getString(R.string.more_check_newversion_btn_update))
                    .build(id);
                // The dialog cannot be dismissed by touching outside it, but setCancelable(true)
                // still lets the back key cancel it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                break;
            default:
                // Any other dialog id is left to the base activity.
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

}

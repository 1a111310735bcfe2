package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelsano.framework.model.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 安装包下载：在后台线程通过HTTP下载到ApkFileHelper的目录，进度以百分比回调，完成后交给系统安装程序。
 * 回调都在主线程执行。
 */
public class AppDownloader {

	/**
	 * 下载回调：下载器调用 onStart、onDownloadProgress，再调用 onDownloadComplete 或 onDownloadFailed；
	 * 这两个没有实现时转交给 onFinish。
	 */
	public interface DownloadListener {
		default void onStart() {
		}

		/** progress为百分比，max为100 */
		default void onDownloadProgress(int progress, int max) {
		}

		default void onDownloadComplete() {
			onFinish(true);
		}

		/** networkAvailable: 失败时网络是否可用 */
		default void onDownloadFailed(boolean networkAvailable) {
			onFinish(false);
		}

		default void onFinish(boolean success) {
		}
	}

	private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

	private final Activity activity;
	private DownloadListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public AppDownloader(Activity activity) {
		this.activity = activity;
	}

	public AppDownloader(Activity activity, DownloadListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * 下载path指向的安装包，文件名取地址的最后一段
	 * 
	 * @param size 安装包字节数，服务器不给出长度时用它计算进度
	 * @param force 是否强制升级，下载流程相同
	 */
	public void download(String path, double size, boolean force) {
		String name = path == null ? "" : Uri.parse(path).getLastPathSegment();
		start(path, StringUtil.isEmpty(name) ? "app.apk" : name, (long) size);
	}

	public void startDownload(AppInfo appInfo, double size, boolean force) {
		if (StringUtil.isEmpty(appInfo.AppName)) {
			download(appInfo.AppUrl, size, force);
		} else {
			start(appInfo.AppUrl, appInfo.AppName, (long) size);
		}
	}

	private void start(final String path, final String name, final long size) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onStart();
				}
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = ApkFileHelper.getApkFile(name);
				try {
					fetch(path, file, size);
				} catch (Exception e) {
					LogUtil.warn("AppDownloader", e);
					file.delete();
					final boolean networkAvailable = NetworkUtil.isNetworkAvailable();
					post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onDownloadFailed(networkAvailable);
							}
						}
					});
					return;
				}
				post(new Runnable() {
					@Override
					public void run() {
						install(file);
						if (listener != null) {
							listener.onDownloadComplete();
						}
					}
				});
			}
		}).start();
	}

	private void fetch(String path, File file, long size) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		try {
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + ": " + path);
			}
			long total = connection.getContentLength() > 0 ? connection.getContentLength() : size;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					int percent = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						reportProgress(percent);
					}
				}
				if (lastPercent != 100) {
					reportProgress(100);
				}
			} finally {
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private void reportProgress(final int percent) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onDownloadProgress(percent, 100);
				}
			}
		});
	}

	/**
	 * 交给系统安装程序
	 */
	private void install(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), APK_MIME_TYPE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.warn("AppDownloader", e);
		}
	}

	private void post(Runnable runnable) {
		mainHandler.post(runnable);
	}
}

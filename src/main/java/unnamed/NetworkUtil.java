/*
 * Both checks go through getActiveNetwork, which returns null when the context or the
 * ConnectivityManager is null, so each check returns false instead of throwing. isNetworkAvailable
 * uses the application-wide instance; the Wi-Fi check uses the caller's context.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelsano.framework.app.QJApplicationBase;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

	/**
	 * 当前是否有可用的网络连接（使用应用上下文）
	 */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork(QJApplicationBase.instance);
		return info != null && info.isConnected();
	}

	/**
	 * 当前连接是否为WIFI
	 */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// The network must be connected and of Wi-Fi type; a mobile connection returns false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}

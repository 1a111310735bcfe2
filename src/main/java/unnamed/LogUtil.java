/*
 * Central logging switchboard over android.util.Log.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelsano.framework.app.QJApplicationBase;

import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;

/**
 * 统一日志输出
 */
public class LogUtil {

	/**
	 * Debug and error logging are gated by these two flags. The static block sets both flags once,
	 * when the class loads.
	 */
	public static boolean debugLogEnabled = true;
	public static boolean errorLogEnabled = true;
	
	static {
		// This runs on first use of the class, so the application instance must already exist.
		// Debug logging turns on if either the stored preference or the app config enables it.
		SharedPreferences config = QJApplicationBase.instance.getSharedPreferences("com.pelsano.system.config", Context.MODE_PRIVATE);
		boolean flag =  config.getBoolean("system_config_debug_log_enable", false);
		boolean debugLog = AppConfig.getBoolean("debug_log_enable");
		debugLogEnabled = flag || debugLog;
		
		boolean errorLog = AppConfig.getBoolean("error_log_enable");
		errorLogEnabled = errorLog;
	}
	
	public static void debug(String tag, String message) {
		if (debugLogEnabled) {
			Log.d(tag, message);
		}
	}

	public static void warn(String tag, Throwable error) {
		if (debugLogEnabled) {
			Log.w(tag, error);
		}
	}
	
	/**
	 * Returns false for null. Otherwise it is true only when the throwable is one of the listed
	 * java.net exception types or a subclass of one.
	 */
	private static boolean isNetworkException(Throwable e) {
		if (e == null)
			return false;
		
		if (e instanceof BindException
				|| e instanceof ConnectException
				|| e instanceof HttpRetryException
                || e instanceof MalformedURLException
                || e instanceof NoRouteToHostException
                || e instanceof PortUnreachableException
                || e instanceof ProtocolException 
                || e instanceof SocketException 
                || e instanceof SocketTimeoutException 
                || e instanceof UnknownHostException 
                || e instanceof UnknownServiceException 
                || e instanceof URISyntaxException
                ) {
			return true;
		}
		
		return false;
	}

	public static void warn(String tag, String error) {
		if (debugLogEnabled) {
			Log.w(tag, error);
		}
	}

	/**
	 * Routes by exception type. ApiException messages log at error level, and HttpException
	 * messages at warn level. Network failures log at debug level, and only when they carry a
	 * message. Any other throwable is sent to ErrorReporter and logged with its stack trace.
	 */
	public static void error(String tag, Throwable error) {
		if (errorLogEnabled) {
			if (error instanceof ApiException) {
				Log.e(tag, error.getMessage());
			}else if (error instanceof HttpException) {
				Log.w(tag, error.getMessage());
			} else if (isNetworkException(error)) {
				if (error != null && error.getMessage() != null) {
					Log.d(tag, error.getMessage());
				}
			} else {
				ErrorReporter.getInstance().report(error);
				Log.e(tag, "", error);
			}
		}
	}
	
	public static void error(String tag, String error) {
		if (errorLogEnabled) {
			Log.e(tag, error);
		}
	}
}

package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelsano.framework.app.QJApplicationBase;

/**
 * 项目配置：配置项来自 SettingsReader 读取的配置文件，版本号来自应用包信息
 */
public class AppConfig {

	/**
	 * 配置项的文本值，没有该项时为null
	 */
	public static String getString(String key) {
		return SettingsReader.read(QJApplicationBase.instance, key);
	}

	/**
	 * 只有 "true"（不区分大小写）为true，没有该项时为false
	 */
	public static boolean getBoolean(String key) {
		return Boolean.parseBoolean(getString(key));
	}

	/**
	 * 没有该项或不是整数时为0
	 */
	public static int getInt(String key) {
		try {
			return Integer.parseInt(getString(key).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static int getVersionCode() throws PackageManager.NameNotFoundException {
		Context context = QJApplicationBase.instance;
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}

	public static String getVersionName() throws PackageManager.NameNotFoundException {
		Context context = QJApplicationBase.instance;
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
	}
}

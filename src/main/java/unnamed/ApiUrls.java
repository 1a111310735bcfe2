/*
 * Builds the backend URLs from a small table of root addresses. Each table's first entry comes
 * from app settings and its second is fixed. A stored preference index picks the entry, and
 * `getApiUrl` and `getVersionCheckUrl` both rely on that index.
 */
package unnamed;

import com.pelsano.framework.app.QJApplicationBase;

/**
 * Api URL常量和工具类
 */
public class ApiUrls {
    // rootURLs port default 80
	public final static String[] apiRootUrls = {
			SettingsReader.read(QJApplicationBase.instance,"api_root_url"),
			"http://app.backend-one.example/api"
	};

	public static final String[] versionCheckUrls = {
		SettingsReader.read(QJApplicationBase.instance,"version_check_url"),
		"http://check.backend-one.example/api/version/checkVersion"
	};

	/**
	 * API根地址
	 */
	public static String getApiRootUrl() {
		// An index of -1 means no choice has been stored. In that case a non-empty root URL saved
		// under the system-config preferences wins, and otherwise entry 0 is used.
		int urlIndex = PreferenceUtil.getInt(QJApplicationBase.instance, "KEY_API_URL_FILE", "KEY_API_URL_INDEX");
		if (-1==urlIndex) {
			urlIndex = 0;
			//使用配置文件中配置的URL
			String configRootUrl = PreferenceUtil.getString(QJApplicationBase.instance, "com.pelsano.system.config", "SYSTEM_CONFIG_API_ROOT_URL");
			if (!StringUtil.isEmpty(configRootUrl))
				return configRootUrl;
		}
		// The modulo wraps larger indexes, so with two roots an index of 3 picks entry 1.
		return apiRootUrls[urlIndex % apiRootUrls.length];
	}

	/**
	 * API地址
	 */
	public static String getApiUrl(String relativeUrl) {
		// The relative path is appended as given, so "/video/getVideoList" becomes root +
		// "/video/getVideoList".
		return getApiRootUrl() + relativeUrl;
	}

	public static String getAppSign() {
		return SettingsReader.read(QJApplicationBase.instance, "appSign");
	}

	/**
	 * Uses the same stored index as the API root but never checks the system-config override.
	 */
	public static String getVersionCheckUrl() {
		int urlIndex = PreferenceUtil.getInt(QJApplicationBase.instance, "KEY_API_URL_FILE", "KEY_API_URL_INDEX");
		if (-1 == urlIndex){
			urlIndex = 0;
		}
		return versionCheckUrls[urlIndex % versionCheckUrls.length];
	}
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelsano.framework.app.QJApplicationBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings file (assets/config.properties) and the API root choice that every request rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiUrlsTest {

	private static final String CONFIG_FILE = "com.pelsano.system.config";

	@Test
	public void settingsComeFromTheShippedFileWithDefaultsForMissingKeys() throws Exception {
		assertEquals("jyt.db", AppConfig.getString("db_name"));
		assertEquals(1, AppConfig.getInt("db_version"));
		assertTrue(AppConfig.getBoolean("error_log_enable"));
		assertFalse(AppConfig.getBoolean("is_developing"));
		assertEquals(ApiUrls.getAppSign(), AppConfig.getString("appSign"));
		// Missing keys: null text, false, 0.
		assertNull(AppConfig.getString("no_such_key"));
		assertFalse(AppConfig.getBoolean("no_such_key"));
		assertEquals(0, AppConfig.getInt("no_such_key"));
		// The version comes from the manifest.
		assertEquals(1, AppConfig.getVersionCode());
		assertEquals("1.0", AppConfig.getVersionName());
	}

	@Test
	public void rootFollowsStoredIndexThenOverridePreferenceThenSettings() {
		Context context = QJApplicationBase.instance;
		// Nothing stored: the index reads -1 and the settings root is used.
		assertEquals(-1, PreferenceUtil.getInt(context, "KEY_API_URL_FILE", "KEY_API_URL_INDEX"));
		assertEquals(AppConfig.getString("api_root_url"), ApiUrls.getApiRootUrl());
		assertEquals(AppConfig.getString("api_root_url") + "/status/getMax", ApiUrls.getApiUrl("/status/getMax"));
		// (the job tests point the first version-check URL, read from the settings, at their own server)
		assertEquals(ApiUrls.versionCheckUrls[0], ApiUrls.getVersionCheckUrl());

		// The preference written by the system change screen wins while no index is stored.
		PreferenceUtil.putValue(context, CONFIG_FILE, "SYSTEM_CONFIG_API_ROOT_URL", "http://127.0.0.1:1/api");
		assertEquals("http://127.0.0.1:1/api", ApiUrls.getApiRootUrl());

		// Once the network check has raised the index, the array entry is used.
		PreferenceUtil.putValue(context, "KEY_API_URL_FILE", "KEY_API_URL_INDEX", 1);
		assertEquals(ApiUrls.apiRootUrls[1], ApiUrls.getApiRootUrl());
		PreferenceUtil.putValue(context, "KEY_API_URL_FILE", "KEY_API_URL_INDEX", 2);
		assertEquals(ApiUrls.apiRootUrls[0], ApiUrls.getApiRootUrl());
	}
}

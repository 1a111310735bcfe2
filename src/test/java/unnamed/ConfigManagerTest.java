package unnamed;

import static org.junit.Assert.assertEquals;

import com.pelsano.jyt.model.SystemModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Config items saved at login and read by the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

	private static SystemModel item(String key, String value) {
		SystemModel model = new SystemModel();
		model.setItemKey(key);
		model.setItemValue(value);
		return model;
	}

	@Before
	public void emptyTables() {
		// the database outlives a test in this process
		PmrDatabase.clearTables();
	}

	@Test
	public void getterReadsTheLatestSavedItem() {
		// Never saved: a model with an empty value, so callers without a null check go on.
		assertEquals("", ConfigManager.getSystemItem("imgServer").getItemValue());

		ConfigManager.saveSystemItem(item("ServerTime", "2026-12-16 08:00:00"));
		ConfigManager.saveSystemItem(item("ServerTime", "2026-12-20 09:30:00"));
		ConfigManager.saveSystemItem(item("imgServer", "http://127.0.0.1:1/img"));

		assertEquals("2026-12-20 09:30:00", ConfigManager.getSystemItem("ServerTime").getItemValue());
		assertEquals("http://127.0.0.1:1/img", ConfigManager.getSystemItem("imgServer").getItemValue());
		// Saving again replaced the row instead of adding one.
		assertEquals(2, DbUtils.findAll(SystemModel.class).size());
	}
}

/*
 * Exercises the local SQLite layer (PmrDatabase, DbUtils, the DAOs) on a real database under
 * Robolectric. Each test starts from cleared tables. rows builds model lists from JSON with Gson.
 * await re-reads until a value matches, because the DAO update methods write on their own threads.
 * The tests cover updating rows by id and inserting new ones, the max message and sign ids,
 * single-row and advert tables, and logout emptying the tables.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsano.jyt.model.AdverModel;
import com.pelsano.jyt.model.AllMaxIdModel;
import com.pelsano.jyt.model.SignModel;
import com.pelsano.jyt.model.SystemModel;
import com.pelsano.jyt.model.TeacherMessageModel;
import com.pelsano.jyt.model.TeacherModel;
import com.pelsano.jyt.model.UserInfoModel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's SQLite copy (PmrDatabase, DbUtils, the DAOs) on a real database. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

	@Before
	public void emptyTables() {
		// Tables are cleared first, so each test sees only the rows it writes.
		PmrDatabase.clearTables();
	}

	private static <T> List<T> rows(String json, Class<T> model) {
		// The parameterized type makes Gson build model objects rather than maps; Gson's default
		// reader also accepts the single-quoted JSON used here.
		Type type = TypeToken.getParameterized(List.class, model).getType();
		return new Gson().fromJson(json, type);
	}

	/** The DAOs write on their own threads. */
	private static <T> T await(Callable<T> read, T expected) throws Exception {
		// Reads up to 101 times, 50 ms apart (about 5 s), and returns the last value even without
		// a match, so assertEquals shows what was read.
		T value = read.call();
		for (int i = 0; i < 100 && !expected.equals(value); i++) {
			Thread.sleep(50);
			value = read.call();
		}
		return value;
	}

	@Test
	public void refreshUpdatesRowsByIdAndInsertsNewOnes() throws Exception {
		TeacherDao.updateTeachersAsync(rows("[{'userId':'0','relName':'全部'},{'userId':'12','relName':'王老师'}]",
				TeacherModel.class), TeacherModel.KYE_USER_ID);
		assertEquals("王老师", await(() -> TeacherDao.getRelNameByUserId("12"), "王老师"));
		// Only id 12 is sent: its name is replaced and the row count stays 2.
		TeacherDao.updateTeachersAsync(rows("[{'userId':'12','relName':'李老师'}]", TeacherModel.class), "USER_ID");
		assertEquals("李老师", await(() -> TeacherDao.getRelNameByUserId("12"), "李老师"));
		assertEquals(2, TeacherDao.loadTeachersFromLocal().size());

		TeacherDao.updateTeacherMessagesAsync(rows("[{'msgId':60,'teacherId':'12','content':'你好','direction':0},"
				+ "{'msgId':57,'teacherId':'12','content':'收到'}]", TeacherMessageModel.class), "MSG_ID");
		// The larger of message ids 60 and 57.
		assertEquals(60, (int) await(TeacherDao::getMaxMsgId, 60));
		List<TeacherMessageModel> messages = DbUtils.findLatest(TeacherMessageModel.class, "MSG_ID");
		assertEquals(2, messages.size());
		// findLatest on MSG_ID puts id 60 first; its direction 0 was stored.
		assertEquals(0, (int) messages.get(0).getDirection());
		// The second row had no direction in its JSON and reads back null.
		assertNull(messages.get(1).getDirection());
		assertEquals("收到", messages.get(1).getContent());

		SignDao.updateSignsAsync(rows("[{'kaoqinId':125,'kaoqinTip':'宝宝已入园','time':'2015-03-07 08:12:00'}]",
				SignModel.class));
		assertEquals(125, (int) await(SignDao::getMaxKaoqinId, 125));
		assertEquals("宝宝已入园", DbUtils.findLatest(SignModel.class, "KAOQIN_ID").get(0).getKaoqinTip());
	}

	@Test
	public void serverMaxIdsAndAdvertsAreReadBackAfterTheirTableIsCleared() {
		// Each round clears before saving, so only the row with newId1 4 is left.
		for (int newsId1 = 3; newsId1 <= 4; newsId1++) {
			AllMaxIdModel max = new AllMaxIdModel();
			max.setNewId1(newsId1);
			DbUtils.clearTable(AllMaxIdModel.class);
			DbUtils.save(max);
		}
		assertEquals(4, DbUtils.findFirst(AllMaxIdModel.class).getNewId1());

		DbUtils.clearTable(AdverModel.class);
		for (AdverModel advert : rows("[{'src':'ad/1.jpg','isJump':1},{'src':'ad/2.jpg'}]", AdverModel.class)) {
			DbUtils.save(advert);
		}
		List<AdverModel> adverts = MealIdProvider.queryRecentList(AdverModel.class);
		assertEquals(2, adverts.size());
		// The advert saved last comes back first.
		assertEquals("ad/2.jpg", adverts.get(0).getSrc());
		// The first advert's isJump of 1 is kept.
		assertEquals(1, adverts.get(1).getIsJump());
	}

	@Test
	public void logoutLeavesEveryTableEmpty() {
		UserSession.saveUserInfo(new Gson().fromJson("{'childrenId':'101','name':'小明'}", UserInfoModel.class));
		SystemModel item = new SystemModel();
		item.setItemKey("imgServer");
		item.setItemValue("http://127.0.0.1/img/");
		DbUtils.save(item);
		DbUtils.save(rows("[{'kaoqinId':7}]", SignModel.class).get(0));
		assertEquals(1, DbUtils.findAll(SystemModel.class).size());

		UserSession.logout();
		assertNull(UserSession.getUserInfo());
		assertTrue(DbUtils.findAll(SystemModel.class).isEmpty());
		assertTrue(DbUtils.findAll(SignModel.class).isEmpty());
		// With no sign rows the max kaoqin id is 0.
		assertEquals(0, SignDao.getMaxKaoqinId());
	}
}

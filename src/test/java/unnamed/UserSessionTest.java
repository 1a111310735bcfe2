package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.pelsano.jyt.model.UserInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The stored session that decides between the main screen and login at start.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

	@Test
	public void storedUserSurvivesUntilRemoved() {
		assertFalse(UserSession.hasChildren());
		UserInfoModel user = new Gson().fromJson("{\"childrenId\":\"101\",\"name\":\"小明\",\"mobile\":\"13800000001\"}",
				UserInfoModel.class);
		user.setPassword("13800000001");
		UserSession.saveUserInfo(user);

		UserInfoModel stored = UserSession.getUserInfo();
		assertEquals("小明", stored.getName());
		assertEquals("13800000001", stored.getPassword());
		assertTrue(UserSession.hasChildren());

		UserSession.removeUserInfo();
		assertNull(UserSession.getUserInfo());
		assertFalse(UserSession.hasChildren());
	}
}

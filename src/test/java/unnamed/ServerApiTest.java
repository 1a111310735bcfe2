package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsano.jyt.ServerTestBase;
import com.pelsano.jyt.model.SignModel;
import com.pelsano.jyt.model.UserInfoModel;

import java.util.List;

import org.junit.Test;

/** The API classes through HttpHelper against the replacement server, started on a free port. */
public class ServerApiTest extends ServerTestBase {
	@Test
	public void loginChecksNameAndMobileAndSavesWhatTheServerSends() throws Exception {
		LoginActionResult wrong = LoginApi.login("小明", "13900000000");
		assertEquals("1001", wrong.ResultCode);
		assertEquals("姓名或手机号错误", wrong.ResultObject);
		assertNull(UserSession.getUserInfo());

		LoginActionResult ok = LoginApi.login("小明", "13800000001");
		assertEquals("1000", ok.ResultCode);
		UserInfoModel user = UserSession.getUserInfo();
		assertEquals("101", user.getChildrenId());
		assertEquals("大一班", user.getClassName());
		assertEquals("13800000001", user.getPassword());
		assertEquals("http://127.0.0.1:" + server.getPort() + "/files/", ConfigManager.getSystemItem("imgServer").getItemValue());
		assertEquals("[\"school1\",\"class1\"]", ConfigManager.getSystemItem("pushTag").getItemValue());
		assertTrue(ConfigManager.getSystemItem("ServerTime").getItemValue().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// the teachers are saved on a worker thread
		for (int i = 0; i < 50 && TeacherDao.loadTeachersFromLocal().size() < 3; i++) {
			Thread.sleep(100);
		}
		assertEquals("王老师", TeacherDao.getRelNameByUserId("12"));
	}

	@Test
	public void callsNeedTheSessionAndPageByTime() {
		LoginActionResult before = SignApi.getSignList("");
		assertEquals("1002", before.ResultCode);
		assertEquals("请先登录", before.ResultObject);

		assertEquals("1000", LoginApi.login("小明", "13800000001").ResultCode);
		List<SignModel> first = (List<SignModel>) SignApi.getSignList("").ResultObject;
		assertEquals(20, first.size());
		assertEquals(24, first.get(0).getKaoqinId());
		String last = first.get(19).getSignTime();
		List<SignModel> next = (List<SignModel>) SignApi.getSignList(last).ResultObject;
		assertEquals(4, next.size());
		for (SignModel sign : next) {
			assertTrue(sign.getSignTime().compareTo(last) < 0);
		}
	}

	@Test
	public void serverDownGivesNetworkCodes() {
		server.stop();
		assertEquals("100", LoginApi.login("小明", "13800000001").ResultCode);
		// CheckNetworkActivity switches the API root on 104: the server could not be reached
		assertEquals("104", SystemApi.checkNetwork().ResultCode);
	}
}

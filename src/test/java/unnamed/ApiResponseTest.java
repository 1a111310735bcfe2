/*
 * Checks ApiResponse on two bodies. One has code "1000" and a leading byte order mark; for it,
 * data fields, data arrays and ServerTime are handed out. The other has a different code, and
 * reading data throws ApiException carrying the data text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiResponseTest {

	@Test
	public void successHandsOutDataAndFieldsAfterByteOrderMark() throws Exception {
		ApiResponse response = new ApiResponse("\ufeff{\"code\":\"1000\",\"msg\":\"ok\",\"ServerTime\":\"2026-12-16 08:00:00\","
				+ "\"data\":{\"name\":\"小明\",\"list\":[1,2]}}");
		assertEquals("小明", response.getDataField("name"));
		assertEquals(2, response.getDataArray("list").length());
		assertEquals("2026-12-16 08:00:00", response.getServerTime());
	}

	@Test
	public void otherCodeThrowsWithDataText() throws Exception {
		ApiResponse response = new ApiResponse("{\"code\":\"1001\",\"msg\":\"登录失败\",\"data\":\"denied\"}");
		try {
			response.getDataField("name");
			fail();
		} catch (ApiException e) {
			// The exception message is the data string, not the msg field.
			assertEquals("denied", e.getMessage());
		}
	}
}

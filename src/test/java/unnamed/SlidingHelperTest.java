/*
 * Tests SlidingHelper through a SlidingActivity subclass. The subclass sets one TextView as
 * content and another, with id 4242, as the behind view, then reads the activity's private helper
 * field by reflection. The test checks that both views share one parent and that the behind view
 * starts GONE. It also checks that toggle shows the behind view and shifts the content right. The
 * back key hides it again and resets the shift; a second back is not consumed. An open menu
 * survives save and restore.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.pelsano.framework.widget.slidingmenu.lib.app.SlidingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SlidingHelperTest {

	public static class MenuActivity extends SlidingActivity {
		SlidingHelper helper;
		TextView behind;
		TextView content;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			content = new TextView(this);
			setContentView(content);
			behind = new TextView(this);
			behind.setId(4242);
			setBehindContentView(behind);
			try {
				// The helper field is private to SlidingActivity; reflection gives the test the
				// very instance the activity uses, and a failed lookup fails the test.
				java.lang.reflect.Field f = SlidingActivity.class.getDeclaredField("helper");
				f.setAccessible(true);
				helper = (SlidingHelper) f.get(this);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void behindViewShowsBesideTheContentAndBackHidesIt() {
		ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity activity = controller.get();
		// The behind view is reachable through the activity's view tree.
		assertSame(activity.behind, activity.findViewById(4242));
		assertSame(activity.content.getParent(), activity.behind.getParent());
		assertEquals(View.GONE, activity.behind.getVisibility());

		activity.helper.toggle();
		assertEquals(View.VISIBLE, activity.behind.getVisibility());
		// Opening moves the content to the right, beside the behind view.
		assertTrue(activity.content.getTranslationX() > 0);

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// Back is consumed while the menu is open and closes it.
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals(View.GONE, activity.behind.getVisibility());
		assertEquals(0f, activity.content.getTranslationX(), 0f);
		// With the menu closed, the helper leaves back unhandled.
		assertFalse(activity.helper.onKeyUp(KeyEvent.KEYCODE_BACK, back));

		// an open menu stays open across a re-creation
		activity.helper.toggle();
		Bundle state = new Bundle();
		// The saved bundle is handed to a fresh activity, which must come up with the menu open.
		controller.saveInstanceState(state);
		MenuActivity recreated = Robolectric.buildActivity(MenuActivity.class).setup(state).get();
		assertEquals(View.VISIBLE, recreated.behind.getVisibility());
	}
}

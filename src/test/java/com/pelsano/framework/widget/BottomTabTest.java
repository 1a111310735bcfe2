/*
 * Robolectric tests of two widgets. The first checks that BottomTab reports both code and user
 * selection to its listener, ignores an index it has no tab for, and shows or hides a per-tab
 * badge. The second checks that SlipButton notifies its listener only on clicks, not on
 * setChecked.
 */
package com.pelsano.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.pelsano.jyt.R;
import com.pelsano.jyt.widget.JYTBottomTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BottomTabTest {

	private View badge(BottomTab tab, int index) {
		return tab.getChildAt(index).findViewById(R.id.view_bottom_msg_flag);
	}

	@Test
	public void tabsSelectAndBadgesShowAndClear() {
		// JYTBottomTab builds its five tabs in the constructor.
		BottomTab tab = new JYTBottomTab(RuntimeEnvironment.getApplication(), null);
		assertEquals(5, tab.getChildCount());
		final List<Integer> clicked = new ArrayList<Integer>();
		tab.setOnTabClickListener(new BottomTab.OnTabClickListener() {
			@Override
			public void onTabClick(int index) {
				clicked.add(index);
			}
		});

		// the group selects the start tab in code, a user taps another one
		tab.selectTab(0);
		tab.getChildAt(3).performClick();
		// Index 9 has no tab: the listener is not called and tab 3 stays selected.
		tab.selectTab(9);
		// Selection in code is reported too, which is why 0 is in the list.
		assertEquals("[0, 3]", clicked.toString());
		assertTrue(tab.getChildAt(3).isSelected());
		assertTrue(!tab.getChildAt(0).isSelected());

		// Badges start hidden.
		assertEquals(View.GONE, badge(tab, 1).getVisibility());
		tab.setTabFlag(1, BottomTab.TabFlag.FLAG_SHOW);
		assertEquals(View.VISIBLE, badge(tab, 1).getVisibility());
		// Only the named tab's badge changes.
		assertEquals(View.GONE, badge(tab, 0).getVisibility());
		tab.setTabFlag(1, BottomTab.TabFlag.FLAG_CLEAR);
		assertEquals(View.GONE, badge(tab, 1).getVisibility());
	}

	@Test
	public void slipButtonReportsOnlyTheUsersChange() {
		SlipButton button = new SlipButton(RuntimeEnvironment.getApplication(), null);
		final List<Boolean> changes = new ArrayList<Boolean>();
		button.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean checkState) {
				changes.add(checkState);
			}
		});
		// the setting screen shows the saved state without writing it back
		button.setChecked(true);
		// setChecked changes the state without notifying.
		assertEquals(0, changes.size());
		button.performClick();
		button.performClick();
		// Each click flips the state and reports the new one: true becomes false, then true again.
		assertEquals("[false, true]", changes.toString());
	}
}

package com.pelsano.jyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pelsano.framework.widget.BottomTab;
import com.pelsano.jyt.AppTestSupport;
import com.pelsano.jyt.R;
import com.pelsano.jyt.ServerTestBase;
import com.pelsano.jyt.model.DateModel;
import com.pelsano.jyt.model.MealDateModel;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import unnamed.MealDateDao;

/** The meal plan (tab 2) against the replacement server, whose menus are by weekday with none at the weekend. */
public class MealActivityTest extends ServerTestBase {
	private MealActivity meal;
	private GridView strip;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.login();
		MainActivityGroup group = AppTestSupport.startMain();
		((BottomTab) group.findViewById(R.id.bottom_tab)).selectTab(2);
		meal = (MealActivity) AppTestSupport.currentTab(group);
		strip = meal.findViewById(R.id.gv_date);
		// today's meal is loaded on open: a tap while it loads would be dropped
		AppTestSupport.waitFor(() -> !((TextView) meal.findViewById(R.id.tv_meal_tips)).getText().toString().isEmpty());
	}

	private String text(int id) {
		TextView view = meal.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private DateModel day(int position) {
		return (DateModel) strip.getAdapter().getItem(position);
	}

	/** Taps the strip's day that falls on the given weekday and waits for its menu. */
	private void tapAndWait(DayOfWeek weekday, String tips) {
		for (int i = 0; i < 7; i++) {
			if (LocalDate.parse(day(i).getDate()).getDayOfWeek() == weekday) {
				strip.performItemClick(strip.getAdapter().getView(i, null, strip), i, i);
			}
		}
		// today's tips may already show: wait for the tapped day's own reply
		AppTestSupport.waitFor(() -> !(boolean) ReflectionHelpers.getField(meal, "loading") && tips.equals(text(R.id.tv_meal_tips)));
	}

	@Test
	public void weekAroundServerDayTodayLoadedAndATappedDayLoads() {
		// the stored ServerTime (saved by login) centres the strip; today is the middle day, checked and loaded
		assertEquals(7, strip.getAdapter().getCount());
		assertEquals(LocalDate.now().toString(), day(3).getDate());
		View todayCell = strip.getAdapter().getView(3, null, strip);
		assertEquals("今天", ((TextView) todayCell.findViewById(R.id.tv_item_date)).getText().toString());
		AppTestSupport.waitFor(() -> MealDateDao.queryMealDate(LocalDate.now().toString()) != null);

		tapAndWait(DayOfWeek.MONDAY, "番茄富含维生素C。");
		assertEquals("早餐：牛奶、鸡蛋、小馒头\n午餐：米饭、番茄炒蛋、青菜豆腐汤\n午点：苹果", text(R.id.tv_normal_meal_content));
		tapAndWait(DayOfWeek.SUNDAY, "周末在家也要按时吃饭哦");
		assertEquals("暂无食谱", text(R.id.tv_empty_meal_content));
		assertNull(text(R.id.tv_normal_meal_content));
	}

	@Test
	public void cachedDayWithErrorTipWhenServerCannotBeReachedAlsoOnReload() {
		String today = LocalDate.now().toString();
		AppTestSupport.waitFor(() -> MealDateDao.queryMealDate(today) != null);
		MealDateModel cached = MealDateDao.queryMealDate(today);
		server.stop();

		// the reload icon asks for "the server's day": offline that is the stored ServerTime's day
		meal.findViewById(R.id.iv_meal_reload).performClick();
		AppTestSupport.waitFor(() -> meal.findViewById(R.id.rl_net_error_tips).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, meal.findViewById(R.id.iv_meal_reload).getVisibility());
		assertEquals(View.GONE, meal.findViewById(R.id.rl_error_view).getVisibility());
		assertEquals(cached.getAiikisTips(), text(R.id.tv_meal_tips));
		assertEquals(1, day(3).getIsChecked());
	}
}

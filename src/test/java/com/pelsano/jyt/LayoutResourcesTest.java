/*
 * Inflates every layout in LAYOUTS under Robolectric and checks that each listed id is present, is
 * an instance of the listed class, and meets its marker. Each failure is added to one list, so a
 * single run reports every mismatch at once. A second test formats the strings that take arguments
 * with sample values and checks that the two category arrays have matching lengths. viewClass
 * turns the type names in the table into classes: a dotted name is loaded as written, and a bare
 * name is tried in three android packages.
 */
package com.pelsano.jyt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Each layout the code inflates holds the ids its code looks up, of the type the code casts to.
 * After an id: "!" = the activity's onClick is wired only by the layout (android:onClick);
 * "^" = the code resizes it through getLayoutParams(), so it must not be the inflated root.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutResourcesTest {

	/**
	 * Ids of the shared title bar, appended to many rows. It begins with a space so that
	 * "activity_about" + TB still splits into one token per id.
	 */
	private static final String TB = " title_with_back_title_btn_left:LinearLayout tv_title_with_back_left:TextView"
			+ " title_with_back_title_btn_mid:TextView title_with_back_title_btn_right:LinearLayout tv_title_with_right:TextView";
	/**
	 * Package prefix joined to a simple class name. The resulting dotted name makes viewClass load
	 * the class directly instead of searching the android packages.
	 */
	private static final String PTR = "com.pelsano.framework.widget.pulltorefresh.";
	private static final String PV = "com.pelsano.framework.widget.photoview.HackyViewPager";
	private static final String W = "com.pelsano.jyt.widget.";
	private static final String RC = "com.pelsano.framework.widget.RoundCornerImageView";

	/**
	 * Each row is a layout name followed by space-separated id:Type tokens. The name must be a
	 * field of R.layout and each id a field of R.id. A row with only a name, such as
	 * activity_loading, checks only that the layout inflates.
	 */
	private static final String[] LAYOUTS = {
		"activity_about" + TB + " iv_icon:View! tv_version_code:TextView tv_company_tel:TextView! tv_400_tel:TextView!",
		"activity_album" + TB + " tv_album_date:TextView cf_album:" + W + "PullToRefreshCoverFlow iv_album_empty:View!",
		"activity_change_pwd" + TB + " edt_origin_pwd:EditText edt_new_pwd:EditText edt_new_pwd_again:EditText",
		"activity_check_network" + TB + " ll_init:LinearLayout ll_reset:LinearLayout ll_network_ok:LinearLayout"
				+ " btn_check_net:View! tv_can_not_login:View!",
		"activity_class_news" + TB + " lv_class_news:" + PTR + "PullToRefreshListView",
		"activity_gift_img_detail vp_photo_view:" + PV + " tv_gift_desc:TextView",
		"activity_learn_more vp_learn_more:" + W + "AutoScrollViewPager cfi_learn_more:" + W + "CircleFlowIndicator",
		"activity_loading",
		"activity_login edt_child_name:EditText edt_tel:EditText cb_hide_pwd:CheckBox tv_version:TextView"
				+ " tv_solution:View! ll_hide_pwd:View! btn_login:View!",
		"activity_meal gv_date:GridView rl_net_error_tips:View tv_meal_tips:TextView tv_normal_meal_content:TextView"
				+ " iv_normal_meal_content:ImageView tv_empty_meal_content:TextView iv_empty_meal_content:ImageView"
				+ " iv_meal_reload:ImageView! rl_normal_view:View rl_error_view:View iv_error_meal_reload:View!",
		"activity_more rl_score_mall:RelativeLayout rl_baby_paradise:RelativeLayout rl_my:RelativeLayout"
				+ " rl_about_ikiss:RelativeLayout mIndicator:" + W + "CircleFlowIndicator gallery_layout:RelativeLayout^"
				+ " vp_pic_auto:" + W + "AutoScrollViewPager",
		"activity_my" + TB + " tv_name:TextView tv_class:TextView tv_phone:TextView rl_change_password:RelativeLayout"
				+ " rl_send_back:RelativeLayout rl_user_setting:RelativeLayout my_layout:LinearLayout^ btn_logout:View!",
		"activity_newer_guiding vp_newer_guide:" + W + "AutoScrollViewPager",
		"activity_news_image_detail fragment_container:FrameLayout",
		"activity_news_img_detail vp_photo_view:" + PV + " tv_current_total_num:TextView btn_img_download:Button",
		"activity_photo pull_refresh_viewpager:" + W + "PullToRefreshViewPager tv_current_total_num:TextView"
				+ " tv_desc:TextView rl_bottom_title:RelativeLayout iv_album_empty:View! btn_img_download:View!",
		"activity_school gv_school:GridView",
		"activity_school_info" + TB + " lv_school_info:" + PTR + "PullToRefreshListView",
		"activity_school_news" + TB + " lv_school_news:" + PTR + "PullToRefreshListView",
		"activity_score_exchange" + TB + " tv_my_score:TextView tv_active_rule:TextView rl_score_bar:View!"
				+ " rl_normal_view:RelativeLayout error_layout:RelativeLayout btn_reload:View!"
				+ " gv_score_gift:" + PTR + "PullToRefreshGridView",
		"activity_score_rule" + TB + " tv_score_rule_content:TextView",
		"activity_send_message" + TB + " tv_choose_teacher:TextView edt_message_content:EditText",
		"activity_setting" + TB + " sb_3g_on:com.pelsano.framework.widget.SlipButton tv_right_tip:TextView"
				+ " rl_clear_cache:View! rl_check_version:View!",
		"activity_sign lv_sign:" + PTR + "PullToRefreshListView rl_empty_view:View btn_learn_more:View!",
		"activity_solution" + TB + " edt_child_name:EditText edt_child_phone:EditText edt_child_class:EditText"
				+ " edt_feedback_content:EditText cb_more_feedback:CheckBox ll_more_feedback:View! btn_submit_feedback:View!",
		"activity_system_change" + TB + " edt_api_url_input:EditText btn_test_api:Button btn_publish_api:Button"
				+ " btn_reset_api_input:Button btn_ensure_api_input:Button ckb_open_log:CheckBox",
		"activity_teacher_message rg_teachers:RadioGroup lv_teacher_message:" + PTR + "PullToRefreshListView",
		"activity_vedio" + TB + " sl_normal_view:" + PTR + "XScrollView ll_clock_view:LinearLayout"
				+ " error_layout:RelativeLayout btn_reload:Button",
		"activity_video_play wv_video_play:WebView",
		"feedback_activity" + TB + " edt_feedback_content:EditText",
		"main_activity_group title_with_back_title_btn_mid:TextView title_with_back_title_btn_right:LinearLayout"
				+ " tv_title_with_right:TextView rl_main_container:RelativeLayout"
				+ " bottom_tab:com.pelsano.framework.widget.BottomTab",
		"dialog_commom_layout tv_dialog_layout_title:TextView tv_dialog_layout_msg:TextView tv_dialog_layout_msg_1:TextView"
				+ " btn_dialog_layout_sure:Button btn_dialog_layout_cancel:Button ll_dialog_layout:LinearLayout"
				+ " ll_dialog_view:LinearLayout",
		"force_update_layout progress:ProgressBar tv_dialog_layout_msg:TextView",
		"sign_in tv_sign_time:TextView tv_sign_date:TextView tv_is_today:TextView tv_sign_content:TextView"
				+ " view_sign_blank_view_top:View view_sign_blank_view_bottom:View",
		"view_album_item iv_album_item:ImageView tv_album_title:TextView",
		"view_date_item tv_item_date:TextView tv_item_week:TextView view_bg:View ll_subview:View",
		"view_empty_layout tv_empty_content:TextView",
		"view_gift_item iv_gift_item:" + RC + "^ tv_gift_name:TextView tv_gift_point:TextView"
				+ " tv_gift_left_count:TextView btn_gift_exchange:Button",
		"view_learn_more_item iv_learn_more:ImageView^",
		"view_marquee_item iv_item:ImageView",
		"view_news_item tv_news_title:TextView tv_news_time:TextView tv_news_author:TextView tv_news_content:TextView"
				+ " gv_news_img:" + W + "MGridView iv_news_img:ImageView^",
		"view_news_thumb_item iv_thumb_item:ImageView^",
		"view_pop_recommand ll_pop_recommand:View gv_pop_recommand:GridView",
		"view_pop_teacher lv_pop_teacher:ListView^",
		"view_pop_teacher_item tv_teacher_name:TextView",
		"view_school_item iv_school_item:ImageView^ view_bottom_msg_flag:ImageView tv_item_name:TextView",
		"view_teacher_message view_teacher_message_in:RelativeLayout view_teacher_message_out:RelativeLayout"
				+ " iv_teacher_icon_in:ImageView iv_teacher_icon_out:ImageView tv_teacher_message_time_in:TextView"
				+ " tv_teacher_message_time_out:TextView tv_teacher_message_teacher_name_in:TextView"
				+ " tv_teacher_message_teacher_name_out:TextView tv_teacher_message_content_in:TextView"
				+ " tv_teacher_message_content_out:TextView",
		"view_teacher_radiobutton",
		"view_upgrade_no_notice cb_no_notice:CheckBox",
		"view_vedio_item iv_vidio_item:" + RC + "^ tv_vidio_title:TextView tv_vidio_play_count:TextView",
		"view_vedio_marquee_item iv_item:" + RC,
		"view_video_category_item iv_category_item:" + RC + "^",
		"vw_scroll_view_content gv_video:GridView iv_empty_view:ImageView^ rl_gallery_layout:RelativeLayout^"
				+ " vp_recommand_vedio:" + W + "AutoScrollViewPager cfi_indicator:" + W + "CircleFlowIndicator"
				+ " btn_switch_model:ImageButton rl_switch_layout:View^",
	};

	@Test
	public void everyLayoutHoldsTheViewsItsCodeLooksUp() throws Exception {
		// setup() takes a plain Activity through create, start and resume, so it is a themed
		// context that can inflate the app's custom views.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> errors = new ArrayList<String>();
		for (String row : LAYOUTS) {
			// Tokens are split on single spaces, so a double space would produce an empty token
			// with no ':', and substring(0, -1) would throw.
			String[] parts = row.split(" ");
			View root;
			try {
				// The layout id is read by reflection. A name missing from R.layout throws
				// NoSuchFieldException, which is caught below and reported like a failed
				// inflation. A null parent leaves the root without layout params, and the "^"
				// check depends on that.
				root = LayoutInflater.from(activity).inflate(R.layout.class.getField(parts[0]).getInt(null), null);
			} catch (Throwable e) {
				// The innermost cause is reported instead of the wrapper, so the message names the
				// class or attribute that failed.
				Throwable cause = e;
				while (cause.getCause() != null) {
					cause = cause.getCause();
				}
				errors.add(parts[0] + ": not inflated: " + cause);
				// A layout that did not inflate has no views to check, so its id tokens are
				// skipped.
				continue;
			}
			// Index 0 is the layout name, so the ids start at 1.
			for (int i = 1; i < parts.length; i++) {
				String spec = parts[i];
				// For example, "tv_company_tel:TextView!" gives the name tv_company_tel and, once
				// the marker is stripped, the type TextView.
				String name = spec.substring(0, spec.indexOf(':'));
				// Only a single trailing "!" or "^" is removed, so a token can carry at most one
				// marker.
				String type = spec.substring(spec.indexOf(':') + 1).replaceAll("[!^]$", "");
				// An id unknown to R.id throws NoSuchFieldException straight out of the test. Only
				// ids that exist but are absent from this layout are collected as errors.
				View view = root.findViewById(R.id.class.getField(name).getInt(null));
				// The checks are chained with else-if, so each id reports only its first failing
				// check.
				if (view == null) {
					errors.add(parts[0] + ": no " + name);
				} else if (!viewClass(type).isInstance(view)) {
					errors.add(parts[0] + ": " + name + " is " + view.getClass().getName() + ", not " + type);
				} else if (spec.endsWith("!") && !view.hasOnClickListeners()) {
					errors.add(parts[0] + ": " + name + " has no android:onClick");
				} else if (spec.endsWith("^") && view.getLayoutParams() == null) {
					errors.add(parts[0] + ": " + name + " is the root, so it has no layout params to resize");
				}
			}
		}
		// Errors are joined one per line, so the failure message lists every broken layout and id
		// together.
		assertTrue(String.join("\n", errors), errors.isEmpty());

		// The rows of More and My share one included item: each row finds its own texts.
		for (int row : new int[] {R.id.rl_score_mall, R.id.rl_baby_paradise, R.id.rl_my, R.id.rl_about_ikiss}) {
			// A fresh activity_more is inflated for each row, and the search stays inside that
			// row's container. This proves that every include carries both ids, not just the first
			// one found.
			View more = LayoutInflater.from(activity).inflate(R.layout.activity_more, null).findViewById(row);
			assertTrue(more.findViewById(R.id.tv_more_content_description) != null
					&& more.findViewById(R.id.iv_more_content_icon) != null);
		}
		// RadioGroup gives each added teacher button its own id; a fixed id would make them clash.
		View radio = LayoutInflater.from(activity).inflate(R.layout.view_teacher_radiobutton, null);
		assertTrue(radio instanceof RadioButton);
		// View.NO_ID (-1) is what a view reports when its layout sets no android:id.
		assertEquals(View.NO_ID, radio.getId());
	}

	/** Format strings take the arguments their callers pass, and the category arrays line up. */
	@Test
	public void formatStringsAcceptTheirCallersArguments() {
		// Only resources are needed, so the activity is built but not taken through setup.
		Resources res = Robolectric.buildActivity(Activity.class).get().getResources();
		// The two integers are placed in the order given: 3 and 7 must format as 3月7日.
		assertEquals("3月7日", res.getString(R.string.text_sign_date, 3, 7));
		// This string takes two string arguments, here "09" and "05", which must produce "09:05".
		assertEquals("09:05", res.getString(R.string.text_sign_time, "09", "05"));
		// Only the presence of 120 is checked; the gift name around it can change freely.
		assertTrue(res.getString(R.string.exchange_massage, 120, "水彩笔").contains("120"));
		for (int id : new int[] {R.string.exchange_score, R.string.exchange_count, R.string.more_check_newversion_dlg_title,
				R.string.more_check_newversion_title, R.string.text_version_code, R.string.empty_msg,
				R.string.to_teacher_msg, R.string.video_play_count}) {
			// Each of these strings must accept a String as its first argument. A %d placeholder
			// there would throw IllegalFormatConversionException.
			assertTrue(res.getString(id, "7x").contains("7x"));
		}
		int[] ids = res.getIntArray(R.array.category_id);
		// The category ids are pinned exactly: 1 followed by 11 through 16.
		assertArrayEquals(new int[] {1, 11, 12, 13, 14, 15, 16}, ids);
		// The names array must be the same length, so index i pairs one id with one name.
		assertEquals(ids.length, res.getStringArray(R.array.category_name).length);
	}

	/**
	 * Bare names are tried in order, and the first package that has the class wins. For example,
	 * "WebView" is missing from android.widget and android.view and is found in android.webkit,
	 * while "View" is found in android.view.
	 */
	private static Class<?> viewClass(String type) throws ClassNotFoundException {
		if (type.contains(".")) {
			return Class.forName(type);
		}
		for (String pkg : new String[] {"android.widget.", "android.view.", "android.webkit."}) {
			try {
				return Class.forName(pkg + type);
			} catch (ClassNotFoundException e) {
				// try the next package
			}
		}
		// The name exists in none of the three packages.
		throw new ClassNotFoundException(type);
	}
}

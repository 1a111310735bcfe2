/*
 * Profile screen showing the stored user's name, class and formatted mobile number. Below them,
 * three rows open password change, feedback and settings, and there is also a logout action.
 * onCreate must call initTabs before initViews, because initViews iterates tabs and sizes the
 * header from screenWidth. onClick dispatches each id through the base class's throttleClick.
 * logout clears the session, sends the user to login with the main group as the next screen, and
 * closes this screen and the main group.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsano.framework.app.QJActivityBase;
import com.pelsano.framework.authentication.BaseLoginProcessor;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoginActionProcessor;
import unnamed.StringUtil;
import unnamed.UserSession;

/**
 *
 * <p>
 * Description:我的Activity,更改密码,吐槽,设置
 * </p>
 */
public class MyActivity extends JytActivityBase implements View.OnClickListener {

	/**
	 * 描述：列表项
	 */
	class TabItem {
		int viewId;// 控件id
		int iconRes, titleRes;// 标题和图标
		int backgroundRes;// 背景

		public TabItem(int viewId, int iconRes, int titleRes, int backgroundRes) {
			this.viewId = viewId;
			this.iconRes = iconRes;
			this.titleRes = titleRes;
			this.backgroundRes = backgroundRes;
		}
	}

	private List<TabItem> tabs;
	/**
	 * Static, so instances share the width last measured in initTabs.
	 */
	private static int screenWidth;
	private LinearLayout container;

	private void initTabs() {
		tabs = new ArrayList<TabItem>();
		TabItem change = new TabItem(R.id.rl_change_password, R.drawable.ic_launcher, R.string.text_change_pwd, R.drawable.list_mid_bg);
		TabItem sendBack = new TabItem(R.id.rl_send_back, R.drawable.ic_launcher, R.string.text_send_back, R.drawable.list_mid_bg);
		TabItem setting = new TabItem(R.id.rl_user_setting, R.drawable.ic_launcher, R.string.text_setting, R.drawable.list_mid_bg);
		tabs.add(change);
		tabs.add(sendBack);
		tabs.add(setting);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
	}

	private void initViews() {

		TextView title = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		title.setText(getString(R.string.text_my));

		TextView backText = (TextView) findViewById(R.id.tv_title_with_back_left);
		backText.setText(getString(R.string.title_back_text));
		LinearLayout backButton = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
		backText.setBackgroundResource(R.drawable.btn_back_bg);
		backButton.setOnClickListener(this);

		UserInfoModel info = UserSession.getUserInfo();

		TextView name = (TextView) findViewById(R.id.tv_name);
		TextView className = (TextView) findViewById(R.id.tv_class);
		TextView phone = (TextView) findViewById(R.id.tv_phone);
		// With no stored user, the three labels keep whatever the layout defines.
		if (null != info) {
			name.setText(info.getName());
			className.setText(info.getClassName());
			// The raw mobile string is passed through StringUtil.formatMobile before display.
			phone.setText(StringUtil.formatMobile(info.getMobile()));
		}
		for (TabItem item : tabs) {
			RelativeLayout layout = (RelativeLayout) findViewById(item.viewId);
			layout.setBackgroundResource(item.backgroundRes);
			layout.setOnClickListener(this);
			TextView content = (TextView) layout.findViewById(R.id.tv_more_content_description);
			content.setText(item.titleRes);
		}

		container = (LinearLayout) findViewById(R.id.my_layout);
		ViewGroup.LayoutParams lp = container.getLayoutParams();
		lp.width = screenWidth;
		// The header keeps a 640:400 ratio, so a 720 px wide screen gives 450 px.
		lp.height = screenWidth * 400 / 640;
		container.setLayoutParams(lp);
	}

	private void logout() {
		// The session is cleared before the login screen is launched, so that screen starts with
		// no stored user.
		UserSession.logout();
		Intent home = new Intent(this, MainActivityGroup.class);
		LoginActionProcessor processor = new LoginActionProcessor(true);
		// The main group intent is passed to the login processor as its destination after a new
		// login.
		processor.jumpToLoginActivity(this, home, BaseLoginProcessor.LOGIN_TYPE.Exit_To_Cancel_Apk);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();

		// MainActivityGroup.instance is a static reference. It may be null, so the group is
		// finished only when it is set.
		MainActivityGroup parent = MainActivityGroup.instance;
		if (null != parent) {
			parent.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View v) {
		throttleClick("MyActivity", 1000, new QJActivityBase.ClickAction() {

			@Override
			public void run() {
				switch (v.getId()) {
					case R.id.rl_change_password: // 更改密码
						Intent change = new Intent(MyActivity.this, ChangePwdActivity.class);
						startActivity(change);
						break;
					case R.id.rl_user_setting: //设置
						Intent setting = new Intent(MyActivity.this, SettingActivity.class);
						startActivity(setting);
						break;
					case R.id.rl_send_back: // 吐槽
						Intent back = new Intent(MyActivity.this, FeedBackActivity.class);
						startActivity(back);
						break;
					case R.id.btn_logout:// 安全退出
						logout();
						break;
					// The title back button just closes this screen and does not log out.
					case R.id.title_with_back_title_btn_left:
						finish();
						break;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		initTabs();
		initViews();
	}
}

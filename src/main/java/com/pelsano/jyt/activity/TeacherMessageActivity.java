/*
 * Shows messages from the user's teachers in a pull-to-refresh list, with one radio button per
 * locally stored teacher that filters the list. Loads go through loadMessages. It first posts the
 * newest cached rows when nothing is shown yet, then fetches from the network in the background.
 * Every result is posted to the handler, which merges it into messages and calls refreshList to
 * rebuild filteredMessages, the list the adapter shows. Pulls, a successful result for request
 * code 99 and a push broadcast all start loads, and the loading flag lets only one load run at a
 * time.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.framework.widget.BottomTab;
import com.pelsano.framework.widget.pulltorefresh.PullToRefreshBase;
import com.pelsano.framework.widget.pulltorefresh.PullToRefreshListView;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.TeacherMessageModel;
import com.pelsano.jyt.model.TeacherModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.DbUtils;
import unnamed.LogUtil;
import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.StringUtil;
import unnamed.TeacherDao;
import unnamed.TeacherMessageAdapter;
import unnamed.TeacherMessageApi;

public class TeacherMessageActivity extends JytActivityBase {
	private RadioGroup teacherRadioGroup;
	private List<RadioButton> radioButtons;
	private PullToRefreshListView messageListView;
	private final static String TAG = "TeacherMessageActivity";
	private TeacherMessageAdapter messageAdapter;
	private List<TeacherMessageModel> messages;
	private List<TeacherMessageModel> filteredMessages;
	/**
	 * Teacher of the checked radio button; it stays null until a button is checked, and
	 * refreshList sets the empty text only once it is set.
	 */
	private TeacherModel selectedTeacher;
	/**
	 * Teacher user id to filter by; "0" keeps all messages, and it stays "0" when no local teacher
	 * exists to be checked.
	 */
	private String selectedUserId = "0";
	/**
	 * True from the start of a load until its network result reaches the handler; loadMessages
	 * ignores calls in between.
	 */
	private boolean loading;
	private MainActivityGroup mainGroup;

	// 空列表时候显示
	private View emptyView;
	private TextView emptyText;

	/**
	 * Runs on the main thread and receives what 1 (network success), 2 (failure) or 3 (cache),
	 * with arg1 as the load mode and arg2 as 1 when errors may be shown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			int mode = msg.arg1;
			Object obj = msg.obj;
			switch (what) {
			// 本地缓存: shown while the request still runs; only its result ends the load
			case 3:
			// 成功
			case 1:
				if (obj != null) {
					LoginActionResult ret = (LoginActionResult) msg.obj;
					List<TeacherMessageModel> list = (List<TeacherMessageModel>) ret.ResultObject;
					if (list != null) {
						// Mode 0 replaces the whole list with the newest page, so a pull-down
						// refresh drops any pages loaded further down and pages can load again.
						if (mode == 0) {
							messages.clear();
							messages.addAll(0, list);
							messageListView.setHasMoreData(true);
							// refreshList leaves the shown list alone when no message is left
							filteredMessages.clear();
							messageAdapter.notifyDataSetChanged();
						} else {
							messages.addAll(list);
							// 当记录小于20个的时候提示所有的数据加载完毕
							if (list.size() < 20) {
								// A full page holds 20 messages: a page of 7 ends paging, while a
								// page of 20 keeps pull-up loading on.
								messageListView.showNoMoreData();
								messageListView.setHasMoreData(false);
							} else {
								messageListView.setHasMoreData(true);
							}
							messageListView.setMode(PullToRefreshBase.Mode.BOTH);
						}
						refreshList();
					}
				}
				// 刷新消息tab标签上的小标签
				if (null != mainGroup) {
					if (messages != null && messages.size() > 0) {
						// Passes the id of the first message in the list to the tab badge,
						// together with FLAG_CLEAR.
						mainGroup.updateBadge(BottomTab.TabFlag.FLAG_CLEAR, 0, new int[] { messages.get(0).getMsgId() });
					} else {
						mainGroup.loadMaxIdsIfNeeded();
					}
				}
				// Only the network result closes the refresh header; a cache result leaves it
				// running until the network result arrives.
				if (what == 1) {
					messageListView.onRefreshComplete();
				}
				break;
			// 失败
			case 2:
				// Errors are shown only when the load was started with showToast set, so
				// push-driven reloads fail quietly.
				if (1 == msg.arg2 && obj != null) {
					LoginActionResult ret = (LoginActionResult) msg.obj;
					showNetworkError(ret);
				}
				messageListView.onRefreshComplete();
				break;
			default:
				break;
			}
			// Reset on every result of the request, success or failure, so the next load can run.
			if (what != 3) {
				loading = false;
			}
		}
	};

	/**
	 * Packs a result into a handler message so that list changes happen on the main thread; arg2
	 * carries showToast as 1 or 0.
	 */
	private void postMessage(int actionCode, int loadMode, LoginActionResult ret, boolean showToast) {
		Message msg = handler.obtainMessage(actionCode);
		msg.arg1 = loadMode;
		msg.arg2 = showToast ? 1 : 0;
		msg.obj = ret;
		handler.sendMessage(msg);
	}

	/**
	 * 加载老师信息
	 * 
	 * @param mode
	 *            0：下拉刷新 1：上拉加载
	 */
	private void loadMessages(final int mode, final boolean showToast) {
		if (loading) {
			return;
		}
		loading = true;
		// 从缓存中加载数据
		// 程序第一次运行的时候，数据为空的时候，才从本地加载数据
		if (messages != null && messages.isEmpty()) {
			LoginActionResult cacheResult = new LoginActionResult();
			cacheResult.ResultObject = DbUtils.findLatest(TeacherMessageModel.class, "MSG_ID");
			// 返回从本地获取的信息
			postMessage(3, mode, cacheResult, showToast);
		}
		LogUtil.debug(TAG, "获取老师信息");
		// The network call runs in onAsyncRun, off the main thread; success and error both come
		// back through postMessage.
		new LoginActionProcessor().startAction(this, new LoginActionListener() {

			/**
			 * 获取网络信息
			 */
			public LoginActionResult loadMessagesResult() {
				LoginActionResult result;
				// 下拉刷新
				if (mode == 0) {
					result = TeacherMessageApi.getTeacherMessages();
				} else // 上拉获取更多的数据
				{
					// Pages are keyed by the id of the last loaded message, so 120 asks for the
					// page after 120; with no messages loaded, the key stays 0.
					int msgId = 0;
					if (messages != null && !messages.isEmpty()) {
						TeacherMessageModel entity = messages.get(messages.size() - 1);
						if (entity != null) {
							msgId = entity.getMsgId();
						}
					}
					result = TeacherMessageApi.getTeacherMessagesByPage(msgId);
				}
				return result;
			}

			@Override
			public BaseActionResult onAsyncRun() {
				return loadMessagesResult();
			}

			@Override
			public void onError(BaseActionResult ret) {
				onFailed((LoginActionResult) ret);
			}

			@Override
			public void onSuccess(BaseActionResult ret) {
				onLoaded((LoginActionResult) ret);
			}

			public void onLoaded(LoginActionResult ret) {
				postMessage(1, mode, ret, showToast);
			}

			public void onFailed(LoginActionResult ret) {
				postMessage(2, mode, ret, showToast);
			}
		});
	}

	// 将老师信息添加到RadioButton中
	private void addTeacherRadio(TeacherModel teacher) {
		RadioButton btn = (RadioButton) LayoutInflater.from(this).inflate(R.layout.view_teacher_radiobutton, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		btn.setText(teacher.getRelName());
		// The tag carries the teacher so that the checked-change listener can read it back.
		btn.setTag(teacher);
		teacherRadioGroup.addView(btn, params);
		radioButtons.add(btn);

	}

	// 刷新列表
	private void refreshList() {
		// With no messages, the shown list is kept as it is; an empty selectedUserId also skips
		// filtering.
		if (messages != null && !messages.isEmpty() && !StringUtil.isEmpty(selectedUserId)) {
			filteredMessages.clear();
			// 显示所有的老师的信息
			if ("0".equals(selectedUserId)) {
				filteredMessages.addAll(messages);
			} else {
				TeacherMessageModel entity;
				for (int i = 0; i < messages.size(); i++) {
					entity = messages.get(i);
					// Compares the teacher's user id with each message's teacher id:
					// selectedUserId "15" keeps only messages whose teacher id is "15".
					if (selectedUserId.equals(entity.getTeacherId())) {
						filteredMessages.add(entity);
					}
				}
			}
			// 设置emptyview显示值
			if (null != selectedTeacher) {
				emptyText.setText(getString(R.string.empty_msg, selectedTeacher.getRelName()));
				// With no selected teacher, the empty view is never set.
				messageListView.setEmptyView(emptyView);
			}
			// filteredMessages,如果为空的时候，显示的是emptyView
			messageAdapter.notifyDataSetChanged();
		}
	}

	private void initViews() {
		teacherRadioGroup = (RadioGroup) findViewById(R.id.rg_teachers);
		radioButtons = new ArrayList<RadioButton>();
		messages = new ArrayList<TeacherMessageModel>();
		filteredMessages = new ArrayList<TeacherMessageModel>();
		// The adapter holds filteredMessages itself, so the code clears and refills this one list
		// instead of replacing it.
		messageAdapter = new TeacherMessageAdapter(this, filteredMessages, requestManager);

		// The parent is cast to MainActivityGroup, which takes badge updates and item clicks.
		mainGroup = (MainActivityGroup) getParent();
	}

	// 初始化老师信息
	private void initTeachers() {
		List<TeacherModel> teachers = TeacherDao.loadTeachersFromLocal();
		if (teachers != null && !teachers.isEmpty()) {
			for (int i = 0, len = teachers.size(); i < len; i++) {
				addTeacherRadio(teachers.get(i));
			}
		}
		// 默认选中第一个老师的信息
		if (!radioButtons.isEmpty()) {
			RadioButton firstRadioButton = radioButtons.get(0);
			firstRadioButton.setChecked(true);
		}
	}

	private void initListView() {
		emptyView = View.inflate(this, R.layout.view_empty_layout, null);
		emptyText = (TextView) emptyView.findViewById(R.id.tv_empty_content);
		messageListView = (PullToRefreshListView) findViewById(R.id.lv_teacher_message);
		messageListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onPullDownToRefresh() {
				LogUtil.debug(TAG, "进入下拉刷新");
				Log.d(TAG, "进入下拉刷新---" + LogUtil.debugLogEnabled);
				loadMessages(0, true);
			}

			@Override
			public void onPullUpToRefresh() {
				loadMessages(1, true);
			}
		});
		messageListView.setPullToRefreshEnabled(true);
		messageListView.setLoadMoreEnabled(true);
		messageListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView listView = messageListView.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TeacherMessageModel item = (TeacherMessageModel) parent.getAdapter().getItem(position);
				mainGroup.openSendMessage(item);
			}
		});
		listView.setAdapter(messageAdapter);

	}

	private void initRadioListener() {
		teacherRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton teacherRadio = (RadioButton) group.findViewById(checkedId);
				selectedTeacher = (TeacherModel) teacherRadio.getTag();
				selectedUserId = selectedTeacher.getUserId();
				LogUtil.debug(TAG, "user_id:" + selectedUserId);
				refreshList();
			}
		});
	}

	@Override
	public void onGroupActivityResult(int requestCode, int resultCode, Intent data) {
		super.onGroupActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			// Only a successful result for request code 99 reloads the first page, with errors
			// shown.
			if (99 == requestCode) {
				LogUtil.debug(TAG, "onActivityResult,重新加载老师消息数据");
				loadMessages(0, true);
			}
		}
	}

	@Override
	protected void onBroadcastAction(String action, Object obj) {
		super.onBroadcastAction(action, obj);
		if (StringUtil.isEmpty(action)) {
			return;
		}
		if ("KEY_PUSH_MSG_ACTION".equals(action)) {
			LogUtil.debug(TAG, "接收到推送消息，刷新消息");
			// Push reloads pass showToast as false, so a failed refresh shows no error.
			loadMessages(0, false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		actionFilter.addAction("KEY_PUSH_MSG_ACTION");
		super.onCreate(savedInstanceState);
		LogUtil.debug(TAG, "onCreate");
		setContentView(R.layout.activity_teacher_message);
		// Order matters: initViews creates the lists and adapter the other steps use, and the
		// radio listener must exist before initTeachers checks the first button.
		initViews();
		initRadioListener();
		initTeachers();
		initListView();
		// 进入时先下拉刷新一次
		messageListView.setRefreshing(true);
	}

	@Override
	protected void onStop() {
		// Cancels pending requests on requestManager, which the adapter was also given, when the
		// screen stops.
		requestManager.cancelAll();
		LogUtil.debug(TAG, "onStop");
		super.onStop();
	}

}

/*
 * Lets the user pick a teacher and send them a text message. Teachers come from the local
 * TeacherDao store and fill a popup list, and a teacher id passed in the intent is preselected
 * during setup. submitMessage checks the teacher, the text and the network, then sends through
 * TeacherMessageApi on a LoginActionProcessor and posts the result to handler. There, what 0
 * closes the screen with RESULT_OK and what 1 shows the error. Setup order matters: initViews
 * fills teacherList before initPopup creates the adapter, and teacherAdapter being null keeps the
 * popup from opening during preselection.
 */
package com.pelsano.jyt.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsano.framework.app.QJActivityBase;
import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.TeacherModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.DensityUtils;
import unnamed.DismissCallback;
import unnamed.LoadingDialog;
import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.NetworkUtil;
import unnamed.PopupHelper;
import unnamed.StringUtil;
import unnamed.TeacherAdapter;
import unnamed.TeacherDao;
import unnamed.TeacherMessageApi;

public class SendMessageActivity extends JytActivityBase implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText contentEdit;
    private TextView titleView;
    private TextView teacherView;
    private LinearLayout submitLayout;
    private LinearLayout backLayout;
    private LoadingDialog loadingDialog;

    /**
     * Anchored to teacherView; loadTeachers and onItemClick toggle it, and a click on the popup's
     * root view dismisses it.
     */
    private PopupHelper teacherPopup;
    private View popupView;

    /**
     * Created in initViews before preselectTeacher fills it; the same instance backs
     * teacherAdapter.
     */
    private List<TeacherModel> teacherList;
    private TeacherAdapter teacherAdapter;
    /**
     * Set by preselection or by a tap in the list; submitMessage refuses to send while it is null
     * or has no user id.
     */
    private TeacherModel selectedTeacher;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Progress is hidden for every message; here 0 means success and 1 means failure, as
            // sent by postResult from the processor callbacks.
            super.handleMessage(msg);
            hideProgress(loadingDialog);
            int what = msg.what;
            Object obj = msg.obj;
            switch (what) {
            case 0:// 成功
                showToast(getString(R.string.submit_message_success));
                // RESULT_OK tells a caller that started this screen for a result that a message
                // was sent.
                setResult(RESULT_OK);
                finish();
                break;
            case 1:// 失败
                // A failure without a result object only hides the progress.
                if(obj != null) {
                    LoginActionResult result = (LoginActionResult) msg.obj;
                    showNetworkError(result);
                }
                break;
            }
        }
    };

    /**
     * 发送处理结果数据
     * 
     * @param msgType
     * @param result
     */
    private void postResult(int msgType, LoginActionResult result) {
        // Moves the processor callbacks onto handler, so toasts, setResult and finish run on the
        // thread that created the activity.
        Message msg = handler.obtainMessage(msgType);
        msg.obj = result;
        handler.sendMessage(msg);
    }

    private void initPopup() {
        // 初始化老师菜单
        createTeacherPopup();
    }

    private void bindListeners() {
        teacherView.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    private void initViews() {
        loadingDialog = new LoadingDialog(this);
        teacherList = new ArrayList<TeacherModel>();

        teacherView = (TextView) findViewById(R.id.tv_choose_teacher);
        contentEdit = (EditText) findViewById(R.id.edt_message_content);

        titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
        titleView.setText(R.string.title_send_message);

        TextView submitView = (TextView) findViewById(R.id.tv_title_with_right);
        submitView.setBackgroundResource(R.drawable.tongyong_button_bg);
        submitView.setText(R.string.submit);
        submitLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_right);
        backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        TextView backView = (TextView) findViewById(R.id.tv_title_with_back_left);
        backView.setText(R.string.title_back_text);
        backView.setBackgroundResource(R.drawable.btn_back_bg);
        preselectTeacher();
    }

    /*================================== 老师菜单 start =========================*/
    /**
     * 预先选中老师
     */
    private void preselectTeacher() {
        Intent intent = getIntent();
        if (intent != null) {
            // On a match the teacher's name is shown at once; an id missing from the local list
            // leaves nothing selected.
            String userId = intent.getStringExtra("KEY_INTENT_TEACHER_ID");
            if (!StringUtil.isEmpty(userId)) {
                // Runs inside initViews before createTeacherPopup, so teacherAdapter is still null
                // and loadTeachers fills the list without toggling the popup.
                loadTeachers();
                if (teacherList != null) {
                    for (TeacherModel model : teacherList) {
                        if (model != null && userId.equals(model.getUserId())) {
                            selectedTeacher = model;
                            teacherView.setText(model.getRelName());
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 创建老师选择菜单
     */
    private void createTeacherPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.view_pop_teacher, null);
        // Clicks on the popup's root view that the list does not consume close the popup.
        popupView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                teacherPopup.dismiss();
            }
        });
        // The dismiss callback does nothing, so the current selection is kept.
        teacherPopup = new PopupHelper(popupView, teacherView, new DismissCallback() {
            @Override
            public void onDismiss() {
            }
        });
        ListView teacherListView = (ListView) popupView.findViewById(R.id.lv_pop_teacher);
        ViewGroup.LayoutParams params = teacherListView.getLayoutParams();
        // Fixes the list height at 300 dp, converted to pixels for the screen's density.
        params.height = DensityUtils.dip2px(this, 300f);
        teacherListView.setLayoutParams(params);
        teacherAdapter = new TeacherAdapter(this, teacherList);
        teacherListView.setAdapter(teacherAdapter);
        teacherListView.setOnItemClickListener(this);
    }

    /**
     * 提交消息
     */
    protected void submitMessage() {
        // Checks run in order: teacher, user id, trimmed text, then network. Each failed check
        // shows its own toast and returns before any progress is shown; for example, text of only
        // spaces fails the third check.
        if (selectedTeacher == null) {
            showToast(getString(R.string.choose_teacher_info));
            return;
        }

        // Captured as final for the request that runs in onAsyncRun.
        final String userId = selectedTeacher.getUserId();
        if (StringUtil.isEmpty(userId)) {
            showToast(getString(R.string.choose_teacher_info));
            return;
        }

        final String content = contentEdit.getText().toString().trim();
        if (StringUtil.isEmpty(content)) {
            showToast(getString(R.string.submit_content_is_null));
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            showToast(getString(R.string.network_is_not_available));
            return;
        }

        showProgress(loadingDialog);
        LoginActionProcessor processor = new LoginActionProcessor();
        processor.startAction(this, new LoginActionListener() {

            public LoginActionResult doRequest() {
                return TeacherMessageApi.sendMessageToTeacher(userId, content);
            }

            @Override
            public BaseActionResult onAsyncRun() {
                return doRequest();
            }

            public void handleSuccess(LoginActionResult result) {
                postResult(0, result);
            }

            @Override
            public void onSuccess(BaseActionResult result) {
                handleSuccess((LoginActionResult) result);
            }

            public void handleError(LoginActionResult result) {
                postResult(1, result);
            }

            @Override
            public void onError(BaseActionResult result) {
                handleError((LoginActionResult) result);
            }

        });
    }

    /**
     * 加载老师信息
     */
    protected void loadTeachers() {
        // A null result leaves the previous list and popup state untouched, and entries whose user
        // id is "0" are skipped. Once the adapter exists, each successful load refreshes it and
        // toggles the popup, so a tap on the teacher box opens or closes the popup.
        List<TeacherModel> list = TeacherDao.loadTeachersFromLocal();
        if (list != null) {
            teacherList.clear();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                TeacherModel model = list.get(i);
                if (!("0".equals(model.getUserId()))) {
                    teacherList.add(model);
                }
            }
            if (teacherAdapter != null) {
                teacherAdapter.notifyDataSetChanged();
                teacherPopup.toggle();
            }
        }
    }

    /*================================== 老师菜单 end =======================*/
    @Override
    public void onClick(final View view) {
        final int viewId = view.getId();
        // Throttled with the view id as a string key and a value of 1000, so each button has its
        // own key.
        QJActivityBase.throttleClick(viewId + "", 1000, new QJActivityBase.ClickAction() {
            
            @Override
            public void run() {
                switch (viewId) {
                case R.id.title_with_back_title_btn_left:// 返回
                    finish();
                    break;
                case R.id.tv_choose_teacher:// 老师选择框
                    loadTeachers();
                    break;
                case R.id.title_with_back_title_btn_right:// 提交消息
                    submitMessage();
                    break;
                default:
                    break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must come before initPopup so the list and teacherView exist when the popup
        // and adapter are built; listeners are bound last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        initViews();
        initPopup();
        bindListeners();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // The tapped teacher is stored even when it has no name; only a named teacher updates the
        // label and toggles the popup closed.
        selectedTeacher = (TeacherModel) parent.getAdapter().getItem(position);
        if (selectedTeacher != null && !StringUtil.isEmpty(selectedTeacher.getRelName())) {
            teacherView.setText(selectedTeacher.getRelName());
            teacherPopup.toggle();
        }
    }
}

/*
 * Feedback form in which the user enters a child's name, class and phone, plus optional longer
 * feedback in a field that a checkbox shows or hides. submitFeedback checks the three required
 * fields, then sends all four values on a background thread through
 * SystemApi.sendFeedbackDetailed; the result returns through submitHandler on the main thread. The
 * submitting flag, set before the thread starts and cleared by the handler or the null-result
 * path, keeps one submission in flight. On a "1000" result the screen broadcasts
 * FINISH_CHECK_NETWORK_ACTIVITY and closes.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.jyt.R;

import unnamed.LoadingDialog;
import unnamed.LoginActionResult;
import unnamed.StringUtil;
import unnamed.SystemApi;

/**
 * 解决方案
 */
public class SolutionActivity extends JytActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private CheckBox     moreFeedbackCheck;
    private LinearLayout backLayout;
    private EditText     feedbackInput;
    private LoadingDialog  progressDialog;
    /**
     * Written only on the main thread: in the click path, in submitHandler, and inside
     * runOnUiThread.
     */
    private boolean      submitting;
    private EditText nameInput;
    private EditText phoneInput;
    private EditText classInput;

    /**
     * Skips the network message once the activity is finishing.
     */
    private void showResult(LoginActionResult actionResult) {
        if (!isFinishing()) {
            showNetworkError(actionResult);
        }
    }

    /**
     * Created with the activity, so it handles messages on that thread; what 0 means success and 1
     * means any other result code.
     */
    private Handler submitHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            LoginActionResult actionResult = (LoginActionResult) msg.obj;
            if (actionResult != null) {
                // The result message is shown for both success and failure.
                showResult(actionResult);
            }
            submitting = false;
            switch (what) {
                case 0:
                    // Success broadcasts the finish action and then closes this screen; failure
                    // leaves the form open for another try.
                    sendBroadcast(new Intent("FINISH_CHECK_NETWORK_ACTIVITY"));
                    finish();
                    break;
                case 1:

                    break;
            }
            hideProgress(progressDialog);
        }
    };

    private void bindListeners() {
        moreFeedbackCheck.setOnCheckedChangeListener(this);
        backLayout.setOnClickListener(this);
    }

    private void initProgressDialog() {
        progressDialog = new LoadingDialog(this);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title_with_back_title_btn_mid))
            .setText(R.string.solution);
        backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        TextView leftBtn = (TextView) findViewById(R.id.tv_title_with_back_left);
        leftBtn.setText(R.string.title_back_text);
        leftBtn.setBackgroundResource(R.drawable.btn_back_bg);

        nameInput = (EditText) findViewById(R.id.edt_child_name);
        phoneInput = (EditText) findViewById(R.id.edt_child_phone);
        classInput = (EditText) findViewById(R.id.edt_child_class);
        feedbackInput = (EditText) findViewById(R.id.edt_feedback_content);
        moreFeedbackCheck = (CheckBox) findViewById(R.id.cb_more_feedback);

    }

    private void submitFeedback() {
        // All four inputs are trimmed, so entries made only of spaces count as empty.
        final String name = nameInput.getText().toString().trim();
        final String phone = phoneInput.getText().toString().trim();
        final String className = classInput.getText().toString().trim();
        final String feedback = feedbackInput.getText().toString().trim();
            // Required fields are checked in the order name, class, phone; the first missing one
            // shows its toast and stops the submit. The feedback text may be empty.
            if (StringUtil.isEmpty(name)) {
                showToast(getString(R.string.child_name_can_not_be_null));
                return;
            }
            
            if (StringUtil.isEmpty(className)) {
                showToast(getString(R.string.class_name_can_not_be_null));
                return;
            }

            if (StringUtil.isEmpty(phone)) {
                showToast(getString(R.string.phone_can_not_be_null));
                return;
            }
        // After validation passes, repeat taps during a submission are ignored.
        if (!submitting) {
            submitting = true;
            showProgress(progressDialog);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    LoginActionResult actionResult = SystemApi.sendFeedbackDetailed(
                        feedback, name, phone, className);
                    if (actionResult != null) {
                        Message msg = submitHandler.obtainMessage();
                        // Only ResultCode "1000" counts as success; any other code is sent as what
                        // 1 with the same result object.
                        if ("1000".equals(actionResult.ResultCode)) {
                            msg.what = 0;
                        }
                        else {
                            msg.what = 1;
                        }
                        msg.obj = actionResult;
                        submitHandler.sendMessage(msg);
                    }
                    else {
                        // A null result sends no message, so the flag and dialog must be reset
                        // here, on the UI thread.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                submitting = false;
                                hideProgress(progressDialog);
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Hiding the field does not clear it, so its text is still sent when the box is unchecked.
        if (isChecked) {
            feedbackInput.setVisibility(View.VISIBLE);
        }
        else {
            feedbackInput.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_with_back_title_btn_left:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.ll_more_feedback:
                boolean isMoreFBChecked = moreFeedbackCheck.isChecked();
                // Tapping the row flips the checkbox, which then runs onCheckedChanged to show or
                // hide the feedback field.
                moreFeedbackCheck.setChecked(!isMoreFBChecked);
                break;

            case R.id.btn_submit_feedback:
                submitFeedback();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solution);
        initProgressDialog();
        initViews();
        bindListeners();
    }

}

/*
 * Shows the points rule text taken from the cached "pointRule" system item, under a title bar
 * whose back button closes the screen; the text view is hidden when the value is empty.
 */
package com.pelsano.jyt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsano.framework.app.QJActivityBase;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.SystemModel;

import unnamed.ConfigManager;
import unnamed.StringUtil;

public class ScoreRuleActivity extends JytActivityBase implements View.OnClickListener {

    private String ruleText;

    private void initView() {
        TextView titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
        titleView.setText(R.string.score_rule);

        TextView backView = (TextView) findViewById(R.id.tv_title_with_back_left);
        backView.setBackgroundResource(R.drawable.btn_back_bg);
        backView.setText(getString(R.string.title_back_text));

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.title_with_back_title_btn_left);
        backLayout.setOnClickListener(this);

        TextView ruleContentView = (TextView) findViewById(R.id.tv_score_rule_content);
        SystemModel ruleModel = ConfigManager.getSystemItem("pointRule");
        ruleText = ruleModel.getItemValue();
        // Empty rule text hides the view instead of leaving a blank area; otherwise the view is
        // made visible explicitly, so it shows even if the layout hides it.
        if (StringUtil.isEmpty(ruleText)) {
            ruleContentView.setVisibility(View.GONE);
        } else  {
            ruleContentView.setText(ruleText);
            ruleContentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(final View view) {
        // Repeated back taps are collapsed by throttleClick so finish runs once.
        throttleClick("ScoreRuleActivity", new QJActivityBase.ClickAction() {
            
            @Override
            public void run() {
                switch (view.getId()) {
                // Only the back layout gets this listener, so no other id reaches the switch.
                case R.id.title_with_back_title_btn_left:
                    finish();
                    break;
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView looks up views in the layout, so it must run after setContentView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_rule);
        initView();
    }
}

/*
 * Attendance list screen backed by a pull-to-refresh list. loadData fetches either today's records
 * (mode 0, pull-down) or an older page after the last loaded item (mode 1, pull-up) through
 * LoginActionProcessor; its callbacks hand the result to loadHandler through sendResult, and the
 * handler merges it into signList, the same list the adapter displays. The loading flag keeps one
 * request in flight and is cleared at the end of handleMessage. A "KEY_PUSH_SIGN_ACTION"
 * broadcast, added in onCreate, triggers a silent reload of today's list.
 */
package com.pelsano.jyt.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.framework.widget.BottomTab;
import com.pelsano.framework.widget.pulltorefresh.PullToRefreshBase;
import com.pelsano.framework.widget.pulltorefresh.PullToRefreshListView;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.SignModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.SignApi;
import unnamed.SignInAdapter;
import unnamed.StringUtil;

/**
 * 考勤
 */
public class SignActivity extends JytActivityBase implements View.OnClickListener {

  private SignInAdapter signAdapter;
  private List<SignModel> signList;
  private PullToRefreshListView listView;
  /**
   * True while a request is outstanding; set in loadData and reset only by loadHandler.
   */
  private boolean loading;
  private View emptyView;
  /**
   * The hosting activity group, taken from getParent in initData; each use checks it for null.
   */
  private MainActivityGroup parentGroup;
  
  /**
   * Mode 0 reloads today's records and replaces the list; any other mode pages after the last item
   * and appends. showError decides whether a failure shows a network error. Calls made while
   * loading is true are dropped.
   */
  private void loadData(final int mode, final boolean showError) {
    if (!loading) {
      loading = true;
      LoginActionProcessor actionProcessor = new LoginActionProcessor();
      actionProcessor.startAction(this, new LoginActionListener() {
        
        public LoginActionResult fetchResult() {
          if (mode == 0) {
            // The flag passed is true only when the list exists and is still empty.
            return SignApi.getTodaySignList(signList != null && signList.isEmpty());
          } else {
            // The paging key is the sign time of the last item. For example, if the last loaded
            // record has time B, the next page is requested with endId B. With an empty list or a
            // null last item, endId stays "".
            String endId = "";
            if (signList != null && !signList.isEmpty()) {
              SignModel model = signList.get(signList.size() - 1);
              if (model != null) {
                endId = model.getSignTime();
              }
            }
        return SignApi.getSignList(endId);
          }
        }
        
        public void onSucceeded(LoginActionResult actionResult) {
          sendResult(0, mode, actionResult, showError);   
        }
        
        public void onFailed(LoginActionResult actionResult) {
          sendResult(1, mode, actionResult, showError);   
        }

        @Override
        public BaseActionResult onAsyncRun() {
          return fetchResult();
        }

        @Override
        public void onError(BaseActionResult result) {
          onFailed((LoginActionResult) result);
        }

        @Override
        public void onSuccess(BaseActionResult result) {
          onSucceeded((LoginActionResult) result);
        }
      });
    }
  }
  
  /**
   * loadHandler was created with the activity, so its handleMessage runs on that thread whichever
   * thread calls this. The message carries what 0 for success or 1 for failure, arg1 the mode,
   * arg2 1 when errors should be shown, and obj the result.
   */
  private void sendResult(int what, int mode, LoginActionResult actionResult, boolean showError) {
        Message message = new Message();
        message.what = what;
        message.arg1 = mode;
        message.obj = actionResult;
        message.arg2 = showError ? 1 : 0;
        loadHandler.sendMessage(message);
  }
  
  private Handler loadHandler = new Handler() {
    public void handleMessage(Message msg) {
      // The refresh animation ends for every message, even one whose result is null.
      listView.onRefreshComplete();
      @SuppressWarnings("unchecked")
      LoginActionResult actionResult = (LoginActionResult) msg.obj;
      if (actionResult != null) {
        switch (msg.what) {
        case 0:
          List<SignModel> list = (List<SignModel>) actionResult.ResultObject;
          if (list != null) {
            // Mode 0 replaces the whole list with the fresh records.
            if (msg.arg1 == 0) {
              signList.clear();
              signList.addAll(0, list);
            } else {
              signList.addAll(list);
              // A page shorter than 20 items marks the end: 12 items turns off further loading,
              // while exactly 20 keeps it on.
              if (list.size() < 20) {
                listView.showNoMoreData();
                listView.setHasMoreData(false);
              } else {
                listView.setHasMoreData(true);
              }
              listView.setMode(PullToRefreshBase.Mode.BOTH);
            }
          }
          if (signAdapter != null) {
            signAdapter.notifyDataSetChanged();
          }
          // The empty view is attached only when nothing has loaded.
          if (signList.isEmpty()) {
            listView.setEmptyView(emptyView);
          }
          if (parentGroup != null) {
            if (signList != null && signList.size() > 0) {
              // The first record's kaoqin id is passed with FLAG_CLEAR and 1 to the parent's badge
              // update; an empty list asks the parent to load max ids instead.
              parentGroup.updateBadge(BottomTab.TabFlag.FLAG_CLEAR, 1, new int[]{signList.get(0).getKaoqinId()});
            } else {
              parentGroup.loadMaxIdsIfNeeded();
            }
          }
          break;
        case 1:
          // 网络不可用时显示本地保存的最近考勤
          if ("100".equals(actionResult.ResultCode) && actionResult.ResultObject instanceof List) {
            // These records are appended without clearing, unlike a successful mode-0 load.
            signList.addAll((List<SignModel>) actionResult.ResultObject);
            signAdapter.notifyDataSetChanged();
          }
          // arg2 carries showError, so push-triggered reloads, which pass false, stay silent.
          if (1 == msg.arg2) {
            showNetworkError(actionResult);
          }
          break;
        }
      }
      // Cleared after any message, so the next pull can start a request.
      loading = false;
    };
  };

  private void initListView() {
    emptyView = findViewById( R.id.rl_empty_view);
    listView = (PullToRefreshListView) findViewById(R.id.lv_sign);
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

      @Override
      public void onPullDownToRefresh() {
        loadData(0, true);
      }

      @Override
      public void onPullUpToRefresh() {
        loadData(1, true);
      }
    });
    listView.setRefreshing(true);
    listView.setMode(PullToRefreshBase.Mode.BOTH);
    listView.setLoadMoreEnabled(true);

    ListView actualListView = listView.getRefreshableView();
    actualListView.setDivider(null);
    actualListView.setCacheColorHint(getResources().getColor(
        R.color.transparent));
    actualListView.setSelector(new BitmapDrawable());
    actualListView.setFadingEdgeLength(0);
    // signAdapter comes from initData, which onCreate runs first, so the list view gets a ready
    // adapter.
    actualListView.setAdapter(signAdapter);
  }

  private void initData() {
    signList = new ArrayList<SignModel>();
    signAdapter = new SignInAdapter(this, signList);
    // The cast requires the parent, when present, to be a MainActivityGroup.
    parentGroup = (MainActivityGroup) getParent();
  }
  
  	@Override
  	protected void onBroadcastAction(String action, Object value) {
  		super.onBroadcastAction(action, value);
  		
  		if (!StringUtil.isEmpty(action)) {
  			
  			if("KEY_PUSH_SIGN_ACTION".equals(action)){
  			    // A push reloads today's list with errors suppressed.
  			    loadData(0, false);
  			}
  			
  		}
  	}
  	

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_learn_more:
    {
      Intent intent = new Intent(this, SignLearnMoreActivity.class);
      startActivity(intent);
    }
      break;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
	  // The push action is added to actionFilter before super.onCreate runs, so it is already in
	  // the filter during the base setup.
	  actionFilter.addAction("KEY_PUSH_SIGN_ACTION");
      super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sign);
    initData();
    initListView();
  }
}

/*
 * Shows a pull-to-refresh grid of gifts that can be bought with points, and runs the exchange of a
 * chosen gift. loadGifts fetches the list through ScoreApi on a LoginActionProcessor and posts the
 * outcome to handler, with what 1 for success and 0 for error. The handler fills exchangeList and
 * the score label, or shows the error layout, and then clears isLoading. Tapping an exchange
 * button stores the tagged ExchangeModel in selectedGoods and opens a confirm dialog with request
 * code 1. onNegativeClick for that code calls exchangeGoods, which on success updates the score
 * and reloads the list.
 */
package com.pelsano.jyt.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsano.framework.app.QJActivityBase;
import com.pelsano.framework.authentication.BaseActionResult;
import com.pelsano.framework.widget.pulltorefresh.PullToRefreshBase;
import com.pelsano.framework.widget.pulltorefresh.PullToRefreshGridView;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.ExchangeModel;
import com.pelsano.jyt.model.SystemModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.CommonDialog;
import unnamed.ConfigManager;
import unnamed.GiftListAdapter;
import unnamed.LoadingDialog;
import unnamed.LoginActionListener;
import unnamed.LoginActionProcessor;
import unnamed.LoginActionResult;
import unnamed.ScoreApi;
import unnamed.StringUtil;

/**
 * 积分兑换
 * 
 */
public class ScoreExchangeActivity extends JytActivityBase implements View.OnClickListener {

	private PullToRefreshGridView giftGridView;
	/**
	 * The same list instance is handed to giftAdapter in initData; updateGiftList clears and
	 * refills it in place and then notifies the adapter.
	 */
	private List<ExchangeModel> exchangeList;
	private GiftListAdapter giftAdapter;
	private RelativeLayout errorLayout;
	private RelativeLayout normalLayout;
	private TextView scoreView;
	/**
	 * Set from the clicked view's tag in onClick before the confirm dialog opens;
	 * showExchangeConfirm and exchangeGoods both read it.
	 */
	private ExchangeModel selectedGoods;
	/**
	 * A new field is created each time the dialog opens for gift types 2 and 3; for other types it
	 * keeps the previous dialog's field or stays null.
	 */
	private EditText phoneEdit;
	private TextView activeRuleView;
	private LoadingDialog loadingDialog;
	/**
	 * Guards loadGifts against overlapping requests; it is set when a load starts and cleared only
	 * at the end of handleMessage.
	 */
	private boolean isLoading;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoginActionResult result = (LoginActionResult) msg.obj;
			switch (msg.what) {
			case 0:// 加载失败
				hideProgress(loadingDialog);
				// On error with an empty grid, a result code of "100" that still carries a
				// non-empty gift list is shown with every positive stock replaced; any other error
				// swaps in the error layout. When gifts are already shown, the list is kept and
				// only the error is reported.
				if (exchangeList.isEmpty()) {
	                if ((result.ResultCode != null && "100".equals(result.ResultCode)) && 
		                    result.ResultObject != null) {
	                	
	                    List<ExchangeModel> list = (List<ExchangeModel>) result.ResultObject;
	                    if (!list.isEmpty()) {
	                    	// With limit true, gifts arriving with stocks 5, 0 and 2 are shown
	                    	// with stocks -1, 0 and -1.
	                    	updateGiftList(result, true);
	                    	// 错误时，将积分数量显示成--
	                    	scoreView.setText("--");
						} else {
							errorLayout.setVisibility(View.VISIBLE);
							normalLayout.setVisibility(View.GONE);
						}
	                } else  {
	                	errorLayout.setVisibility(View.VISIBLE);
	                	normalLayout.setVisibility(View.GONE);
                    }
				} else {
					showNetworkError(result);
				}
				break;
			case 1:// 加载成功
				hideProgress(loadingDialog);
				updateGiftList(result, false);
				// After a successful load the score comes from the cached "point" system item, not
				// from the list response; if that item is missing, the label keeps its previous
				// text.
				SystemModel scoreModel = ConfigManager.getSystemItem("point");
				if (scoreModel != null) {
					scoreView.setText(scoreModel.getItemValue());
				}
				break;

			default:
				break;
			}
			// Runs for both outcomes, so a new load is allowed again and the pull indicator stops
			// even after an error.
			isLoading = false;
			giftGridView.onRefreshComplete();
		}
	};

	/**
	 * 弹出确认对话框
	 */
	private void showExchangeConfirm(int reqCode) {
	    CommonDialog.DialogBuilder builder = createDialog(this, getString(R.string.button_text_tips), 
                getString(R.string.exchange_massage, selectedGoods.getPoint(),selectedGoods.getGoodsName()), 
                getString(R.string.button_text_no), getString(R.string.exchange));
	    
	    if (null != selectedGoods) {
            // isReal 1 shows only an extra message. Types 2 and 3 also put a phone field in the
            // dialog, with different hints. exchangeGoods sends the number for both types and
            // requires it only when isReal is 2.
            if (1 == selectedGoods.getIsReal()) {
                builder.setFooter(R.string.exchange_massage_1);
            } else if (2 == selectedGoods.getIsReal()) {
                builder.setFooter(R.string.exchange_massage_2);
                phoneEdit = new EditText(this);
                phoneEdit.setBackgroundResource(R.drawable.edt_teacher_msg_shape);
                phoneEdit.setPadding(10, 0, 10, 0);
                phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneEdit.setHintTextColor(Color.GRAY);
                phoneEdit.setHint(R.string.input_exchange_phone_no_1);
                builder.setCustomView(phoneEdit);
            } else if (3 == selectedGoods.getIsReal()) {
                builder.setFooter(R.string.exchange_massage_3);
                phoneEdit = new EditText(this);
                phoneEdit.setBackgroundResource(R.drawable.edt_teacher_msg_shape);
                phoneEdit.setPadding(10, 0, 10, 0);
                phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneEdit.setHintTextColor(Color.GRAY);
                phoneEdit.setHint(R.string.input_exchange_phone_no);
                builder.setCustomView(phoneEdit);
            }
        }
	    
		// reqCode comes back in the dialog callbacks; onNegativeClick runs exchangeGoods only for
		// code 1, which is the code onClick passes.
		builder.build(reqCode).show();
	}

	/**
	 * 发送处理结果数据
	 * @param msgType
	 * @param result
	 */
	private void postResult(int msgType, LoginActionResult result) {
		// Routes a result from the processor callbacks to handler, where the grid and score are
		// updated; what 1 means success and 0 means failure.
		Message msg = handler.obtainMessage(msgType);
		msg.obj = result;
		handler.sendMessage(msg);
	}

	/**
	 * 获取礼品列表
	 * @param needProgress 是否需要加载进度条
	 */
	private void loadGifts(final boolean needProgress) {
		// A call made while a request is pending returns at once. For example, the reload after an
		// exchange is dropped if a pull-down refresh is still running.
		if (isLoading) {
			return;
		}
		
		// Resets to the normal view first, so a retry from the error layout shows the grid again
		// while the result is awaited.
		errorLayout.setVisibility(View.GONE);
		normalLayout.setVisibility(View.VISIBLE);
		isLoading = true;
		// Startup, the reload button and the post-exchange reload pass true; a pull-down refresh
		// passes false.
		if (needProgress) {
			showProgress(loadingDialog);
		}

		LoginActionProcessor processor = new LoginActionProcessor();
		processor.startAction(this, new LoginActionListener() {

			public LoginActionResult doRequest() {
				// Runs in onAsyncRun; the success and error callbacks both go through postResult
				// instead of touching views directly.
				return ScoreApi.getExchangeList();
			}
			
			@Override
			public BaseActionResult onAsyncRun() {
				return doRequest();
			}

			public void handleSuccess(LoginActionResult result) {
				postResult(1, result);
			}
			
			@Override
			public void onSuccess(BaseActionResult result) {
				handleSuccess((LoginActionResult) result);
			}

            public void handleError(LoginActionResult result) {
                postResult(0, result);
            }

            @Override
            public void onError(BaseActionResult result) {
                handleError((LoginActionResult) result);
            }
		});
	}

	private void initData() {
		// Must run before initView, which attaches giftAdapter to the grid, and before loadGifts,
		// which shows loadingDialog.
		loadingDialog = new LoadingDialog(this, true);
		exchangeList = new ArrayList<ExchangeModel>();
		// The activity itself is passed as the last argument; onClick handles the exchange button
		// and the gift image by reading an ExchangeModel from the view's tag.
		giftAdapter = new GiftListAdapter(
				this, 
				exchangeList, 
				requestManager,
				this);
	}

	private void bindBackListener() {
		View backView = findViewById(R.id.title_with_back_title_btn_left);
		backView.setOnClickListener(this);
	}

	private void initView() {
		TextView titleView = (TextView) findViewById(R.id.title_with_back_title_btn_mid);
		titleView.setText(R.string.score_mall);

		TextView backView = (TextView) findViewById(R.id.tv_title_with_back_left);
		backView.setBackgroundResource(R.drawable.btn_back_bg);
		backView.setText(getString(R.string.title_back_text));

		scoreView = (TextView) findViewById(R.id.tv_my_score);
		activeRuleView = (TextView) findViewById(R.id.tv_active_rule);
		errorLayout = (RelativeLayout) findViewById(R.id.error_layout);
		normalLayout = (RelativeLayout) findViewById(R.id.rl_normal_view);
		giftGridView = (PullToRefreshGridView) findViewById(R.id.gv_score_gift);
		GridView view = giftGridView.getRefreshableView();
		// An empty BitmapDrawable as selector draws no highlight on pressed items.
		view.setSelector(new BitmapDrawable());
		view.setCacheColorHint(getResources().getColor(
				R.color.transparent));
		view.setFadingEdgeLength(0);
		// The mode set below enables only pull-down, so the pull-up callback is left empty.
		giftGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onPullDownToRefresh() {
				loadGifts(false);
			}

			@Override
			public void onPullUpToRefresh() {
			}
		});

		giftGridView.setPullToRefreshEnabled(true);
		giftGridView.setShowIndicator(true);
		giftGridView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		giftGridView.setPullToRefreshEnabled(true);

		view.setAdapter(giftAdapter);
		
		// If the "activeRule" item is missing, the rule view stays as the layout defines it; an
		// empty value hides it.
		SystemModel activeRuleModel = ConfigManager.getSystemItem("activeRule");
		if (activeRuleModel != null) {
			String activeRule = activeRuleModel.getItemValue();
			if (StringUtil.isEmpty(activeRule)) {
				activeRuleView.setVisibility(View.GONE);
			} else {
				activeRuleView.setText(activeRule);
				activeRuleView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 兑换
	 */
	private void exchangeGoods() {
		// Without a goods id nothing is sent and no progress is shown.
		if (null == selectedGoods || StringUtil.isEmpty(selectedGoods.getGoodsId())) {
			return;
		}
		
		// Only isReal 2 needs a number. phoneEdit is created in showExchangeConfirm for types 2 and 3.
		if (null != selectedGoods && 2 == selectedGoods.getIsReal() && StringUtil.isEmpty(phoneEdit.getText().toString().trim())) {
		    showToast(getString(R.string.phone_no_is_null));
            return;
        }
		
		showProgress(loadingDialog);
		LoginActionProcessor processor = new LoginActionProcessor();
		processor.startAction(this, true, false, new LoginActionListener() {

			public LoginActionResult doRequest() {
			    // The number is read when the request runs. Types 2 and 3 send the typed number, other
			    // gift types an empty string.
			    String phoneNo = 2 == selectedGoods.getIsReal() || 3 == selectedGoods.getIsReal() ? phoneEdit.getText().toString().trim() : "";
				return ScoreApi.exchangePoints(selectedGoods.getGoodsId(), phoneNo);
			}
			
			@Override
			public BaseActionResult onAsyncRun() {
				return doRequest();
			}

			// When the response object is present, it is the new score as a string; an empty one
			// leaves the label unchanged. The reload that follows replaces the label with the
			// cached "point" value if it succeeds, and the reload is skipped if a load is already
			// running.
			public void handleSuccess(LoginActionResult result) {
				hideProgress(loadingDialog);
				if (result != null && result.ResultObject != null) {
					String score = (String) result.ResultObject;
					if (!StringUtil.isEmpty(score)) {
						scoreView.setText(score);
					}
				}
				showToast(getString(R.string.score_exchange_success));
				loadGifts(true);
			}
			
			@Override
			public void onSuccess(BaseActionResult result) {
				handleSuccess((LoginActionResult) result);
			}

            // On failure the list and the score stay as they were.
            public void handleError(LoginActionResult result) {
                hideProgress(loadingDialog);
                showNetworkError(result);
            }

            @Override
            public void onError(BaseActionResult result) {
                handleError((LoginActionResult) result);
            }
		});
	}

	/**
	 * 更新Grid View列表数据
	 * @param result
	 */
	protected void updateGiftList(LoginActionResult result, boolean limit) {
		// A null result object empties the grid. With limit true, the models in the response list
		// are changed before they are copied into exchangeList.
		List<ExchangeModel> gifts = (List<ExchangeModel>) result.ResultObject;
		exchangeList.clear();
		if (gifts != null) {
			if (limit) {
				int size = gifts.size();
				for (int i = 0; i < size; i++) {
					ExchangeModel model = gifts.get(i);
					if (model.getGoodsStock() > 0) {
						model.setGoodsStock(-1);
					}
				}
				
			}
			exchangeList.addAll(gifts);
		}
		if (giftAdapter != null) {
			giftAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onNegativeClick(int reqCode, DialogInterface dlg, int whichBtn) {
		// Only the exchange confirm dialog uses request code 1; super is called for every code.
		if (reqCode == 1) {
			exchangeGoods();
		}
		super.onNegativeClick(reqCode, dlg, whichBtn);
	}

	@Override
	public void onClick(final View view) {
		// One throttle key covers every view on this screen, while SendMessageActivity uses the
		// view id as its key.
		throttleClick("ScoreExchangeActivity", 500, new QJActivityBase.ClickAction() {
			
			@Override
			public void run() {
				
				Intent intent = null;
				switch (view.getId()) {
				case R.id.title_with_back_title_btn_left:// 返回
					finish();
					break;
				case R.id.rl_score_bar:// 积分规则
					intent = new Intent(ScoreExchangeActivity.this, ScoreRuleActivity.class);
					startActivity(intent);
					break;
				case R.id.btn_reload:// 重新加载
					loadGifts(true);
					break;
				case R.id.btn_gift_exchange:// 兑换礼品
					// The tag must hold the gift's ExchangeModel, since the dialog text reads its
					// points and name.
					selectedGoods = (ExchangeModel) view.getTag();
					showExchangeConfirm(1);
					break;
				case R.id.iv_gift_item:// 礼品详情
					ExchangeModel model = (ExchangeModel) view.getTag();
					// The detail screen opens only for a gift with at least one detail image URL;
					// the model is passed as an extra, so ExchangeModel must be Serializable or
					// Parcelable.
					if (model != null && model.getImageDetailUrls() != null && !model.getImageDetailUrls().isEmpty()) {
						intent = new Intent(ScoreExchangeActivity.this,
								GiftImageDetailActivity.class);
						intent.putExtra("EXTRA_EXCHANGE_MODEL", model);
						startActivity(intent);
					}
					break;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initData creates the list, adapter and dialog that initView and loadGifts
		// use, and loadGifts needs the layouts that initView finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score_exchange);
		initData();
		initView();
		bindBackListener();
		loadGifts(true);
	}
}

/*
 * Lists exchangeable gifts, each row showing a thumbnail, a name, a point cost, the remaining
 * stock and an exchange button. Rows are recycled through a holder kept in the view tag. Clicks on
 * the button or the thumbnail go to one listener supplied by the caller. Before that, the clicked
 * gift's model is placed in the clicked view's tag, so the listener can tell which gift was
 * chosen. Thumbnails are sized so that three fit across the screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelsano.framework.widget.RoundCornerImageView;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.ExchangeModel;

import java.util.List;

public class GiftListAdapter extends BaseAdapter {
	
	private Context context;
	private List<ExchangeModel> giftList;
	private AppConstants loader;
	private DisplayOptions options;
	private String imageServer;
	private int screenWidth;
	private View.OnClickListener clickListener;
	
	public GiftListAdapter(Activity activity, List<ExchangeModel> giftList, AppConstants loader, View.OnClickListener listener) {
		this.context = activity;
		this.giftList = giftList;
		this.loader = loader;
		// Built once here and shared by every row, since no row changes them.
		options = new DisplayOptions.Builder().cacheInMemory().cacheOnDisk().displayer(new FadeInDisplayer()).build();
		imageServer = ConfigManager.getSystemItem("imgServer").getItemValue();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		this.clickListener = listener;
	}
	
	public ExchangeModel getExchange(int index) {
		return null != giftList ? giftList.get(index) : null;
	}

	@Override
	public int getCount() {
		return (null == giftList || giftList.isEmpty()) ? 0 : giftList.size();
	}

	@Override
	public Object getItem(int index) {
		return getExchange(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		GiftViewHolder holder = new GiftViewHolder();
		if (null == convertView) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.view_gift_item, null);
			holder.image = (RoundCornerImageView) convertView.findViewById(R.id.iv_gift_item);
			holder.name = (TextView) convertView.findViewById(R.id.tv_gift_name);
			holder.point = (TextView) convertView.findViewById(R.id.tv_gift_point);
			holder.leftCount = (TextView) convertView.findViewById(R.id.tv_gift_left_count);
			holder.exchangeButton = (Button) convertView.findViewById(R.id.btn_gift_exchange);
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}
		final ExchangeModel model = getExchange(index);
		//设置图片
		String imgSrc = model.getGoodsThumb();
		String imgUrl = imageServer + imgSrc;
		// The loader is called only when both the server and the path are non-empty.
		if (!StringUtil.isEmpty(imageServer) && !StringUtil.isEmpty(imgSrc)) {
			loader.displayImage(imgUrl, holder.image, options);
		}
		//设置名字
		String goodsName = model.getGoodsName();
		holder.name.setText(goodsName);
		//设置分数
		int point = model.getPoint();
		// The point value is passed to the format string as text.
		holder.point.setText(context.getString(R.string.exchange_score, point + ""));
		//设置剩余数量
		int goodsStock = model.getGoodsStock();
		// A stock of -1 is shown as "--", and any other number is shown as it is.
		String stockString = (-1 == goodsStock) ? "--" : goodsStock + "";
		holder.leftCount.setText(context.getString(R.string.exchange_count, stockString));
		// Only a stock of exactly 0 disables the button and shows the ended text; -1 and positive
		// stocks leave it enabled. Both states are set each time because the button may come from
		// a recycled row.
		if (0 == goodsStock) {
			holder.exchangeButton.setText(R.string.exchange_end);
			holder.exchangeButton.setEnabled(false);
		} else {
			holder.exchangeButton.setEnabled(true);
			holder.exchangeButton.setText(R.string.exchange_right_now);
		}
		// New listeners are attached on every bind, so a recycled row reports its current gift
		// rather than the one it showed before.
		holder.exchangeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The model is put in the clicked view's tag just before forwarding, replacing any
				// tag that view held.
				v.setTag(model);
				clickListener.onClick(v);
			}
		});
		holder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.setTag(model);
				clickListener.onClick(v);
			}
		});
		//设置图片长宽
		ViewGroup.LayoutParams params = holder.image.getLayoutParams();
		// The width is the screen width minus four 10 dp gaps, split three ways. For example, if
		// 10 dp is 30 px on a 1080 px screen, each thumbnail is (1080 - 120) / 3 = 320 px square.
		params.width = (screenWidth - 4 * DensityUtils.dip2px(context, 10)) / 3;
		params.height = params.width;
		holder.image.setLayoutParams(params);
		return convertView;
	}
	
	class GiftViewHolder {
		RoundCornerImageView image;
		TextView name;
		TextView point;
		TextView leftCount;
		Button exchangeButton;
	}

}

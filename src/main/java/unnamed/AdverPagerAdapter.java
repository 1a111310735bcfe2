/*
 * Feeds a ViewPager with advertisement pages: each page shows an image loaded from the configured
 * image server, and a tap on it opens the ad's link. With more than one ad, the page count is made
 * effectively endless and positions wrap around the list, so the pager can be swiped forward
 * without reaching an end. Pages are built on demand in instantiateItem and removed in
 * destroyItem, and no adapter state is saved.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelsano.jyt.R;
import com.pelsano.jyt.model.AdverModel;

import java.util.List;

public class AdverPagerAdapter extends PagerAdapter {
	
	private Context context;
	private List<AdverModel> adverList;
	private AppConstants loader;
	private String imageServer;
	private DisplayOptions.Builder options;
	
	public AdverPagerAdapter(Context context, List<AdverModel> adverList, AppConstants loader) {
		this.context = context;
		this.adverList = adverList;
		this.loader = loader;
		// The builder is kept unbuilt so that each page can set its default image and then build
		// its own options from it.
		options = new DisplayOptions.Builder().cacheInMemory().cacheOnDisk().displayer(new FadeInDisplayer());
		imageServer = ConfigManager.getSystemItem("imgServer").getItemValue();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// Example: with three ads the count is Integer.MAX_VALUE, and instantiateItem maps
		// position 7 to ad 7 % 3 = 1. With one ad the count is 1, so there is nothing to swipe to,
		// and an empty list gives 0.
		return adverList.size() > 1 ? Integer.MAX_VALUE : adverList.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		final AdverViewHolder holder = new AdverViewHolder();
		View view = View.inflate(context, R.layout.view_marquee_item, null);
		holder.image = (ImageView) view.findViewById(R.id.iv_item);
		// With an empty list the page is still inflated and added, but it gets no image and no
		// click handler.
		if (adverList.size() > 0) {
			final AdverModel adver = adverList.get(position % adverList.size());
			String imgSrc = adver.getSrc();
			String imgUrl = imageServer + imgSrc;
			// An empty server or an empty path turns the whole URL into an empty string rather
			// than a partial address.
			imgUrl = (StringUtil.isEmpty(imageServer) || StringUtil.isEmpty(imgSrc)) ? "" : imgUrl;
			loader.displayImage(imgUrl, holder.image, options.defaultImage(R.drawable.adver_default_bg).build());
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Any failure while parsing the link or starting the activity is only logged,
					// so a bad link does nothing on tap.
					try {
						Uri uri = Uri.parse(adver.getUrl());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(intent);
					} catch (Exception e) {
						LogUtil.debug("AdverAdapter", e.toString());
					}
				}
			});
		}
		((ViewPager) container).addView(view);
		return view;
	}

	/**
	 * 广告列表替换后（缓存的换成服务器的）已建的页面都重建，否则第0页仍是旧的占位页
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View container, Object object) {
		// instantiateItem returns the page view itself, so identity is the match.
		return container == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	
	public class AdverViewHolder {
		ImageView image;

		protected AdverViewHolder() {
		}
	}

}

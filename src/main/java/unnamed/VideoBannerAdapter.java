/*
 * Drives an endlessly scrolling banner of recommended videos. The pager is told there are
 * Integer.MAX_VALUE pages once more than one video exists, and each page index is wrapped onto the
 * list by modulo. Every page is a newly inflated rounded image loaded from the configured server,
 * and tapping it starts the video player activity with the chosen model. No page state is saved or
 * restored.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelsano.framework.widget.RoundCornerImageView;
import com.pelsano.jyt.R;
import com.pelsano.jyt.activity.VideoPlayActivity;
import com.pelsano.jyt.model.RecommandVideoModel;

import java.util.List;

public class VideoBannerAdapter extends PagerAdapter {

	private Activity activity;

	private List<RecommandVideoModel> videos;

	private DisplayOptions options;

	private AppConstants imageLoader;

	private String imgServer;

	public VideoBannerAdapter(Activity activity, List<RecommandVideoModel> videos, AppConstants loader) {
		this.activity = activity;
		this.videos = videos;
		this.imageLoader = loader;
		this.options = new DisplayOptions.Builder().cacheInMemory().cacheOnDisk().displayer(new FadeInDisplayer()).build();
		this.imgServer = ConfigManager.getSystemItem("imgServer").getItemValue();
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
		// With three videos the count is Integer.MAX_VALUE and page 7 shows video 7 % 3 = 1; zero
		// or one video gives a count of 0 or 1.
		return videos.size() > 1 ? Integer.MAX_VALUE : videos.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		final ViewHolder holder = new ViewHolder();
		View view = View.inflate(this.activity, R.layout.view_vedio_marquee_item, null);
		holder.imageView = (RoundCornerImageView) view.findViewById(R.id.iv_item);
		if (videos.size() > 0) {
			final RecommandVideoModel model = videos.get(position % videos.size());

			String imgName = model.getVideoImg();
			String imageUrl = imgServer + imgName;
			// An empty server or name sends an empty URL to the loader rather than skipping the
			// call.
			if (StringUtil.isEmpty(imgServer) || StringUtil.isEmpty(imgName)) {
				imageUrl = "";
			}
			imageLoader.displayImage(imageUrl, holder.imageView, options);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any exception from building or starting the intent is caught and only
					// logged, so a failed launch leaves the banner as it was.
					try {
						if (model != null) {
							Intent i = new Intent(activity, VideoPlayActivity.class);
							i.putExtra("KEY_INTENT_IS_RECOMMANDVIDEO", 1);
							i.putExtra("KEY_INTENT_RECOMMANDVIDEO_MODEL", model);
							activity.startActivityForResult(i, 1);
						}
					} catch (Exception e) {
						LogUtil.debug("AdverAdapter", e.toString());
					}
				}
			});
		}
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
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

	public class ViewHolder {
		RoundCornerImageView imageView;

		protected ViewHolder() {

		}
	}
}

/*
 * Feeds a ViewPager with zoomable photo pages, one per path in the list, each loaded from the
 * configured image server. A single loading dialog is shown while a photo loads and is dismissed
 * when loading ends in any way. Each page's tag turns true once its photo has loaded, so a caller
 * can tell a placeholder from a real picture. Tapping a photo finishes the hosting activity.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsano.framework.widget.photoview.PhotoView;
import com.pelsano.jyt.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
	
	private Activity activity;
	private List<String> photoUrls;
	private AppConstants loader;
	private DisplayOptions options;
	private String imageServer;
	private LoadingDialog progress;
	
	public PhotoPagerAdapter(Activity activity, ArrayList<String> urls, AppConstants loader) {
		this.activity = activity;
		this.photoUrls = urls;
		this.loader = loader;
		options = new DisplayOptions.Builder().cacheInMemory().cacheOnDisk().displayer(new FadeInDisplayer()).build();
		imageServer = ConfigManager.getSystemItem("imgServer").getItemValue();
		progress = new LoadingDialog(this.activity);
	}
	
	private String getPhotoUrl(int index) {
		// Returns null only when no list was given; getCount then reports 0, so no page is
		// requested.
		return (null != photoUrls) ? photoUrls.get(index) : null;
	}
	
	public View createPhotoView(ViewGroup container, int position) {
		final PhotoView photo = new PhotoView(activity);
		photo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The placeholder stays visible until the loaded image replaces it.
		photo.setImageResource(R.drawable.gift_default_bg);
		String imgSrc = getPhotoUrl(position);
		String imgUrl = imageServer + imgSrc;
		// The tag starts as false and becomes true only in onLoadingComplete, so failure or
		// cancellation leaves it false.
		photo.setTag(false);
		if (!StringUtil.isEmpty(imageServer) && !StringUtil.isEmpty(imgSrc)) {
			loader.displayImage(imgUrl, photo, options, new ImageLoadListener() {
				
				@Override
				public void onLoadingStarted() {
					// The isShowing checks stop show and dismiss from being repeated when several
					// loads start or end.
					if (null != progress && !progress.isShowing()) {
						progress.show();
					}
				}
				
				@Override
				public void onLoadingComplete(Bitmap bitmap) {
					if (null != progress && progress.isShowing()) {
						progress.dismiss();
					}
					photo.setTag(true);
				}
				
				@Override
				public void onLoadingFailed(ImageLoadFailure failReason) {
					if (null != progress && progress.isShowing()) {
						progress.dismiss();
					}
				}
				
				@Override
				public void onLoadingCancelled() {
					if (null != progress && progress.isShowing()) {
						progress.dismiss();
					}
				}
			});
		} else {
			// With no server or path, the page is hidden but still added, so page positions keep
			// matching the list.
			photo.setVisibility(View.GONE);
		}
		// The page is attached here because a PagerAdapter's instantiateItem is expected to add
		// its view to the container itself.
		container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		photo.setOnViewTapListener(new PhotoAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				activity.finish();
			}
		});
		return photo;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return (null == photoUrls) ? 0 : photoUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return createPhotoView(container, position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}
	
}

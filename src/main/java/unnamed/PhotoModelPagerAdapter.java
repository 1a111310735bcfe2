/*
 * Builds full-screen zoomable photo pages for a ViewPager from a list of PhotoModel objects.
 * instantiateItem creates a fresh PhotoView per page, shows a placeholder, then loads the
 * server-prefixed photo URL while one shared loading dialog is shown and later dismissed. A tap on
 * any page finishes the hosting activity. setPrimaryItem records the page currently shown so
 * callers can fetch it through getPrimaryView.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.pelsano.framework.widget.photoview.PhotoView;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

public class PhotoModelPagerAdapter extends PagerAdapter {

	private Activity activity;

	private List<PhotoModel> photos;

	private String imgServer;

	private DisplayOptions options;

	private AppConstants imageLoader;

	/**
	 * One dialog for the whole pager: every page's load shows it if hidden and dismisses it when
	 * that load ends, so neighbouring pages loading at once share it.
	 */
	private LoadingDialog progressHelper;

	/**
	 * The view of the page the pager last reported as current; null until setPrimaryItem first
	 * runs.
	 */
	private View primaryView;

	public PhotoModelPagerAdapter(Activity activity, ArrayList<PhotoModel> photos, AppConstants loader) {
		this.activity = activity;
		this.photos = photos;
		this.imageLoader = loader;
		this.options = new DisplayOptions.Builder().cacheInMemory().cacheOnDisk().displayer(new FadeInDisplayer()).build();
		this.imgServer = ConfigManager.getSystemItem("imgServer").getItemValue();
		this.progressHelper = new LoadingDialog(this.activity);
	}

	public View getPrimaryView() {
		return primaryView;
	}

	public View createPhotoView(ViewGroup container, int position) {
		final PhotoView photoView = new PhotoView(activity);
		photoView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Placeholder drawn before any load begins.
		photoView.setImageResource(R.drawable.gift_default_bg);

		// getPhoto returns null for a null list, which would make this call throw; getCount is 0
		// in that case, so the pager asks for no pages.
		String imageUrl = getPhoto(position).getPhotoUrl();

		String url = imgServer + imageUrl;
		// The tag is a loaded flag: it stays false until onLoadingComplete sets it true, so code
		// holding the page can tell whether the real image arrived.
		photoView.setTag(false);
		if (StringUtil.isEmpty(imgServer) || StringUtil.isEmpty(imageUrl)) {
			photoView.setVisibility(View.GONE);
		} else {
			imageLoader.displayImage(url, photoView, options, new ImageLoadListener() {

				@Override
				public void onLoadingStarted() {
					if (progressHelper != null && !progressHelper.isShowing()) {
						progressHelper.show();
					}
				}

				@Override
				public void onLoadingComplete(Bitmap resource) {
					if (progressHelper != null && progressHelper.isShowing()) {
						progressHelper.dismiss();
					}
					photoView.setTag(true);
				}

				@Override
				public void onLoadingFailed(ImageLoadFailure failReason) {
					if (progressHelper != null && progressHelper.isShowing()) {
						progressHelper.dismiss();
					}
				}

				@Override
				public void onLoadingCancelled() {
					if (progressHelper != null && progressHelper.isShowing()) {
						progressHelper.dismiss();
					}
				}
			});
		}
		container.addView(photoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		photoView.setOnViewTapListener(new PhotoAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				activity.finish();
			}
		});

		return photoView;
	}

	public PhotoModel getPhoto(int position) {
		PhotoModel photo = null;
		if (photos != null) {// 本地有数据
			photo = photos.get(position);
		}
		return photo;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return photos == null ? 0 : photos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View photo = createPhotoView(container, position);

		return photo;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		primaryView = (View) object;
	}
}

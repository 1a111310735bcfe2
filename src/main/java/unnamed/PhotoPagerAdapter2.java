/*
 * Same paging scheme as the photo-model pager, but driven by plain image paths. Each page is a
 * fresh PhotoView with a placeholder; its path is prefixed with the configured server and
 * rewritten to request the 960 thumbnail size before loading, and a tap closes the activity. A
 * single loading dialog is shown while loads run, and setPrimaryItem keeps the current page for
 * getPrimaryView.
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

import java.util.ArrayList;
import java.util.List;

public class PhotoPagerAdapter2 extends PagerAdapter {

	private Activity activity;

	private List<String> imageUrls;

	private String imgServer;

	private DisplayOptions options;

	private AppConstants imageLoader;

	/**
	 * Shared by every page: a starting load shows it if hidden, and a finished, failed or
	 * cancelled load dismisses it.
	 */
	private LoadingDialog progressHelper;

	private View primaryView;

	public PhotoPagerAdapter2(Activity activity, ArrayList<String> imageUrls, AppConstants loader) {
		this.activity = activity;
		this.imageUrls = imageUrls;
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
		photoView.setImageResource(R.drawable.gift_default_bg);

		String imageUrl = getImageUrl(position);

		String url = imgServer + imageUrl;

		// False marks the image as not yet loaded; onLoadingComplete flips it to true, so readers
		// of the tag can tell the placeholder from the real picture.
		photoView.setTag(false);
		if (StringUtil.isEmpty(imgServer) || StringUtil.isEmpty(imageUrl)) {
			// An empty server or path hides the page instead of loading, leaving a blank page in
			// the pager.
			photoView.setVisibility(View.GONE);
		} else {
			// 替换缩略图尺寸为960
			String smallImageUrl = url.replaceAll("\\_[0-9]{3}_thumb", "_960_thumb");
			// The rewrite only matches an underscore, exactly three digits and _thumb: a path
			// ending _240_thumb.jpg becomes _960_thumb.jpg, while a path with two or four digits
			// there is loaded unchanged.
			imageLoader.displayImage(smallImageUrl, photoView, options, new ImageLoadListener() {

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

	public String getImageUrl(int position) {
		String imgId = null;
		if (imageUrls != null) {// 本地有数据
			// A null list yields null; an out-of-range index throws from the list.
			imgId = imageUrls.get(position);
		}
		return imgId;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return imageUrls == null ? 0 : imageUrls.size();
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
		// Recorded on every call, so getPrimaryView follows the page the pager settles on.
		primaryView = (View) object;
	}
}

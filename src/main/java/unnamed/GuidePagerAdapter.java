/*
 * Feeds a ViewPager with a fixed set of three guide images held as drawable ids. Each page is
 * inflated when the pager asks for it and removed when it is destroyed, and no state is saved or
 * restored.
 */
package unnamed;

import android.app.Activity;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsano.jyt.R;

public class GuidePagerAdapter extends PagerAdapter {
	
	private Activity activity;
	private int[] imageIds;
	
	public GuidePagerAdapter(Activity activity) {
		this.activity = activity;
		imageIds = new int[]{R.drawable.learn_more_1, R.drawable.learn_more_2, R.drawable.learn_more_3};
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
		// The constructor always fills the array, so the count here is 3.
		return (null == imageIds) ? 0 : imageIds.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View view = View.inflate(activity, R.layout.view_learn_more_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.iv_learn_more);
		ViewGroup.LayoutParams params = image.getLayoutParams();
		// Keeps a 480 by 720 proportion: a width of 480 gives a height of 480 * 720 / 480 = 720.
		// The multiply comes before the divide so that integer division does not cut the width
		// down first.
		params.height = params.width * 720 / 480;
		image.setLayoutParams(params);
		// position indexes the array directly, so it must stay below getCount.
		image.setImageResource(imageIds[position]);
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View container, Object object) {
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

}

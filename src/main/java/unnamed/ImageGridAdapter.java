/*
 * Supplies square thumbnail cells for a four-column grid of image paths. Each path is prefixed
 * with the image server read from configuration at construction and handed to the image loader
 * with memory and disk caching and a fade-in. Cells whose server or path is empty are hidden.
 * SchoolInfoAdapter builds one of these for each news row that has several images.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelsano.jyt.R;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

	private Context context;

	private List<String> imageUrls;

	/**
	 * The loader object passed in by the caller; only its displayImage method is used here.
	 */
	private AppConstants imageLoader;

	private DisplayOptions options;

	private String imgServer;

	private int screenWidth;

	public ImageGridAdapter(Activity context, List<String> schools, AppConstants loader) {
		this.context = context;
		this.imageUrls = schools;
		this.imageLoader = loader;
		this.options = new DisplayOptions.Builder().cacheInMemory().cacheOnDisk().displayer(new FadeInDisplayer()).build();
		// Server prefix read once; the result of getSystemItem is dereferenced directly, so that
		// configuration entry must exist when the adapter is built.
		imgServer = ConfigManager.getSystemItem("imgServer").getItemValue();

		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;
	}

	public String getImageUrl(int position) {
		String imgId = null;
		// Returns null when no list was given; an index outside the list throws from the list.
		if (imageUrls != null) {// 本地有数据
			imgId = imageUrls.get(position);
		}
		return imgId;
	}

	@Override
	public int getCount() {
		return (imageUrls != null && !imageUrls.isEmpty()) ? imageUrls.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getImageUrl(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = convertView;
		if (view == null) {
			view = View.inflate(context, R.layout.view_news_thumb_item, null);
			holder.imageView = (ImageView) view.findViewById(R.id.iv_thumb_item);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		String imageUrl = getImageUrl(position);

		String url = imgServer + imageUrl;
		// If either the server or the path is empty, nothing is loaded and the cell is hidden; a
		// recycled cell that was hidden is shown again for a path.
		if (StringUtil.isEmpty(imgServer) || StringUtil.isEmpty(imageUrl)) {
			holder.imageView.setVisibility(View.GONE);
		} else {
			holder.imageView.setVisibility(View.VISIBLE);
			imageLoader.displayImage(url, holder.imageView, options);
		}

		LayoutParams params = holder.imageView.getLayoutParams();
		int offset = DensityUtils.dip2px(context, 10f);
		// Four columns with five 10dp gaps: at a 1080 px width and an offset of 30 px, (1080 -
		// 150) / 4 = 232 px, the integer division dropping the half pixel.
		params.width = (screenWidth - offset * 5) / 4;
		params.height = params.width;
		holder.imageView.setLayoutParams(params);

		return view;
	}

	class ViewHolder {
		ImageView imageView;
	}
}

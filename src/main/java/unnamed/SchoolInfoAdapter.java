/*
 * Lists campus news rows: each SchoolInfoModel fills the title, time, author and content text. Its
 * image field, split on '|', decides between one tappable image and a nested grid of thumbnails.
 * Tapping either opens the image viewer activity with the whole image list and the tapped index,
 * so the viewer can page through every image of that row.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsano.jyt.R;
import com.pelsano.jyt.activity.ImageFragmentActivity;
import com.pelsano.jyt.model.SchoolInfoModel;
import com.pelsano.jyt.widget.MGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 校园资讯列表Adapter.
 */
public class SchoolInfoAdapter extends BaseAdapter {

	private Activity activity;

	private List<SchoolInfoModel> schools;

	private String imgServer;

	private DisplayOptions options;

	private AppConstants imageLoader;

	public SchoolInfoAdapter(Activity context, List<SchoolInfoModel> schools, AppConstants loader) {
		this.activity = context;
		this.schools = schools;
		this.imageLoader = loader;
		this.options = new DisplayOptions.Builder().cacheInMemory().cacheOnDisk().displayer(new FadeInDisplayer()).build();
		this.imgServer = ConfigManager.getSystemItem("imgServer").getItemValue();
	}

	/**
	 * Passes the full list and the start index under two string keys; the list must be an
	 * ArrayList because putStringArrayListExtra takes only that type.
	 */
	private void openImageViewer(ArrayList<String> images, int position) {
		Intent intent = new Intent(activity, ImageFragmentActivity.class);
		intent.putStringArrayListExtra("KEY_INTENT_IMGS_LIST", images);
		intent.putExtra("KEY_INTENT_IMG_POSITION", position);
		activity.startActivity(intent);
	}

	@Override
	public int getCount() {
		return (schools != null && !schools.isEmpty()) ? schools.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (schools != null) ? schools.get(position) : null;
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
			view = View.inflate(activity, R.layout.view_news_item, null);
			holder.titleView = (TextView) view.findViewById(R.id.tv_news_title);
			holder.timeView = (TextView) view.findViewById(R.id.tv_news_time);
			holder.authorView = (TextView) view.findViewById(R.id.tv_news_author);
			holder.gridView = (MGridView) view.findViewById(R.id.gv_news_img);
			holder.imageView = (ImageView) view.findViewById(R.id.iv_news_img);
			holder.contentView = (TextView) view.findViewById(R.id.tv_news_content);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		SchoolInfoModel school = schools.get(position);
		holder.titleView.setText(school.getTitle());
		holder.timeView.setText(school.getCreated());
		holder.contentView.setText(school.getContent());
		holder.authorView.setText(school.getAuthor());

		String imges = school.getImage();
		// 图片以"|"分隔
		String[] imgs = imges.split("\\|");
		final List<String> imgList = Arrays.asList(imgs);
		// Copied into an ArrayList so it can go through the intent; the same list backs the grid
		// adapter and both click handlers.
		final ArrayList<String> images = new ArrayList<String>(imgList);
		// A string such as "a.jpg" gives one entry and uses the lone image view, while
		// "a.jpg|b.jpg" gives two and uses the grid. An empty string splits into one empty entry,
		// takes this branch and is hidden below.
		if (1 == images.size()) {
			holder.imageView.setVisibility(View.VISIBLE);
			holder.gridView.setVisibility(View.GONE);
			String imgName = images.get(0);
			String imageUrl = imgServer + imgName;

			// The listener is set even when the image is then hidden, since a view set to GONE
			// receives no taps.
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openImageViewer(images, 0);
				}
			});

			if (StringUtil.isEmpty(imgServer) || StringUtil.isEmpty(imgName)) {
				holder.imageView.setVisibility(View.GONE);
			} else {
				imageLoader.displayImage(imageUrl, holder.imageView, options);
			}
		} else if (images.size() > 1) {
			holder.imageView.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.VISIBLE);

			// A new grid adapter is built on each bind, so a recycled row's grid shows this row's
			// images; the position in the click handler below is the grid cell, not the list row.
			ImageGridAdapter imgAdapter = new ImageGridAdapter(activity, images, imageLoader);
			holder.gridView.setAdapter(imgAdapter);
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openImageViewer(images, position);
				}
			});

		}

		return view;
	}

	class ViewHolder {
		ImageView imageView;
		MGridView gridView;

		TextView titleView;

		TextView timeView;

		TextView contentView;

		TextView authorView;
	}
}

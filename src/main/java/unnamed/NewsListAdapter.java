/*
 * Lists class news items with their title, time, author, content and pictures. Each item's image
 * field is a '|'-separated list of paths. A single path is shown as one square picture, and
 * several paths are handed to a grid with its own adapter. Tapping any picture opens the image
 * viewer activity with the unprefixed path list and the tapped index. Rows are recycled through a
 * holder in the view tag, so each bind sets which of the single picture and the grid is visible.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsano.jyt.R;
import com.pelsano.jyt.activity.ImageFragmentActivity;
import com.pelsano.jyt.model.ClassNewsModel;
import com.pelsano.jyt.widget.MGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsListAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<ClassNewsModel> newsList;
	private AppConstants loader;
	private DisplayOptions options;
	private String imageServer;
	private int screenWidth;
	
	public NewsListAdapter(Activity activity, List<ClassNewsModel> newsList, AppConstants loader) {
		this.activity = activity;
		this.newsList = newsList;
		this.loader = loader;
		options = new DisplayOptions.Builder().cacheInMemory().cacheOnDisk().displayer(new FadeInDisplayer()).build();
		imageServer = ConfigManager.getSystemItem("imgServer").getItemValue();
		DisplayMetrics metrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Read once here and used to size the single picture.
		screenWidth =  metrics.widthPixels;
	}

	@Override
	public int getCount() {
		return (null == newsList || newsList.isEmpty()) ? 0 : newsList.size(); 
	}

	@Override
	public Object getItem(int position) {
		return (null != newsList) ? newsList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsViewHolder holder = new NewsViewHolder();
		if (null == convertView) {
			convertView = View.inflate(activity, R.layout.view_news_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_news_title);
			holder.time = (TextView) convertView.findViewById(R.id.tv_news_time);
			holder.author = (TextView) convertView.findViewById(R.id.tv_news_author);
			holder.imageGrid = (MGridView) convertView.findViewById(R.id.gv_news_img);
			holder.singleImage = (ImageView) convertView.findViewById(R.id.iv_news_img);
			holder.content = (TextView) convertView.findViewById(R.id.tv_news_content);
			convertView.setTag(holder);
		} else {
			holder = (NewsViewHolder) convertView.getTag();
		}
		ClassNewsModel news = newsList.get(position);
		holder.title.setText(news.getTitle());
		holder.time.setText(news.getCreated());
		holder.content.setText(news.getContent());
		holder.author.setText(news.getAuthor());
		String images = news.getImage();
		// The bar is escaped because split takes a regular expression. Trailing empty pieces are
		// dropped, so "a|b|" gives two paths, while an empty field gives one empty path, which the
		// single-picture branch then hides.
		String [] urls = images.split("\\|");
		final ArrayList<String> imageList = new ArrayList<String>(Arrays.asList(urls));
		if (1 == imageList.size()) {
			holder.singleImage.setVisibility(View.VISIBLE);
			holder.imageGrid.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = holder.singleImage.getLayoutParams();
			// The width is the screen width minus three 10 dp gaps, halved, and the picture is
			// square. For example, if 10 dp is 30 px on a 1080 px screen, the picture is (1080 -
			// 90) / 2 = 495 px.
			params.width = (screenWidth - 3 * DensityUtils.dip2px(activity, 10)) / 2;
			params.height = params.width;
			holder.singleImage.setLayoutParams(params);
			String imgUrl = imageList.get(0);
			String url = imageServer + imgUrl;
			// The viewer receives the unprefixed paths, not the server URL built above.
			holder.singleImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openImageViewer(imageList, 0);
				}
			});
			// When the server or the path is empty, the view is hidden instead of loaded. The
			// listener set above stays, but a gone view cannot be tapped.
			if (StringUtil.isEmpty(imageServer) || StringUtil.isEmpty(imgUrl)) {
				holder.singleImage.setVisibility(View.GONE);
			} else {
				loader.displayImage(url, holder.singleImage, options);
			}
		} else if (imageList.size() > 1) {
			holder.singleImage.setVisibility(View.GONE);
			holder.imageGrid.setVisibility(View.VISIBLE);
			// A new grid adapter is made on every bind, so a recycled row never keeps the previous
			// item's pictures.
			ImageGridAdapter adapter = new ImageGridAdapter(activity, imageList, loader);
			holder.imageGrid.setAdapter(adapter);
			holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					openImageViewer(imageList, position);
				}
			});
		}
		return convertView;
	}
	
	/**
	 * Passes the whole list and the starting index under the same keys PhotoDetailFragment reads
	 * from its arguments. The transition override comes right after startActivity so that it
	 * applies to this launch.
	 */
	private void openImageViewer(ArrayList<String> imageList, int position) {
		Intent intent = new Intent(activity, ImageFragmentActivity.class);
		intent.putStringArrayListExtra("KEY_INTENT_IMGS_LIST", imageList);
		intent.putExtra("KEY_INTENT_IMG_POSITION", position);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
	}
	
	class NewsViewHolder {
		TextView title;
		TextView time;
		TextView content;
		TextView author;
		MGridView imageGrid;
		ImageView singleImage;
	}
	

}

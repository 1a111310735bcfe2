/*
 * Grid adapter for video items showing a cover image, a title and a play count. The image server
 * prefix and screen width are read once in the constructor; getView builds each cover URL from
 * that prefix and sizes each cover as a square. An empty title or play count hides its view, and
 * missing cover data clears the image.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsano.framework.widget.RoundCornerImageView;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.VideoModel;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

	private Context context;

	private AppConstants imageLoader;

	/**
	 * Prepended to each video's relative cover path; read from config once in the constructor.
	 */
	private String imgServer;

	// ImageLoader需要的参数
	private DisplayOptions displayOptions;

	private int screenWidth;

	private List<VideoModel> videos;

	public VideoAdapter(Activity activity, List<VideoModel> videos,
			AppConstants imageLoader) {
		this.context = activity;
		this.videos = videos;
		this.imageLoader = imageLoader;
		displayOptions = new DisplayOptions.Builder().cacheInMemory().cacheOnDisk()
				.displayer(new FadeInDisplayer()).build();
		imgServer = ConfigManager
				.getSystemItem("imgServer")
				.getItemValue();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
	}

	/**
	 * Returns null when the list is null; an index outside the list throws from List.get.
	 */
	public VideoModel getVideo(int position) {
		return videos != null ? videos.get(position) : null;
	}

	@Override
	public int getCount() {
		return (videos == null || videos.isEmpty()) ? 0 : videos.size();
	}

	@Override
	public Object getItem(int i) {
		return getVideo(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Only kept when a row is inflated; a recycled view takes the holder from its tag.
		ViewHolder holder = new ViewHolder();
		if (view == null) {
			view = View.inflate(context, R.layout.view_vedio_item, null);
			holder.cover = (RoundCornerImageView) view
					.findViewById(R.id.iv_vidio_item);
			holder.title = (TextView) view.findViewById(R.id.tv_vidio_title);
			holder.playCount = (TextView) view
					.findViewById(R.id.tv_vidio_play_count);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		VideoModel video = getVideo(position);
		// 加载视频封面图片
		String temp = video.getVideoImg();
		// The URL is built before the filter, which loads it only when both the prefix and the
		// path are non-empty.
		final String url = imgServer + temp;
		// 过滤
		if (!StringUtil.isEmpty(imgServer) && !StringUtil.isEmpty(temp)) {
			imageLoader.displayImage(url, holder.cover, displayOptions);
		} else {
			// a recycled row drops the cover of the video it showed before
			holder.cover.setImageDrawable(null);
		}

		// 设置视频标签
		String title = video.getVideoTitle();
		// 过滤
		if (StringUtil.isEmpty(title)) {
			// A recycled row's title is set VISIBLE again in the other branch, so no earlier state
			// carries over.
			holder.title.setVisibility(View.GONE);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(title);
		}
		// 设置视频播放量
		String playCount = video.getVideoPlayCount();
		// 过滤
		if (StringUtil.isEmpty(playCount)) {
			holder.playCount.setVisibility(View.GONE);
		} else {
			holder.playCount.setVisibility(View.VISIBLE);
			// The count is inserted into the video_play_count string resource.
			holder.playCount.setText(context.getString(
					R.string.video_play_count, playCount));
		}

		// 动态设置imageview的宽高度
		ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
		// Three squares plus four 10dp gaps fill the width. With screenWidth 1080 and 10dp
		// converting to 30px, the width is (1080 - 120) / 3 = 320, and the height matches it.
		params.width = (screenWidth - DensityUtils.dip2px(context, 10.0F) * 4) / 3;
		params.height = params.width;
		holder.cover.setLayoutParams(params);

		return view;
	}

	/**
	 * Caches the cover, title and play count views and is stored as the row's tag.
	 */
	class ViewHolder {
		RoundCornerImageView cover;
		TextView playCount;
		TextView title;
	}

}

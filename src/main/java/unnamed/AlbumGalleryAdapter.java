/*
 * Binds a list of albums to a Gallery, showing one cover image and title per album. Item views are
 * recycled through a holder stored in the view's tag, and each newly inflated item is sized from
 * the screen width, which is measured once in the constructor. Covers are loaded from the
 * configured image server, while albums with no photos show a fixed empty icon.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsano.jyt.R;
import com.pelsano.jyt.model.AlbumModel;

import java.util.List;

public class AlbumGalleryAdapter extends BaseAdapter {
	
	private Context context;
	private List<AlbumModel> albums;
	private int screenWidth;
	private AppConstants loader;
	private String imageServer;
	private DisplayOptions.Builder options;
	
	public AlbumGalleryAdapter(Activity activity, List<AlbumModel> albums, AppConstants loader) {
		this.context = activity;
		this.loader = loader;
		options = new DisplayOptions.Builder().cacheInMemory().cacheOnDisk().displayer(new FadeInDisplayer());
		imageServer = ConfigManager.getSystemItem("imgServer").getItemValue();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The width is read once here, in pixels, and reused for every item.
		screenWidth = metrics.widthPixels;
		this.albums = albums;
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		AlbumViewHolder album = new AlbumViewHolder();
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.view_album_item, null);
			album.image = (ImageView) convertView.findViewById(R.id.iv_album_item);
			album.title = (TextView) convertView.findViewById(R.id.tv_album_title);
			// Each item is 70% of the screen wide and as tall as the screen is wide. On a
			// 1080-pixel screen that is 1080 * 7 / 10 = 756 by 1080.
			Gallery.LayoutParams params = new Gallery.LayoutParams(screenWidth * 7 / 10, screenWidth);
			convertView.setLayoutParams(params);
			convertView.setTag(album);
		} else {
			// A recycled view already carries its holder and size, so only the data is rebound
			// below.
			album = (AlbumViewHolder) convertView.getTag();
		}
		AlbumModel model = getAlbum(index);
		if (null != model) {
			String imgSrc = model.getFaceUrl();
			String imgUrl = imageServer + imgSrc;
			imgUrl = (StringUtil.isEmpty(imageServer) || StringUtil.isEmpty(imgSrc)) ? "" : imgUrl;
			// A photo count of zero skips the loader and sets the empty icon directly, whatever
			// the cover path holds.
			if (0 == model.getPhotoCount()) {
				album.image.setImageResource(R.drawable.icon_album_empty);
			} else {
				loader.displayImage(imgUrl, album.image, options.defaultImage(R.drawable.icon_album_empty).build());
			}
			album.title.setText(model.getAlbumName());
		}
		return convertView;
	}
	
	public AlbumModel getAlbum(int index) {
		// An index outside the list throws from List.get.
		return albums.get(index);
	}

	@Override
	public int getCount() {
		return albums.size();
	}

	@Override
	public Object getItem(int index) {
		return getAlbum(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}
	
	class AlbumViewHolder {
		ImageView image;
		TextView title;
	}

}

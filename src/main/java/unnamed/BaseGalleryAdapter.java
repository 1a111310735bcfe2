package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 画廊(CoverFlow)适配器的基类: getView 交给子类的 getItemView。
 */
public abstract class BaseGalleryAdapter extends BaseAdapter {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}

	/** 生成第 position 项的视图 */
	public abstract View getItemView(int position, View convertView, ViewGroup parent);
}

/*
 * Feeds a three-column grid of menu entries: each SchoolItemModel supplies a name, a drawable
 * resource id and a new-content flag. Each icon is sized to a square from the screen width read
 * once in the constructor.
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
import android.widget.TextView;

import com.pelsano.jyt.R;
import com.pelsano.jyt.model.SchoolItemModel;

import java.util.List;

/**
 *  九宫格适配数据.
 */
public class SchoolItemAdapter extends BaseAdapter {

	private Context context;
	
	private List<SchoolItemModel> items;


	
	private int screenWidth;
	
	public SchoolItemAdapter(Activity ctx, final List<SchoolItemModel> items) {

		this.context = ctx;
		this.items = items;

		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;		
	}
	
	/**
	 * A null list gives null, and getView dereferences the result; getCount returns 0 for a null
	 * list, so getView is not called then.
	 */
	public SchoolItemModel getSchoolItem(int pos){
		SchoolItemModel item = null;
		if (items != null) {
			item = items.get(pos);
		}
		return item;
	}
	
	@Override
	public int getCount() {
		return (items != null && !items.isEmpty()) ? items.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return getSchoolItem(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		if (view == null) {
			
			view = View.inflate(context, R.layout.view_school_item, null);
			holder.icon = (ImageView) view.findViewById(R.id.iv_school_item);
			holder.flagView = (ImageView) view.findViewById(R.id.view_bottom_msg_flag);
			holder.nameView = (TextView) view.findViewById(R.id.tv_item_name);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		SchoolItemModel item = getSchoolItem(pos);
		
		String name = item.getItemName();
		holder.nameView.setText(name);
		
		int resId = item.getItemResId();
		holder.icon.setImageResource(resId);
		
		// Zero hides the badge and any other value shows it; both branches set visibility, so a
		// recycled cell never keeps the previous row's badge.
		if (item.getHasNew() == 0) {
			holder.flagView.setVisibility(View.GONE);
		} else {
			holder.flagView.setVisibility(View.VISIBLE);
		}
		
		LayoutParams params = holder.icon.getLayoutParams();
		int offset = DensityUtils.dip2px(context, 10f);
		// Same square as the category grid: with a 1080 px width and a 30 px offset, (1080 - 120)
		// / 3 = 320 px.
		params.width = (screenWidth - offset*4) / 3;
		params.height = params.width;
		holder.icon.setLayoutParams(params);
		return view;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView nameView;
		ImageView flagView;
	}
}

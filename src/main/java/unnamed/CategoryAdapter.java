/*
 * Feeds a grid of category icons: each row takes a CategoryModel from the list, inflates a cell
 * holding one rounded image, picks a background drawable from the category id and sizes the cell
 * to a square a third of the screen wide. The screen width is read once in the constructor, so
 * every later getView call sizes cells from that value.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;

import com.pelsano.framework.widget.RoundCornerImageView;
import com.pelsano.jyt.R;
import com.pelsano.jyt.model.CategoryModel;

import java.util.List;

/**
 *  九宫格适配数据.
 */
public class CategoryAdapter extends BaseAdapter {

	private Context context;
	
	private List<CategoryModel> categories;


	
	/**
	 * Display width in pixels, captured once at construction; it does not follow a later rotation
	 * unless the adapter is rebuilt.
	 */
	private int screenWidth;
	
	public CategoryAdapter(Activity ctx, final List<CategoryModel> categories) {

		this.categories=categories;

		this.context = ctx;

		DisplayMetrics dm = new DisplayMetrics();
		ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenWidth = dm.widthPixels;		
	}
	
	public CategoryModel getCategory(int pos){
		return (categories != null) ? categories.get(pos) : null;
	}
	
	@Override
	public int getCount() {
		// A null or empty list reports zero cells, so getView is never reached with a missing
		// list.
		return (categories != null && !categories.isEmpty()) ? categories.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return getCategory(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		CategoryModel category = categories.get(pos);
		ViewHolder holder = new ViewHolder();
		if (view == null) {
			
			view = View.inflate(context, R.layout.view_video_category_item, null);
			holder.icon = (RoundCornerImageView) view.findViewById(R.id.iv_category_item);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Category ids 1 and 11 to 16 each select one drawable; any other id leaves the background
		// the cell already had, which for a recycled cell is the previous row's icon.
		switch (category.getCategoryId()) {
		case 1:
			holder.icon.setBackgroundResource(R.drawable.category_0);
			break;
		case 11:
			holder.icon.setBackgroundResource(R.drawable.category_1);
			break;
		case 12:
			holder.icon.setBackgroundResource(R.drawable.category_2);
			break;
		case 13:
			holder.icon.setBackgroundResource(R.drawable.category_3);
			break;
		case 14:
			holder.icon.setBackgroundResource(R.drawable.category_4);
			break;
		case 15:
			holder.icon.setBackgroundResource(R.drawable.category_5);
			break;
		case 16:
			holder.icon.setBackgroundResource(R.drawable.category_6);
			break;
		default:
			break;
		}
		
		LayoutParams params = holder.icon.getLayoutParams();
		int offset = DensityUtils.dip2px(context, 10f);
		// Three columns with four 10dp gaps, at both edges and between cells: at a 1080 px width
		// and an offset of 30 px, (1080 - 120) / 3 = 320 px per side.
		params.width = (screenWidth - offset*4) / 3;
		params.height = params.width;
		holder.icon.setLayoutParams(params);
		return view;
	}
	
	class ViewHolder {
		RoundCornerImageView icon;
	}
}

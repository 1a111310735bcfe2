/*
 * Shows a list of dates, each row holding a date label and a weekday. Each row is styled by two
 * flags on its model, checked and today. Rows are recycled through a holder kept in the view tag,
 * so every bind sets its colours and backgrounds again instead of relying on what the row showed
 * before.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsano.jyt.R;
import com.pelsano.jyt.model.DateModel;

import java.util.List;

public class DateListAdapter extends BaseAdapter {
	
	private Context context;
	private List<DateModel> dates;
	
	public DateListAdapter(Activity activity, List<DateModel> dates) {
		context = activity;
		this.dates = dates;
	}
	
	public DateModel getDate(int index) {
		// Returns null when no list was given; otherwise an out-of-range index throws from
		// List.get.
		return (null != dates) ? dates.get(index) : null;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return (null != dates && !dates.isEmpty()) ? dates.size() : 0;
	}

	@Override
	public Object getItem(int index) {
		return getDate(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		DateViewHolder holder = new DateViewHolder();
		if (null == convertView) {
			convertView = View.inflate(context, R.layout.view_date_item, null);
			holder.date = (TextView) convertView.findViewById(R.id.tv_item_date);
			holder.week = (TextView) convertView.findViewById(R.id.tv_item_week);
			holder.background = convertView.findViewById(R.id.view_bg);
			holder.container = convertView.findViewById(R.id.ll_subview);
			convertView.setTag(holder);
		} else {
			holder = (DateViewHolder) convertView.getTag();
		}
		DateModel model = getDate(index);
		// Only a value of exactly 1 marks a row as checked, and any other value counts as
		// unchecked. A checked row gets the selected background on its back layer and white text,
		// and its container is made transparent.
		if (1 == model.getIsChecked()) {
			holder.background.setBackgroundResource(R.drawable.meal_date_select_bg);
			holder.date.setTextColor(0xffffffff);
			if (1 == model.getIsToday()) {
				holder.date.setText("今天");
			} else {
				holder.date.setText(model.getDisplayDate());
			}
			holder.week.setTextColor(0xffffffff);
			holder.container.setBackgroundColor(Color.TRANSPARENT);
		} else {
			// An unchecked row swaps the roles: the container gets the date background and the
			// selected layer is cleared.
			holder.container.setBackgroundResource(R.drawable.meal_date_bg);
			holder.week.setTextColor(0xff000000);
			holder.background.setBackgroundColor(Color.TRANSPARENT);
			if (1 == model.getIsToday()) {
				// Today shows in red only when the row is unchecked. When it is checked, it is
				// white like any other selected date.
				holder.date.setTextColor(0xffff0000);
				holder.date.setText("今天");
			} else {
				holder.date.setText(model.getDisplayDate());
				holder.date.setTextColor(0xff000000);
			}
		}
		holder.week.setText(model.getWeek());
		return convertView;
	}
	
	class DateViewHolder {
		TextView week;
		TextView date;
		View background;
		View container;
	}

}

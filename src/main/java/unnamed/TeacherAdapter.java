/*
 * Binds a list of TeacherModel objects to single-line rows showing each teacher's getRelName
 * value. Recycled rows are reused through a holder stored in the view tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsano.jyt.R;
import com.pelsano.jyt.model.TeacherModel;

import java.util.List;

public class TeacherAdapter extends BaseAdapter {

	private Context context;

	private List<TeacherModel> teachers;

	public TeacherAdapter(Context context, List<TeacherModel> teachers) {
		this.context = context;
		this.teachers = teachers;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getView never reaches the teachers.get call.
		return (teachers != null && !teachers.isEmpty()) ? teachers.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (teachers != null) ? teachers.get(position) : null;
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
			// Inflated without a parent, so the layout root's own layout parameters are not
			// applied; the holder is tagged on creation so recycled rows skip the view lookups.
			view = LayoutInflater.from(context).inflate(R.layout.view_pop_teacher_item, null);
			holder.nameView = (TextView) view.findViewById(R.id.tv_teacher_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		TeacherModel teacher = teachers.get(position);
		holder.nameView.setText(teacher.getRelName());
		return view;
	}

	class ViewHolder {
		TextView nameView;
	}
}

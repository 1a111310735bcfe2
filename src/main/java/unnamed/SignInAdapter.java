/*
 * List adapter for sign records shown as a timeline. Each row shows its time and tip text, and a
 * date header appears only when the row's date differs from the previous row's, so records of one
 * day must be adjacent to share a header. A top blank is shown only on the first row and the
 * bottom blank is visible only on the last.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelsano.jyt.R;
import com.pelsano.jyt.model.SignModel;

import java.util.List;

public class SignInAdapter extends BaseAdapter {

    private List<SignModel> signs;

    private Context context;

    public SignInAdapter(Context context, List<SignModel> signs) {
        this.signs = signs;

        this.context = context;
    }

    @Override
    public int getCount() {
        return signs == null ? 0 : signs.size();
    }

    @Override
    public Object getItem(int position) {
        return signs == null ? null : signs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched before the null check, so model is available to both the inflate path and the
        // recycled path.
        SignModel model = (SignModel) getItem(position);
        if (convertView == null){
            convertView = View.inflate(context, R.layout.sign_in, null);
            ViewHolder holder = new ViewHolder();
            holder.time = (TextView)convertView.findViewById(R.id.tv_sign_time);
            holder.date = (TextView)convertView.findViewById(R.id.tv_sign_date);
            holder.todayTag = (TextView)convertView.findViewById(R.id.tv_is_today);
            holder.topBlank = convertView.findViewById(R.id.view_sign_blank_view_top);
            holder.bottomBlank = convertView.findViewById(R.id.view_sign_blank_view_bottom);
            holder.kaoqinTip = (TextView)convertView.findViewById(R.id.tv_sign_content);
            convertView.setTag(holder);
        }

        // Read back from the tag in both cases, since the holder created during inflation is
        // scoped to that block.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // The first row always shows its date, with the today tag when the record is from today.
        if (0 == position){
            holder.date.setVisibility(View.VISIBLE);
            holder.topBlank.setVisibility(View.VISIBLE);
            holder.date.setText(model.getDate());
            if (model.isToday()){
                holder.todayTag.setVisibility(View.VISIBLE);
            } else {
                holder.todayTag.setVisibility(View.GONE);
            }
        } else {
            holder.topBlank.setVisibility(View.GONE);
            SignModel preModel = (SignModel) getItem(position - 1);
            // Dates are compared with equals, so a null date on the current row throws here.
            // Example: dates Mon, Mon, Tue give a header on rows 0 and 2 and a hidden header on
            // row 1.
            if (!model.getDate().equals(preModel.getDate())){
                holder.date.setVisibility(View.VISIBLE);
                holder.date.setText(model.getDate());
                if (model.isToday()){
                    holder.todayTag.setVisibility(View.VISIBLE);
                } else {
                    holder.todayTag.setVisibility(View.GONE);
                }
            } else {
                // INVISIBLE keeps the header's space in the layout, unlike GONE.
                holder.date.setVisibility(View.INVISIBLE);
                holder.todayTag.setVisibility(View.GONE);
            }
        }

        // Only the last row keeps the bottom blank visible; every other row hides it, including a
        // recycled row that was last before.
        if (getCount()-1 == position){
            holder.bottomBlank.setVisibility(View.VISIBLE);
        } else {
            holder.bottomBlank.setVisibility(View.INVISIBLE);
        }
        holder.time.setText(model.getTime());
        holder.kaoqinTip.setText(model.getKaoqinTip());
        return convertView;
    }

    class ViewHolder{
        TextView time;
        TextView date;
        TextView todayTag;
        TextView kaoqinTip;
        View topBlank;
        View bottomBlank;
    }

}

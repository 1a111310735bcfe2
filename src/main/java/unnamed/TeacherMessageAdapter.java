/*
 * Chat-style adapter for messages between the user and teachers. Every row inflates both an
 * incoming and an outgoing layout and shows only one, chosen by the message direction: 0 shows the
 * incoming side and any other value the outgoing side. The time text is formatted relative to the
 * server time held in config, and the teacher's name is looked up through TeacherDao on each bind.
 * Icons are loaded with no URL and a side-specific default image.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsano.jyt.R;
import com.pelsano.jyt.model.SystemModel;
import com.pelsano.jyt.model.TeacherMessageModel;

import java.util.List;

public class TeacherMessageAdapter extends BaseAdapter {


    private Context context;

    private List<TeacherMessageModel> messages;

    /**
     * Kept as a Builder rather than built options, so getView can set a different default image
     * for each side before calling build; the same builder is changed on every call.
     */
    private DisplayOptions.Builder options;

    private AppConstants imageLoader;

    public TeacherMessageAdapter(Context context, List<TeacherMessageModel> messages, AppConstants imageLoader) {
        this.context = context;
        this.messages = messages;
        this.imageLoader = imageLoader;
        options = new DisplayOptions.Builder()
                .cacheInMemory()
                .cacheOnDisk()
                .displayer(new RoundedBackgroundDisplayer(context.getResources().getColor(R.color.message_bg), 30));
    }

    /**
     * An absent ServerTime config item leaves the comparison time as an empty string. A message
     * from the same day as the server time shows only hour and minute, one from the same year adds
     * month and day, and anything older gets the full year.
     */
    private void setMessageTime(TextView textView , TeacherMessageModel message) {
        SystemModel systemModel = ConfigManager.getSystemItem("ServerTime");
        String serverTime = "";
        if (null != systemModel){
            serverTime = systemModel.getItemValue();
        }

        String comeTime = message.getCreateTime();
        // 若是同一天,显示时间否则显示日期
        if (DateUtil.isSameDay(serverTime, comeTime)){
            textView.setText(DateUtil.formatDateTime(comeTime, "HH:mm"));
        } else {
            if (DateUtil.isSameYear(serverTime, comeTime)){
                textView.setText(DateUtil.formatDateTime(comeTime, "MM-dd HH:mm"));
            } else {
                textView.setText(DateUtil.formatDateTime(comeTime, "yyyy-MM-dd HH:mm"));
            }
        }
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only kept when a row is inflated; a recycled row takes the holder from its tag instead.
        ViewHolder holder = new ViewHolder();
        TeacherMessageModel message = (TeacherMessageModel) getItem(position);
        if (convertView == null){
            convertView = View.inflate(context, R.layout.view_teacher_message, null);
            holder.iconIn = (ImageView)convertView.findViewById(R.id.iv_teacher_icon_in);
            holder.iconOut = (ImageView)convertView.findViewById(R.id.iv_teacher_icon_out);
            holder.timeIn = (TextView)convertView.findViewById(R.id.tv_teacher_message_time_in);
            holder.timeOut = (TextView)convertView.findViewById(R.id.tv_teacher_message_time_out);
            holder.nameIn = (TextView)convertView.findViewById(R.id.tv_teacher_message_teacher_name_in);
            holder.nameOut = (TextView)convertView.findViewById(R.id.tv_teacher_message_teacher_name_out);
            holder.contentIn = (TextView)convertView.findViewById(R.id.tv_teacher_message_content_in);
            holder.contentOut = (TextView)convertView.findViewById(R.id.tv_teacher_message_content_out);
            holder.layoutIn = (RelativeLayout)convertView.findViewById(R.id.view_teacher_message_in);
            holder.layoutOut = (RelativeLayout)convertView.findViewById(R.id.view_teacher_message_out);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Queried on every bind, including when a recycled row is rebound.
        String name = TeacherDao.getRelNameByUserId(message.getTeacherId());
        if (0 == message.getDirection()){
            // 是收到的老师消息
            holder.layoutIn.setVisibility(View.VISIBLE);
            holder.layoutOut.setVisibility(View.GONE);
            setMessageTime(holder.timeIn, message);
            holder.contentIn.setText(message.getContent());
            if (!StringUtil.isEmpty(name)){
                holder.nameIn.setVisibility(View.VISIBLE);
                // The name is followed by a full-width colon.
                holder.nameIn.setText(name + "：");
            } else {
                holder.nameIn.setVisibility(View.GONE);
            }
            // 加载老师图标
            imageLoader.displayImage(null, holder.iconIn, options.defaultImage(R.drawable.teacher_default_icon).build());
        } else {
            holder.layoutIn.setVisibility(View.GONE);
            holder.layoutOut.setVisibility(View.VISIBLE);
            setMessageTime(holder.timeOut, message);
            holder.contentOut.setText(message.getContent());

            // 发往老师的消息中,显示老师的名字
            // 过滤
            if (!StringUtil.isEmpty(name)){
                holder.nameOut.setVisibility(View.VISIBLE);
                // The to_teacher_msg string resource formats the name into the outgoing label.
                holder.nameOut.setText(context.getString(R.string.to_teacher_msg, name));
            } else {
                holder.nameOut.setVisibility(View.GONE);
            }
            imageLoader.displayImage(null, holder.iconOut, options.defaultImage(R.drawable.user_default_icon).build());
        }
        return convertView;
    }
    
    /**
     * Caches both sides' views so a recycled row can switch direction without another
     * findViewById.
     */
    static class ViewHolder{
        ImageView iconIn;
        ImageView iconOut;
        TextView timeIn;
        TextView timeOut;
        TextView nameIn;
        TextView nameOut;
        TextView contentIn;
        TextView contentOut;
        RelativeLayout layoutIn;
        RelativeLayout layoutOut;
    }
}

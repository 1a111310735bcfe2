/*
 * List adapter for school news rows showing title, time, author, content and the item's images.
 * Each model's image field is a "|"-separated list of paths: one path is shown in a single square
 * ImageView, several go to a grid backed by an ImageGridAdapter. The image server prefix and
 * screen width are read once in the constructor and reused on every bind. Tapping an image opens
 * ImageFragmentActivity with the full path list and the tapped index.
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
import com.pelsano.jyt.model.SchoolNewsModel;
import com.pelsano.jyt.widget.MGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SchoolNewsAdapter extends BaseAdapter {

    private Activity activity;

    private List<SchoolNewsModel> models;

    private AppConstants imageLoader;

    // ImageLoader需要的参数
    private DisplayOptions displayOptions;

    private int screenWidth;

    /**
     * Read from config once in the constructor and prepended to each relative image path before
     * loading.
     */
    private String imgServer;

    public SchoolNewsAdapter(Activity activity, List<SchoolNewsModel> models, AppConstants imageLoader) {
        this.activity = activity;
        this.models = models;
        this.imageLoader = imageLoader;
        displayOptions = new DisplayOptions.Builder()
                .cacheInMemory()
                .cacheOnDisk()
                .displayer(new FadeInDisplayer())
                .build();
        imgServer = ConfigManager.getSystemItem("imgServer").getItemValue();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Pixel width of the display at construction time; getView derives the single image's size
        // from it.
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * The list passed on holds the paths as split from the model, without the imgServer prefix.
     */
    private void openImageViewer(ArrayList<String> images, int position) {
        Intent intent = new Intent(activity, ImageFragmentActivity.class);
        intent.putStringArrayListExtra("KEY_INTENT_IMGS_LIST",images);
        intent.putExtra("KEY_INTENT_IMG_POSITION",position);
        activity.startActivity(intent);
    }

    @Override
    public int getCount() {
        return (models == null || models.isEmpty()) ? 0 : models.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list; an index outside the list throws from List.get.
        return models != null ? models.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is only kept when a row is inflated; a recycled row replaces it with
        // the one stored in its tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null){
            convertView = View.inflate(activity, R.layout.view_news_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_news_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_news_time);
            holder.author = (TextView) convertView.findViewById(R.id.tv_news_author);
            holder.gridImages = (MGridView) convertView.findViewById(R.id.gv_news_img);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_news_img);
            holder.content = (TextView) convertView.findViewById(R.id.tv_news_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SchoolNewsModel newsModel = models.get(position);
        holder.title.setText(newsModel.getTitle());
        holder.time.setText(newsModel.getCreated());
        holder.content.setText(newsModel.getContent());
        holder.author.setText(newsModel.getAuthor());

        String temp = newsModel.getImage();
        // The pipe is escaped because split takes a regex in which a bare "|" means alternation.
        // For "a.jpg|b.jpg" the list has two entries and the grid branch runs; for "a.jpg" it has
        // one and the single image branch runs.
        final String[] array = temp.split("\\|");
        final ArrayList<String> urls = new ArrayList<>(Arrays.asList(array));

        if (1 == urls.size()){
            holder.image.setVisibility(View.VISIBLE);
            holder.gridImages.setVisibility(View.GONE);
            final String imgUrl = urls.get(0);
            final String url = imgServer + imgUrl;
            // The click listener is attached before the filter below, so it is set even when the
            // image ends up hidden.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openImageViewer(urls, 0);
                }
            });
            // 过滤
            if (StringUtil.isEmpty(imgServer) || StringUtil.isEmpty(imgUrl)){
                holder.image.setVisibility(View.GONE);
            } else {
                imageLoader.displayImage(url, holder.image, displayOptions);
            }
        } else if (urls.size() > 1){
            holder.image.setVisibility(View.GONE);
            holder.gridImages.setVisibility(View.VISIBLE);

            // A new grid adapter is built on every bind, since a recycled row may belong to a
            // different news item.
            ImageGridAdapter adapter = new ImageGridAdapter(activity, urls, imageLoader);
            holder.gridImages.setAdapter(adapter);
            holder.gridImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // This position is the tapped grid cell, which shadows the row position, so
                    // the viewer opens at the image that was touched.
                    openImageViewer(urls, position);
                }
            });
        }

        // 动态设置宽度
        ViewGroup.LayoutParams params = holder.image.getLayoutParams();
        // Worked example: with screenWidth 1080 and 10dp converting to 30px, the width is (1080 -
        // 90) / 2 = 495 and the height matches it. The size is applied to the single image view on
        // every bind, whichever branch ran above.
        params.width = (screenWidth - DensityUtils.dip2px(activity, 10.0F) * 3) /2;
        params.height = params.width;
        holder.image.setLayoutParams(params);

        return convertView;
    }

    /**
     * Holds the six views found on inflate; it is stored as the row's tag so later binds skip
     * findViewById.
     */
    class ViewHolder{
        TextView time;
        TextView title;
        TextView content;
        TextView author;
        ImageView image;
        MGridView gridImages;
    }


}

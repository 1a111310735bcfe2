/*
 * Shows a swipeable gallery of image paths, starting at a given index, with a "current/total"
 * counter and a button that saves the visible picture to external storage. The path list and the
 * index come from the list constructor. When the system recreates the fragment through the empty
 * constructor, they come from the arguments bundle instead. Saving runs on a new thread, and its
 * outcome is posted to a Handler, which shows a toast on the Handler's thread rather than on the
 * worker thread.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsano.framework.widget.photoview.HackyViewPager;
import com.pelsano.framework.widget.photoview.PhotoView;
import com.pelsano.jyt.R;

import java.io.IOException;
import java.util.ArrayList;

public class PhotoDetailFragment extends Fragment {
	
	private ArrayList<String> imageUrls;
	private int position;
	protected AppConstants loader = AppConstants.getInstance();
	/** The application's context: a save may end after the fragment has left its activity. */
	private Context appContext;

	/**
	 * Needed so the system can recreate the fragment, which then takes its state from the
	 * arguments.
	 */
	public PhotoDetailFragment() {
	};
	
	/**
	 * imageUrls must be non-null because onCreateView reads its size. position is zero-based. Both
	 * are kept as arguments too, which the system hands back to a fragment it recreates.
	 */
	public PhotoDetailFragment(ArrayList<String> imageUrls, int position) {
		this.imageUrls = imageUrls;
		this.position = position;
		Bundle args = new Bundle();
		args.putStringArrayList("KEY_INTENT_IMGS_LIST", imageUrls);
		args.putInt("KEY_INTENT_IMG_POSITION", position);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_news_img_detail, container, false);
		// Fields are null after recreation, so the arguments fill them in. A fragment made with
		// the list constructor keeps its own fields.
		if (imageUrls == null && getArguments() != null) {
			imageUrls = getArguments().getStringArrayList("KEY_INTENT_IMGS_LIST");
			position = getArguments().getInt("KEY_INTENT_IMG_POSITION");
		}
		appContext = getActivity().getApplicationContext();
		final HackyViewPager pager = (HackyViewPager) view.findViewById(R.id.vp_photo_view);
		final TextView currentTotal = (TextView) view.findViewById(R.id.tv_current_total_num);
		Button downloadButton = (Button) view.findViewById(R.id.btn_img_download);
		
		PhotoPagerAdapter2 adapter = new PhotoPagerAdapter2(getActivity(), imageUrls, loader);
		pager.setAdapter(adapter);
		// Passing false jumps straight to the page with no scroll animation.
		pager.setCurrentItem(position, false);
		// The counter is 1-based: index 0 of five paths reads "1/5".
		currentTotal.setText(position + 1 + "/" + imageUrls.size());
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				currentTotal.setText(index + 1 + "/" + imageUrls.size());
			}
		});
		
		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhotoPagerAdapter2 adapter = (PhotoPagerAdapter2) pager.getAdapter();
				final PhotoView photoView = (PhotoView) adapter.getPrimaryView();
				// The primary page's tag is read as a load-success flag. A missing or false tag
				// makes the click do nothing.
				Boolean isImageLoadSuccess = (Boolean) photoView.getTag();
				if (null != isImageLoadSuccess && isImageLoadSuccess) {
					// Without mounted external storage, the user is told so and nothing is saved.
					if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						Toast.makeText(getActivity(), getActivity().getString(R.string.no_sd_card), Toast.LENGTH_LONG).show();
						return;
					}
					// The drawable is converted and written off the main thread, and the result
					// comes back through handler.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							Drawable drawable = photoView.getDrawable();
							Bitmap bitmap = BitmapUtil.drawableToBitmap(drawable);
							saveImage(bitmap);
						}
					}).start();
				}
			}
		});
		
		return view;
	}
	
	private void saveImage(Bitmap bitmap) {
		try {
			BitmapUtil.saveBitmap(appContext, bitmap);
			// Message 1 reports success; message 2 reports an IOException from the save.
			handler.sendEmptyMessage(1);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds the fragment. Message values other than 1 and 2 are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(appContext, appContext.getString(R.string.save_photo_success), Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(appContext, appContext.getString(R.string.save_photo_error), Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
}

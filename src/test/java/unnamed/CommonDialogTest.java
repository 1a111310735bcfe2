package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.pelsano.jyt.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Screens pass (first text, second text) and act in onNegativeClick: the second button performs the
 * action, the first one ("no", "later", "放弃") only answers onPositiveClick.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

	private final List<String> calls = new ArrayList<String>();

	private final DialogClickListener recorder = new DialogClickListener() {
		@Override
		public void onPositiveClick(int sign, DialogInterface dialog, int which) {
			calls.add("positive " + sign + " " + which);
		}

		@Override
		public void onNegativeClick(int sign, DialogInterface dialog, int which) {
			calls.add("negative " + sign + " " + which);
		}
	};

	private Dialog show(String first, String second) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Dialog dialog = DialogFactory.buildDialog(activity, "通知", "没有播放器", first, second, recorder).create(7);
		dialog.show();
		return dialog;
	}

	@Test
	public void secondButtonActsAndFirstDeclines() {
		Dialog dialog = show("放弃", "下载");
		dialog.findViewById(R.id.btn_dialog_layout_cancel).performClick();
		assertEquals("negative 7 " + DialogInterface.BUTTON_NEGATIVE, calls.get(0));
		assertFalse(dialog.isShowing());

		dialog = show("放弃", "下载");
		dialog.findViewById(R.id.btn_dialog_layout_sure).performClick();
		assertEquals("positive 7 " + DialogInterface.BUTTON_POSITIVE, calls.get(1));
		assertFalse(dialog.isShowing());
	}
}

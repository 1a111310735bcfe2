/*
 * Tests for the player screen: the play-count request and its retries, WebView load errors, and
 * the Flash-player offer, which depends on a system config item. The intent helper fetches a real
 * video from the server through VideoApi and packs it into the extras the player reads. Requests
 * are counted through the LoadingDialog instances that ShadowDialog records as shown.
 */
package com.pelsano.jyt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsano.jyt.model.SystemModel;
import com.pelsano.framework.model.VersionInfo;
import com.pelsano.jyt.AppTestSupport;
import com.pelsano.jyt.R;
import com.pelsano.jyt.ServerTestBase;
import com.pelsano.jyt.model.VideoModel;
import com.pelsano.jyt.model.VideoViewModel;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.ConfigManager;
import unnamed.LoadingDialog;
import unnamed.VideoApi;

/** Playing a video and the Flash player download, against the replacement server. */
public class VideoPlayActivityTest extends ServerTestBase {

	@Before
	public void logIn() {
		AppTestSupport.login();
	}

	/** The player as the list opens it, for the first video of a category (14 holds the Flash one). */
	private static Intent intent(String category) {
		VideoModel video = ((VideoViewModel) VideoApi.getVideoList(1, category).ResultObject).getmVedioModels().get(0);
		return new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
				.putExtra("KEY_INTENT_IS_RECOMMANDVIDEO", 0).putExtra("KEY_INTENT_VIDEO_MODEL", video);
	}

	private static VideoPlayActivity play(Intent intent) {
		return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.tv_dialog_layout_msg)).getText().toString();
	}

	private static long loadingDialogsShown() {
		// Each play-count attempt shows one LoadingDialog, so the number shown is the number of
		// attempts.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog).count();
	}

	@Test
	public void playCountRetriedThenLoadErrorCloses() {
		// The intent is built first, because building it needs the server.
		Intent intent = intent("1");
		server.stop();
		VideoPlayActivity player = play(intent);
		WebView webView = (WebView) player.findViewById(R.id.wv_video_play);
		// The WebView still gets the play.html page while the server is down.
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/files/play.html"));
		// the play count gets no answer ("100"): it is sent twice more, three times in all
		AppTestSupport.waitFor(() -> loadingDialogsShown() == 3 && !ShadowDialog.getLatestDialog().isShowing());
		ShadowLooper.idleMainLooper();
		// Idling the looper again and still finding three dialogs shows that no fourth attempt
		// follows.
		assertEquals(3, loadingDialogsShown());

		// Error code -2 is WebViewClient.ERROR_HOST_LOOKUP; calling the client directly simulates
		// a failed page load.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net::ERR", shadowOf(webView).getLastLoadedUrl());
		assertEquals(player.getString(R.string.video_play_error), ShadowToast.getTextOfLatestToast());
		assertTrue(player.isFinishing());
	}

	@Test
	public void flashPlayerDownloadedWhenOffered() {
		// The Flash info is fetched first, because its appSize is the length the downloaded file
		// must have.
		VersionInfo flash = (VersionInfo) VideoApi.getFlashPlayerInfo().ResultObject;
		VideoPlayActivity player = play(intent("14"));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals(player.getString(R.string.video_do_not_have_flash_player), message(offer));
		// In this dialog the cancel-id button carries the 下载 label and starts the download.
		TextView download = (TextView) offer.findViewById(R.id.btn_dialog_layout_cancel);
		assertEquals("下载", download.getText().toString());
		download.performClick();
		AppTestSupport.waitFor(player::isFinishing);
		assertEquals(player.getString(R.string.video_download_flash_player_success), ShadowToast.getTextOfLatestToast());
		Dialog progress = ShadowDialog.getLatestDialog();
		// The last dialog is the progress dialog, and it ends at 100%.
		assertEquals("当前进度: 100%", message(progress));
		Intent install = shadowOf(player).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent has the APK MIME type, and its file is exactly appSize bytes long.
		assertEquals(Long.parseLong(flash.appSize), new File(install.getData().getPath()).length());
	}

	@Test
	public void flashNotSupportedDialogCloses() {
		SystemModel off = new SystemModel();
		off.setItemKey("supportFlashDownload");
		off.setItemValue("false");
		// Saving supportFlashDownload as "false" turns the offer into a no-suitable-player
		// message.
		ConfigManager.saveSystemItem(off);
		VideoPlayActivity player = play(intent("14"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(player.getString(R.string.video_do_not_have_suitable_flash_player), message(dialog));
		// Only the cancel button remains, and it closes the dialog and the player.
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_dialog_layout_sure).getVisibility());
		dialog.findViewById(R.id.btn_dialog_layout_cancel).performClick();
		assertTrue(player.isFinishing());
	}
}

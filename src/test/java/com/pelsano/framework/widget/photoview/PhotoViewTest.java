/*
 * Robolectric test of PhotoView taps. A single tap must reach OnViewTapListener with its view
 * coordinates. Two quick taps at one point must zoom the view to scale 2 and not be reported as a
 * tap.
 */
package com.pelsano.framework.widget.photoview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import unnamed.PhotoAttacher;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

	private void tap(PhotoView view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up come 50 ms apart at the same point, forming a tap.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		down.recycle();
		up.recycle();
		// Waits only 100 ms, so a second tap still falls within the double-tap window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void singleTapIsReportedAndDoubleTapZooms() {
		PhotoView photo = new PhotoView(RuntimeEnvironment.getApplication());
		// Gives the view a 400x400 size so both tap points lie inside it.
		photo.layout(0, 0, 400, 400);
		final StringBuilder taps = new StringBuilder();
		photo.setOnViewTapListener(new PhotoAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				taps.append((int) x).append(',').append((int) y).append(';');
			}
		});

		tap(photo, 120, 80);
		// The longer wait lets the single tap be confirmed and reported.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("120,80;", taps.toString());

		tap(photo, 200, 200);
		// The second tap inside the window makes this a double tap.
		tap(photo, 200, 200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("a double tap is no tap", "120,80;", taps.toString());
		assertEquals(2f, photo.getScaleX(), 0.01f);
	}
}

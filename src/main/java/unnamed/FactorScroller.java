/*
 * A `Scroller` that multiplies every `startScroll` duration by `speedScale`, so a larger scale
 * scrolls more slowly.
 */
package unnamed;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 速度可调scroller
 *
 */
public class FactorScroller extends Scroller {
    /**
     * A scale of 2.0 turns 250 ms into 500 ms. The product is truncated to an int.
     */
    private double speedScale = 1f;

    public FactorScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

	@Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // 时间越长，越慢
    	super.startScroll(startX, startY, dx, dy, (int)(duration*speedScale));
    }
}

/*
 * Both touch entry points are gated on one flag. While noScroll is set, the pager neither
 * intercepts its children's touches nor consumes its own, so a swipe never turns the page.
 */
package whisper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages can no longer be swiped once setNoScroll(true) is called; the pages are
 * then changed only through setCurrentItem.
 */
public class rechargeViewPager extends ViewPager {
	private boolean noScroll = false;

	public rechargeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (noScroll) {
			// Returning false leaves the gesture to the child views instead of the pager.
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (noScroll) {
			return false;
		}
		return super.onTouchEvent(event);
	}
}

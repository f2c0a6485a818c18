/*
 * A state machine in mState: idle becomes pull down or pull up when a vertical drag passes the
 * touch slop at the matching edge of the content, then refreshing on a release that reached the
 * threshold, and idle again on any other release or when a complete method is called. Both pulls
 * are drawn by changing only the header's top margin, where a more negative margin shifts the
 * whole column up and brings the footer into view. While refreshing, touches are not intercepted,
 * so the list keeps scrolling.
 */
package whisper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalveren.hz.meme.R;

/**
 * A vertical LinearLayout around a list or grid (its child in the layout) with a header above and
 * a footer below it, both hidden by the header's negative top margin. Pulling down while the list
 * is at its top shows the header, pulling up while it is at its end shows the footer; letting go
 * once the header or footer is fully shown calls the matching listener, and the view then stays
 * in that state until onHeaderRefreshComplete or onFooterRefreshComplete is called.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL_DOWN = 1;
	private static final int STATE_PULL_UP = 2;
	private static final int STATE_REFRESHING = 3;

	private View mHeaderView;
	private View mFooterView;
	private ProgressBar mHeaderProgress;
	private ProgressBar mFooterProgress;
	private TextView mHeaderText;
	private TextView mFooterText;
	/**
	 * Measured once at inflate time; every margin below is derived from it and mFooterHeight.
	 */
	private int mHeaderHeight;
	private int mFooterHeight;
	/**
	 * The first AdapterView child found at inflate; null when there is none, which makes both edge
	 * checks true.
	 */
	private AdapterView<?> mAdapterView;

	private int mTouchSlop;
	/**
	 * Raw screen Y of the last down event, the base for all drag distances.
	 */
	private int mStartY;
	private int mState = STATE_IDLE;
	/**
	 * Set during a drag once the header or footer is fully shown; read and cleared on release.
	 */
	private boolean mReadyToRefresh = false;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) getChildAt(i);
				break;
			}
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with this view only to get layout params; it is added explicitly below.
		mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		// measure(0, 0) measures with an unspecified size, giving the natural height before any
		// layout has run.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// Index 0 puts the header above the list; a top margin of -mHeaderHeight is the idle
		// position all other margins are measured from.
		headerParams.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, headerParams);

		mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterView.measure(0, 0);
		mFooterHeight = mFooterView.getMeasuredHeight();
		// The footer has no margin of its own and comes into view only when the header margin
		// moves further up.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// During a refresh nothing is intercepted, so children get touches as usual.
		if (mState == STATE_REFRESHING) {
			return false;
		}
		// Raw Y is used because this view's content moves as the margin changes, which would skew
		// view-relative coordinates.
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a pull starts this returns true, so later moves come to onTouchEvent and the
			// child receives ACTION_CANCEL.
			return startPull(y - mStartY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mState == STATE_REFRESHING) {
			// Consumes leftover events during a refresh without moving anything.
			return true;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child consumed the down event.
			mStartY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Reached without interception when no child took the touch (e.g. an empty list).
			if (mState == STATE_IDLE) {
				startPull(y - mStartY);
			}
			// Half the finger's travel, so the header and footer follow with some resistance.
			int margin = -mHeaderHeight + (y - mStartY) / 2;
			if (mState == STATE_PULL_DOWN) {
				// Clamped so moving back up during a pull down never pushes the header above its
				// idle position.
				margin = Math.max(margin, -mHeaderHeight);
				// Ready once the header's top reaches the view's top, i.e. it is fully shown.
				mReadyToRefresh = margin >= 0;
				mHeaderText.setText(mReadyToRefresh ? R.string.pull_to_refresh_release_label
						: R.string.pull_to_refresh_pull_label);
				setHeaderTopMargin(margin);
			} else if (mState == STATE_PULL_UP) {
				// Clamped the other way, so a pull up never reveals the header.
				margin = Math.min(margin, -mHeaderHeight);
				// Ready once the column has moved up by a further footer height, e.g. header 100
				// and footer 60 need a margin of -160 or less.
				mReadyToRefresh = margin <= -mHeaderHeight - mFooterHeight;
				mFooterText.setText(mReadyToRefresh ? R.string.pull_to_refresh_footer_release_label
						: R.string.pull_to_refresh_footer_pull_label);
				setHeaderTopMargin(margin);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture is handled like a lift, so it still snaps back or triggers by
			// the same rule.
			release();
			break;
		}
		return true;
	}

	/** Starts a pull down at the list's top or up at its end beyond the touch slop; false if none. */
	private boolean startPull(int deltaY) {
		// When the content sits at both edges, as with an empty list, the sign of deltaY picks the
		// direction.
		if (deltaY > mTouchSlop && isContentAtTop()) {
			mState = STATE_PULL_DOWN;
			return true;
		}
		if (deltaY < -mTouchSlop && isContentAtBottom()) {
			mState = STATE_PULL_UP;
			return true;
		}
		return false;
	}

	private void release() {
		// The state changes before the listener runs, so the listener may call
		// onHeaderRefreshComplete straight away.
		if (mState == STATE_PULL_DOWN && mReadyToRefresh) {
			mState = STATE_REFRESHING;
			setHeaderTopMargin(0);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
			if (mOnHeaderRefreshListener != null) {
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			}
		} else if (mState == STATE_PULL_UP && mReadyToRefresh) {
			mState = STATE_REFRESHING;
			// Keeps the footer fully visible while loading.
			setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
			mFooterProgress.setVisibility(View.VISIBLE);
			mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
			if (mOnFooterRefreshListener != null) {
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
		} else {
			// A short pull, or a gesture that never started one, snaps back to idle.
			mState = STATE_IDLE;
			setHeaderTopMargin(-mHeaderHeight);
		}
		// Cleared on every release, so the next gesture has to reach the threshold again.
		mReadyToRefresh = false;
	}

	/**
	 * Hides the header again after a pull-down refresh.
	 */
	public void onHeaderRefreshComplete() {
		// Does not check which refresh was running; it always returns to idle.
		mState = STATE_IDLE;
		setHeaderTopMargin(-mHeaderHeight);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
	}

	/**
	 * Hides the footer again after a pull-up load.
	 */
	public void onFooterRefreshComplete() {
		mState = STATE_IDLE;
		// The footer is hidden by restoring the header margin, since that margin alone positions
		// the column.
		setHeaderTopMargin(-mHeaderHeight);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	private void setHeaderTopMargin(int topMargin) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		// Setting the params again makes the view lay out anew with the changed margin.
		mHeaderView.setLayoutParams(params);
	}

	private boolean isContentAtTop() {
		if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
			return true;
		}
		// At the top when the first item is visible and not scrolled under the top padding.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	private boolean isContentAtBottom() {
		// A missing or empty list counts as being at both edges, so either pull can start on an
		// empty view.
		if (mAdapterView == null || mAdapterView.getChildCount() == 0) {
			return true;
		}
		View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// At the end when the last adapter item is visible and its bottom lies within the bottom
		// padding, e.g. a list 500 high with no padding whose last child ends at 500.
		return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& lastChild.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}
}

/*
 * Wraps a title bar that is already inflated. The constructor looks up the three child views by id
 * once, sets the title text and each button's visibility, and keeps the references. Screens then
 * attach their listeners through the getters. It holds no state beyond these views.
 */
package whisper.view;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveren.hz.meme.R;

/**
 * Drives the shared title bar (layout title: title_left_btn, title, title_right_btn inside
 * title_layout). The buttons carry no action of their own; every screen that shows one sets its
 * listener.
 */
public class TitleView {
	private RelativeLayout mLayout;
	private TextView mTitle;
	private Button mLeftButton;
	private Button mRightButton;

	/**
	 * Title only, both buttons hidden.
	 */
	public TitleView(RelativeLayout layout, String title) {
		// The right-button text is empty, but the button is GONE, so the text never shows.
		this(layout, title, false, false, "");
	}

	/**
	 * Title and, when showLeft is true, the left button; the right button stays hidden.
	 */
	public TitleView(RelativeLayout layout, String title, boolean showLeft) {
		this(layout, title, showLeft, false, "");
	}

	public TitleView(RelativeLayout layout, String title, boolean showLeft,
			boolean showRight, String rightText) {
		mLayout = layout;
		// Each lookup expects the layout to contain that id. If a child is missing, findViewById
		// returns null and the set calls below throw NullPointerException.
		mTitle = (TextView) layout.findViewById(R.id.title);
		mLeftButton = (Button) layout.findViewById(R.id.title_left_btn);
		mRightButton = (Button) layout.findViewById(R.id.title_right_btn);

		mTitle.setText(title);
		// GONE, unlike INVISIBLE, frees the hidden button's space in the RelativeLayout.
		mLeftButton.setVisibility(showLeft ? View.VISIBLE : View.GONE);
		mRightButton.setVisibility(showRight ? View.VISIBLE : View.GONE);
		// The text is set even when the button is hidden, so a later setVisibility(VISIBLE) shows
		// this text.
		mRightButton.setText(rightText);
	}

	public Button getLeftButton() {
		return mLeftButton;
	}

	public Button getRightButton() {
		return mRightButton;
	}

	public RelativeLayout getLayout() {
		return mLayout;
	}
}

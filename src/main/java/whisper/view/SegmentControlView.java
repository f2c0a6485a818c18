/*
 * Builds a horizontal bar of equal-width text segments from an array of string resources, three by
 * default, and keeps one drawn as selected. Each segment carries its index as an Integer tag. A
 * tap goes through onClick, which repaints the bar with setSegmentBackgroundStyle and then passes
 * the index to the single registered listener. Subclasses supply their own texts through the
 * package-private constructor.
 */
package whisper.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.hz.meme.R;

/**
 * The segment bar of the message page: 官方消息 (0), 聊天消息 (1) and 好友消息 (2); SegmentInteractView
 * is the same bar with other texts. A tap marks the tapped segment as selected and then reports its
 * index; setSegmentBackgroundStyle marks a segment without reporting anything.
 */
public class SegmentControlView extends LinearLayout implements View.OnClickListener {

	public interface onSegmentControlViewClickListener {
		void onSegmentControlViewClick(View v, int index);
	}

	/**
	 * One colour serves as the frame, the selected segment's fill and the unselected segments'
	 * text, so the two states are colour inverses of each other.
	 */
	private static final int COLOR_SELECTED = Color.parseColor("#47b0ed");

	private TextView[] segments;
	private onSegmentControlViewClickListener listener = null;

	public SegmentControlView(Context context, AttributeSet attrs) {
		this(context, attrs, new int[] { R.string.org_msg_msg, R.string.chat_msg_list, R.string.friends_list });
	}

	/**
	 * The length of texts sets the number of segments. The constructor ends with segment 0
	 * selected, which happens before any listener can be set, so this first selection is never
	 * reported.
	 */
	SegmentControlView(Context context, AttributeSet attrs, int[] texts) {
		super(context, attrs);
		segments = new TextView[texts.length];
		setOrientation(LinearLayout.HORIZONTAL);
		// The bar's own colour shows through the padding as a one-pixel frame.
		setBackgroundColor(COLOR_SELECTED);
		setPadding(1, 1, 1, 1);
		for (int i = 0; i < segments.length; i++) {
			TextView segment = new TextView(context);
			segment.setText(texts[i]);
			segment.setGravity(Gravity.CENTER);
			segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			// onClick casts this tag back to Integer, so it must stay the boxed loop index.
			segment.setTag(i);
			segment.setOnClickListener(this);
			// A width of 0 with weight 1 gives every segment an equal share of the bar's width.
			addView(segment, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
			segments[i] = segment;
		}
		setSegmentBackgroundStyle(0);
	}

	public void setOnSegmentControlViewClickListener(onSegmentControlViewClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the segment at index as the selected one and the others as not selected.
	 */
	public void setSegmentBackgroundStyle(int index) {
		// An index outside 0..length-1 matches no segment, so every segment is drawn unselected
		// and nothing is thrown.
		for (int i = 0; i < segments.length; i++) {
			if (i == index) {
				segments[i].setBackgroundColor(COLOR_SELECTED);
				segments[i].setTextColor(Color.WHITE);
			} else {
				segments[i].setBackgroundColor(Color.WHITE);
				segments[i].setTextColor(COLOR_SELECTED);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		setSegmentBackgroundStyle(index);
		// With no listener set, a tap still moves the highlight; only the report is skipped.
		if (listener != null) {
			listener.onSegmentControlViewClick(v, index);
		}
	}
}

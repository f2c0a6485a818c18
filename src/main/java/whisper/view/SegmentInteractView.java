/*
 * Reuses SegmentControlView's construction with a two-entry text array, so the tags and the
 * listener callbacks only ever carry 0 or 1.
 */
package whisper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalveren.hz.meme.R;

/** The segment bar of the interaction page: SegmentControlView with 全网消息 (0) and 聊天消息 (1). */
public class SegmentInteractView extends SegmentControlView {

	public SegmentInteractView(Context context, AttributeSet attrs) {
		super(context, attrs, new int[] { R.string.all_msg_interact, R.string.chat_msg_interact });
	}
}

/*
 * Covers the comment thread of the user's own photo. A second guest comments through a direct
 * signed POST, and the owner opens the thread from the full-screen photo. The owner then replies
 * quoting that comment, deletes the reply, and pulls the list down to load a comment the friend
 * added afterwards. The helper comment() stands in for the friend's phone, and pullDown() feeds
 * raw touch events to the PullToRefreshView. Both must run in the order the assertions expect,
 * because each step counts the list.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import whisper.entity.CommentListEntity;
import whisper.util.Utility;
import whisper.view.PullToRefreshView;

@RunWith(RobolectricTestRunner.class)
public class PhotoCommentsTest {

	@Test
	public void iReadTheCommentsOnMyPhotoReplyToOneDeleteMineAndPullForNewOnes() throws Exception {
		Phone phone = new Phone();
		String[] me = Phone.guest();
		String[] friend = Phone.guest();
		int photo = Phone.photo(me[0], me[1], "西湖的日落");
		// Posted before the album opens, so the thread already holds exactly one comment on first
		// load.
		comment(friend, photo, "真好看");
		PicturesGridviewActivity album = AccountSteps.album(phone, AccountSteps.myInfo(phone, me));
		GridView grid = album.findViewById(R.id.my_pictures_gridview);
		assertTrue(phone.runUntil(() -> grid.getChildCount() == 1, 10000));
		AccountSteps.firstPhoto(phone, album, "西湖的日落").findViewById(R.id.title_right_btn).performClick();
		CommentImageActivity comments = phone.runUntilTop(CommentImageActivity.class, 5000);
		assertNotNull(phone.screenText(), comments);
		ListView list = comments.findViewById(R.id.comment_list);
		assertTrue(phone.runUntil(() -> list.getChildCount() == 1, 10000));
		// The comment's author shows as the nickname prefix plus the friend's idx. A comment made
		// moments ago shows the relative-time text instead of a date.
		assertTrue(phone.screenText(), phone.screenText().contains("[官人" + friend[0] + "][刚刚][真好看]"));

		// a reply to the friend's comment, quoting it
		list.getChildAt(0).findViewById(R.id.reply_relative).performClick();
		// Gives the tap time to move focus and set the reply hint before the hint is read.
		phone.run(100);
		EditText reply = comments.findViewById(R.id.reply_text);
		assertEquals("回复 官人" + friend[0] + ":", reply.getHint().toString());
		reply.setText("谢谢夸奖");
		comments.findViewById(R.id.send_btn).performClick();
		assertTrue(phone.runUntil(() -> list.getCount() == 2, 10000));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("评论成功"));
		// The new reply is item 0, so the list is newest first. Its quote field carries the text
		// of the comment it answered.
		CommentListEntity mine = (CommentListEntity) list.getAdapter().getItem(0);
		assertEquals("谢谢夸奖", mine.getContent());
		assertEquals("真好看", mine.getQuotecontent());

		// my reply deleted again
		assertTrue(phone.runUntil(() -> list.getChildCount() == 2, 5000));
		list.getChildAt(0).findViewById(R.id.delete_reply_relative).performClick();
		phone.confirm("是否删除该评论", 5000);
		assertTrue(phone.runUntil(() -> list.getCount() == 1, 10000));
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("删除成功"));

		// the friend comments again; pulling the list down shows it
		comment(friend, photo, "下次带上我");
		// The second comment was added on the server after the list loaded, so only a refresh can
		// bring it in.
		pullDown(comments.findViewById(R.id.main_pull_refresh_view_hall));
		phone.later(200);
		assertTrue(phone.runUntil(() -> list.getCount() == 2, 10000));
		// The friend's new comment is newest, so it sits above the older one at position 0.
		assertEquals("下次带上我", ((CommentListEntity) list.getAdapter().getItem(0)).getContent());
	}

	/** Another user comments on the photo from his own phone. */
	private static void comment(String[] user, int photo, String content) {
		// The same timestamp string is sent as a field and folded into the signature, so the two
		// always agree.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		String hash = Utility.md5(user[1]);
		// The signature input joins the values in field order: id, replyid, content, useridx,
		// userid, hashpwd and datecreated. For photo 5, content "x" and user "7", it starts
		// "50x77", followed by the hash and the time. The call passes only if the reply contains
		// the code field set to "1".
		assertTrue(Phone.post("http://api.chatservice.example/api/PhotoWall/AddPhotoComment", "id", "" + photo, "replyid", "0",
				"useridx", user[0], "userid", user[0], "hashpwd", hash, "datecreated", time, "content", content,
				"sign", Phone.sign(photo + "0" + content + user[0] + user[0] + hash + time)).contains("\"Code\":\"1\""));
	}

	/** A finger pulls the list down from its top and lets go. */
	private static void pullDown(PullToRefreshView view) {
		// All four events share one down time t, so the view treats them as a single gesture.
		long t = SystemClock.uptimeMillis();
		// The finger goes down at y 200, moves 60 px, then jumps to 900, a 700 px pull in all, and
		// lifts there.
		int[] ys = { 200, 260, 900, 900 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			// Events are spaced 50 ms apart, and x stays at 100 throughout. Each event is recycled
			// once dispatched.
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}

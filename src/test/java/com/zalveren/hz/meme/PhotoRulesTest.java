/*
 * Checks the input limits for sending a photo and posting a comment, using a guest who already has
 * one photo so the album and its comment screen can be reached. Every refused attempt is
 * identified by the latest toast. The test then checks that nothing reached the screen or another
 * app. chars() builds strings of an exact length, each one character over a limit.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sending a photo needs an SD card for the camera, a photo and at most 60 characters of text; a
 * comment needs some text and at most 140 characters.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoRulesTest {

	@Test
	public void photosAndCommentsKeepToTheRules() {
		Phone phone = new Phone();
		String[] me = Phone.guest();
		Phone.photo(me[0], me[1], "老房子");
		PicturesGridviewActivity album = AccountSteps.album(phone, AccountSteps.myInfo(phone, me));
		GridView grid = album.findViewById(R.id.my_pictures_gridview);
		assertTrue(phone.runUntil(() -> grid.getChildCount() == 1, 10000));

		album.findViewById(R.id.title_right_btn).performClick();
		SendPhotosActivity send = phone.runUntilTop(SendPhotosActivity.class, 5000);
		assertNotNull(phone.screenText(), send);
		// no SD card in this phone: no camera
		send.findViewById(R.id.select_imageview).performClick();
		// The select button opens a popup; its camera entry is tapped from the popup's content
		// view.
		phone.popup().getContentView().findViewById(R.id.photograph).performClick();
		phone.run(100);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast("sd卡不存在"));
		// A refused camera must not hand the capture intent to another app.
		assertNull(phone.otherApp(MediaStore.ACTION_IMAGE_CAPTURE));
		// nothing to send without a photo, nor with more than 60 characters
		send.findViewById(R.id.title_right_btn).performClick();
		assertEquals("请选择靓照", ShadowToast.getTextOfLatestToast());
		((EditText) send.findViewById(R.id.send_photos_editText)).setText(chars(61));
		// Still no photo, yet the length toast wins. The 60-character check therefore runs before
		// the photo check.
		send.findViewById(R.id.title_right_btn).performClick();
		assertEquals("靓照描述不能超过60字", ShadowToast.getTextOfLatestToast());
		send.findViewById(R.id.title_left_btn).performClick();
		assertNotNull(phone.runUntilTop(PicturesGridviewActivity.class, 5000));

		// The send screen was left without sending, so the album still holds only the original
		// photo.
		AccountSteps.firstPhoto(phone, album, "老房子").findViewById(R.id.title_right_btn).performClick();
		CommentImageActivity comments = phone.runUntilTop(CommentImageActivity.class, 5000);
		assertTrue(phone.runUntil(() -> phone.screenText().contains("[暂无评论，快来抢沙发吧]"), 10000));
		// an empty comment and one of 141 characters are not sent
		EditText reply = comments.findViewById(R.id.reply_text);
		// Three spaces count as empty, so the comment is trimmed before the emptiness check.
		reply.setText("   ");
		comments.findViewById(R.id.send_btn).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		reply.setText(chars(141));
		comments.findViewById(R.id.send_btn).performClick();
		assertEquals("评论最多只能140个字", ShadowToast.getTextOfLatestToast());
		// After both refusals, the thread still shows its empty-state line, so nothing was posted.
		phone.run(500);
		assertTrue(phone.screenText().contains("[暂无评论，快来抢沙发吧]"));
	}

	/**
	 * Appends one CJK character n times, so the length is exactly n characters. The values 61 and
	 * 141 sit one past each limit.
	 */
	private static String chars(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append('字');
		}
		return sb.toString();
	}
}

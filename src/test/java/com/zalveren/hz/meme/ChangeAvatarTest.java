package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
public class ChangeAvatarTest {

	@Test
	public void aPhotoFromTheCameraIsCroppedAndUploadedAsTheNewAvatar() throws Exception {
		Phone phone = new Phone();
		MainActivity main = AccountSteps.myInfo(phone, phone.firstRun());
		String idx = String.valueOf(AppStatus.MYIDX);
		main.findViewById(R.id.myinfo_handerpic).performClick();
		assertNotNull(phone.runUntilTop(Myinfo.class, 5000));
		phone.runUntilDialog("设置头像", 10000).findViewById(R.id.userinfo_camera).performClick();
		phone.run(100);

		// the camera app takes a picture into the file it was given
		phone.camera(640, 480, ExifInterface.ORIENTATION_NORMAL);
		// the crop app crops that picture and hands back the square it asked for
		Intent crop = phone.otherApp("com.android.camera.action.CROP");
		assertEquals(320, crop.getIntExtra("outputX", 0));
		phone.answer(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));

		assertTrue(phone.runUntil(() -> Phone.admin("user?idx=" + idx).contains("/upload/face_" + idx), 10000));
		String head = Phone.admin("user?idx=" + idx).replaceAll(".*\"head\":\"([^\"]*)\".*", "$1");
		assertEquals(head, AppStatus.m_LoginUserInfo.getHeadurl());
		try (InputStream in = new URL(head).openStream()) {
			Bitmap uploaded = BitmapFactory.decodeStream(in);
			assertEquals(140, uploaded.getWidth());
			assertEquals(140, uploaded.getHeight());
		}
	}
}

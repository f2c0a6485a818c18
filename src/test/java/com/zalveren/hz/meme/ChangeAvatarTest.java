package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;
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
		MainActivity main = phone.firstRun();
		String idx = String.valueOf(AppStatus.MYIDX);
		main.findViewById(R.id.myinfoMenu).performClick();
		assertTrue(phone.runUntil(() -> main.findViewById(R.id.myinfo_handerpic) != null, 5000));
		main.findViewById(R.id.myinfo_handerpic).performClick();
		assertNotNull(phone.runUntilTop(Myinfo.class, 5000));
		assertTrue(phone.runUntil(() -> phone.dialog("设置头像") != null, 10000));
		phone.dialog("设置头像").findViewById(R.id.userinfo_camera).performClick();
		phone.run(100);

		// the camera app takes a picture into the file it was given
		Intent camera = phone.otherApp(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = phone.app.getContentResolver().openOutputStream(output)) {
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		phone.answer(camera, Activity.RESULT_OK, null);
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

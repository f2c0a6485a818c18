package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowToast;

import whisper.application.AppStatus;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class UploadPhotoTest {

	@Test
	public void aPhotoWithTextAndPlaceIsSentToMyAlbum() throws Exception {
		Phone.sdCard();
		Phone phone = new Phone();
		PicturesGridviewActivity album = AccountSteps.album(phone, AccountSteps.myInfo(phone, phone.firstRun()));
		String idx = String.valueOf(AppStatus.MYIDX);
		assertTrue(phone.runUntil(() -> album.findViewById(R.id.myphotos_no_photo_layout).getVisibility() == View.VISIBLE, 10000));
		album.findViewById(R.id.title_right_btn).performClick();
		SendPhotosActivity send = phone.runUntilTop(SendPhotosActivity.class, 5000);
		assertNotNull(phone.screenText(), send);

		// a picture from the gallery, looked at full size and removed again
		send.findViewById(R.id.select_imageview).performClick();
		phone.popup().getContentView().findViewById(R.id.album).performClick();
		phone.run(100);
		phone.answer(phone.otherApp(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(phone.picture(800, 600)));
		assertEquals(View.VISIBLE, send.findViewById(R.id.show_photo_selected).getVisibility());
		send.findViewById(R.id.show_photo_selected).performClick();
		AddPhotosEnlargementActivity large = phone.runUntilTop(AddPhotosEnlargementActivity.class, 5000);
		assertNotNull(phone.screenText(), large);
		large.findViewById(R.id.enlargement_right_btn).performClick();
		assertNotNull(phone.runUntilTop(SendPhotosActivity.class, 5000));
		assertEquals(View.VISIBLE, send.findViewById(R.id.select_imageview).getVisibility());

		// then one taken with the camera held upright, stored turned a quarter, which stands upright full size too
		send.findViewById(R.id.select_imageview).performClick();
		phone.popup().getContentView().findViewById(R.id.photograph).performClick();
		phone.run(100);
		phone.camera(640, 480, ExifInterface.ORIENTATION_ROTATE_90);
		assertEquals(View.VISIBLE, send.findViewById(R.id.show_photo_selected).getVisibility());
		send.findViewById(R.id.show_photo_selected).performClick();
		AddPhotosEnlargementActivity upright = phone.runUntilTop(AddPhotosEnlargementActivity.class, 5000);
		assertNotNull(phone.screenText(), upright);
		Drawable shot = ((ImageView) upright.findViewById(R.id.enlargement_img)).getDrawable();
		assertTrue(shot.getIntrinsicWidth() + "x" + shot.getIntrinsicHeight(), shot.getIntrinsicHeight() > shot.getIntrinsicWidth());
		upright.findViewById(R.id.enlargement_left_btn).performClick();
		assertNotNull(phone.runUntilTop(SendPhotosActivity.class, 5000));

		((EditText) send.findViewById(R.id.send_photos_editText)).setText("周末去爬山");
		TextView place = send.findViewById(R.id.send_photos_address_tv);
		place.performClick();
		assertTrue(phone.runUntil(() -> place.getText().toString().equals("浙江省杭州市西湖区文三路"), 5000));
		send.findViewById(R.id.title_right_btn).performClick();
		assertTrue(phone.runUntil(() -> "靓照发送成功 ".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertNotNull(phone.runUntilTop(PicturesGridviewActivity.class, 5000));
		GridView grid = album.findViewById(R.id.my_pictures_gridview);
		assertTrue(phone.runUntil(() -> grid.getCount() == 1, 10000));

		String wall = new String(new URL("http://api.chatservice.example/api/Account/GetUserAlbum?idx=" + idx
				+ "&orderby=2&isaudit=-1&start=1&limit=20").openStream().readAllBytes(), "UTF-8");
		assertTrue(wall, wall.contains("\"description\":\"周末去爬山\"") && wall.contains("\"place\":\"浙江省杭州市西湖区文三路\"")
				&& wall.contains("\"latitude\":\"30.27\"") && wall.contains("\"width\":640"));
	}
}

/*
 * Drives the user's own photo album end to end on a Robolectric phone: three photos are posted for
 * a fresh guest, the oldest is backdated through the admin call, and the album is opened from the
 * profile screen. Each photo is then opened full screen and closed again, checking that the grid
 * is ordered newest first. Finally the newest photo is long-pressed, deleted after the
 * confirmation, and the reloaded grid is checked to have lost it. AccountSteps carries the shared
 * navigation, and Phone carries the posting, waiting and screen reading.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import whisper.entity.UserPhoto;

@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {

	@Test
	public void myAlbumListsMyPhotosOpensOneAndDeletesTheSelectedOne() {
		Phone phone = new Phone();
		String[] guest = Phone.guest();
		// Posted first and then backdated, so it must sort last. The grid positions become 0 for
		// the third post, 1 for the second and 2 for this one.
		int older = Phone.photo(guest[0], guest[1], "湖边的早晨");
		Phone.admin("photo?id=" + older + "&created=2015-03-05%2010:00:00"); // posted on an earlier day
		int middle = Phone.photo(guest[0], guest[1], "雨后的街");
		Phone.photo(guest[0], guest[1], "窗外的云");
		PicturesGridviewActivity album = AccountSteps.album(phone, AccountSteps.myInfo(phone, guest));
		GridView grid = album.findViewById(R.id.my_pictures_gridview);
		// The grid fills asynchronously, so the test waits until all three cells are drawn before
		// reading the screen.
		assertTrue(phone.runUntil(() -> grid.getChildCount() == 3, 10000));
		assertTrue(phone.screenText().contains("[我的相册]"));

		// the newest photo comes first; a tap opens any of them full screen with its text and its date
		AccountSteps.firstPhoto(phone, album, "窗外的云").findViewById(R.id.title_left_btn).performClick();
		assertNotNull(phone.runUntilTop(PicturesGridviewActivity.class, 5000));
		// Each back must return the album to the top before the next photo is opened from it.
		AccountSteps.photo(phone, album, 1, "雨后的街").findViewById(R.id.title_left_btn).performClick();
		assertNotNull(phone.runUntilTop(PicturesGridviewActivity.class, 5000));
		LifeShowPage show = AccountSteps.photo(phone, album, 2, "湖边的早晨");
		// Only the backdated photo has a known day, so its date line is the one compared. The
		// comparison also shows the time part of the admin value is dropped.
		assertEquals("2015-03-05", ((TextView) show.findViewById(R.id.item_time)).getText().toString());
		show.findViewById(R.id.title_left_btn).performClick();
		assertNotNull(phone.runUntilTop(PicturesGridviewActivity.class, 5000));

		// a long press selects it, delete asks first, then the album is reloaded without it
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.selected_image).getVisibility());
		album.findViewById(R.id.delete_btn).performClick();
		phone.confirm("删除就不可恢复啦，确定删除吗？", 5000);
		// getCount reads the adapter, so this waits for the reload itself and not just for a
		// redraw. Two items are left out of three.
		assertTrue(phone.runUntil(() -> grid.getCount() == 2, 10000));
		// With the newest photo gone, the second post moves up to position 0. This shows both that
		// the right item was deleted and that the order is kept.
		assertEquals(middle, ((UserPhoto) grid.getAdapter().getItem(0)).getId());
		assertEquals(View.GONE, album.findViewById(R.id.delete_pic).getVisibility());
	}
}

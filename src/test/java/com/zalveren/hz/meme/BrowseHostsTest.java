/*
 * Places the phone in 宁波 and seeds hosts in several cities. It then checks the home list's city
 * order and paging, the toast once the province is exhausted, and the province dialog that swaps
 * the list to another province.
 */
package com.zalveren.hz.meme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowseHostsTest {

	@Test
	public void hostsNearbyComeTenAPageThenTheProvinceDialogOffersAnotherProvince() throws Exception {
		System.setProperty("standin.location", "29.87,121.54,浙江省,宁波市,海曙区,中山路"); // the phone is in 宁波, the 2nd city of 浙江省
		HomeTab.hangzhouHosts(9); // 11 hosts in 杭州 with 小美 and 玲玲, 雨雨 in 宁波, 薇薇 in 广州
		HomeTab.host("深圳主播", "广东省", "深圳市"); // the 2nd city of 广东省
		HomeTab.host("东莞主播", "广东省", "东莞市");
		Phone phone = new Phone();
		MainActivity main = phone.firstRun();
		ListView list = main.findViewById(R.id.chatlistview);
		// 宁波 first, then a page of ten from 杭州
		assertTrue(phone.runUntil(() -> HomeTab.names(list).size() == 11, 30000));
		assertEquals("雨雨", HomeTab.names(list).get(0));
		TextView province = main.findViewById(R.id.title_province);
		assertEquals("浙江省", province.getText().toString());
		list.performItemClick(null, 11, 11); // the loading footer's row opens nothing
		assertEquals(main, phone.top());

		list.setSelection(list.getCount() - 1); // scrolled to the bottom: the next page
		// The walked-the-province toast marks the end of paging for this province.
		assertTrue(phone.runUntil(() -> HomeTab.WALKED_THE_PROVINCE.equals(ShadowToast.getTextOfLatestToast()), 30000));
		// Twelve names: 雨雨 from 宁波 plus all eleven hosts in 杭州 after the second page; 薇薇 in 广州 is
		// not among them.
		assertEquals(12, HomeTab.names(list).size());
		assertTrue(HomeTab.names(list).containsAll(Arrays.asList("小美", "玲玲", "杭州主播9", "雨雨")));

		Dialog dialog = ShadowDialog.getLatestDialog(); // every city walked: pick another province
		assertTrue(dialog.isShowing());
		assertEquals("浙江省", ((TextView) dialog.findViewById(R.id.current_province)).getText().toString());
		GridView provinces = dialog.findViewById(R.id.province_gridview);
		// The tap on grid position 2 is expected to select 广东省, as the title check below confirms.
		provinces.performItemClick(provinces.getChildAt(2), 2, 2);
		// The list must equal exactly these three names in this order, so none of the old
		// province's rows remain.
		assertTrue(phone.runUntil(() -> HomeTab.names(list).equals(Arrays.asList("薇薇", "深圳主播", "东莞主播")), 30000));
		assertEquals("广东省", province.getText().toString());
		assertTrue(phone.screenText(), phone.runUntil(() -> phone.screenText().contains("[薇薇][23 ]"), 5000)); // her age
	}
}

/*
 * Three inflated page views are kept in a list and served to a ViewPager by an adapter that uses
 * each view as its own page key.
 */
package com.zalveren.hz.meme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide, opened by StartActivity after it has added the desktop shortcut: three pages
 * to swipe through; the button on the last one opens MainActivity and closes the guide.
 */
public class GuideActivity extends Activity {
	private ViewPager viewpager = null;
	private List<View> pages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_guide);

		LayoutInflater inflater = LayoutInflater.from(this);
		// Pages are inflated with no parent, so the adapter can add them to the pager and remove
		// them again.
		pages.add(inflater.inflate(R.layout.start_guide_1, null));
		pages.add(inflater.inflate(R.layout.start_guide_2, null));
		View lastPage = inflater.inflate(R.layout.start_guide_3, null);
		pages.add(lastPage);

		lastPage.findViewById(R.id.start_main).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				// The guide finishes, so going back from MainActivity does not return here.
				finish();
			}
		});

		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the view itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view instances are reused: the pager adds a page when it comes into
				// range, and destroyItem removes it again.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pages.get(position));
			}
		});
	}
}

/*
 * Supplies gift cells, each showing a cached icon, a name and a value, with one selected position
 * highlighted. The adapter shows either a single list or, with the map constructor, the list for
 * one bag type, which changeGift swaps and then refreshes.
 */
package whisper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveren.hz.meme.R;

import java.util.List;
import java.util.Map;

import whisper.application.AppStatus;
import whisper.entity.GiftItemEntity;

public class GiftAdapter extends BaseAdapter {

	/**
	 * The list constructor stores the caller's list itself, so changes to it show after
	 * notifyDataSetChanged. With the map constructor, a bag type missing from the map leaves this
	 * null, and getCount then throws.
	 */
	private List<GiftItemEntity> mList;
	private Map<String, List<GiftItemEntity>> mMap;
	private Context mContext;
	/**
	 * typeIndex holds the bag type shown now, so changeGift with that type does nothing. changeGift
	 * needs the map constructor, because mMap is null otherwise.
	 */
	private int typeIndex = 6;
	public static final int GIFT_PAGE_SIZE = 8;
	/**
	 * -1 means no cell is highlighted. setSeclection does not refresh the view, so the caller must
	 * call notifyDataSetChanged.
	 */
	private int clickTemp = -1;

	public GiftAdapter(Context mContext, List<GiftItemEntity> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	public GiftAdapter(Context mContext,
			Map<String, List<GiftItemEntity>> mMap, int bagType) {
		this.mContext = mContext;
		this.mMap = mMap;
		// Keys are bag types as decimal strings, so bag type 3 reads key "3".
		this.mList = mMap.get("" + bagType);
		this.typeIndex = bagType;
	}

	public void changeGift(int bagType) {
		if (typeIndex != bagType) {
			typeIndex = bagType;
			mList = mMap.get("" + typeIndex);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSeclection(int position) {
		clickTemp = position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GiftItem item = null;
		GiftItemEntity gift = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.gift_item, null);
			item = new GiftItem();
			item.layou = (LinearLayout) convertView.findViewById(R.id.layou);
			item.mGiftIcon = (CircularImage) convertView
					.findViewById(R.id.ivGiftIcon);
			item.mGiftName = (TextView) convertView
					.findViewById(R.id.tvGiftName);
			item.mGiftValue = (TextView) convertView
					.findViewById(R.id.tvGiftValue);
			convertView.setTag(item);
		} else {
			item = (GiftItem) convertView.getTag();
		}
		// When no cached bitmap exists, the icon is cleared, so a recycled cell shows no older
		// gift's icon.
		Bitmap b = AppStatus.m_ItemsBitmapMap.get(gift.sPicname);
		// Icons show only for items whose sType parses to at most 100; an sType that is not a
		// number throws.
		if (b != null && Integer.valueOf(mList.get(position).sType) <= 100) {
			item.mGiftIcon.setImageBitmap(b);
		} else {
			item.mGiftIcon.setImageDrawable(null);
		}

		item.mGiftName.setText(gift.sItemname);
		item.mGiftValue.setText(gift.sItemvalue);
		if (clickTemp == position) {
			item.layou.setBackgroundResource(R.drawable.btn_bg_blue);
		} else {
			// Fully transparent, so a recycled cell loses any earlier highlight.
			item.layou.setBackgroundColor(0x00000000);
		}
		return convertView;
	}

	class GiftItem {
		LinearLayout layou;
		CircularImage mGiftIcon;
		TextView mGiftName;
		TextView mGiftValue;
	}
}

/*
 * Shows province names from a list of maps, each holding a "text" label and a "type" whose value 1
 * marks the selected entry. The adapter keeps the caller's list reference, and rows reuse a
 * single-TextView holder stored as the view tag.
 */
package whisper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalveren.hz.meme.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProvinceAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, Object>> mProvinceList = new ArrayList<Map<String, Object>>();

	public ProvinceAdapter(Context context, List<Map<String, Object>> list) {
		this.mContext = context;
		// Stores the caller's list itself, replacing the initial empty ArrayList, so changes the
		// caller makes to it are what getCount and getView read.
		mProvinceList = list;
	}

	@Override
	public int getCount() {
		return mProvinceList.size();
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = mProvinceList.get(position);
		cacheProvinceData cpd;
		if (null == convertView) {
			cpd = new cacheProvinceData();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.province_item, null);
			cpd.provinceTV = (TextView) convertView
					.findViewById(R.id.province_item);
			convertView.setTag(cpd);
		} else {
			cpd = (cacheProvinceData) convertView.getTag();
		}
		// Each map needs non-null "text" and "type" values; a missing key makes toString throw
		// NullPointerException, and a non-integer type makes parseInt throw NumberFormatException.
		cpd.provinceTV.setText(map.get("text").toString());
		int type = Integer.parseInt(map.get("type").toString());
		// Type 1 gets the selected style and background and any other integer gets the normal
		// ones; both branches set both, so a recycled row never keeps the wrong look.
		switch (type) {
		case 1:
			cpd.provinceTV
					.setTextAppearance(mContext, R.style.province_item_selected);
			cpd.provinceTV.setBackgroundResource(R.drawable.province_item_bg_selected);
			break;

		default:
			cpd.provinceTV
					.setTextAppearance(mContext, R.style.province_item_normal);
			cpd.provinceTV.setBackgroundResource(R.drawable.province_item_bg_normal);
			break;
		}

		return convertView;
	}

	class cacheProvinceData {
		TextView provinceTV;
	}
}

/*
 * Shows a list of User objects as account rows, each displaying the user's screen_name from the
 * account_manage_item layout. The constructor keeps the given list by reference, and getList
 * returns that same list, so changes made through it show up in getCount and getView.
 */
package whisper.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalveren.hz.meme.R;

import java.util.List;

import whisper.db.PDataBase;
import whisper.entity.User;

//账号切换界面
public class AccountSwitchAdapter extends BaseAdapter {
	private ViewHolder holder = null;
	private List<User> list;
	private Context mContext;
	private Handler mhandler;
	private PDataBase db = null;

	/*
	 * 第一个参数Context con：传入的上下文
	 * 第二个参数List<User> usersList：账号列表
	 * 第三个参数Handler handler：handler传递的消息
	 * 以上三个参数分别赋给对应的mContext、list、mhandler
	 */
	public AccountSwitchAdapter(Context con, List<User> usersList,
			Handler handler) {
		mContext = con;
		list = usersList;
		mhandler = handler;
	}
	@Override
	
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and fills in only the account name. If anything in the
		// try block throws, the trace is printed and the returned view may be null.
		View view = null;
		try {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.account_manage_item, null);
			holder.account_name = (TextView) view
					.findViewById(R.id.account_name);
			holder.account_name.setText(list.get(position).screen_name);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	public List<User> getList() {
		return list;
	}
	private final class ViewHolder {
		public TextView account_name;
	}
}

/*
 * Binds a list of ChatEntity rows to the mysubscribe_item layout for a list view, reusing recycled
 * rows through a CacheView holder kept as the view tag. Each constructor copies the given entries
 * into the adapter's own ArrayList, and getList returns that internal list itself. When a Handler
 * was supplied, a row's delete button sends it a message with what 0, arg1 set to the row position
 * and obj set to the user's uid. Avatars load asynchronously through the shared ImageLoader, with
 * built-in drawables when there is no URL or the load fails.
 */
package whisper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalveren.hz.meme.R;

import java.util.ArrayList;
import java.util.List;

import whisper.application.AppStatus;
import whisper.entity.ChatEntity;

public class MySubscribeAdapter extends BaseAdapter{

	private Context con;
	
	/** set mysubscribelist **/
	private List<ChatEntity> mysubscribelist = new ArrayList<ChatEntity>();

	/**
	 * Copies the elements rather than keeping the caller's list, so later changes to that list are
	 * not seen here; a null list throws NullPointerException at addAll.
	 */
	public MySubscribeAdapter(Context con, Handler mHandler,
			List<ChatEntity> list) {
		super();
		this.con = con;
		this.mHandler = mHandler;
		/** 把数据放到集合中显示 */
		this.mysubscribelist.addAll(list);
		this.inflater = LayoutInflater.from(con);
	}
	
	/**
	 * This constructor leaves mHandler null, so pressing a row's delete button sends no
	 * message.
	 */
	public MySubscribeAdapter(Context con, List<ChatEntity> list){
		super();
		this.con = con;
		this.mysubscribelist.addAll(list);
	}

	/** get the list[mysubscribelist] **/
	public List<ChatEntity> getList() {
		return mysubscribelist;
	}

	/**
	 * 点击删除关注
	 */
	private Handler mHandler = null;

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private LayoutInflater inflater;

	@Override
	public int getCount() {
		return mysubscribelist.size();
	}

	@Override
	public Object getItem(int position) {
		return mysubscribelist.get(position);
	}

	/**
	 * Ids are just positions, so they are not stable when entries are added or removed.
	 */
	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		CacheView cacheView;
		// Child lookups run once per inflated row and are cached in the tag; recycled rows skip
		// findViewById entirely.
		if (view == null) {
			cacheView = new CacheView();
			view = LayoutInflater.from(con).inflate(R.layout.mysubscribe_item,
					null);
			cacheView.head_image = (CircularImage) view
					.findViewById(R.id.head_image);
			cacheView.name = (TextView) view.findViewById(R.id.tv_name);
			cacheView.delete_fd = (Button) view
					.findViewById(R.id.tv_delete_fd);
			cacheView.seximage = (ImageView) view
					.findViewById(R.id.seximageview);
			cacheView.online_type = (ImageView) view
					.findViewById(R.id.online_type);
			cacheView.height = (TextView) view.findViewById(R.id.tv_height);
			cacheView.picNum = (TextView) view.findViewById(R.id.tv_picNum);
			view.setTag(cacheView);
		} else {
			cacheView = (CacheView) view.getTag();
		}
		// Runs for new and recycled rows alike, so every field, visibility included, must be set
		// here to overwrite the previous row's values.
		setItemView(cacheView, position);
		return view;
	}

	private void setItemView(final CacheView cacheView, final int position) {
		final ChatEntity user = mysubscribelist.get(position);


		String photoUrl = user.getHead_url();
		// The listener is replaced on each bind so the captured position and user match the row
		// now shown, not the one the recycled view held before.
		cacheView.delete_fd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mHandler != null) {
					mHandler.obtainMessage(0, position, 0, user.getUid())
					.sendToTarget();
				}
				
			}
		});
		
		// Null, empty and the literal string "null" all count as no avatar; the default picture
		// follows the logged-in user's sex (1 gives user_no), not the listed user's.
		if (photoUrl == null || photoUrl.equals("") || photoUrl.equals("null")) {

			if (AppStatus.m_LoginUserInfo.getSex() == 1) {
				cacheView.head_image.setImageResource(R.drawable.user_no);
			} else {
				cacheView.head_image.setImageResource(R.drawable.user_no_woman);
			}
		} else {
			if (!photoUrl.regionMatches(true, 0, "http", 0, 4)) {
				photoUrl = "http://" + photoUrl;
			}
			imageLoader.displayImage(photoUrl.trim(), cacheView.head_image,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							// Showing the placeholder at load start stops a recycled row from
							// showing the previous user's avatar while the new one downloads; a
							// failed load leaves the same placeholder.
							cacheView.head_image
									.setImageResource(R.drawable.user_no_woman);
						}
						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {
							cacheView.head_image
									.setImageResource(R.drawable.user_no_woman);
						}
						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {
						}
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
						}
					});
		}

		/** sex image **/
		if (user.getSex() == 1) {
			cacheView.seximage.setImageResource(R.drawable.icon_man);
		} else {
			cacheView.seximage.setImageResource(R.drawable.icon_woman);
		}
		/** name **/
		cacheView.name.setText(mysubscribelist.get(position).getName());
		/** online mode **/
		if(user.getIsvideo()==1){
			// Video takes precedence: an entry with both flags set to 1 shows the video icon, and
			// with neither the icon is hidden so no stale icon remains.
			cacheView.online_type.setVisibility(View.VISIBLE);
			cacheView.online_type.setImageResource(R.drawable.icon_video);
		}else if(user.getIsmobile()==1 ){
			cacheView.online_type.setVisibility(View.VISIBLE);
			cacheView.online_type.setImageResource(R.drawable.icon_mobile);
		}else {
			cacheView.online_type.setVisibility(View.GONE);
		}
		/** set height **/
		cacheView.height.setText(mysubscribelist.get(position).getHeight()+"cm ");
		/** set picNum **/
		if(mysubscribelist.get(position).getPicNum()==0){
			// A picture count of 0 hides the label; a count of 3 shows "照片3张 ".
			cacheView.picNum.setVisibility(View.GONE);
		}else {
			cacheView.picNum.setVisibility(View.VISIBLE);
			cacheView.picNum.setText("照片"+mysubscribelist.get(position).getPicNum()+"张 ");
		}
	
	}

	/**
	 * 缓存View
	 */
	static class CacheView {
		/**
		 * Holds the row's child views, filled once when the row is inflated.
		 */
		private CircularImage head_image;
		private ImageView seximage;
		private ImageView online_type;
		private TextView name;
		private TextView priase;
		private TextView age;
		private Button delete_fd;
		private TextView height;
		private TextView picNum;
	}
}

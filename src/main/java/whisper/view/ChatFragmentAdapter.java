/*
 * Binds chat entries to list rows showing avatar, name, age and sex badge, distance, height, photo
 * count, an online-type icon and one of three chat buttons. The constructor copies the entries
 * into the adapter's own list, which getList returns, so later data changes must go through that
 * list. getView reuses rows through a CacheView kept in the view tag and passes every bind to
 * setItemView, which also reattaches click listeners for the current position. Chat-button clicks
 * reach the supplied Handler as messages 3 and 4 with the position in arg1, while avatar clicks
 * open another user's profile.
 */
package whisper.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalveren.hz.meme.R;
import com.zalveren.hz.meme.UserOtherInfoActivity;

import java.util.ArrayList;
import java.util.List;

import whisper.application.AppStatus;
import whisper.entity.ChatEntity;
import whisper.util.Utility;

//聊天--聊天条目列表
public class ChatFragmentAdapter extends BaseAdapter {

	private Context mContext;
	private Handler mHandler = null;

	private List<ChatEntity> mChatList = new ArrayList<ChatEntity>();
	/**
	 * Shared by all instances. Empty or failed URLs show the user_no_woman drawable, and images
	 * are not scaled. Images are cached in memory and on disk and decoded as RGB_565, which takes
	 * two bytes per pixel instead of four.
	 */
	public static DisplayImageOptions options;
	static {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.user_no_woman)
				.showImageOnFail(R.drawable.user_no_woman)
				.imageScaleType(ImageScaleType.NONE)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
	/**
	 * Holds the row's child views so a recycled row skips the findViewById lookups. It is stored
	 * with setTag when the row is created and read back with getTag.
	 */
	static class CacheView {
		private CircularImage head_image;
		private TextView name, distance, seximage, height, picNum;
    	private Button chat_alone_btn,chat_hot_btn;
    	private Button chated_btn;
		private ImageView online_type, msg_new;
	}
	public List<ChatEntity> getList() {
		return mChatList;
	}
	// 加载头像库
	protected ImageLoader imageLoader = ImageLoader.getInstance();
    /*
     * 第一个参数Context context：传入的上下文
     * 第二个参数List<ChatEntity> data：列表的数据
     * 第三个参数Handler handler：handler传递的消息
     * 以上三个参数分别赋给对应的mContext、mChatList、mHandler
     */
	public ChatFragmentAdapter(Context context, List<ChatEntity> data,
			Handler handler) {
		mContext = context;
		this.mHandler = handler;
		mChatList.addAll(data);
	}
	
	@Override
	public int getCount() {
		return mChatList.size();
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
		CacheView cacheView = null;
		if (convertView == null) {
			
			cacheView = new CacheView();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.chatfragment_item, null);
			cacheView.head_image = (CircularImage) convertView.findViewById(R.id.head_image);
			cacheView.name = (TextView) convertView.findViewById(R.id.tv_name);
			cacheView.msg_new = (ImageView) convertView.findViewById(R.id.tv_msg_new);
			cacheView.distance = (TextView) convertView.findViewById(R.id.tv_distance);
			cacheView.seximage = (TextView) convertView.findViewById(R.id.seximageview);
			cacheView.online_type = (ImageView) convertView.findViewById(R.id.online_type);
			cacheView.height = (TextView) convertView.findViewById(R.id.tv_height);
			cacheView.picNum = (TextView) convertView.findViewById(R.id.tv_picNum);
			cacheView.chat_alone_btn = (Button) convertView.findViewById(R.id.chat_alone_btn);
			cacheView.chat_hot_btn = (Button) convertView.findViewById(R.id.chat_hot_btn);
			cacheView.chated_btn = (Button) convertView.findViewById(R.id.chated_btn);
			convertView.setTag(cacheView);
		} else {
			cacheView = (CacheView) convertView.getTag();
		}

		// Runs for both new and recycled rows, so every field and listener must be set again here,
		// not only when the row is created.
		setItemView(cacheView, position);
		return convertView;
	}
	private void setItemView(final CacheView cacheView, final int position) {
		String photoUrl = mChatList.get(position).getHead_url();
		if (photoUrl != null && !photoUrl.equals("")){
			if(!photoUrl.regionMatches(true, 0, "http", 0, 4)){
				photoUrl = "http://" + photoUrl;
			}
			imageLoader.displayImage(photoUrl.trim(),
					cacheView.head_image, options, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// Having no loading image in the options, this puts the placeholder in
							// at the start so a recycled row does not keep the previous row's
							// picture while loading.
							cacheView.head_image
							.setImageResource(R.drawable.user_no_woman);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							cacheView.head_image
							.setImageResource(R.drawable.user_no_woman);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							
						}
					});
		}else{
			// With no avatar URL, the placeholder follows the logged-in user's sex from AppStatus,
			// not the row's: 1 selects user_no and any other value selects user_no_woman.
			if(AppStatus.m_LoginUserInfo.getSex() == 1){
				cacheView.head_image
				.setImageResource(R.drawable.user_no);
			}else{
				cacheView.head_image
				.setImageResource(R.drawable.user_no_woman);
			}
			
		}
		
		if(mChatList.get(position).isNewHost()==true){
			cacheView.msg_new.setVisibility(View.VISIBLE);
		}else{
			cacheView.msg_new.setVisibility(View.GONE);
		}
		cacheView.seximage.setText(mChatList.get(position).getAge()+" ");
		if(mChatList.get(position).getSex()==1){
    		cacheView.seximage.setBackgroundResource(R.drawable.icon_man);
    	}else{
    		cacheView.seximage.setBackgroundResource(R.drawable.icon_woman);
    	}
    	
    	cacheView.name.setText(mChatList.get(position).getName());
    	cacheView.distance.setText(mChatList.get(position).getInstance());
    	// Video takes precedence: a row with both isvideo and ismobile equal to 1 shows only the
    	// video icon. The icon is hidden when neither is 1.
    	if(mChatList.get(position).getIsvideo()==1){
    		cacheView.online_type.setVisibility(View.VISIBLE);
    		cacheView.online_type.setImageResource(R.drawable.icon_video);
    	}else{
    		if(mChatList.get(position).getIsmobile()==1){
    			cacheView.online_type.setVisibility(View.VISIBLE);
    			cacheView.online_type.setImageResource(R.drawable.icon_mobile);
    		}else{
    			cacheView.online_type.setVisibility(View.GONE);
    		}
    	}
    	cacheView.head_image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a connection only a toast appears. Otherwise the profile screen gets
				// type "1", the entry's head URL as stored (without the http prefix added above)
				// and its tid.
				if(!Utility.TaostCheckConnection(mContext)){
					Utility.ToastInfo(mContext, "网络异常，请稍后重试");
				}else{
					Intent intent_head = new Intent(mContext,UserOtherInfoActivity.class);
					intent_head.putExtra("type","1");
					intent_head.putExtra("to_faceurl",mChatList.get(position).getHead_url());
					intent_head.putExtra("Host_tidx",mChatList.get(position).getTid());
					mContext.startActivity(intent_head);
				}
				
			}
		});
    	
    	cacheView.height.setText(mChatList.get(position).getHeight()+"cm ");
    	
    	
    	// A count of 0 hides the label, while 3 shows "照片3张 ".
    	if(mChatList.get(position).getPicNum() == 0){
    		cacheView.picNum.setVisibility(View.GONE);
    	}else{
    		cacheView.picNum.setVisibility(View.VISIBLE);
    		cacheView.picNum.setText("照片"+mChatList.get(position).getPicNum()+"张"+" ");
    	}
    	// Type selects exactly one visible button: 0 the alone button, 1 the hot button with its
    	// chat_hot text, any other value the chated button.
    	if(mChatList.get(position).getType() == 0){
    		cacheView.chat_alone_btn.setVisibility(View.VISIBLE);
    		cacheView.chat_hot_btn.setVisibility(View.GONE);
    		cacheView.chated_btn.setVisibility(View.GONE);
    	}else if(mChatList.get(position).getType() == 1){
    		cacheView.chat_alone_btn.setVisibility(View.GONE);
    		cacheView.chat_hot_btn.setVisibility(View.VISIBLE);
    		cacheView.chat_hot_btn.setText(mContext.getResources().getString(R.string.chat_hot));
    		cacheView.chated_btn.setVisibility(View.GONE);
    	}else{
    		cacheView.chat_alone_btn.setVisibility(View.GONE);
    		cacheView.chat_hot_btn.setVisibility(View.GONE);
    		cacheView.chated_btn.setVisibility(View.VISIBLE);
    	}
    	cacheView.chat_alone_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Message what 3 carries the row position in arg1. Setting type 2 keeps the row in
				// the chated state when it is bound again, matching the visibility swap done here
				// right away.
				mHandler.obtainMessage(3, position, 0).sendToTarget();
				mChatList.get(position).setType(2);
				cacheView.chat_alone_btn.setVisibility(View.GONE);
				cacheView.chated_btn.setVisibility(View.VISIBLE);
			}
		});
    	cacheView.chat_hot_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Message what 4 carries the position in arg1. Unlike the alone button, it leaves
				// the entry's type and the button visibility unchanged.
				mHandler.obtainMessage(4, position, 0).sendToTarget();
			}
		});
	}
}

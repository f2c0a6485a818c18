/*
 * A LinearLayout that shows one ranking entry as a circular avatar and a nickname. The constructor
 * reads a colorText attribute for the nickname color, inflates view_rank_item into itself, and
 * makes the avatar open UserOtherInfoActivity. setView loads the avatar or a gender-based default
 * and stores the uid and head URL that the click listener sends.
 */
package whisper.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalveren.hz.meme.R;
import com.zalveren.hz.meme.UserOtherInfoActivity;

import whisper.application.AppStatus;
import whisper.entity.UserDisplayInfo;
import whisper.util.Utility;

public class ViewRankItem extends LinearLayout {
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private CircularImage head;
	private TextView nick_text;
	private long uid = 0;
	private int color_text;
	private String head_url;
	
	public ViewRankItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// colorText is read with a null namespace, so it is written without a prefix; a resource
		// reference is resolved with getInteger, otherwise the raw int is used, and the default 0
		// is a fully transparent color.
		int resouceId = attrs.getAttributeResourceValue(null, "colorText", 0);
		if(resouceId==0){
		  	color_text =  attrs.getAttributeIntValue(null,"colorText",0);
		}else {
			color_text =  getResources().getInteger(resouceId);
		}
	    // Inflating with this as the root makes the layout's children this view's own, which is
	    // why findViewById below finds them.
	    android.view.View.inflate(context,R.layout.view_rank_item,this);
	    nick_text = (TextView)findViewById(R.id.nick);
	    nick_text.setTextColor(color_text);
	    head = (CircularImage)findViewById(R.id.head_icon);
		head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a connection only a toast is shown; otherwise the profile opens with the
				// uid stored by setView (0 if it was never called).
				if(!Utility.TaostCheckConnection(getContext())){
					Utility.ToastInfo(getContext(),"网络异常，请稍后重试");
				}else {
				    Intent intent = new Intent(getContext(),UserOtherInfoActivity.class);
					intent.putExtra("Host_tidx", uid);
					intent.putExtra("to_faceurl", head_url);
					intent.putExtra("type", "2.3");
					getContext().startActivity(intent);
				}
			}
		});	    
	}
	
	public void setView(UserDisplayInfo userinfo){
		// A null headUrl throws.
		if(!userinfo.headUrl.equals("")){
			// Same case-insensitive "http" prefix check as the adapters; the prefixed URL is
			// written back into the caller's userinfo object.
			if(!userinfo.headUrl.regionMatches(true, 0, "http", 0, 4)){
				userinfo.headUrl = "http://"+userinfo.headUrl;
			}
			imageLoader.displayImage(userinfo.headUrl.trim(),head,AppStatus.options,null,null);
		}else {
			if(userinfo.gender == 1){
				head.setImageResource(R.drawable.user_no);
			}else {
				head.setImageResource(R.drawable.user_no_woman);
			}
		}
		// Stored after the prefixing, so the click passes the URL with its scheme.
		uid = userinfo.uid;
		head_url = userinfo.headUrl;
		if((userinfo.nick_name) != null && userinfo.nick_name.length()>0 && !(userinfo.nick_name).equals("null") ){
			// A nickname that is null, empty or the literal "null" shows "神秘人" instead.
			nick_text.setText(userinfo.nick_name+"");
		}else {
			nick_text.setText("神秘人");
		}
	}
}

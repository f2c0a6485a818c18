/*
 * Downloads a user's photo and shows it, cropped, in an ImageView, with a fixed drawable as
 * fallback when the download returns null. The caller passes one map whose keys "position", "view"
 * and "photoinfo" carry the list position, the target view and the UserPhoto. The view is saved in
 * doInBackground and used in onPostExecute. The second constructor also shows a progress dialog
 * that onPostExecute stops.
 */
package whisper.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zalveren.hz.meme.R;

import java.util.HashMap;

import whisper.entity.UserPhoto;
import whisper.util.DebugLog;
import whisper.util.ImageUtil;
import whisper.view.SendingProgressDialog;

public class AsyncLoadPicTask extends AsyncTask<HashMap<String, Object>, Void, Bitmap>{
	private String TAG = "AsyncLoadPicTask";
	private Context mContext;
	private SendingProgressDialog m_progressDialog;
	private ImageView photo = null;
	private int position = 0;
	
	public AsyncLoadPicTask(Context context){
		mContext = context;
	}
	
	public AsyncLoadPicTask(Context context,String message,boolean isClickCancel){
		mContext = context;
		initSendingDialog(message, isClickCancel);
	}
	
	protected void initSendingDialog(final String message, boolean isClickCancel)
    {    		
		m_progressDialog = null;
	    m_progressDialog = new SendingProgressDialog( mContext, message,isClickCancel);
	    m_progressDialog.start();
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
		
	@Override
	protected Bitmap doInBackground(HashMap<String, Object>... params) {
		// A missing "position" key makes the Integer unboxing throw NullPointerException; a
		// missing "photoinfo" entry or photo URL throws at trim().
		position = (Integer) params[0].get("position");
		photo = (ImageView) params[0].get("view");
		UserPhoto mPhoto = (UserPhoto) params[0].get("photoinfo");
		DebugLog.i(TAG, "position =>"+position);
		Bitmap bt = ImageUtil.getImageFromUrl(mPhoto.getPhotourl().trim());
		return bt;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		if(m_progressDialog != null){
			m_progressDialog.stop();
		}
		if(result==null){
			// Runs on the UI thread, on the view that doInBackground stored.
			photo.setImageResource(R.drawable.camera_item_bg);
		}else{
			photo.setImageBitmap(ImageUtil.ImageCrop(result));
		}
	}
	
}

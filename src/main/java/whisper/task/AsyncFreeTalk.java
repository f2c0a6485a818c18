/*
 * Sends one HTTP GET to a freeTalk URL built from the constructor arguments and hands the response
 * string to a caller's callback. onPrepare runs on the UI thread before the request and onStart on
 * the worker thread just before it. onFinish then runs back on the UI thread with the body, or
 * with an empty string when the request throws.
 */
package whisper.task;

import android.app.Activity;
import android.os.AsyncTask;

import whisper.util.GetJson;
import whisper.view.SendingProgressDialog;

public class AsyncFreeTalk extends AsyncTask<Void, Void, Object>{
	private SendingProgressDialog m_progressDialog;
	private Callback mCallback;
	private String freeTalkUrl = "";
	private Activity con;
	
	private final String freeTalkUrl_1 = "http://app.example/meme/freeTalk.aspx?type=%1$d&idx=%2$d";
	private final String freeTalkUrl_2 = "http://app.example/meme/freeTalk.aspx?type=%1$d&idx=%2$d&Toidx=%3$s";
	private final String freeTalkUrl_3 = "http://app.example/meme/freeTalk.aspx?type=%1$d&idx=%2$d&billno=%3$s";
	
	public interface Callback {
		void onPrepare();
		void onStart();
		void onFinish(Object result);
	}
	
	/**
	 * With this constructor freeTalkUrl stays the empty string and con stays null.
	 */
	public AsyncFreeTalk(Callback asyCallback){
		setCallback(asyCallback);
	}
			
	public AsyncFreeTalk(Activity context, int type , long idx , Callback asyCallback , String message, boolean isClickCancel ){
		this.con = context;
		// Example: type 1 and idx 42 give freeTalk.aspx?type=1&idx=42 on the fixed host.
		freeTalkUrl = String.format(freeTalkUrl_1 , type , idx);
		setCallback(asyCallback);
	}	
	
	public AsyncFreeTalk(Activity context, int type , long idx ,String toX, Callback asyCallback , String message, boolean isClickCancel ){
		this.con = context;
        // Type 3 sends toX as billno and any other type sends it as Toidx. For example, type 3,
        // idx 42 and "A7" give type=3&idx=42&billno=A7; toX is inserted through %3$s as is.
        if(type==3){
        	freeTalkUrl = String.format(freeTalkUrl_3 , type , idx, toX);
        }else{
        	freeTalkUrl = String.format(freeTalkUrl_2 , type , idx, toX);
        }
		setCallback(asyCallback);
	}
	
	public void setCallback(Callback callback){
		this.mCallback = callback;
	}
	
	/**
	 * Shows a new dialog on con and keeps only this reference, which onPostExecute later stops.
	 */
	protected void initSendingDialog( String message, boolean isClickCancel)
    {    		
		m_progressDialog = null;  

	    m_progressDialog = new SendingProgressDialog( this.con, message,isClickCancel);

	    m_progressDialog.start();
    }
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Each callback step runs only while the task is not cancelled and is skipped when no
		// callback is set.
		if(!isCancelled())
			if(mCallback != null)
				mCallback.onPrepare();
	}
		
	@Override
	protected Object doInBackground(Void... params) {
		String result = "";
		if(!isCancelled()){
			if(mCallback != null)
				mCallback.onStart();
			try {	
				// Any exception, including a network failure, becomes an empty string instead of
				// reaching onFinish as an error.
				result = GetJson.getRequest(freeTalkUrl);				
			} catch (Exception e) {
				e.printStackTrace();
				result = "";
			}  	
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if(!isCancelled()){
			if(mCallback != null)
				mCallback.onFinish(result);
			// The dialog is stopped after onFinish, and only if initSendingDialog created one.
			if(m_progressDialog != null)
				m_progressDialog.stop();		
		}
	}

}

/*
 * Wraps a ProgressDialog that shows a sending message, using "正在发送中,请稍候..." when the message
 * passed is null. start and stop catch exceptions thrown by show, dismiss and cancel.
 */
package whisper.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;

public class SendingProgressDialog {
	
	public ProgressDialog dialog;
	
	private final String message = "正在发送中,请稍候...";
	
	public SendingProgressDialog(Context context,String message,boolean isClickCancel){
		
		dialog = new ProgressDialog(context){
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				// While the dialog is showing, key-down events are reported as unhandled and skip
				// ProgressDialog's own key handling.
				if(this.isShowing()==true){
					return false;
				}else {
					return super.onKeyDown(keyCode, event);
				}
			}
		};

		// Controls whether the dialog can be cancelled.
		dialog.setCancelable(isClickCancel);
		if(message==null){
			dialog.setMessage(this.message);
		}else {
			dialog.setMessage(message);
		}
	}
	
	public SendingProgressDialog(Context context){
		// Defaults to the built-in message and a cancelable dialog.
		this(context, null,true);
	}

	public void start(){
		try{
			dialog.show();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stop(){
		try {
			// Any exception from dismissing or cancelling is silently ignored.
			if(dialog!=null){
				dialog.dismiss();
				dialog.cancel();
			}
		} catch (Exception e) {
		}
	}
}

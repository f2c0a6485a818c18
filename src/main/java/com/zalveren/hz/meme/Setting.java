/*
 * Settings screen that keeps four on/off switches in step between two SharedPreferences files and
 * the shared AppStatus.setAttribute object, and offers cache clearing, feedback and an about page.
 * onCreate opens both preference files before initView, which reads them to seed the shared flags
 * and the button images. onClick then flips each flag from its in-memory value, saves the new
 * string and swaps the image. Clearing goes through a confirmation dialog that empties the
 * internal and external caches via CleanManager, clears tables through PDataBase under
 * AppStatus.SQL_LOCK, and resets the size label that CleanManager computed.
 */
package com.zalveren.hz.meme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.fb.FeedbackAgent;

import java.io.File;

import whisper.application.AppStatus;
import whisper.db.PDataBase;
import whisper.entity.Attribute;
import whisper.view.TitleView;

public class Setting extends Activity implements View.OnClickListener {
	private LinearLayout clear_linear = null;
	private LinearLayout feedback_linear = null;
	private LinearLayout aboutus_linear = null;
	private ImageView shakebtn = null;
	private ImageView voicebtn = null;
	private ImageView roomvideobtn = null;
	private ImageView roomvoicebtn = null;
	/**
	 * Holds the room keys "video" and "voice"; tipSettings holds "tipshake" and "tipvoice". Both
	 * store the strings "on" and "off", not booleans.
	 */
	private SharedPreferences roomSettings = null;
	private SharedPreferences tipSettings = null;
	private TextView cachestr;
	protected ImageLoader imageLoader=ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// Both preference files must be open before initView reads them, so this order matters.
		roomSettings = getSharedPreferences("RoomSetting",
				Context.MODE_PRIVATE);
		tipSettings = getSharedPreferences("TipSetting",
				Context.MODE_PRIVATE);
		initTitle();
		initView();
	}

	private void initTitle() {
		// The title bar's left button is turned into a plain back icon that closes this screen.
		TitleView title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "设置", true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Setting.this.finish();
			}
		});
	}

	private void initView() {
		// Created here if absent so the flag writes below always have an object to write to.
		if (AppStatus.setAttribute == null) {
			AppStatus.setAttribute = new Attribute();
		}

		shakebtn = (ImageView) findViewById(R.id.shakebtn);
		shakebtn.setOnClickListener(this);
		// A missing key defaults to "on", and any stored value other than exactly "off" also
		// counts as on; the three switches below use the same rule. Both the shared flag and the
		// image are set, so onClick can later flip from the flag alone.
		if (tipSettings.getString("tipshake", "on").equals("off")) {
			AppStatus.setAttribute.msgShake = false;
			shakebtn.setImageResource(R.drawable.btn_setting_off);
		} else {
			AppStatus.setAttribute.msgShake = true;
			shakebtn.setImageResource(R.drawable.btn_setting_on);
		}
		voicebtn = (ImageView) findViewById(R.id.voicebtn);
		voicebtn.setOnClickListener(this);
		if (tipSettings.getString("tipvoice", "on").equals("off")) {
			AppStatus.setAttribute.msgSound = false;
			voicebtn.setImageResource(R.drawable.btn_setting_off);
		} else {
			AppStatus.setAttribute.msgSound = true;
			voicebtn.setImageResource(R.drawable.btn_setting_on);
		}
		roomvideobtn = (ImageView) findViewById(R.id.roomvideobtn);
		roomvideobtn.setOnClickListener(this);
		if (roomSettings.getString("video", "on").equals("off")) {
			AppStatus.setAttribute.roomVideo = false;
			roomvideobtn.setImageResource(R.drawable.btn_setting_off);
		} else {
			AppStatus.setAttribute.roomVideo = true;
			roomvideobtn.setImageResource(R.drawable.btn_setting_on);
		}
		roomvoicebtn = (ImageView) findViewById(R.id.roomvoicebtn);
		roomvoicebtn.setOnClickListener(this);
		if (roomSettings.getString("voice", "on").equals("off")) {
			AppStatus.setAttribute.roomVoice = false;
			roomvoicebtn.setImageResource(R.drawable.btn_setting_off);
		} else {
			AppStatus.setAttribute.roomVoice = true;
			roomvoicebtn.setImageResource(R.drawable.btn_setting_on);
		}
		
		cachestr = (TextView) findViewById(R.id.cachestr);
		// Computed once when the screen is built, giving text such as "1.5 mb" or "488 kb".
		cachestr.setText(CleanManager.getSystemFilesSize(this));

		clear_linear = (LinearLayout) findViewById(R.id.clear_linear);
		clear_linear.setOnClickListener(this);
		feedback_linear = (LinearLayout) findViewById(R.id.feedback_linear);
		feedback_linear.setOnClickListener(this);
		aboutus_linear = (LinearLayout) findViewById(R.id.aboutus_linear);
		aboutus_linear.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shakebtn:
			SharedPreferences.Editor tipShakeEdit = tipSettings.edit();
			// The new state comes from the in-memory flag, not from the preference, which is why
			// initView syncs them first. commit writes synchronously before the break, and the
			// other three switches follow the same pattern.
			if (AppStatus.setAttribute.msgShake) {
				tipShakeEdit.putString("tipshake", "off");
				AppStatus.setAttribute.msgShake = false;
				shakebtn.setImageResource(R.drawable.btn_setting_off);
			} else {
				tipShakeEdit.putString("tipshake", "on");
				AppStatus.setAttribute.msgShake = true;
				shakebtn.setImageResource(R.drawable.btn_setting_on);
			}
			tipShakeEdit.commit();
			break;
		case R.id.voicebtn:
			SharedPreferences.Editor tipVoiceEdit = tipSettings.edit();
			if (AppStatus.setAttribute.msgSound) {
				tipVoiceEdit.putString("tipvoice", "off");
				AppStatus.setAttribute.msgSound = false;
				voicebtn.setImageResource(R.drawable.btn_setting_off);
			} else {
				tipVoiceEdit.putString("tipvoice", "on");
				AppStatus.setAttribute.msgSound = true;
				voicebtn.setImageResource(R.drawable.btn_setting_on);
			}
			tipVoiceEdit.commit();
			break;
		case R.id.roomvideobtn:
			SharedPreferences.Editor roomEdit = roomSettings.edit();
			if (AppStatus.setAttribute.roomVideo) {
				roomEdit.putString("video", "off");
				AppStatus.setAttribute.roomVideo = false;
				roomvideobtn.setImageResource(R.drawable.btn_setting_off);
			} else {
				roomEdit.putString("video", "on");
				AppStatus.setAttribute.roomVideo = true;
				roomvideobtn.setImageResource(R.drawable.btn_setting_on);
			}
			roomEdit.commit();
			break;
		case R.id.roomvoicebtn:
			SharedPreferences.Editor roomVoiceEdit = roomSettings.edit();
			if (AppStatus.setAttribute.roomVoice) {
				roomVoiceEdit.putString("voice", "off");
				AppStatus.setAttribute.roomVoice = false;
				roomvoicebtn.setImageResource(R.drawable.btn_setting_off);
			} else {
				roomVoiceEdit.putString("voice", "on");
				AppStatus.setAttribute.roomVoice = true;
				roomvoicebtn.setImageResource(R.drawable.btn_setting_on);
			}
			roomVoiceEdit.commit();
			break;
		case R.id.clear_linear:
			showClearAlert();
			break;
		case R.id.feedback_linear:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.aboutus_linear:

			Intent intent = new Intent(this, AboutActivity.class);
			this.startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void showClearAlert() {

		// Nothing is deleted unless the positive button is pressed; the negative button only
		// dismisses the dialog.
		Dialog cacheDialog = new AlertDialog.Builder(this).setTitle("清除缓存")
				.setMessage("是否清空用户头像，用户互动资料，用户聊天消息等内容 ")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The toast appears before the cleanup starts, and all the work below runs
						// on the UI thread inside this click handler.
						Toast.makeText(Setting.this, "已清除", Toast.LENGTH_SHORT)
								.show();
						CleanManager.cleanInternalCache(Setting.this);
						CleanManager.cleanExternalCache(Setting.this);
						PDataBase db = new PDataBase(getApplicationContext());
						try {
							// Database work is serialized with other holders of
							// AppStatus.SQL_LOCK, and cleanSomeTable runs between beginTransaction
							// and endTransaction. Any exception is only printed, and finally
							// closes the database whether or not open succeeded.
							synchronized (AppStatus.SQL_LOCK) {
								db.open();
								db.beginTransaction();
								db.cleanSomeTable();
								db.endTransaction();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							db.close();
						}
						// The label is set to "0kb" directly instead of being recomputed.
						// MainActivity's tip view is hidden only when that static reference is
						// set.
						cachestr.setText("0kb");
						if (MainActivity.msgTipView!=null)
						{
						MainActivity.msgTipView.setVisibility(View.GONE);
						}
					}

				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		cacheDialog.show();

	}
	/**
	 * manage cache
	 * 
	 */
	public static class CleanManager {

		/**
		 * cleanInternalCache
		 * 
		 * <p>清除内部缓存
		 * 
		 * @param context
		 */
		public static void cleanInternalCache(Context context) {
			deleteFilesByDirectory(context.getCacheDir());
		}

		/**
		 * cleanExternalCache
		 * 
		 * <p>清除外存卡缓存
		 * 
		 * @param context
		 */
		public static void cleanExternalCache(Context context) {
			// The external cache is touched only when storage reports MEDIA_MOUNTED; a null result
			// from getExternalCacheDir is ignored by deleteFilesByDirectory.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				deleteFilesByDirectory(context.getExternalCacheDir());
			}
		}

		/**
		 * cleanDatabases
		 * 
		 * <p>清除数据库缓存
		 * 
		 * @param context
		 */
		public static void cleanDatabases(Context context) {
			deleteFilesByDirectory(new File("/data/data/"
					+ context.getPackageName() + "/databases"));
		}

		/**
		 * cleanFiles
		 * 
		 * <p>清除Files缓存
		 * 
		 * @param context
		 */
		public static void cleanFiles(Context context) {
			deleteFilesByDirectory(context.getFilesDir());
		}

		/**
		 * cleanSharedPreference
		 * 
		 * <p>清除配置缓存
		 * 
		 * @param context
		 */
		public static void cleanSharedPreference(Context context) {
			File fileName = new File("/data/data/" + context.getPackageName()
					+ "/shared_prefs");
			deleteFilesByDirectory(fileName);
		}

		/**
		 * deleteFilesByDirectory
		 * 
		 * <p>删除指定目录下文件及目录
		 * 
		 * @param directory
		 */
		private static void deleteFilesByDirectory(File directory) {
			// Null, missing or non-directory arguments are ignored. Each child is deleted, and for
			// a child directory, whose own delete fails while it still has entries, its direct
			// children are deleted too. After each child it also tries to delete the directory
			// itself, which java.io.File allows only once the directory is empty.
			if (directory != null && directory.exists() && directory.isDirectory()) {
				for (File item : directory.listFiles()) {
					item.delete();
					
					if (item.isDirectory()) {
						for(File file : item.listFiles()){
							file.delete();
						}
					}
					directory.delete();
				}
			}
		}
		/**
		 * 统计缓存、Files及数据库文件的总大小
		 * 
		 * @param context
		 * @return 带单位的大小文字
		 */
		private static String getSystemFilesSize(Context context) {
			// Adds up the byte lengths of the files directly inside the internal cache, external
			// cache and files directories and inside their immediate subdirectories.
			long sizelong = 0;
			//内部缓存
			File f = context.getCacheDir();
			if (f != null && f.exists() && f.isDirectory()) {
				for (File item : f.listFiles()) {
					if (item.isDirectory()) {
						for(File it:  item.listFiles()){
							sizelong = sizelong + it.length();
						}
					} else {
						sizelong = sizelong + item.length();
					}
				}
			}
			//外存卡缓存
			File fe = context.getExternalCacheDir();
			if (fe != null && fe.exists() && fe.isDirectory()) {
				for (File item : fe.listFiles()) {
					if (item.isDirectory()) {
						for(File it:  item.listFiles()){
							sizelong = sizelong + it.length();
						}
					} else {
						sizelong = sizelong + item.length();
					}
				}
			}
			//Files
			File ff = context.getFilesDir();
			if (ff != null && ff.exists() && ff.isDirectory()) {
				for (File item : ff.listFiles()) {
					if (item.isDirectory()) {
						for(File it:  item.listFiles()){
							sizelong = sizelong + it.length();
						}
					} else {
						sizelong = sizelong + item.length();
					}
				}
			}
			// Only this one database file is counted, found by a fixed path under the app's data
			// directory.
			File fd = new File("/data/data/" + context.getPackageName()	+ "/databases/whisper.db");
			if(fd != null && fd.exists()){
				sizelong = sizelong + fd.length();
			}
			
			
			// Converts bytes to megabytes rounded to one decimal; values above 1 are shown in mb,
			// others in whole kilobytes by integer division. For example, 1,572,864 bytes gives
			// "1.5 mb", while 1,048,576 bytes gives exactly 1.0, which is not above 1, so "1024
			// kb"; 500,000 bytes gives "488 kb".
			double showSize = Math.round(((sizelong / 1024.0) / 1024.0) * 10) / 10.0;
			String showString;
			if (showSize > 1) {
				showString = showSize + " mb";
			} else {
				showString = (sizelong / 1024) + " kb";
			}
			return showString;
		}
	}

}

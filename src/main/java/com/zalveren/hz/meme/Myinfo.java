package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

import whisper.application.AppStatus;
import whisper.entity.User;
import whisper.exception.ImagePathException;
import whisper.exception.NetAPIException;
import whisper.task.AsyncDataLoader;
import whisper.task.AsyncUserInfoUpdateTask;
import whisper.task.NetWork_Interface;
import whisper.util.ChatRoomAPI;
import whisper.util.DebugLog;
import whisper.util.ImageUtil;
import whisper.util.Utility;
import whisper.view.TitleView;

public class Myinfo extends FragmentActivity {

	private static final int Camera = 1;
	private static final int Photo = 2;
	private static final int CROP = 3;
	private String tempName;

	private LinearLayout daloglayout;
	private RadioButton userinfo_camera, userinfo_photo, userinfo_cancel;
	private static HashMap<String, Object> params = new HashMap<String, Object>();
	private ImageView userinfo_heading;
	private TextView address;

	private EditText userinfo_name, userinfo_signature;

	private User user;
	private InputMethodManager imm;
	private AsyncUserInfoUpdateTask updateTask;
	public static String imageName = null;
	public static String path_icon = null;

	private AsyncDataLoader userTask;

	private Uri uri;

	private TextView userinfo_gender;

	private int canModifySex;

	private String TAG = "Myinfo";

	private TitleView title = null;

	private Button submitBtn = null;

	private Dialog dialog = null;

	private String imageFullPath = null;

	/**
	 * Read once when the activity is constructed, so AppStatus.m_LoginUserInfo must already be set
	 * before this activity starts.
	 */
	private int sex = AppStatus.m_LoginUserInfo.getSex();
	
	private int type = 0;// 上传个人头像

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		this.setContentView(R.layout.myinformetion);
		type = getIntent().getIntExtra("upHeadPic", 0);
		String Rom_Path = this.getFilesDir().getAbsolutePath();
		try {
			path_icon = ImageUtil.initImagePath("/meme/icon/",
					Rom_Path + "/icon/");
		} catch (ImagePathException e) {
			e.printStackTrace();
		}
		// The head picture file name depends only on the user index, so each load or crop
		// overwrites the same file rather than adding new ones.
		imageName = Utility.md5("headurl_" + AppStatus.MYIDX + "_temp");
		imageFullPath = path_icon + imageName;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initTitle();
		initView();
		setListener();
		initUserInfo();
	}

	private void initView() {
		userinfo_heading = (ImageView) findViewById(R.id.userinfo_layout_headimg);
		userinfo_name = (EditText) findViewById(R.id.userinfo_screen_name);
		userinfo_gender = (TextView) findViewById(R.id.sex_name);
		address = (TextView) findViewById(R.id.address);
		userinfo_signature = (EditText) findViewById(R.id.userinfo_signature_edit);
	}

	private void initTitle() {
		title = new TitleView((RelativeLayout) this
				.findViewById(R.id.title_layout), "我的资料", true);
		title.getLeftButton().setText("");
		title.getLeftButton().setBackgroundResource(R.drawable.back);
		title.getLeftButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Myinfo.this.finish();
			}
		});
	}

	private void showRightButton(TitleView title) {
		if (submitBtn == null) {
			submitBtn = (Button) title
					.getLayout().findViewById(R.id.title_right_btn);
			submitBtn.setBackgroundResource(R.drawable.top_right);
			submitBtn.setText("保存");
			submitBtn.setTextSize(16);

			RelativeLayout.LayoutParams relativeparams = (RelativeLayout.LayoutParams) submitBtn
					.getLayoutParams();
			relativeparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			relativeparams.addRule(RelativeLayout.CENTER_VERTICAL);
			float density = getResources().getDisplayMetrics().density;
			relativeparams.width = (int) (60 * density);
			relativeparams.height = (int) (36 * density);
			submitBtn.setLayoutParams(relativeparams);
			submitBtn.setVisibility(View.VISIBLE);

			submitBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 隐藏键盘
					try {
						if (imm.isActive()) {
							imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (TextUtils.isEmpty(userinfo_name.getText().toString()
							.trim())) {
						Toast.makeText(
								Myinfo.this,
								getString(R.string.userInfoUpdate_screenName_null),
								Toast.LENGTH_SHORT).show();
					} else {
						if (user != null) {
							params.put("uid", Long.valueOf(
									AppStatus.m_LoginUserInfo.getUseridx()));
							params.put("headimg", imageFullPath);
							params.put("screen_name", userinfo_name.getText()
									.toString().trim());
							if (userinfo_gender.getText().toString()
									.equals("男")) {
								sex = 1;
							} else {
								sex = 0;
							}
							params.put("gender", sex);
							params.put("signature", userinfo_signature.getText()
									.toString().trim());
							if (updateTask != null
									&& updateTask.getStatus() == AsyncTask.Status.RUNNING) {
								updateTask.cancel(true);
							}
							updateTask = new AsyncUserInfoUpdateTask(
									Myinfo.this, updateUserinfoInterface);
							updateTask.execute(params);
						} else {
							Toast.makeText(
									Myinfo.this,
									getString(R.string.userInfoUpdate_no_info),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		} else {
			if (submitBtn.getVisibility() != View.VISIBLE) {
				submitBtn.setVisibility(View.VISIBLE);
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				userinfo_name.setText(user.screen_name);
			}
			if (msg.what == 1) {
				userinfo_name.setText(userinfo_name.getText().toString().trim());
				AppStatus.m_LoginUserInfo.setNickname(userinfo_name.getText()
						.toString().trim());
				submitBtn.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	};

	public Handler getHandler() {
		return mHandler;
	}

	NetWork_Interface updateUserinfoInterface = new NetWork_Interface() {
		@Override
		public void CallBack(Object result) {
			// The result string is split on '.', so it must contain at least one dot or temp[1]
			// throws; temp[1] "1" means the full profile save succeeded, otherwise temp[0] "1"
			// means only the head picture was accepted.
			String[] temp = result.toString().split("\\.");
			if (temp[1].equals("1")) {
				getHandler().obtainMessage(1).sendToTarget();
				// The sex flag is written only when the saved gender differs from the logged-in
				// one, so the one-time change is consumed only by an actual change.
				if (sex != AppStatus.m_LoginUserInfo.getSex()) {
					SharedPreferences userSettings = getSharedPreferences(
							"SexSetting" + AppStatus.MYIDX, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = userSettings.edit();
					// This "true" value is what the gender click handler reads to refuse a second
					// change, even when canModifySex is non-zero.
					editor.putString("sex", "true");
					editor.commit();
					AppStatus.m_LoginUserInfo.setSex(sex);
				}
				setMyImageView(1);
				Toast.makeText(Myinfo.this, R.string.userInfoUpdate_update_success,
						Toast.LENGTH_SHORT).show();
			} else {
				if (temp[0].equals("1")) {
					Toast.makeText(
							Myinfo.this,
							R.string.userInfoHeadUpdate_update_success,
							Toast.LENGTH_SHORT).show();
				} else {
					// On failure message 0 puts the server's screen name back into the field,
					// discarding the edit.
					getHandler().obtainMessage(0).sendToTarget();
				}
			}
			// The loader runs after every callback result, success or not.
			AsyncDataLoader dataLoader = new AsyncDataLoader(asyncDataLoader);
			dataLoader.execute();
		}
	};

	private AsyncDataLoader.Callback asyncDataLoader = new AsyncDataLoader.Callback() {
		long uid;

		@Override
		public void onStart() {
			uid = Long.valueOf(AppStatus.m_LoginUserInfo
					.getUseridx());
			ChatRoomAPI.getInstance().postCompleteMession(uid, "2");
		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {

		}

	};

	private AsyncDataLoader.Callback asyncSaveHeadPic = new AsyncDataLoader.Callback() {
		private boolean result = false;

		@Override
		public void onStart() {
			long uid = Long.valueOf(AppStatus.m_LoginUserInfo
					.getUseridx());
			String pwd = AppStatus.m_LoginUserInfo.getPass();
			String platidx = AppStatus.m_LoginUserInfo.getPlatidx();
			String plattype = String.valueOf(AppStatus.m_LoginUserInfo
					.getPlattype());
			try {
				if (imageFullPath != null && !imageFullPath.equals("")) {
					result = ChatRoomAPI.getInstance().updateUserHeadurl(uid,
							pwd, platidx, plattype, imageFullPath);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPrepare() {
		}

		@Override
		public void onFinish() {
			if (!result) {
				Utility.ToastInfo(Myinfo.this, "头像修改失败，请检查网络");
			}
		}
	};

	private AsyncDataLoader.Callback asyncShowUserCallback = new AsyncDataLoader.Callback() {
		private Object result;

		@Override
		public void onStart() {
			try {
				Utility.getAppStatusInstance(Myinfo.this);
				long uid = Long.valueOf(AppStatus.m_LoginUserInfo
						.getUseridx());
				result = ChatRoomAPI.getInstance().getUserInfo(uid);
				if (result == null) {
					result = "暂无该用户的相关信息";
				} else {
					user = (User) result;
					String photoUrl = user.photo;
					if (photoUrl != null && !photoUrl.equals("")) {
						String is_http = photoUrl.substring(0, 4);
						if (!is_http.equalsIgnoreCase("http")) {
							photoUrl = "http://" + user.photo;
						}
					}
					// Read before the download, so a failed image fetch still leaves the sex rule
					// in place.
					canModifySex = user.getCanModifySex();
					if (photoUrl != null && photoUrl.length() > 0) {
						try {
							DebugLog.i(TAG, "网络头像URL =》" + photoUrl);
							BitmapDrawable bm = ImageUtil
									.getImageFromUrl(new URL(photoUrl));
							DebugLog.i("Myinfo", "获取网络头像后保存本地:"
									+ imageFullPath);
							// The old file is deleted first so the saved bitmap replaces it
							// instead of mixing with stale data.
							if (new File(imageFullPath).exists()) {
								new File(imageFullPath).delete();
							}
							ImageUtil.saveBitmapOther(bm.getBitmap(),
									imageFullPath);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (NetAPIException e) {
				Utility.cancelLoadingDialog();
				// Runs on the loader's work thread, so the view is set on the UI thread, and only
				// when an earlier load left a user.
				if (user != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (user.gender == 1) {
								userinfo_gender.setText("男");
							} else {
								userinfo_gender.setText("女");
							}
						}
					});
				}
				// Status "-1" clears the result so onFinish takes the non-String branch and casts
				// null to User.
				if (e.getStatusCode().equals("-1")) {
					result = null;
				} else {
					result = e.getErrorMSG();
				}
			}
		}

		@Override
		public void onPrepare() {

		}

		@Override
		public void onFinish() {
			Utility.cancelLoadingDialog();
			try {
				// A String result is a message to show, either the no-info text or a server error;
				// anything else is treated as the loaded User.
				if (result instanceof String) {
					Toast.makeText(Myinfo.this, (String) result,
							Toast.LENGTH_SHORT).show();
					if (AppStatus.m_LoginUserInfo.getSex() == 1) {
						userinfo_heading.setImageResource(R.drawable.user_no);
					} else {
						userinfo_heading
								.setImageResource(R.drawable.user_no_woman);
					}
				} else {
					user = (User) result;
					DebugLog.i(TAG, "user：" + user.toString());
					setMyImageView(0);
					setMyselfInfoView(user);
					// When started with upHeadPic set to 1 the picture dialog opens as soon as the
					// profile is shown.
					if (type == 1) {
						showUpdateHeadDialog();
					}
					// Filling the fields fires the text watchers, which show the save button, so
					// it is hidden again afterwards.
					if (submitBtn != null) {
						submitBtn.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 设置dialog监听
	 */
	private void setdialogListener() {
		userinfo_cancel = (RadioButton) daloglayout
				.findViewById(R.id.userinfo_cancel);
		userinfo_camera = (RadioButton) daloglayout
				.findViewById(R.id.userinfo_camera);
		userinfo_photo = (RadioButton) daloglayout
				.findViewById(R.id.userinfo_photo);
		userinfo_camera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraintent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					String path_icon = ImageUtil.initImagePath(
							"/meme/icon/", getFilesDir()
									.getAbsolutePath() + "/icon/");
					// The camera writes to a timestamped file; saveImage deletes it once the
					// cropped copy is saved to imageFullPath.
					tempName = path_icon + System.currentTimeMillis()
							+ "_temp.jpg";
					uri = Uri.fromFile(new File(tempName));
					cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(cameraintent, Camera);
				} catch (ImagePathException e) {
					e.printStackTrace();
				}
			}
		});

		userinfo_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent photointent;
				// From API 19 the gallery is opened with ACTION_PICK on the external images store;
				// older versions use an openable GET_CONTENT chooser.
				if (Build.VERSION.SDK_INT >= 19) {
				    photointent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				    photointent.setType("image/*");
				} else {
				    photointent = new Intent(Intent.ACTION_GET_CONTENT);
				    photointent.addCategory(Intent.CATEGORY_OPENABLE);
				    photointent.setType("image/*");
				}
				startActivityForResult (photointent, Photo);
			}
		});
		userinfo_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (daloglayout != null) {
					dialog.cancel();
				}
				dialog.dismiss();
			}
		});
	}

	private void showUpdateHeadDialog() {
		daloglayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.view, null);
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(daloglayout);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
		// The dialog is 75% of the screen width, e.g. 540 px on a 720 px wide display.
		lp.width = (int) (d.getWidth() * 0.75); // 宽度为屏幕的75%
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);
		dialog.show();
		// Listeners are bound after show because they look up buttons in the freshly inflated
		// layout.
		setdialogListener();
	}

	private void setListener() {

		userinfo_heading.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!AppStatus.sdcardIsAvailable) {
					Toast.makeText(Myinfo.this, "sd卡不存在", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (!((AppStatus) getApplicationContext()).isLogined()) {
						Toast.makeText(Myinfo.this, "请先登录...",
								Toast.LENGTH_SHORT).show();
					} else {
						showUpdateHeadDialog();
					}
				}

			}
		});
		userinfo_name.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					userinfo_name.setTextColor(Color.BLACK);
				} else {
					userinfo_name.setTextColor(Color.parseColor("#888888"));
				}
			}
		});
		userinfo_name.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				temp = s;
				showRightButton(title);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = userinfo_name.getSelectionStart();
				selectionEnd = userinfo_name.getSelectionEnd();
				// countWords is rounded and compared with 10; on going over, one character before
				// the cursor is removed and the text set again, which fires this watcher once
				// more.
				if (Math.round(Utility
						.countWords(temp.toString().trim())) > 10) {
					Toast.makeText(Myinfo.this,
							getString(R.string.userInfoUpdate_screenName_too_long_twenty),
							Toast.LENGTH_SHORT).show();
					// With the cursor at the start, as after the text is set in code, the last
					// character goes instead.
					if (selectionStart == 0) {
						selectionStart = selectionEnd = s.length();
					}
					s.delete(selectionStart - 1, selectionEnd);
					userinfo_name.setText(s);
				}
			}
		});

		userinfo_signature.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userinfo_signature.setCursorVisible(true);
			    showRightButton(title);
			}
		});
		userinfo_signature.addTextChangedListener(new TextWatcher() {
			private int selectionStart;
			private int selectionEnd;
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				temp = s;
    		    showRightButton(title);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = userinfo_signature.getSelectionStart();
				selectionEnd = userinfo_signature.getSelectionEnd();
				// Same trimming rule as the name field, with a limit of 20.
				if (Math.round(Utility
						.countWords(temp.toString().trim())) > 20) {
					Toast.makeText(Myinfo.this, "个性签名最长20个字", Toast.LENGTH_SHORT)
							.show();
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					userinfo_signature.setText(s);
				}
			}
		});
		userinfo_gender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A zero canModifySex from the server blocks the change before the local one-time
				// flag is even checked.
				if (canModifySex == 0) {
					Utility.ToastInfo(Myinfo.this, "性别只能修改一次");
				} else {
					SharedPreferences userSettings = getSharedPreferences(
							"SexSetting" + AppStatus.MYIDX, Context.MODE_PRIVATE);
					if (userSettings.getString("sex", "false").equals("true")) {
						Utility.ToastInfo(Myinfo.this,
								"性别只能修改一次");
					} else {
						showSelectedSexAlert(userinfo_gender.getText()
								.toString());
					}
				}
			}
		});
	}

	private void showSelectedSexAlert(String gender) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// The window is shown before its layout and position are set, since the content view is
		// applied to the live window.
		dialog.show();
		Window window = dialog.getWindow();
		// 设置窗口的内容是dialog_set_sex.xml
		window.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams winParams = window.getAttributes();
		// Moves the dialog 65 px down from the centre.
		winParams.y = 65;
		window.setAttributes(winParams);
		window.setContentView(R.layout.dialog_set_sex);
		ImageView selected_man, selected_woman;
		selected_man = (ImageView) window.findViewById(R.id.selected_man);
		selected_woman = (ImageView) window.findViewById(R.id.selected_woman);
		if (gender.equals("男")) {
			selected_man.setVisibility(View.VISIBLE);
			selected_woman.setVisibility(View.GONE);
		} else {
			selected_man.setVisibility(View.GONE);
			selected_woman.setVisibility(View.VISIBLE);
		}
		RelativeLayout selected_man_relative = (RelativeLayout) window
				.findViewById(R.id.selected_man_relative);
		selected_man_relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userinfo_gender.setText("男");
				dialog.dismiss();
				showRightButton(title);
			}
		});

		RelativeLayout selected_woman_relative = (RelativeLayout) window
				.findViewById(R.id.selected_woman_relative);
		selected_woman_relative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userinfo_gender.setText("女");
				dialog.dismiss();
				showRightButton(title);
			}
		});
	}

	/**
	 * 调用照相机相册后返回
	 * 
	 * @param requestCode
	 * @param resultCode
	 * 
	 */
	@SuppressLint("SdCardPath")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case Camera:
			// 如果是调用相机拍照
			if (resultCode == RESULT_OK) {
				// The crop reads the file the camera wrote through the uri saved when the camera
				// was opened.
				startPhotoZoom(uri);
			}
			if (dialog != null) {
				dialog.dismiss();
				dialog.cancel();
			}
			break;
		case Photo:
			// 如果是直接从相册获取
			if (resultCode == RESULT_OK) {
				if (data == null) {

					Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG).show();
					return;
				} else {
					Uri selectedImage = data.getData();
					if (selectedImage == null) {
						Toast.makeText(this, "选择图片文件出错", Toast.LENGTH_LONG)
								.show();
						return;
					} else {
						startPhotoZoom(data.getData());
					}
				}
			}
			if (dialog != null) {
				dialog.dismiss();
				dialog.cancel();
			}
			break;
		case CROP:
			// A cancelled crop returns no data and is ignored; a crop with no "data" extra is also
			// skipped in getImageToView.
			if (data != null)
				getImageToView(data);
			break;
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */

	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CROP);
	}

	/**
	 * 获取裁剪后的图片
	 * 
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			saveImage(photo);
		}
	}

	/**
	 * 保存图片
	 * 
	 * @param bm
	 */
	private void saveImage(Bitmap bm) {
		Bitmap resBm = null;
		try {
			// The cropped bitmap is shrunk to 140 by 140 before display and saving, so the
			// uploaded file is always that size.
			resBm = ImageUtil.resizeImage(bm, 140, 140);
			userinfo_heading.setImageBitmap(resBm);
			DebugLog.i("saveUserHead", "拍照后头像保存本地:" + imageFullPath);
			if (new File(imageFullPath).exists()) {
				new File(imageFullPath).delete();
			}
			ImageUtil.saveBitmapOther(resBm, imageFullPath);
			if (tempName != null && new File(tempName).exists()) {
				new File(tempName).delete();
			}
			// The upload starts only after the file is written, since it sends imageFullPath.
			final AsyncDataLoader saveHeadPicTask = new AsyncDataLoader(
					asyncSaveHeadPic);
			saveHeadPicTask.execute();
		} catch (OutOfMemoryError e) {
			// resBm is still null if resizeImage itself ran out of memory, so this call would then
			// throw.
			resBm.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The source bitmap is recycled in every case; only resBm stays in use by the image
			// view.
			if (bm != null && !bm.isRecycled()) {
				bm.recycle();
			}
		}
	}

	// 获取用户个人信息
	private void initUserInfo() {
		try {
			// A running profile load is cancelled so only one loader writes user and the fields at
			// a time.
			if (userTask != null
					&& userTask.getStatus() == AsyncTask.Status.RUNNING) {
				userTask.cancel(true);
			}
			Utility.showLoadingDialog(this);
			userTask = new AsyncDataLoader(asyncShowUserCallback);
			userTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置我的信息
	 * 
	 */
	private void setMyselfInfoView(User user) {
		userinfo_name.setText(user.screen_name);
		address.setText("");
		userinfo_signature.setText(user.signature);
		if (user.gender == 1) {
			userinfo_gender.setText("男");
		} else {
			userinfo_gender.setText("女");
		}
	}

	/**
	 * 设置我的头像
	 * 
	 */
	private void setMyImageView(int type) {
		// Both branches show the same local file; without it the default picture follows the
		// logged-in user's sex, 1 meaning the male image.
		if (type == 1 && imageFullPath != null && new File(imageFullPath).exists()) {
			userinfo_heading.setImageBitmap(ImageUtil
					.getBitmap(imageFullPath));
		}else if (new File(imageFullPath).exists()) {
			userinfo_heading.setImageBitmap(ImageUtil
					.getBitmap(imageFullPath));
		} else if (AppStatus.m_LoginUserInfo.getSex() == 1) {
			userinfo_heading.setImageResource(R.drawable.user_no);
		} else {
			userinfo_heading.setImageResource(R.drawable.user_no_woman);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes; repeats from a held key go straight to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			Myinfo.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}

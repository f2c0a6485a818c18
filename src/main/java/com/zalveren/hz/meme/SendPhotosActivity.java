/*
 * Lets the user take or pick a photo, add a description and optionally a location, then publishes
 * it in two stages. Tapping the image slot opens a popup offering camera or album.
 * onActivityResult decodes the chosen image at a size scaled to the screen, rotates it by its
 * stored orientation and keeps it in bmp. The send button starts an AsyncUpLoadImageTask with bmp
 * and the shared handler; the handler's 1046 case stores the returned photo URL and calls sendMsg,
 * which posts the form fields on a background thread and reports back through the same handler
 * under SEND_PHOTO_INFORMATION_RESULT. Tapping the address text starts a location client whose
 * listener fills in the address and the coordinates that sendMsg sends.
 */
package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import whisper.application.AppStatus;
import whisper.task.AsyncUpLoadImageTask;
import whisper.util.DebugLog;
import whisper.util.GetJson;
import whisper.util.Utility;
import whisper.view.TitleView;

/**
 * 拍照
 */
public class SendPhotosActivity extends Activity implements OnClickListener {
	private final static String TAG = "SendPhotosActivity";
	private final static int UPDATE_TIME = 5000;
	/**
	 * Message code used by the posting thread in sendMsg, so the handler can tell the final
	 * publish reply apart from the image upload reply.
	 */
	private final static int SEND_PHOTO_INFORMATION_RESULT = 0;
	private LocationClient locationClient = null;
	private TitleView title;
	private TextView leftBtn, rightBtn;
	private EditText editText;
	private ImageView showSelectedPhoto;
	private ProgressDialog pDialog;
	/**
	 * Holds the latest image upload so that a new send press or onDestroy can cancel it while it
	 * is still running.
	 */
	private AsyncUpLoadImageTask uploadTask;
	/**
	 * Folder for camera output, set in onCreate under external storage; the camera choice creates
	 * it if it is missing.
	 */
	private String path = "";
	/**
	 * Target of the current camera capture. It is read again in onActivityResult and by the
	 * preview click, so it has to keep pointing at the capture until then.
	 */
	private File file = null;
	/**
	 * The decoded, scaled and rotated photo shown in the preview. The send button checks it for
	 * null, and it is recycled and nulled when the enlargement screen returns OK and again in
	 * onDestroy.
	 */
	private Bitmap bmp = null;
	/**
	 * Full pixel size from the bounds-only decode, taken before any downsampling; sendMsg sends
	 * these as width and height.
	 */
	private int realwidth = 0;
	private int realheight = 0;
	/**
	 * Coordinates from the last location fix, where 0 means no fix.
	 */
	private double mLongitude = 0.0;
	private double mLatitude = 0.0;
	private String sURL = "";
	/**
	 * Shows either the str_getLocation prompt or a fetched address. onClick and sendMsg compare
	 * its text with that prompt to decide whether a location is set.
	 */
	public static TextView address;
	private double longitude = 0.0, latitude = 0.0;
	/**
	 * Filled from the upload reply in the handler's 1046 case before sendMsg runs and reads it.
	 */
	private String photoUrl = "";
	private ImageView selectPhoto, deleteAddress;
	/**
	 * Popup with the camera, album and cancel choices; each path that closes it also nulls the
	 * field.
	 */
	private PopupWindow ppw;
	/**
	 * Request codes for startActivityForResult; PHOTO_ALBUM and PHOTO_GRAPH are also passed to the
	 * enlargement screen as its type extra.
	 */
	public final static int PHOTO_ALBUM = 1;
	public final static int PHOTO_GRAPH = 2;
	public final static int PHOTO_ICON = 3;
	public final static int PHOTO_ENLAEGEMENT = 4;
	/**
	 * Set at the end of onCreate; the click handlers that use it only run later, so it is
	 * available by then.
	 */
	private InputMethodManager imm = null;
	/**
	 * Created anew on each location request and stopped by the listener inside its first callback.
	 */
	private LocationClient mLocationClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_photos);
		// The camera file name is built by appending a millisecond timestamp and ".jpg" to this
		// string.
		path = Environment.getExternalStorageDirectory() + "/temp";
		if (AppStatus.isTest) {
			sURL = "http://photowall.example/api/PhotoWall/Add";
		} else {
			sURL = "http://photowall.example/api/PhotoWall/Add";
		}
		// Order matters: initTitle sets leftBtn and rightBtn, and initViews sets address, before
		// setViewsListener attaches listeners to all three.
		initTitle();
		initViews();
		setViewsListener();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		title = new TitleView((RelativeLayout) findViewById(R.id.title_layout), "发靓照", true, true, "发送");
		leftBtn = title.getLeftButton();
		leftBtn.setText("");
		leftBtn.setBackgroundResource(R.drawable.back);
		rightBtn = title.getRightButton();
		// Reuses the button's existing RelativeLayout params and sizes it to 60 by 36 dp; at
		// density 2.0 that is 120 by 72 pixels.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightBtn.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		params.width = (int) (60 * density);
		params.height = (int) (36 * density);
		rightBtn.setLayoutParams(params);
		rightBtn.setTextSize(16);
		rightBtn.setTextColor(getResources().getColor(R.color.btn_send_camera));
		rightBtn.setBackgroundResource(R.drawable.top_right);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		editText = (EditText) findViewById(R.id.send_photos_editText);
		showSelectedPhoto = (ImageView) findViewById(R.id.show_photo_selected);
		address = (TextView) findViewById(R.id.send_photos_address_tv);
		deleteAddress = (ImageView) findViewById(R.id.send_photos_address_delete);
		selectPhoto = (ImageView) findViewById(R.id.select_imageview);
		selectPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(
						R.layout.photograph_or_album, null);
				TextView photograph = (TextView) layout.findViewById(R.id.photograph);
				TextView album = (TextView) layout.findViewById(R.id.album);
				TextView cancel = (TextView) layout.findViewById(R.id.photo_cancel);
				// The popup fills the parent, so a tap outside the three choices lands on the
				// layout itself, and the listener below dismisses it.
				ppw = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				ppw.showAtLocation(selectPhoto, Gravity.CENTER, 0, 0);
				layout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ppw != null && ppw.isShowing()) {
							ppw.dismiss();
							ppw = null;
						}
					}
				});
				photograph.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ppw != null && ppw.isShowing()) {
							ppw.dismiss();
							ppw = null;
						}
						// Hides the soft keyboard through the focused view's window token before
						// the camera screen opens.
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						if (!AppStatus.sdcardIsAvailable) {
							Toast.makeText(SendPhotosActivity.this, "sd卡不存在", Toast.LENGTH_SHORT)
									.show();
						} else {
							if (!new File(path).exists()) {
								new File(path).mkdir();
							}
							// A timestamped name keeps each capture distinct; deleting and then
							// recreating the file leaves an empty file for the camera to write
							// into.
							file = new File(path + System.currentTimeMillis() + ".jpg");
							file.delete();
							if (!file.exists()) {
								try {
									file.createNewFile();
								} catch (IOException e) {
									e.printStackTrace();
									// If the file cannot be created, the camera is not launched.
									return;
								}
							}
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// With EXTRA_OUTPUT the camera writes the photo into file, which is
							// why onActivityResult reads file rather than the result intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							startActivityForResult(intent, PHOTO_GRAPH);
						}
					}
				});
				album.setOnClickListener(new OnClickListener() {

					@SuppressLint("NewApi")
					@Override
					public void onClick(View v) {
						if (ppw != null && ppw.isShowing()) {
							ppw.dismiss();
							ppw = null;
						}
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						Intent intentFromAlbum = null;
						// From API 19 the picker opens the external images collection directly;
						// older versions use a generic content chooser that setType narrows to
						// images.
						if (Build.VERSION.SDK_INT >= 19) {
							intentFromAlbum = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						} else {
							intentFromAlbum = new Intent(Intent.ACTION_GET_CONTENT, null);
						}
						intentFromAlbum.setType("image/*");
						// Providers that honour these extras return a URI instead of inline bitmap
						// data, which matches onActivityResult reading data.getData().
						intentFromAlbum.putExtra("return-data", false);
						intentFromAlbum.putExtra("outputFormat",
								Bitmap.CompressFormat.JPEG.toString());
						intentFromAlbum.putExtra("noFaceDetection", true);
						startActivityForResult(intentFromAlbum, PHOTO_ALBUM);
					}
				});
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (ppw != null && ppw.isShowing()) {
							ppw.dismiss();
							ppw = null;
						}
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
					}
				});
			}
		});
	}

	/**
	 * 设置事件监听器
	 */
	private void setViewsListener() {
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		address.setOnClickListener(this);
	}

	/**
	 * Handles the two title buttons and the address text; the image slot and the popup choices
	 * have their own listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			finish();
			break;
		case R.id.title_right_btn:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// A description over 60, as counted by Utility.countWords, is refused before any
			// upload starts.
			if (Utility.countWords(editText.getText().toString()) > 60) {
				Toast.makeText(SendPhotosActivity.this, "靓照描述不能超过60字", Toast.LENGTH_LONG)
						.show();
			} else {
				// An earlier upload that is still running is cancelled, so only the new task keeps
				// going.
				if (uploadTask != null && uploadTask.getStatus() == Status.RUNNING) {
					uploadTask.cancel(true);
				}
				if (bmp != null) {
					// The dialog stays up through both stages; the handler dismisses it on any
					// upload failure or when the final reply arrives.
					pDialog = ProgressDialog.show(SendPhotosActivity.this, "", "照片正在上传");
					uploadTask = new AsyncUpLoadImageTask(SendPhotosActivity.this, "icon", bmp,
							handler);
					// The empty HashMap array fills the task's varargs parameter; the image itself
					// was already handed over in the constructor.
					uploadTask.execute(new HashMap[0]);
				} else {
					Toast.makeText(SendPhotosActivity.this, "请选择靓照", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.send_photos_address_tv:
			// Locating starts only while the prompt is shown. Clicks stay disabled until the
			// listener gets a result or the user clears the address.
			if (address.getText().toString()
					.equals(getResources().getString(R.string.str_getLocation))) {
				address.setClickable(false);
				DebugLog.i(TAG, "准备定位 GPS");
				mLocationClient = new LocationClient(SendPhotosActivity.this);
				MyLocationListener mMyLocationListener = new MyLocationListener();
				mLocationClient.registerLocationListener(mMyLocationListener);
				LocationClientOption option = new LocationClientOption();
				option.setLocationMode(LocationMode.Hight_Accuracy);
				option.setCoorType("gcj02");
				// Asks for updates every second, but the listener stops the client inside its
				// first callback, so only one fix is used, in gcj02 coordinates.
				option.setScanSpan(1000);
				option.setIsNeedAddress(true);
				option.setOpenGps(true);
				mLocationClient.setLocOption(option);
				mLocationClient.start();
				Toast.makeText(SendPhotosActivity.this, "正在获取地理位置", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送消息
	 */
	private void sendMsg() {
		// Called only from the handler after the image upload returned a URL, so photoUrl is
		// already set when the map is built.
		String discription = editText.getText().toString();
		String mPlace = address.getText().toString();
		final HashMap<String, String> maps = new HashMap<String, String>();
		// Sends photoid 0 plus the logged-in user's platidx, plattype and level as strings, so
		// AppStatus.m_LoginUserInfo must be set.
		maps.put("photoid", "0");
		maps.put("platidx", AppStatus.m_LoginUserInfo.getPlatidx() + "");
		maps.put("plattype", AppStatus.m_LoginUserInfo.getPlattype() + "");
		maps.put("level", AppStatus.m_LoginUserInfo.getLevel() + "");
		maps.put("photoUrl", photoUrl);
		maps.put("description", discription);
		if (realwidth != 0) {
			maps.put("width", realwidth + "");
		} else {
			maps.put("width", realwidth + "");
		}
		if (realheight != 0) {
			maps.put("height", realheight + "");
		} else {
			maps.put("height", realheight + "");
		}
		// While the prompt is shown, the map gets 0, 0 and an empty place even if a fix is stored;
		// for example, after the user clears a fetched address, mLongitude keeps its old value but
		// is not sent.
		if (mPlace.equals(getResources().getString(R.string.str_getLocation))) {
			maps.put("longitude", "0");
			maps.put("latitude", "0");
			maps.put("place", "");
		} else {
			// A coordinate of exactly 0 is sent as "0", not "0.0".
			if (mLongitude != 0) {
				maps.put("longitude", mLongitude + "");
			} else {
				maps.put("longitude", "0");
			}
			if (mLatitude != 0) {
				maps.put("latitude", mLatitude + "");
			} else {
				maps.put("latitude", "0");
			}
			maps.put("place", mPlace);
		}
		DebugLog.i("", "靓照参数 maps =>" + maps.toString());
		// The POST runs off the main thread, and its raw reply is passed through handler so that
		// only the main thread touches the UI.
		new Thread() {
			public void run() {
				String result = GetJson.postRequest(sURL, maps);
				DebugLog.i(TAG, "sedredmsg result=" + result);
				handler.sendMessage(handler.obtainMessage(SEND_PHOTO_INFORMATION_RESULT, 0, 0,
						result));
			}
		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_ALBUM) {
			if (resultCode == RESULT_OK) {
				// The album result is a content or file URI, and getAlbumDegree reads its
				// orientation.
				Uri uri = data.getData();
				int nDegree = getAlbumDegree(uri);
				int rDegree = 0;
				DebugLog.i(TAG, "PHOTO_ALBUM getBitmapDegree:" + nDegree);
				// Each stored angle of 90, 180 or 270 maps to the same correction angle. Any other
				// angle leaves rDegree at 0.
				switch (nDegree) {
				case 90:
					rDegree = 90;
					break;
				case 180:
					rDegree = 180;
					break;
				case 270:
					rDegree = 270;
					break;
				default:
					break;
				}
				DebugLog.i(TAG, "PHOTO_ALBUM rDegree:" + rDegree);
				try {
					ContentResolver cr = this.getContentResolver();
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The bounds-only decode fills outWidth and outHeight without loading pixels
					// and returns null, so the second decode below replaces bmp.
					opts.inJustDecodeBounds = true;
					bmp = BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
					realwidth = opts.outWidth;
					realheight = opts.outHeight;
					// The sample size is the larger of the two rounded-up image-to-screen ratios.
					// For example, a 4000 by 3000 image on a 1080 by 1920 screen gives
					// ceil(3.70)=4 and ceil(1.56)=2, so 4 is used and the bitmap is about 1000 by
					// 750.
					int widthRatio = (int) Math.ceil((float) realwidth
							/ (float) getResources().getDisplayMetrics().widthPixels);
					int heightRatio = (int) Math.ceil((float) realheight
							/ (float) getResources().getDisplayMetrics().heightPixels);
					if (heightRatio > widthRatio) {
						widthRatio = heightRatio;
					}
					// A failed bounds decode leaves the sizes at -1, which makes the ratio 0, so
					// the value is raised to 1.
					if (widthRatio <= 0) {
						widthRatio = 1;
					}
					opts.inSampleSize = widthRatio;
					opts.inJustDecodeBounds = false;
					// RGB_565 uses 2 bytes per pixel instead of 4, which halves the preview's
					// memory.
					opts.inPreferredConfig = Config.RGB_565;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					// The stream is opened again because the bounds decode has already read the
					// first one.
					bmp = BitmapFactory.decodeStream(cr.openInputStream(uri), null, opts);
					if (nDegree != 0) {
						bmp = Utility.rotateBitmapByDegree(bmp, rDegree);
					}
					showSelectedPhoto.setImageBitmap(bmp);
					showSelectedPhoto.setVisibility(View.VISIBLE);
					selectPhoto.setVisibility(View.GONE);
					// Tapping the preview opens the enlargement screen with the album URI; an OK
					// result from it removes the photo in the PHOTO_ENLAEGEMENT branch.
					showSelectedPhoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(SendPhotosActivity.this,
									AddPhotosEnlargementActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", PHOTO_ALBUM);
							bundle.putParcelable("uri", uri);
							intent.putExtras(bundle);
							startActivityForResult(intent, PHOTO_ENLAEGEMENT);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == PHOTO_GRAPH) {
			if (resultCode == RESULT_OK) {
				// The camera wrote into file, so the orientation is read from that path rather
				// than from the result intent.
				int nDegree = Utility.getBitmapDegree(file.getPath());
				int rDegree = 0;
				DebugLog.i(TAG, "PHOTO_GRAPH getBitmapDegree:" + nDegree);
				switch (nDegree) {
				case 90:
					rDegree = 90;
					break;
				case 180:
					rDegree = 180;
					break;
				case 270:
					rDegree = 270;
					break;
				default:
					break;
				}
				DebugLog.i(TAG, "PHOTO_GRAPH rDegree:" + rDegree);
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					// Uses the same bounds-then-sample decode as the album branch, but reads the
					// file path twice instead of a stream.
					BitmapFactory.decodeFile(file.getPath(), opts);
					realwidth = opts.outWidth;
					realheight = opts.outHeight;
					int widthRatio = (int) Math.ceil((float) realwidth
							/ (float) getResources().getDisplayMetrics().widthPixels);
					int heightRatio = (int) Math.ceil((float) realheight
							/ (float) getResources().getDisplayMetrics().heightPixels);
					if (heightRatio > widthRatio) {
						widthRatio = heightRatio;
					}
					if (widthRatio <= 0) {
						widthRatio = 1;
					}
					opts.inSampleSize = widthRatio;
					opts.inJustDecodeBounds = false;
					opts.inPreferredConfig = Config.RGB_565;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					bmp = BitmapFactory.decodeFile(file.getPath(), opts);
					// The rotation is keyed on nDegree, so for any other nonzero angle the call
					// still happens, but with rDegree 0.
					if (nDegree != 0) {
						bmp = Utility.rotateBitmapByDegree(bmp, rDegree);
					}
					showSelectedPhoto.setImageBitmap(bmp);
					showSelectedPhoto.setVisibility(View.VISIBLE);
					selectPhoto.setVisibility(View.GONE);
					showSelectedPhoto.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(SendPhotosActivity.this,
									AddPhotosEnlargementActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("type", PHOTO_GRAPH);
							// The enlargement screen gets the capture's path, so file must still
							// name it when the preview is tapped.
							bundle.putString("path", file.getPath());
							intent.putExtras(bundle);
							startActivityForResult(intent, PHOTO_ENLAEGEMENT);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Cancelling the camera also ends up here, because every result other than
				// RESULT_OK shows this toast.
				Toast.makeText(SendPhotosActivity.this, "拍照失败", Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == PHOTO_ENLAEGEMENT) {
			// An OK result hides the preview, brings back the picker slot, and recycles and nulls
			// bmp, so a later send asks for a photo again.
			if (resultCode == RESULT_OK) {
				showSelectedPhoto.setVisibility(View.GONE);
				selectPhoto.setVisibility(View.VISIBLE);
				bmp.recycle();
				bmp = null;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A file URI goes to Utility.getBitmapDegree on its path. Any other URI is queried for the
	 * media store ORIENTATION column, and a null cursor, an empty result or a query error gives 0.
	 */
	private int getAlbumDegree(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return Utility.getBitmapDegree(uri.getPath());
		}
		int degree = 0;
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				degree = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the cursor in finally releases it even when reading the column throws.
			if (cursor != null) {
				cursor.close();
			}
		}
		return degree;
	}

	/**
	 * 通过handler传递消息控制activity中的内容
	 */
	private Handler handler = new Handler() {
		// The handler is created on the main thread with the activity, so replies from the upload
		// task and from the sendMsg thread are handled there, where views and dialogs can be
		// changed.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_PHOTO_INFORMATION_RESULT:
				pDialog.dismiss();
				// A null, "faild" or empty reply counts as a failed post. Any other reply is
				// parsed as JSON with a Code field, and only Code "1" marks success and closes the
				// screen.
				if (msg.obj == null || msg.obj.equals("faild") || ((String) msg.obj).length() <= 0) {
					DebugLog.i("WM_ROOMBICKER_UP", "靓照上传失败");
					Toast.makeText(SendPhotosActivity.this, "靓照发送失败", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					String s = jsonObject.getString("Code");
					// Any other Code, or a JSON error, leaves the screen open with the dialog
					// already dismissed and no toast.
					if (s != null && s.equals("1")) {
						AppStatus.sendPhotoSuccessed = true;
						Toast.makeText(SendPhotosActivity.this, "靓照发送成功 ", Toast.LENGTH_LONG).show();
						SendPhotosActivity.this.finish();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			// upload result from AsyncUpLoadImageTask
			case 1046:
				// The upload reports either a URL or one of the markers "null", "fail" and
				// "jsonerror". Each marker dismisses the dialog and shows its own toast; only a
				// URL moves on to sendMsg, with the dialog still showing.
				photoUrl = (String) msg.obj;
				if (photoUrl.equals("null")) {
					pDialog.dismiss();
					Toast.makeText(SendPhotosActivity.this, "上传图片错误", Toast.LENGTH_LONG).show();
				} else if (photoUrl.equals("fail")) {
					pDialog.dismiss();
					DebugLog.i("WM_ROOMBICKER_UP", "返回值错误，code 不为 200");
					Toast.makeText(SendPhotosActivity.this, "返回值错误", Toast.LENGTH_LONG).show();
				} else if (photoUrl.equals("jsonerror")) {
					pDialog.dismiss();
					Toast.makeText(SendPhotosActivity.this, "返回信息错误", Toast.LENGTH_LONG).show();
				} else {
					sendMsg();
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the preview bitmap, cancels an unfinished upload and dismisses a showing dialog as
		// the screen is torn down.
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		if (uploadTask != null && uploadTask.getStatus() == Status.RUNNING) {
			uploadTask.cancel(true);
		}
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	@Override
	protected void onPause() {
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
			}
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (locationClient != null) {
			if (!locationClient.isStarted()) {
				locationClient.start();
			}
		}
		super.onResume();
	}

	/**
	 * Handles a fix after the address click. An address string fills the address view and shows
	 * the delete icon, which restores the prompt and enables clicks again; without an address,
	 * clicks are enabled again and a failure toast is shown.
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			DebugLog.i(TAG, "GPS " + "onReceiveLocation getAddrStr:" + location.getAddrStr()
					+ ",time : " + location.getTime() + ",LocType : " + location.getLocType()
					+ ",latitude : " + location.getLatitude() + ",longitude : "
					+ location.getLongitude());
			if (location.getAddrStr() != null) {
				address.setText(location.getAddrStr());
				deleteAddress.setVisibility(View.VISIBLE);
				deleteAddress.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						address.setText(getResources().getString(R.string.str_getLocation));
						address.setClickable(true);
						deleteAddress.setVisibility(View.GONE);
					}
				});
			} else {
				address.setClickable(true);
				Toast.makeText(SendPhotosActivity.this, "获取地理位置失败", Toast.LENGTH_LONG).show();
			}
			// Coordinates are stored in both cases and the client is stopped, so only this first
			// callback counts; sendMsg ignores them while the prompt is shown.
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			mLocationClient.stop();
		}

	}

	/**
	 * 按下键盘上的某个键时触发此方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes a showing upload dialog and still passes the key on to the default handling,
		// which normally finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
		return super.onKeyDown(keyCode, event);
	}

}

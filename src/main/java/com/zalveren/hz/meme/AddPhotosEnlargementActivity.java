package com.zalveren.hz.meme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import whisper.util.Utility;

@SuppressLint("NewApi")
public class AddPhotosEnlargementActivity extends Activity {

	private static final int NO_TYPE = 1000;
	private Button left_btn;
	private Button right_btn;
	private ImageView imgView;
	private Uri uri;
	private String path;
	private int dw;
	private int dh;

	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_enlargement);

		Bundle bundle = getIntent().getExtras();
		type = bundle.getInt("type", NO_TYPE);
		if (type == SendPhotosActivity.PHOTO_ALBUM) {
			uri = (Uri) bundle.getParcelable("uri");
		} else if (type == SendPhotosActivity.PHOTO_GRAPH) {
			path = bundle.getString("path", "");
		} else {
			Toast.makeText(this, "照片路径错误", Toast.LENGTH_LONG).show();
			// finish() does not stop onCreate, so fillViews still runs with uri null and is
			// handled by its catch.
			this.finish();
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dw = dm.widthPixels;
		dh = dm.heightPixels;

		initViews();
		fillViews();
	}

	private void initViews() {
		left_btn = (Button) findViewById(R.id.enlargement_left_btn);
		right_btn = (Button) findViewById(R.id.enlargement_right_btn);
		imgView = (ImageView) findViewById(R.id.enlargement_img);

		left_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddPhotosEnlargementActivity.this.finish();
			}
		});
		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddPhotosEnlargementActivity.this,
						SendPhotosActivity.class);
				setResult(RESULT_OK, intent);
				AddPhotosEnlargementActivity.this.finish();
			}
		});
	}

	private void fillViews() {
		if (type == SendPhotosActivity.PHOTO_GRAPH) {
			Log.i("AddPhotosEnlargementActivity", path);
			BitmapFactory.Options opts = null;
			try {
				opts = new BitmapFactory.Options();
				// The first decode reads only the width and height and returns no bitmap.
				opts.inJustDecodeBounds = true;
				int degree = Utility.getBitmapDegree(path);
				Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
				int rDegree = 0;
				// Each EXIF angle of 90, 180 or 270 turns the picture by the same angle, as
				// SendPhotosActivity does for the photo it sends; any other value gives 0.
				switch (degree) {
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
				int realwidth = opts.outWidth;
				int realheight = opts.outHeight;

				// Sample size is the larger whole-number ratio of image to screen. For example, a
				// 3000×4000 image on a 1080×1920 screen gives ceil(2.78)=3 and ceil(2.08)=3, so
				// inSampleSize is 3. A failed bounds decode leaves outWidth at 0 or -1, so the
				// ratio is clamped to at least 1.
				int widthRatio = (int) Math.ceil(realwidth / (float) dw); // 计算原始比例
				int heightRatio = (int) Math.ceil(realheight / (float) dh); // 计算原始比例

				int datRatio = heightRatio > widthRatio ? heightRatio
						: widthRatio;
				if (datRatio <= 0) {
					datRatio = 1;
				}

				opts.inSampleSize = datRatio;
				opts.inJustDecodeBounds = false;
				// ARGB_4444 uses half the memory per pixel of ARGB_8888, at the cost of colour
				// depth.
				opts.inPreferredConfig = Bitmap.Config.ARGB_4444;

				bitmap = BitmapFactory.decodeFile(path, opts);
				if (degree != 0) {
					// 旋转图片
					bitmap = Utility.rotateBitmapByDegree(bitmap, rDegree);
				}

				imgView.setImageBitmap(bitmap);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			BitmapFactory.Options opts = null;
			try {
				ContentResolver cr = this.getContentResolver();
				opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				// A content URI stream is read once per decode, so the bounds pass and the pixel
				// pass each open a new stream.
				Bitmap bitmap = BitmapFactory.decodeStream(
						cr.openInputStream(uri), null, opts);

				int realwidth = opts.outWidth;
				int realheight = opts.outHeight;

				int widthRatio = (int) Math.ceil(realwidth / (float) dw); // 计算原始比例
				int heightRatio = (int) Math.ceil(realheight / (float) dh); // 计算原始比例

				int datRatio = heightRatio > widthRatio ? heightRatio
						: widthRatio;
				if (datRatio <= 0) {
					datRatio = 1;
				}

				opts.inSampleSize = datRatio;
				opts.inJustDecodeBounds = false;
				opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
				bitmap = BitmapFactory.decodeStream(cr.openInputStream(uri),
						null, opts);
				imgView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}

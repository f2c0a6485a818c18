/*
 * Bitmap helpers: choosing and creating the image directory, decoding files, resources and
 * downloads, scaling and center cropping, JPEG saving, trimming a cache directory by age, and
 * multipart upload. Downloads and uploads go through GetJson.request and GetJson.readAll, sharing
 * their timeouts and the status 200 rule.
 */
package whisper.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

import whisper.exception.ImagePathException;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

/**
 * 图片工具：本地图片目录、读写、缩放、下载、上传
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";
	/** 缓存目录超过此大小时清理 */
	private static final int CACHE_SIZE = 10 * 1024 * 1024;
	/** getImageFromUrlScale 缩小后的最小边长 */
	private static final int SCALE_SIZE = 100;

	/**
	 * 确保目录存在，返回该目录
	 */
	public static String initImagePath(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * SD 卡可用时使用 SD 卡根目录下的 sdPath，否则使用 romPath（程序目录）；目录无法创建时抛出 ImagePathException
	 */
	public static String initImagePath(String sdPath, String romPath) throws ImagePathException {
		String path;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + sdPath;
		} else {
			path = romPath;
		}
		File dir = new File(path);
		// An existing plain file at the path passes this check but fails the isDirectory check
		// below.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new ImagePathException("无法创建目录:" + path);
		}
		if (!dir.isDirectory()) {
			throw new ImagePathException("不是目录:" + path);
		}
		return path;
	}

	/**
	 * 读取本地图片，失败返回 null
	 */
	public static Bitmap getBitmap(String path) {
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以 RGB_565 读取资源图片
	 */
	public static Bitmap readBitMap(int resId, Context context) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 缩放到 w x h
	 */
	public static Bitmap resizeImage(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Separate x and y factors, so the aspect ratio is not kept: 200x100 to 50x50 scales by
		// 0.25 and 0.5.
		matrix.postScale(((float) w) / width, ((float) h) / height);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * 从中间裁出正方形
	 */
	public static Bitmap ImageCrop(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// The side is the shorter edge and the offset centers it on the longer one: 300x200 gives
		// a 200 square starting at x 50.
		int wh = w > h ? h : w;
		int retX = w > h ? (w - h) / 2 : 0;
		int retY = w > h ? 0 : (h - w) / 2;
		return Bitmap.createBitmap(bitmap, retX, retY, wh, wh, null, false);
	}

	/**
	 * 以 JPEG 保存到 picPath
	 */
	public static void saveBitmapOther(Bitmap bitmap, String picPath) {
		if (bitmap == null || picPath == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(picPath));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 清理 path 所在目录：文件总大小超过 CACHE_SIZE 时删除最早修改的 40% 文件
	 */
	public void removeCache(String path) {
		// A file path is reduced to its parent, so passing any cached file's path trims the folder
		// it lives in.
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir = dir.getParentFile();
		}
		if (dir == null) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		long dirSize = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				dirSize += files[i].length();
			}
		}
		if (dirSize > CACHE_SIZE) {
			// removeFactor counts all entries, e.g. 10 entries give (int)(0.4 * 10 + 1) = 5; the
			// loop then deletes only the regular files among the 5 oldest.
			int removeFactor = (int) ((0.4 * files.length) + 1);
			Arrays.sort(files, new Comparator<File>() {
				@Override
				public int compare(File arg0, File arg1) {
					// Comparing the sign of the long difference avoids the overflow a cast to int
					// could cause; the oldest modification time sorts first.
					long diff = arg0.lastModified() - arg1.lastModified();
					return diff > 0 ? 1 : (diff == 0 ? 0 : -1);
				}
			});
			for (int i = 0; i < removeFactor && i < files.length; i++) {
				if (files[i].isFile()) {
					files[i].delete();
				}
			}
		}
	}

	/**
	 * 下载图片，失败返回 null
	 */
	public static Bitmap getImageFromUrl(String url) {
		// Integer.MAX_VALUE as the minimum side stops the scaling loop at once, so the image
		// decodes at full size.
		return getImageFromUrl(url, Integer.MAX_VALUE);
	}

	/**
	 * 下载图片，失败返回 null
	 */
	@SuppressWarnings("deprecation")
	public static BitmapDrawable getImageFromUrl(URL url) {
		Bitmap bitmap = getImageFromUrl(url.toString());
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}

	/**
	 * 下载图片并按 2 的幂缩小（短边不小于 SCALE_SIZE），失败返回 null
	 */
	public static Bitmap getImageFromUrlScale(URL url) {
		return getImageFromUrl(url.toString(), SCALE_SIZE);
	}

	/**
	 * multipart/form-data 上传一个文件，返回应答正文；失败返回 ""
	 */
	public static String uploadFile(String url, String fieldName, String fileName, File file) {
		try {
			return new String(postFile(url, fieldName, fileName, file), "UTF-8");
		} catch (Exception e) {
			DebugLog.e(TAG, "uploadFile " + url + " " + e.toString());
			return "";
		}
	}

	/**
	 * multipart/form-data 上传一个文件，返回应答正文；状态码不为 200 时抛出 NetAPIException
	 */
	static byte[] postFile(String url, String fieldName, String fileName, File file) throws Exception {
		// The millisecond time gives each upload its own boundary string, which must not occur
		// inside the file bytes.
		String boundary = "----WhisperBoundary" + System.currentTimeMillis();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// fieldName and fileName are inserted as is, so they must not contain quotes or line
		// breaks.
		bos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		bos.write(GetJson.readAll(new FileInputStream(file)));
		bos.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return GetJson.request(url, "multipart/form-data; boundary=" + boundary, bos.toByteArray());
	}

	/**
	 * 下载图片并按 2 的幂缩小（短边不小于 minSide，为 Integer.MAX_VALUE 时不缩小），失败返回 null
	 */
	private static Bitmap getImageFromUrl(String url, int minSide) {
		try {
			byte[] data = GetJson.request(url, null, null);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// This first pass only fills outWidth and outHeight; no pixels are allocated.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			int sampleSize = 1;
			int side = Math.min(opt.outWidth, opt.outHeight);
			// Doubles the sample while the shorter side over the next sample still reaches
			// minSide: 850 px with minSide 100 gives 2 (425), 4 (212), 8 (106), and 16 would give
			// 53, so 8.
			while (side / (sampleSize * 2) >= minSide) {
				sampleSize *= 2;
			}
			opt = new BitmapFactory.Options();
			opt.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(data, 0, data.length, opt);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}
}

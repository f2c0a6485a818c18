package com.zalveren.hz.meme;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import whisper.application.AppStatus;
import whisper.service.BackgroudService;
import whisper.util.Utility;

/**
 * Plays the Android system for the app under Robolectric: runs the main looper in real time, creates
 * and starts the service the app starts and binds, and brings up the activities the app starts.
 */
final class Phone {
	/** The address of this test JVM's backend stand-in (each parallel test JVM has its own). */
	static final String BACKEND = System.getProperty("standin.address", "127.0.0.1");
	final Application app = RuntimeEnvironment.getApplication();
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final ServiceController<BackgroudService> service = Robolectric.buildService(BackgroudService.class);
	private boolean serviceCreated;
	private int startId;
	/** Screens started for a result, by the screen they answer: {caller, the request intent}. */
	private final Map<Activity, Object[]> forResult = new HashMap<>();
	/** Other apps' screens (camera, gallery, crop) the app opened for a result, not yet answered: request -> caller. */
	private final Map<Intent, Activity> otherApps = new HashMap<>();
	private Activity last;
	private final long realStart = System.currentTimeMillis();
	private final long clockStart = SystemClock.uptimeMillis();
	private long waited;

	Phone() {
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BackgroudService.class), service.get().onBind(null));
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		// the phone's notification sound, which the app rings (RingtoneManager) on its alerts
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource(app, Settings.System.DEFAULT_NOTIFICATION_URI),
				new ShadowMediaPlayer.MediaInfo(500, 0));
	}

	/**
	 * The phone's media store, as far as pictures go: it scans a file into a content:// uri (as the
	 * system does for a camera's file:// output), through which apps then read and write that file.
	 */
	public static final class Media extends ContentProvider {
		private int scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				File file = new File(arg);
				Uri uri = Uri.parse("content://media/external/images/media/" + (++scanned));
				shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(uri, () -> {
					try {
						return new FileInputStream(file);
					} catch (FileNotFoundException e) {
						throw new IllegalStateException(e);
					}
				});
				shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(uri, () -> {
					try {
						return new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						throw new IllegalStateException(e);
					}
				});
				out.putParcelable(Intent.EXTRA_STREAM, uri);
			}
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/**
	 * A first run up to the main screen: the guest account, the guide (the test fails when it does not
	 * show), then the main screen.
	 */
	MainActivity firstRun() {
		launch();
		GuideActivity guide = runUntilTop(GuideActivity.class, 30000);
		assertNotNull(screenText(), guide);
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		run(100);
		guide.findViewById(R.id.start_main).performClick();
		return runUntilTop(MainActivity.class, 10000);
	}

	/** A later run up to the main screen: the account an earlier run stored logs in as the app starts. */
	MainActivity laterRun(String[] account) {
		earlierRun(account[0], account[1]);
		launch();
		MainActivity main = runUntilTop(MainActivity.class, 30000);
		assertNotNull(screenText(), main);
		return main;
	}

	/** Leaves what an earlier run leaves: a stored account and a known app version. */
	void earlierRun(String account, String password) {
		long uid = Long.parseLong(account);
		whisper.db.PDataBase db = new whisper.db.PDataBase(app);
		db.open();
		db.insertLogin(account, password, "官人" + uid, uid, 1, System.currentTimeMillis(), System.currentTimeMillis());
		db.close();
		app.getSharedPreferences("whisperProperties", 0).edit().putInt("LocalVersion", 1).commit();
	}

	/** A new guest account from the backend stand-in, as {idx, pwd}. */
	static String[] guest() {
		try {
			java.net.URLConnection c = new java.net.URL("http://api.chatservice.example/api/Account/Guest?introducer=1&intronum=1").openConnection();
			org.json.JSONObject o = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
			return new String[] { o.getString("idx"), o.getString("pwd") };
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A photo the user put on his photo wall in an earlier run, the way the app sends one (the image
	 * upload, then the wall entry with its text); returns the photo's id.
	 */
	static int photo(String idx, String pwd, String description) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(
					"http://photowall.example/api/Upload/Photo?idx=" + idx + "&hashpwd=" + Utility.md5(pwd)).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			try (OutputStream out = c.getOutputStream()) {
				out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"photoFile\"; filename=\"p.jpg\"\r\n"
						+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				out.write(jpeg.toByteArray());
				out.write("\r\n--b0undary--\r\n".getBytes("UTF-8"));
			}
			String url = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("Description");
			return new JSONObject(post("http://photowall.example/api/PhotoWall/Add", "platidx", String.valueOf(Long.parseLong(idx) + 1000000),
					"width", "320", "height", "240", "photoUrl", url, "description", description)).getInt("Description");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Posts a form (name, value, name, value...) to the backend stand-in, as the app does, and returns the reply. */
	static String post(String url, String... fields) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < fields.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The backend's request signature over the joined fields: md5(md5(fields + key)). */
	static String sign(String joined) {
		return Utility.md5(Utility.md5(joined + AppStatus.Key));
	}

	/**
	 * Puts a mounted SD card with free space into the phone. The app looks at the card as it starts,
	 * so this comes before the app starts (the test class runs with @LazyApplication(LazyLoad.ON)).
	 */
	static void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
	}

	/** A picture in the phone's gallery (a JPEG in DCIM, scanned by the media store), as its content:// uri. */
	Uri picture(int width, int height) {
		try {
			File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			dcim.mkdirs();
			File file = File.createTempFile("IMG_", ".jpg", dcim);
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
						.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			return app.getContentResolver().call(MediaStore.AUTHORITY, "scan_file", file.getAbsolutePath(), null)
					.getParcelable(Intent.EXTRA_STREAM);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the app the way the launcher does. */
	void launch() {
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	void launch(Intent intent) {
		start(intent);
	}

	Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T top(Class<T> type) {
		Activity top = top();
		return type.isInstance(top) ? (T) top : null;
	}

	/** The latest screen of another app (camera, gallery, crop...) the app opened for a result with this action, not yet answered. */
	Intent otherApp(String action) {
		Intent found = null;
		for (Intent request : otherApps.keySet()) {
			if (action.equals(request.getAction())) {
				found = request;
			}
		}
		return found;
	}

	/** The other app answers the request as it finishes, e.g. with RESULT_OK and the picture it took. */
	void answer(Intent request, int resultCode, Intent data) {
		Activity caller = otherApps.remove(request);
		shadowOf(caller).receiveResult(request, resultCode, data);
		step();
	}

	/** The camera app the app opened takes a picture of this size, stored with this EXIF orientation, into the file it was given, and hands it back. */
	void camera(int width, int height, int orientation) throws IOException {
		Intent camera = otherApp(MediaStore.ACTION_IMAGE_CAPTURE);
		File shot = File.createTempFile("shot", ".jpg", app.getCacheDir());
		try (OutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(shot.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Files.copy(shot.toPath(), out);
		}
		answer(camera, Activity.RESULT_OK, null);
	}

	/** Runs the phone until the condition holds; false when the time runs out first. */
	boolean runUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			step();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			sleep(50);
		}
	}

	/** Runs the phone until the given screen is on top. */
	<T extends Activity> T runUntilTop(Class<T> type, long millis) {
		runUntil(() -> type.isInstance(top()), millis);
		return top(type);
	}

	/** The user waits: millis of phone time pass at once, so the app's timers on the main thread run. */
	void later(long millis) {
		waited += millis;
		step();
	}

	void run(long millis) {
		runUntil(() -> false, millis);
	}

	/** Runs the phone until the backend has this user online; false when 10 s run out first. */
	boolean runUntilOnline(String idx) {
		return runUntil(() -> admin("user?idx=" + idx).contains("\"online\":true"), 10000);
	}

	/** The visible texts of the top screen, as a user reads them. */
	String screenText() {
		StringBuilder sb = new StringBuilder();
		if (top() != null) {
			texts(top().getWindow().getDecorView(), sb);
		}
		return sb.toString();
	}

	/** The latest dialog on screen that shows this text (loading dialogs of other screens may be up too); null if none. */
	Dialog dialog(String text) {
		return dialog(d -> {
			StringBuilder sb = new StringBuilder();
			texts(d.getWindow().getDecorView(), sb);
			return sb.indexOf(text) >= 0;
		});
	}

	/** The latest dialog on screen that has this view (e.g. a pay button); null if none. */
	private Dialog dialog(int viewId) {
		return dialog(d -> d.findViewById(viewId) != null);
	}

	/** The latest dialog on screen that matches; null if none. */
	private Dialog dialog(Predicate<Dialog> match) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && match.test(shown.get(i))) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** Runs the phone until a dialog on screen shows this text, and returns it; the test fails when none does in time. */
	Dialog runUntilDialog(String text, long millis) {
		assertTrue(text, runUntil(() -> dialog(text) != null, millis));
		return dialog(text);
	}

	/** Runs the phone until a dialog on screen has this view, and returns it; the test fails when none does in time. */
	Dialog runUntilDialog(int viewId, long millis) {
		assertTrue(screenText(), runUntil(() -> dialog(viewId) != null, millis));
		return dialog(viewId);
	}

	/** The user says yes to the alert that asks this, once it shows. */
	void confirm(String question, long millis) {
		((AlertDialog) runUntilDialog(question, millis)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The latest popup window on screen (e.g. the choice of camera or album). */
	PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append('[').append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}

	private void step() {
		Intent intent;
		while (!ShadowStartingContext.started.isEmpty()) {
			intent = ShadowStartingContext.started.remove(0);
			if (BackgroudService.class.getName().equals(className(intent))) {
				if (!serviceCreated) {
					service.create();
					serviceCreated = true;
				}
				service.withIntent(intent).startCommand(0, ++startId);
			}
		}
		if (shadowOf(app).getNextStoppedService() != null && serviceCreated) {
			service.destroy();
		}
		idle();
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			// the same start, as recorded with its request code (-1: no result wanted)
			int requestCode = shadowOf(last).getNextStartedActivityForResult().requestCode;
			Activity caller = top();
			Activity before = last;
			start(intent);
			if (requestCode >= 0 && caller != null) {
				if (last != before) {
					forResult.put(last, new Object[] { caller, intent });
				} else if (className(intent) == null) {
					otherApps.put(intent, caller);
				}
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				stack.remove(i);
				Object[] asked = forResult.remove(controller.get());
				if (asked != null && !((Activity) asked[0]).isFinishing()) {
					shadowOf((Activity) asked[0]).receiveResult((Intent) asked[1], shadowOf(controller.get()).getResultCode(),
							shadowOf(controller.get()).getResultIntent());
				}
				if (i == stack.size() && i > 0) {
					stack.get(i - 1).restart().resume();
				}
				controller.pause().stop().destroy();
			}
		}
		idle();
		// the running task getRunningTasks reports: the app's top screen, or the launcher when none is open
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = top() != null ? top().getComponentName() : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper with its clock kept up with real time (plus the time the user waited). */
	private void idle() {
		long behind = clockStart + System.currentTimeMillis() - realStart + waited - SystemClock.uptimeMillis();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		String name = className(intent);
		if (name == null) {
			return; // another app's screen (browser, dialer, WeChat): not this phone's business
		}
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(name);
		} catch (ClassNotFoundException e) {
			return;
		}
		for (ActivityController<? extends Activity> controller : stack) {
			if (controller.get().getClass() == type && !controller.get().isFinishing() && isSingleTask(intent)) {
				if (controller == stack.get(stack.size() - 1)) {
					controller.pause().newIntent(intent).resume();
					return;
				}
				if (!top().isFinishing()) {
					stack.get(stack.size() - 1).pause().stop();
				}
				stack.remove(controller);
				stack.add(controller);
				controller.restart().newIntent(intent).resume();
				return;
			}
		}
		if (!stack.isEmpty() && !top().isFinishing()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(Robolectric.buildActivity(type, intent).setup());
		last = top();
	}

	private boolean isSingleTask(Intent intent) {
		try {
			ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
			return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
		} catch (Exception e) {
			return false;
		}
	}

	private String className(Intent intent) {
		ComponentName component = intent.getComponent();
		return component == null || !app.getPackageName().equals(component.getPackageName()) ? null : component.getClassName();
	}

	/** A tap into a text box: it takes the focus, and the screen reports it as its focused view. */
	static void tapInto(View box) {
		box.requestFocus();
		shadowOf((Activity) box.getContext()).setCurrentFocus(box);
	}

	/** Asks the backend stand-in's operator surface (tests only), e.g. "user?idx=10001". */
	static String admin(String call) {
		try {
			java.net.URLConnection c = new java.net.URL("http://admin.standin.example/_admin/" + call).openConnection();
			return new String(c.getInputStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}

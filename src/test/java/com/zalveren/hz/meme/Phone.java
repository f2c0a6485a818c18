package com.zalveren.hz.meme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import whisper.service.BackgroudService;

/**
 * Plays the Android system for the app under Robolectric: runs the main looper in real time, creates
 * and starts the service the app starts and binds, and brings up the activities the app starts.
 */
final class Phone {
	final Application app = RuntimeEnvironment.getApplication();
	final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	final ServiceController<BackgroudService> service = Robolectric.buildService(BackgroudService.class);
	private boolean serviceCreated;
	private int startId;
	private final long realStart = System.currentTimeMillis();
	private final long clockStart = SystemClock.uptimeMillis();
	private long waited;

	Phone() {
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, BackgroudService.class), service.get().onBind(null));
		// the phone's notification sound, which the app plays (RingtoneManager needs a playable one)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo());
	}

	/** A first run up to the main screen: the guest account, the guide, then the main screen. */
	MainActivity firstRun() {
		launch();
		GuideActivity guide = runUntilTop(GuideActivity.class, 30000);
		((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		run(100);
		guide.findViewById(R.id.start_main).performClick();
		return runUntilTop(MainActivity.class, 10000);
	}

	/** Leaves what an earlier run leaves: a stored account and a known app version. */
	void earlierRun(String account, String password, long uid) {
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
			org.json.JSONObject o = new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
			return new String[] { o.getString("idx"), o.getString("pwd") };
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the app the way the launcher does. */
	Activity launch() {
		return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	Activity launch(Intent intent) {
		start(intent);
		return top();
	}

	Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T top(Class<T> type) {
		Activity top = top();
		return type.isInstance(top) ? (T) top : null;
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

	void run(long millis) {
		runUntil(() -> false, millis);
	}

	/** The user waits: millis of phone time pass at once, so the app's timers on the main thread run. */
	void later(long millis) {
		waited += millis;
		step();
	}

	/** The visible texts of the top screen, as a user reads them. */
	String screenText() {
		StringBuilder sb = new StringBuilder();
		if (top() != null) {
			texts(top().getWindow().getDecorView(), sb);
		}
		return sb.toString();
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
			start(intent);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				stack.remove(i);
				if (i == stack.size() && i > 0) {
					stack.get(i - 1).restart().resume();
				}
				controller.pause().stop().destroy();
			}
		}
		idle();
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
		} catch (java.io.IOException e) {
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

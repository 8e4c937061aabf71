package com.example.tiaoqinghuishou_sell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.june.ac.constant.Comment;
import com.dc.june.customview.PullToRefreshListView;
import com.dc.june.server.BackendServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the backend replacement once on 127.0.0.1 and points ServiceAddress at it, before any
 * app class reads the address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static BackendServer server = BackendServer.start(0);
	private static final List<ActivityController<?>> started = new ArrayList<>();
	static {
		System.setProperty("serviceaddress.ip", server.baseUrl());
	}

	/** Robolectric gives each test a new external storage folder; the app's cache folder follows it. */
	@Before
	public void freshCacheFolder() {
		Comment.SDCARD = Environment.getExternalStorageDirectory() + "/Android/data/com/com.dcjune.ac/cache/";
		new File(Comment.SDCARD).mkdirs();
	}

	protected static Application context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper's tasks one at a time until the condition holds (replies arrive from worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			if (!main.isIdle()) {
				main.runOneTask();
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Map<String, String> fields(String... keyValues) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** Signs a seller in on the backend, as LoginActivity does, and stores the user's id and mobile. */
	protected static String signIn(String mobile) throws Exception {
		server.answer("Mobileregist", fields("mobile", mobile), new HashMap<>());
		String reply = server.answer("IfCode", fields("mobile", mobile, "code", server.codeFor(mobile),
				"devicetoken", "test-device"), new HashMap<>());
		String id = new org.json.JSONObject(reply).getJSONArray("list").getJSONObject(0).getString("id");
		context().getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("id", id)
				.putString("mobile", mobile).commit();
		return id;
	}

	/** The seller's orders, newest first, as the home list gets them. */
	protected static JSONArray orders(String senderid) throws Exception {
		return new JSONObject(server.answer("Myrenwu", fields("senderid", senderid), new HashMap<>())).getJSONArray("list");
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The list inside a pull-to-refresh view. */
	protected static ListView refreshableList(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		started.add(controller);
		return controller.setup().get();
	}

	protected static void touch(View v, int action, float y, long time) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, time, action, v.getWidth() / 2f, y, 0));
	}

	/** A finger drag in steps, slow enough to end without a fling. */
	protected static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		touch(v, MotionEvent.ACTION_DOWN, fromY, t);
		for (int i = 1; i <= 5; i++) {
			touch(v, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 5, t + 300 * i);
		}
		touch(v, MotionEvent.ACTION_UP, toY, t + 2000);
	}

	/** From the top, drags up until the footer shows; stopping there asks for the next page. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays it out
		waitFor(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() == 0);
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			drag(list, list.getHeight() - 5, 5);
		}
	}

	/** Taps the last row on screen (the footer, once scrolled to the end) and lets the tap land. */
	protected static void tapLastRow(ListView list) {
		View row = list.getChildAt(list.getChildCount() - 1);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(list, MotionEvent.ACTION_DOWN, y, t);
		touch(list, MotionEvent.ACTION_UP, y, t + 50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Whether some thread is running code of that class or of a class inside it. */
	protected static boolean running(Class<?> type) {
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(frame -> frame.getClassName().startsWith(type.getName())));
	}

	/** The controller that start() used, to take the screen through later lifecycle steps. */
	protected static ActivityController<?> controller(Activity activity) {
		return started.stream().filter(c -> c.get() == activity).findFirst().get();
	}

	/** Screens left open would stay in ActivityUtils's list of live activities for later tests. */
	@After
	public void destroyStarted() {
		for (ActivityController<?> controller : started) {
			try {
				controller.destroy();
			} catch (RuntimeException e) {
				// already destroyed
			}
		}
		started.clear();
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}

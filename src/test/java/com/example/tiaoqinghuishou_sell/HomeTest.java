/*
 * Runs HomeActivity against the in-process backend. Each test seeds users and orders through
 * server.answer, starts the screen with home(), and then reads rows, taps views and checks which
 * screen the next queued Intent names. The list and the points follow the user id that signIn
 * stores, so with no stored id the list is empty and the buttons lead to LoginActivity. The
 * helpers list, text and next all read the same pull-to-refresh ListView or the activity's queue
 * of started Intents. Each next() call takes one Intent off that queue, so the calls must follow
 * the order of the taps.
 */
package com.example.tiaoqinghuishou_sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fphs.tiaoqinghuishou_sell.R;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** The home list, its buttons, the voice button (recording) and the side menu. */
public class HomeTest extends AppTestBase {

	/**
	 * Adds an order for the seller and returns its id.
	 */
	private static String order(String senderid, String description) throws Exception {
		server.answer("OrderAdd", fields("senderid", senderid, "description", description, "address", "幸福路1号",
				"type", "1", "wuzhong", ""), new HashMap<>());
		// The id is read from row 0, which is the order just added only because Myrenwu lists
		// newest first.
		return orders(senderid).getJSONObject(0).getString("id");
	}

	/** A collector takes the order; returns the collector's id. */
	private static String take(String order) throws Exception {
		// Each call registers a new collector, and the id from its reply becomes the userid that
		// QiangDan records as the taker.
		String collector = new JSONObject(server.answer("BasicAdd", fields("name", "张师傅", "mobile", "13900000199"),
				new HashMap<>())).getString("id");
		server.answer("QiangDan", fields("id", order, "userid", collector), new HashMap<>());
		return collector;
	}

	/** Starts the home screen in touch mode (after a GC: loopj holds its callbacks weakly) and lets both first loads arrive. */
	private static HomeActivity home(int rows) {
		// Set before the activity is created, so its views start out in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		HomeActivity home = start(HomeActivity.class, new Intent());
		// Forcing a collection while the first requests are still in flight means a callback held
		// only weakly is lost now, so the wait below times out instead of passing by luck.
		System.gc();
		// The adapter adds one footer row, so home(3) waits for a count of 4.
		waitFor(() -> list(home).getCount() == rows + 1);
		// A further 300 ms of main-looper work lets the other first load land too, so later reads
		// don't race it.
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
		return home;
	}

	private static ListView list(Activity home) {
		return refreshableList(home, R.id.view_pagerlistview);
	}

	/**
	 * Reads from the laid-out children, so the position must be on screen.
	 */
	private static String text(Activity home, int position, int id) {
		ListView list = list(home);
		waitFor(() -> !list.isLayoutRequested());
		// Turns the adapter position into a child index: position 10 with first visible 2 is child
		// 8.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next started Intent off the queue and fails unless it names the expected screen.
	 */
	private static Intent next(Activity home, Class<?> type) {
		Intent next = nextStarted(home);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void click(Activity home, int... ids) {
		for (int id : ids) {
			home.findViewById(id).performClick();
		}
	}

	/**
	 * The list is newest first, so the paid order, added last, is row 0 and the untouched one is
	 * row 2.
	 */
	@Test
	public void listShowsOrdersAndTapsOpenTheirScreens() throws Exception {
		String id = signIn("13900000101");
		String waiting = order(id, "旧报纸两捆");
		String taken = order(id, "纸箱");
		String paid = order(id, "旧电脑");
		take(taken);
		String collector = take(paid);
		// OrderPay moves the taken order to status 5, which the row shows as paid.
		server.answer("OrderPay", fields("id", paid), new HashMap<>());
		HomeActivity home = home(3);
		assertEquals("点击查看:旧电脑", text(home, 0, R.id.context));
		assertEquals("已支付", text(home, 0, R.id.status));
		assertEquals("已抢单", text(home, 1, R.id.status));
		assertEquals("点击查看:旧报纸两捆", text(home, 2, R.id.context));
		assertEquals("待抢单", text(home, 2, R.id.status));
		ListView list = list(home);
		// Rows that have a collector open Qiangdanchenggong with the collector as userid; the
		// waiting row opens ShowZhouBian instead.
		list.performItemClick(null, 0, 0);
		Intent next = next(home, Qiangdanchenggong.class);
		assertEquals(paid, next.getStringExtra("id"));
		assertEquals("5", next.getStringExtra("status"));
		assertEquals(collector, next.getStringExtra("userid"));
		assertEquals(id, next.getStringExtra("senderid"));
		// order() sends no ytime, so the extra is an empty string.
		assertEquals("", next.getStringExtra("ytime"));
		list.performItemClick(null, 1, 0);
		next = next(home, Qiangdanchenggong.class);
		assertEquals(taken, next.getStringExtra("id"));
		assertEquals("2", next.getStringExtra("status"));
		list.performItemClick(null, 2, 0);
		next = next(home, ShowZhouBian.class);
		assertEquals(waiting, next.getStringExtra("id"));
		assertEquals("1", next.getStringExtra("status"));
		assertEquals("旧报纸两捆", next.getStringExtra("wupinxiangqing"));
		assertEquals("geren", next.getStringExtra("jihao"));
		// No voice clip was uploaded, so the extra is the text "null", not a null reference.
		assertEquals("null", next.getStringExtra("yuying"));
	}

	/**
	 * Eleven orders make a full page of ten plus one more. The footer shows while more may follow
	 * and is gone once the short second page arrives.
	 */
	@Test
	public void fullPageShowsFooterScrollLoadsNextPageAndPullReloadsFirst() throws Exception {
		String id = signIn("13900000102");
		for (int i = 1; i <= 11; i++) {
			order(id, "第" + i + "单");
		}
		HomeActivity home = home(10);
		ListView list = list(home);
		// With ten rows, position 10 is the footer; getView checks it without it being on screen.
		assertEquals(View.VISIBLE, list.getAdapter().getView(10, null, list).getVisibility());
		scrollToEnd(list);
		// Page 2 holds the one remaining order: 10 rows + 1 + footer = 12.
		waitFor(() -> list.getCount() == 12);
		assertEquals(View.GONE, list.getAdapter().getView(11, null, list).getVisibility());
		// The oldest order comes last, because the list is newest first.
		assertEquals("点击查看:第1单", text(home, 10, R.id.context));
		// back from an order, and the "upui" broadcast, reload from page 1 without repeating rows
		controller(home).pause().stop().restart().start().resume();
		// Coming back reloads page 1 in place of the old rows, so the count drops to 11 rather
		// than growing.
		waitFor(() -> list.getCount() == 11);
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 12);
		context().sendBroadcast(new Intent("com.mother.receiver.upui"));
		// The broadcast resets the list to page 1 in the same way.
		waitFor(() -> list.getCount() == 11);
		order(id, "第12单");
		list.setSelection(0);
		// The first child's top must be at 0 or below, so the list counts as fully scrolled up
		// before the pull starts.
		waitFor(() -> list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
		// A 100 dp downward drag on the outer pull-to-refresh view (density turns dp into pixels)
		// reloads page 1, which now starts with the newest order.
		drag(home.findViewById(R.id.view_pagerlistview), 5, 5 + 100 * home.getResources().getDisplayMetrics().density);
		waitFor(() -> list.getCount() == 11 && "点击查看:第12单".equals(text(home, 0, R.id.context)));
	}

	@Test
	public void failedReloadArrivingAfterHomeClosedIsDropped() throws Exception {
		signIn("13900000107");
		HomeActivity home = home(0);
		// The backend fails every call to this endpoint. It is cleared in finally because the
		// server is static and shared by later tests.
		server.failing = "Myrenwu";
		try {
			controller(home).pause().stop().restart().start().resume();
			// The screen is destroyed before the failed reply is handled; the 500 ms of looper
			// work lets that reply arrive, and the test passes only if handling it throws nothing.
			controller(home).pause().stop().destroy();
			long end = System.currentTimeMillis() + 500;
			waitFor(() -> System.currentTimeMillis() > end);
		} finally {
			server.failing = null;
		}
	}

	@Test
	public void buttonsSendToLoginWithoutUserAndOpenTheirScreensWithOne() throws Exception {
		// Flag 1 marks the voice guide as already seen, so touching the voice button goes straight
		// to the user check.
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("ViewPageFragmentflag", "1").commit();
		HomeActivity home = home(0);
		touch(home.findViewById(R.id.imageview_sell2), MotionEvent.ACTION_DOWN, 5, SystemClock.uptimeMillis());
		next(home, LoginActivity.class);
		click(home, R.id.qihuan);
		// With no stored user, each of these buttons opens LoginActivity.
		for (int id : new int[] {R.id.iv_left, R.id.iv_right, R.id.imageview_sell, R.id.imageView_yuyue}) {
			click(home, id);
			next(home, LoginActivity.class);
		}
		// iv_left went to login, so the side menu never opened.
		assertEquals(View.GONE, home.findViewById(R.id.layout_left).getVisibility());

		order(signIn("13900000104"), "旧书");
		home = home(1);
		click(home, R.id.iv_left);
		assertEquals(View.VISIBLE, home.findViewById(R.id.layout_left).getVisibility());
		click(home, R.id.iv_right);
		next(home, GeRenDingDan.class);
		click(home, R.id.qihuan, R.id.imageview_sell);
		next(home, SellNow.class);
		click(home, R.id.imageView_yuyue);
		next(home, SellInfuture.class);
		// A stored count of 1 makes the booking button show a toast and start nothing.
		context().getSharedPreferences("system", Context.MODE_PRIVATE).edit().putString("count", "1").commit();
		home = home(1);
		click(home, R.id.imageView_yuyue);
		assertTrue(ShadowToast.showedToast("您有订单未处理"));
		assertNull(nextStarted(home));
	}

	@Test
	public void voiceButtonShowsGuideFirstThenRecords() throws Exception {
		signIn("13900000103");
		HomeActivity home = home(0);
		View voice = home.findViewById(R.id.imageview_sell2);
		touch(voice, MotionEvent.ACTION_DOWN, 5, SystemClock.uptimeMillis());
		AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(guide.isShowing() && guide.findViewById(R.id.dialog_queding) != null);
		touch(voice, MotionEvent.ACTION_UP, 5, SystemClock.uptimeMillis());
		assertEquals(View.GONE, home.findViewById(R.id.dialog_img).getVisibility());
		assertNull(nextStarted(home));
		assertFalse(ShadowToast.showedToast("时间太短了"));
		assertEquals("1", context().getSharedPreferences("config", Context.MODE_PRIVATE).getString("ViewPageFragmentflag", ""));

		touch(voice, MotionEvent.ACTION_DOWN, 5, SystemClock.uptimeMillis());
		assertEquals(View.VISIBLE, home.findViewById(R.id.dialog_img).getVisibility());
		// A 1.3 s hold gives the duration extra "1", in whole seconds.
		Thread.sleep(1300);
		touch(voice, MotionEvent.ACTION_UP, 5, SystemClock.uptimeMillis());
		assertEquals("1", next(home, YuYinChongTing.class).getStringExtra("duration"));
		// An immediate release is too short: the app shows a toast and starts no screen.
		touch(voice, MotionEvent.ACTION_DOWN, 5, SystemClock.uptimeMillis());
		touch(voice, MotionEvent.ACTION_UP, 5, SystemClock.uptimeMillis());
		assertTrue(ShadowToast.showedToast("时间太短了"));
		assertNull(nextStarted(home));
	}

	@Test
	public void sideMenuShowsAccountAndPointsAndOpensEntries() throws Exception {
		String id = signIn("13900000105");
		String done = order(id, "旧冰箱");
		take(done);
		// OrderTrue2 completes the taken order. The side menu then shows 10 points, while the home
		// list stays empty.
		server.answer("OrderTrue2", fields("id", done), new HashMap<>());
		HomeActivity home = home(0);
		TextView jifen = (TextView) home.findViewById(R.id.jifen);
		waitFor(() -> "积分：10".equals(jifen.getText().toString()));
		assertEquals("13900000105", ((TextView) home.findViewById(R.id.zhanghao)).getText().toString());
		click(home, R.id.wodedingdan);
		next(home, WoDeDingDanActivity.class);
		click(home, R.id.wodejifen);
		next(home, PingTaiXiaoxi.class);
		click(home, R.id.fenxianghaoyou);
		next(home, FenXiangHaoYouActivity.class);
		click(home, R.id.shezhi);
		next(home, SettingActivity.class);

		// With the id removed but a mobile still stored, a new home screen shows 0 points.
		context().getSharedPreferences("user", Context.MODE_PRIVATE).edit().remove("id").putString("mobile", "13900000106").commit();
		TextView none = (TextView) home(0).findViewById(R.id.jifen);
		waitFor(() -> "积分：0".equals(none.getText().toString()));
	}
}

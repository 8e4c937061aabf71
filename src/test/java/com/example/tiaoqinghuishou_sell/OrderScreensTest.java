/*
 * Drives the single-order screens: the order detail (XiaoXiDetail and its subclass ShowZhouBian),
 * the taken-order screen Qiangdanchenggong with the collector's page and the not-done form, and
 * the NaoLing alarm. Each is started with hand-built Intents that copy the extras the list screens
 * send. addOrder signs the seller in before adding the order, and orders and closed read the
 * result back. What the screens do is then checked against the backend's stored state, with media
 * checked through ShadowMediaPlayer and alarms through ShadowAlarmManager. PlayMusic keeps its
 * player and its isplay flag static, so each voice test clears isplay before its first tap.
 */
package com.example.tiaoqinghuishou_sell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.june.ac.constant.Comment;
import com.dc.june.app.utils.PlayMusic;
import com.fphs.tiaoqinghuishou_sell.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Order detail, taken/paid order with the collector's page, alarm screen. */
public class OrderScreensTest extends AppTestBase {
	/**
	 * The path is relative to the module folder that the tests run in.
	 */
	private static final File MP3 = new File("src/main/assets/music.mp3");

	@Before
	public void anyMedia() {
		// Runs before each test. Any data source gets a 1000 ms clip, so the player accepts
		// whatever path the app sets, and any provider a previous test installed is replaced.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static JSONObject call(String endpoint, String... keyValues) throws Exception {
		return new JSONObject(server.answer(endpoint, fields(keyValues), new HashMap<>()));
	}

	private static JSONArray list(String endpoint, String... keyValues) throws Exception {
		return call(endpoint, keyValues).getJSONArray("list");
	}

	private static JSONObject closed(String sid) throws Exception {
		// The seller's first closed (status 3) order from MyOrder.
		return list("MyOrder", "senderid", sid, "status", "3").getJSONObject(0);
	}

	private static String addOrder(String mobile, Map<String, File> files, String... keyValues) throws Exception {
		// The mobile is signed in first, and the user id it returns becomes senderid, which is
		// also what the method returns.
		Map<String, String> f = fields(keyValues);
		f.put("senderid", signIn(mobile));
		server.answer("OrderAdd", f, files);
		return f.get("senderid");
	}

	/** The extras the order lists give a detail screen, as XiaoXi fields. */
	private static Intent detail(Class<?> type, JSONObject o, String jihao, String... more) throws Exception {
		Intent in = new Intent(context(), type).putExtra("jihao", jihao);
		// Pairs of extra name and order field. For example, the extra wupinzhonglei takes the
		// order's wuzhong and wupinxiangqing takes description; the other keys keep their own
		// names.
		String[] keys = { "wupinzhonglei", "wuzhong", "wupinxiangqing", "description", "attach", "attach",
				"attach2", "attach2", "attach3", "attach3", "status", "status", "duration", "duration",
				"yuying", "yuying", "id", "id", "ytime", "ytime" };
		for (int i = 0; i < keys.length; i += 2) {
			in.putExtra(keys[i], o.getString(keys[i + 1]));
		}
		for (String k : more) {
			// Keys passed in more are copied under their own names; getString throws if the order
			// has no such field.
			in.putExtra(k, o.getString(k));
		}
		return in;
	}

	@Test
	public void waitingVoiceOrderFromHomeShowsPlaysAndCancels() throws Exception {
		// The booking time is one day ahead.
		long ytime = System.currentTimeMillis() + 86400000L;
		String sid = addOrder("13800008001", Map.of("yuying", MP3), "wuzhong", "纸箱;旧书", "description", "两箱",
				"duration", "3", "ytime", String.valueOf(ytime));
		// These are the extras the home list sends: jihao "geren" plus addtime, lat and lng.
		Intent in = detail(ShowZhouBian.class, orders(sid).getJSONObject(0), "geren", "addtime",
				"lat", "lng");
		XiaoXiDetail d = start(ShowZhouBian.class, in);
		assertEquals("物品种类：纸箱;旧书", text(d, R.id.wupinzhonglei));
		assertEquals("物品详情：两箱", text(d, R.id.wupinxiangqing));
		assertEquals("待抢单", text(d, R.id.status));
		assertEquals("预约时间：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(ytime)),
				text(d, R.id.yytime));
		// The duration is shown followed by a double quote.
		assertEquals("3\"", text(d, R.id.shichang));
		assertEquals(View.VISIBLE, d.findViewById(R.id.quxiao).getVisibility());

		// Cleared because PlayMusic is static and an earlier test may have left it set.
		PlayMusic.isplay = false;
		ImageView icon = (ImageView) d.findViewById(R.id.yuyinplay);
		d.findViewById(R.id.layout_yuyin).performClick();
		ShadowMediaPlayer mp = shadowOf(PlayMusic.mp);
		// The app stores the clip in the cache folder under its file name and plays that copy.
		File cached = new File(Comment.SDCARD + "music.mp3");
		waitFor(() -> mp.getState() == ShadowMediaPlayer.State.STARTED && mp.getOnCompletionListener() != null
				&& DataSource.toDataSource(cached.getPath()).equals(mp.getDataSource()));
		assertArrayEquals(Files.readAllBytes(MP3.toPath()), Files.readAllBytes(cached.toPath()));
		// Each check advances the clock one second, so the 1000 ms clip ends and the icon reaches
		// yiyinanim3.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.yiyinanim3;
		});
		// Completion clears isplay.
		assertFalse(PlayMusic.isplay);
		// leaving a detail mid-clip lets the next tap on a voice play it
		XiaoXiDetail other = start(ShowZhouBian.class, in);
		other.findViewById(R.id.layout_yuyin).performClick();
		waitFor(() -> mp.getState() == ShadowMediaPlayer.State.STARTED);
		// The second screen is destroyed while its clip plays, and the first screen's tap must
		// still start playback.
		controller(other).pause().stop().destroy();
		d.findViewById(R.id.layout_yuyin).performClick();
		waitFor(() -> mp.getState() == ShadowMediaPlayer.State.STARTED);

		// Cancelling closes the order with a fixed reason and finishes the screen.
		d.findViewById(R.id.quxiao).performClick();
		waitFor(d::isFinishing);
		assertEquals("订单已关闭", ShadowToast.getTextOfLatestToast());
		assertEquals("已不需要上门回收", closed(sid).getString("excuse"));
	}

	@Test
	public void voiceCutOffWhileDownloadingIsNotKeptAndFreesPlayback() throws Exception {
		// A loopback socket answers the voice download by hand, so the test decides when the
		// stream breaks.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// answers with the first chunk of a clip, then drops the connection once the test has looked
			CountDownLatch cut = new CountDownLatch(1);
			new Thread(() -> {
				try (Socket s = socket.accept()) {
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Reads the request headers up to the blank line that ends them.
					while (!request.readLine().isEmpty()) {
					}
					// Sends one 10-byte chunk (hex length a) with no final chunk, so the client
					// keeps waiting for more data until the socket closes.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n".getBytes());
					cut.await();
				} catch (IOException | InterruptedException e) {
				}
			}).start();
			String sid = addOrder("13800008005", Map.of("yuying", MP3), "duration", "3");
			// The voice URL is replaced with the socket's address.
			Intent in = detail(XiaoXiDetail.class, orders(sid).getJSONObject(0), "", "excuse")
					.putExtra("yuying", "http://127.0.0.1:" + socket.getLocalPort() + "/files/cut.mp3");
			XiaoXiDetail d = start(XiaoXiDetail.class, in);
			PlayMusic.isplay = false;
			d.findViewById(R.id.layout_yuyin).performClick();
			// isplay is set as soon as the tap starts the download, before any sound plays.
			assertTrue(PlayMusic.isplay);
			// Releasing the latch closes the socket partway through the body.
			cut.countDown();
			waitFor(() -> !PlayMusic.isplay);
			// The broken download leaves no file under its name in the cache folder.
			assertFalse(new File(Comment.SDCARD + "cut.mp3").exists());
		}
	}

	@Test
	public void photoAndClosedOrdersFromListsShowPictureAndReason() throws Exception {
		// The order is read back from the all-orders list and opened with jihao "zhuye".
		String sid = addOrder("13800008002", Map.of("attach", new File("src/main/res/drawable/btn_guanbi.png")),
				"description", "旧冰箱");
		JSONObject o = list("OrderList").getJSONObject(0);
		XiaoXiDetail d = start(XiaoXiDetail.class, detail(XiaoXiDetail.class, o, "zhuye", "excuse"));
		// Opened from that list, the detail hides the cancel button, unlike the waiting order
		// opened from home.
		assertEquals(View.GONE, d.findViewById(R.id.quxiao).getVisibility());
		ImageView photo = (ImageView) d.findViewById(R.id.imageview1);
		waitFor(() -> photo.getDrawable() != null);
		photo.performClick();
		// Tapping the photo opens the full image with the attachment value as its url.
		Intent big = nextStarted(d);
		assertEquals(o.getString("attach"), big.getStringExtra("url"));
		ImageView view = (ImageView) start(ImageActivity.class, big).findViewById(R.id.imageview);
		waitFor(() -> view.getDrawable() != null);
		long t = SystemClock.uptimeMillis();
		// A short tap on the full image finishes its screen.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
		assertTrue(((Activity) view.getContext()).isFinishing());

		// OrderFalse closes the same order with a reason, which the detail then shows.
		call("OrderFalse", "id", o.getString("id"), "status", "3", "excuse", "价格不合适");
		d = start(XiaoXiDetail.class, detail(XiaoXiDetail.class, closed(sid), "", "excuse"));
		assertEquals("已关闭", text(d, R.id.status));
		assertEquals("关闭原因：价格不合适", text(d, R.id.tv_excuse));
	}

	/** A collector (BasicAdd) takes the seller's newest order; ViewPageFragment's extras for it. */
	private static Intent taken(String sid, String mobile, String status) throws Exception {
		// Registers a collector with an address and has it take the seller's newest order. The
		// Qiangdanchenggong extras are then built from the updated order, with the status given by
		// the caller.
		String cid = call("BasicAdd", "name", "王师傅", "mobile", mobile, "address", "幸福小区3号").getString("id");
		call("QiangDan", "id", orders(sid).getJSONObject(0).getString("id"), "userid", cid);
		JSONObject o = orders(sid).getJSONObject(0);
		Intent in = new Intent(context(), Qiangdanchenggong.class).putExtra("status", status);
		for (String k : new String[] { "userid", "id", "ytime", "senderid" }) {
			in.putExtra(k, o.getString(k));
		}
		return in;
	}

	@Test
	public void takenOrderShowsCollectorCountdownAlarmPageAndNotDone() throws Exception {
		// 9,000,000 ms is 2.5 hours ahead, so the countdown reads 2:mm:ss.
		long ytime = System.currentTimeMillis() + 9000000L;
		String sid = addOrder("13800008003", new HashMap<>(), "description", "旧电视", "ytime", String.valueOf(ytime));
		Intent in = taken(sid, "13900008003", "2");
		Qiangdanchenggong q = start(Qiangdanchenggong.class, in);
		waitFor(() -> text(q, R.id.name).equals("王师傅"));
		assertEquals("电话：13900008003", text(q, R.id.dianhua));
		q.findViewById(R.id.dadianhua).performClick();
		assertEquals("tel:13900008003", nextStarted(q).getDataString());
		assertEquals("幸福小区3号", text(q, R.id.address));
		// With status 2, the done button is hidden.
		assertEquals(View.GONE, q.findViewById(R.id.yichengjiao).getVisibility());
		assertTrue(text(q, R.id.yuyueshijian).matches("\\[距离上门时间还有：2:\\d+:\\d+]"));
		ShadowAlarmManager am = shadowOf(q.getSystemService(AlarmManager.class));
		// An alarm is set for the booking time exactly, and it opens NaoLing.
		assertEquals(ytime, am.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(NaoLing.class.getName(),
				shadowOf(am.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		// Tapping the avatar opens the collector's page, whose rank must match the rank the
		// backend reports.
		q.findViewById(R.id.huishouyuantouxiang).performClick();
		HuiShouyuanzhuye page = start(HuiShouyuanzhuye.class, nextStarted(q));
		String rank = call("BasicList", "userid", in.getStringExtra("userid")).getJSONArray("basiclist")
				.getJSONObject(0).getString("paiming");
		waitFor(() -> text(page, R.id.paimingnum).equals(rank));
		assertEquals("王师傅", text(page, R.id.name));
		ListView rows = refreshableList(page, R.id.listview);
		// Leaving out footers, the collector's page lists one order, the one it took.
		assertEquals(1, rows.getCount() - rows.getFooterViewsCount());
		assertEquals("点击查看:旧电视",
				((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.context)).getText().toString());

		// This button opens WeiChengjiao for a result with request code 111.
		q.findViewById(R.id.weicehngjiao).performClick();
		ShadowActivity.IntentForResult next = shadowOf(q).getNextStartedActivityForResult();
		assertEquals(111, next.requestCode);
		WeiChengjiao w = start(WeiChengjiao.class, next.intent);
		w.findViewById(R.id.quren).performClick();
		// Confirming without a reason only shows a toast.
		assertEquals("请选择一种理由来取消订单", ShadowToast.getTextOfLatestToast());
		w.findViewById(R.id.weishangmen).performClick();
		w.findViewById(R.id.quren).performClick();
		waitFor(w::isFinishing);
		assertEquals(111, shadowOf(w).getResultCode());
		assertEquals("回收员未上门", closed(sid).getString("excuse"));
		// Feeding the result back finishes the order screen and cancels its alarm.
		shadowOf(q).receiveResult(next.intent, 111, shadowOf(w).getResultIntent());
		assertTrue(q.isFinishing());
		assertTrue(am.getScheduledAlarms().isEmpty());
	}

	@Test
	public void paidOrderDonePostsOrderTrue2() throws Exception {
		// The booking time is one hour ahead, so opening the screen sets one alarm.
		String sid = addOrder("13800008004", new HashMap<>(), "ytime", String.valueOf(System.currentTimeMillis() + 3600000L));
		Intent in = taken(sid, "13900008004", "5");
		call("OrderPay", "id", in.getStringExtra("id"));
		Qiangdanchenggong q = start(Qiangdanchenggong.class, in);
		// With status 5 the screen title changes and the done button shows.
		assertEquals("确认支付", text(q, R.id.tv_center));
		ShadowAlarmManager am = shadowOf(q.getSystemService(AlarmManager.class));
		assertEquals(1, am.getScheduledAlarms().size());
		q.findViewById(R.id.yichengjiao).performClick();
		waitFor(q::isFinishing);
		// After the done tap, MyOrder with status 5 lists this seller's one order.
		assertEquals(1, list("MyOrder", "senderid", sid, "status", "5").length());
		assertTrue(am.getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmScreenPlaysMusicShowsTimeAndCloses() throws Exception {
		// Four spaces between date and time, matching the alarm screen's text.
		SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss");
		String before = f.format(new Date());
		List<DataSource> played = new ArrayList<>();
		// Records each data source the player gets. add returns true, so every source still gets a
		// 1000 ms clip.
		ShadowMediaPlayer.setMediaInfoProvider(source -> played.add(source) ? new ShadowMediaPlayer.MediaInfo(1000, 0) : null);
		// Asset file descriptors have no path, so the transform names each one by its start
		// offset. It is reset in finally so later tests see the default naming.
		DataSource.setFileDescriptorTransform((fd, offset) -> "music.mp3 from " + offset);
		NaoLing n;
		try {
			n = start(NaoLing.class, new Intent(context(), NaoLing.class));
		} finally {
			DataSource.reset();
		}
		long offset = context().getAssets().openFd("music.mp3").getStartOffset();
		// A positive offset means the check below proves the player got the asset's own offset,
		// not 0.
		assertTrue(offset > 0);
		assertEquals(List.of(DataSource.toDataSource("music.mp3 from " + offset)), played);
		String shown = text(n, R.id.shijian);
		// Comparing strings works because the format is fixed-width with its most significant
		// fields first.
		assertTrue(shown.compareTo(before) >= 0 && shown.compareTo(f.format(new Date())) <= 0);
		n.findViewById(R.id.cancle).performClick();
		assertTrue(n.isFinishing());

		// leaving by back stops the sound too
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// Captures the shadow of the player NaoLing creates.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		NaoLing back = start(NaoLing.class, new Intent(context(), NaoLing.class));
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		controller(back).pause().stop().destroy();
		// Destroying the screen without the cancel button still releases the player.
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
	}
}

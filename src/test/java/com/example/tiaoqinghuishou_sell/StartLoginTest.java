/*
 * Drives the first screens against the test backend: MainActivity's start-up call and the screen
 * it opens, LoginActivity's input checks, code request and sign-in, and the Myserver session poll
 * that sends the user back to login when the same mobile signs in on another install. The tests
 * share the backend in server and the app's SharedPreferences, which they read to check what was
 * stored.
 */
package com.example.tiaoqinghuishou_sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dc.june.ac.myservice.Myserver;
import com.dc.june.server.BackendServer;
import com.fphs.tiaoqinghuishou_sell.R;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, login and the session poll. */
public class StartLoginTest extends AppTestBase {

	/**
	 * Starts MainActivity, waits for the intent it starts next and checks that MainActivity
	 * finished itself, so each caller only has to look at where the app went.
	 */
	private Intent launch() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(main)) != null);
		assertTrue(main.isFinishing());
		return next[0];
	}

	@Test
	public void startWithoutUserOpensLoginAndStoresSystemSettings() {
		// The backend's space value, here 45, and its count are expected in prefs system, and the
		// config flag is expected to be 1.
		server.space = "45";
		Intent next = launch();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		SharedPreferences system = context().getSharedPreferences("system", Context.MODE_PRIVATE);
		assertEquals("45", system.getString("space", ""));
		assertEquals(server.count, system.getString("count", ""));
		assertEquals("1", context().getSharedPreferences("config", Context.MODE_PRIVATE).getString("flag", ""));
	}

	@Test
	public void startWithUserOpensHome() throws Exception {
		signIn("13800000001");
		assertEquals(HomeActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void failedSystemCallShowsToast() {
		// The port is kept so the backend can be brought back where the other tests expect it;
		// while the backend is stopped the start-up call fails, a toast shows and no screen is
		// opened.
		int port = server.port();
		server.stop();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			waitForToast("程序初始化失败请退出重试");
			assertNull(nextStarted(main));
		} finally {
			server = BackendServer.start(port);
		}
	}

	private LoginActivity login(String mobile, String code) {
		LoginActivity login = start(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.shoujihao)).setText(mobile);
		((EditText) login.findViewById(R.id.yanzhengma)).setText(code);
		return login;
	}

	@Test
	public void loginChecksPostNothing() {
		// Each bad input is rejected on the phone: an empty mobile, a ten-digit mobile, then a
		// missing code; no dialog opens and the backend never issues a code.
		LoginActivity login = login("", "");
		login.findViewById(R.id.huoquyanzheng).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.shoujihao)).setText("1380000000");
		login.findViewById(R.id.huoquyanzheng).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.queding).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(server.codeFor("1380000000"));
	}

	@Test
	public void codeRequestStartsCountdownAndWrongCodeShowsServerMessage() {
		LoginActivity login = login("13800000002", "000000");
		login.findViewById(R.id.huoquyanzheng).performClick();
		TextView daojishi = (TextView) login.findViewById(R.id.daojishi);
		waitFor(() -> daojishi.getVisibility() == View.VISIBLE);
		// The first countdown text is three spaces and 59秒, shown in place of the request button.
		assertEquals("   59秒", daojishi.getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.huoquyanzheng).getVisibility());
		assertNotNull(server.codeFor("13800000002"));
		// A code typed before the request could match the issued one by chance; in that case it is
		// switched so that the sign-in surely fails.
		if (server.codeFor("13800000002").equals("000000")) {
			((EditText) login.findViewById(R.id.yanzhengma)).setText("111111");
		}
		login.findViewById(R.id.queding).performClick();
		waitForToast("验证码错误");
		assertEquals("", context().getSharedPreferences("user", Context.MODE_PRIVATE).getString("id", ""));
	}

	@Test
	public void rightCodeStoresUserAndOpensHome() {
		// Has the backend issue a code for this mobile directly, so codeFor gives the right code
		// to type.
		server.answer("Mobileregist", fields("mobile", "13800000003"), new HashMap<>());
		LoginActivity login = login("13800000003", server.codeFor("13800000003"));
		login.findViewById(R.id.queding).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted(login)) != null);
		assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
		SharedPreferences user = context().getSharedPreferences("user", Context.MODE_PRIVATE);
		assertEquals("13800000003", user.getString("mobile", ""));
		assertTrue(user.getString("id", "").length() > 0);
		assertFalse(user.contains("password"));
		assertTrue(login.isFinishing());

		// With HomeActivity already running, a second sign-in is expected to finish login without
		// starting another screen.
		start(HomeActivity.class, new Intent());
		LoginActivity again = login("13800000003", server.codeFor("13800000003"));
		again.findViewById(R.id.queding).performClick();
		waitFor(again::isFinishing);
		assertNull(nextStarted(again));
	}

	@Test
	public void pollStopsServiceAndHomeOpensLoginWhenAnotherDeviceLogsIn() throws Exception {
		signIn("13800000004");
		HomeActivity home = start(HomeActivity.class, new Intent());
		shadowOf(home).clearNextStartedActivities();
		ServiceController<Myserver> controller = Robolectric.buildService(Myserver.class);
		// The session is this install's registration id; then the same mobile logs in elsewhere.
		server.answer("IfCode", fields("mobile", "13800000004", "code", server.codeFor("13800000004"),
				"devicetoken", cn.jpush.android.api.JPushInterface.getRegistrationID(context())), new HashMap<>());
		Myserver service = controller.create().get();
		signIn("13800000004");
		try {
			// Waits in real time, up to 45 seconds in 100 ms steps, for the service to stop itself
			// after the second sign-in replaced this install's session.
			long end = System.currentTimeMillis() + 45000;
			while (!shadowOf(service).isStoppedBySelf() && System.currentTimeMillis() < end) {
				Thread.sleep(100);
			}
			assertTrue(shadowOf(service).isStoppedBySelf());
			assertTrue(shadowOf(context()).getBroadcastIntents().stream()
					.anyMatch(intent -> Myserver.EXIT.equals(intent.getAction())));
			waitFor(home::isFinishing);
			assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		} finally {
			// Destroyed in finally whatever the asserts gave; the test then waits until no
			// Myserver runs, so none carries into the next test.
			controller.destroy();
		}
		waitFor(() -> !running(Myserver.class));
	}
}

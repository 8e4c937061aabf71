/*
 * Robolectric tests for the settings area: version check and APK download, log-out, common
 * addresses, feedback, sharing, editing a personal field, and the relative-time text of
 * CompareTime. They change shared state: the fields of the fake server (latestVersion, apk,
 * failing), Comment.isdown, the "users" table and the default TimeZone. Tests that change server
 * fields, Comment.isdown or the default TimeZone put them back in finally blocks, so later tests
 * see the defaults again.
 */
package com.example.tiaoqinghuishou_sell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dc.june.ac.constant.Comment;
import com.dc.june.app.utils.CompareTime;
import com.dc.june.app.utils.DBHelper2;
import com.fphs.tiaoqinghuishou_sell.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings, upgrade, log out, common addresses, feedback, share, a personal field, CompareTime. */
public class SettingsTest extends AppTestBase {

	@Test
	public void settingsShowVersionAndSameVersionIsUpToDate() {
		SettingActivity settings = start(SettingActivity.class, new Intent());
		assertEquals("1.0", text(settings, R.id.textbanben));
		settings.findViewById(R.id.banbenshengji).performClick();
		waitForToast("已经是最新版本了");
		settings.findViewById(R.id.guanyuwomen).performClick();
		AboutUs about = start(AboutUs.class, nextStarted(settings));
		assertEquals("回收通", text(about, R.id.appname));
		assertEquals("版本号：1.0", text(about, R.id.banben));
	}

	/** Asks for an upgrade, checks that the offer names that version, and accepts it. */
	private static void acceptOffer(SettingActivity settings, String version) {
		settings.findViewById(R.id.banbenshengji).performClick();
		// One-element array, so the polling lambda can store the dialog it finds.
		AlertDialog[] dialog = new AlertDialog[1];
		// Polls until the latest alert dialog exists and is not a ProgressDialog, skipping any
		// progress dialog shown while the version is fetched.
		waitFor(() -> !((dialog[0] = ShadowAlertDialog.getLatestAlertDialog()) instanceof ProgressDialog)
				&& dialog[0] != null);
		assertEquals("发现新版本 " + version + "，是否更新？", shadowOf(dialog[0]).getMessage().toString());
		dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** The text of the download's notification. */
	private static String notice() {
		// Reads notification 22; null while none is posted, so callers can poll it with waitFor.
		NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(22);
		return notification == null ? null : String.valueOf(shadowOf(notification).getContentText());
	}

	@Test
	public void newerVersionDownloadsApkThenOffersInstall() throws Exception {
		Comment.isdown = false; // a download that an earlier test left running would block this one
		// External storage is marked mounted so the download can write under Comment.SDCARD.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server.latestVersion = "2.0";
		// The original APK bytes are saved so the finally block can restore them for other tests.
		byte[] firstApk = server.apk;
		try {
			SettingActivity settings = start(SettingActivity.class, new Intent());
			acceptOffer(settings, "2.0");
			waitFor(() -> "下载完成,点击安装。".equals(notice()));
			assertEquals(-100, context().getSharedPreferences("user", 0).getInt(Comment.dizhi, 0));
			File apk = new File(Comment.SDCARD, "回收通.apk");
			assertArrayEquals(server.apk, Files.readAllBytes(apk.toPath()));
			// Asking again for the version already downloaded gives a toast and an install intent
			// for the saved file, with the APK MIME type.
			settings.findViewById(R.id.banbenshengji).performClick();
			waitForToast("下载完成，请安装。");
			Intent install = nextStarted(settings);
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(apk.getPath(), install.getData().getPath());

			// a newer version is offered over the downloaded one; a failed download can be tried again
			server.latestVersion = "3.0";
			// With the download path made to fail, accepting "3.0" must end in the failure
			// notification instead.
			server.failing = "/apk/";
			acceptOffer(settings, "3.0");
			waitFor(() -> "下载失败，请重试。".equals(notice()));
			server.failing = null;
			// New bytes for the retry, so the final comparison proves the saved file was
			// overwritten.
			server.apk = "3.0".getBytes();
			acceptOffer(settings, "3.0");
			waitFor(() -> "下载完成,点击安装。".equals(notice()));
			assertArrayEquals(server.apk, Files.readAllBytes(apk.toPath()));
		} finally {
			server.latestVersion = "1.0";
			server.apk = firstApk;
			server.failing = null;
			Comment.isdown = false;
		}
	}

	/** HomeActivity that stops at the LoginActivity start LeftFragment makes, so its System.exit(0) is not reached. */
	public static class ExitTrapHome extends HomeActivity {
		/**
		 * Holds the intercepted LoginActivity intent; stays null if no login start was attempted.
		 */
		Intent login;

		@Override
		public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
			// Records the login intent and throws, so the caller stops right there; any other
			// intent is started normally.
			if (LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
				login = intent;
				throw new IllegalStateException("System.exit(0) follows");
			}
			super.startActivityForResult(intent, requestCode, options);
		}
	}

	@Test
	public void logOutClearsUserAndMenuOpensLoginBeforeExit() throws Exception {
		String mobile = "13910100003";
		signIn(mobile);
		ActivityController<ExitTrapHome> controller = Robolectric.buildActivity(ExitTrapHome.class).setup();
		ExitTrapHome home = controller.get();
		try {
			home.findViewById(R.id.shezhi).performClick();
			ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
			SettingActivity settings = start(SettingActivity.class, opened.intent);
			settings.findViewById(R.id.tuichu).performClick();
			waitFor(settings::isFinishing);
			// Logging out finishes settings with result code 333 and clears the stored id to "".
			assertEquals(333, shadowOf(settings).getResultCode());
			assertEquals("", context().getSharedPreferences("user", 0).getString("id", null));
			// A token2 request for this mobile from another device now answers with code 1.
			String poll = server.answer("token2", fields("mobile", mobile, "devicetoken", "another-device"), new HashMap<>());
			assertEquals(1, new JSONObject(poll).getInt("code"));
			// A cancelled result must not open login; only result 333 does, and the trap then
			// throws, which surfaces as a RuntimeException.
			shadowOf(home).receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
			assertNull(home.login);
			assertThrows(RuntimeException.class,
					() -> shadowOf(home).receiveResult(opened.intent, 333, shadowOf(settings).getResultIntent()));
			assertEquals(LoginActivity.class.getName(), home.login.getComponent().getClassName());
		} finally {
			controller.destroy();
		}
	}

	/**
	 * Returns the community of every row whose flag is 'true', in cursor order; an empty list
	 * means there is no default.
	 */
	private static List<String> defaults() {
		Cursor cursor = new DBHelper2(context(), "dongchangdb2").getReadableDatabase().rawQuery(
				"select content from users where flag='true'", null);
		List<String> out = new ArrayList<>();
		while (cursor.moveToNext()) {
			out.add(cursor.getString(0));
		}
		cursor.close();
		return out;
	}

	@Test
	public void commonAddressNeedsAnAddressAndAChoiceThenKeepsOneDefault() {
		// With the table still empty, saving shows the "no address" toast.
		start(ChangYongDiZhi.class, new Intent()).findViewById(R.id.tv_right).performClick();
		assertEquals("暂时没有地址可供选择", ShadowToast.getTextOfLatestToast());
		SQLiteDatabase db = new DBHelper2(context(), "dongchangdb2").getWritableDatabase();
		for (String xiaoqu : new String[] { "幸福小区", "阳光花园", "金色家园" }) {
			// Inserts three non-default rows; the statement relies on users having exactly these
			// three columns.
			db.execSQL("insert into users values(?, ?, 'false')", new Object[] { xiaoqu, xiaoqu + "1栋" });
		}
		db.close();
		ChangYongDiZhi screen = start(ChangYongDiZhi.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.addresslist);
		screen.findViewById(R.id.tv_right).performClick();
		assertEquals("请选择某一项来作为默认地址", ShadowToast.getTextOfLatestToast());
		// Saving item 1 and then item 2 leaves only the last choice as default, "金色家园" at position
		// 2.
		for (int position : new int[] { 1, 2 }) {
			list.performItemClick(null, position, 0);
			screen.findViewById(R.id.tv_right).performClick();
			assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(List.of("金色家园"), defaults());
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.address_moren).getVisibility());
		// A freshly opened screen, saved with no new choice, reports success and keeps the same
		// single default.
		start(ChangYongDiZhi.class, new Intent()).findViewById(R.id.tv_right).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("金色家园"), defaults());
	}

	@Test
	public void opinionsNeedTextThenPostAndClose() throws Exception {
		signIn("13910100005");
		Opinions screen = start(Opinions.class, new Intent());
		// Sending with empty text only shows a toast and leaves the screen open.
		screen.findViewById(R.id.tv_right).performClick();
		assertEquals("如没有意见反馈请返回", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		((EditText) screen.findViewById(R.id.edittext)).setText("师傅很准时");
		screen.findViewById(R.id.tv_right).performClick();
		waitForToast("提交成功，感谢您的反馈");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void shareNeedsThePlatformsApp() {
		FenXiangHaoYouActivity screen = start(FenXiangHaoYouActivity.class, new Intent());
		// Sharing to this target is refused until its package is installed; the other target
		// reports a failure.
		screen.findViewById(R.id.weixin).performClick();
		assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.xinlang).performClick();
		waitForToast("分享失败");
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(context().getPackageManager()).installPackage(wechat);
		screen.findViewById(R.id.weixin).performClick();
		waitForToast("分享成功");
	}

	@Test
	public void personalFieldReturnsTenWithEditedText() {
		// Both field ids are tested: the title picks which EditText is shown, and either way the
		// result is code 10 with the edited text under "name".
		for (int id : new int[] { R.id.name_xiugai, R.id.shenhao_xiugai }) {
			String title = id == R.id.name_xiugai ? "姓名" : "个性签名";
			GeRenXinXiDetail screen = start(GeRenXinXiDetail.class, new Intent().putExtra("title", title).putExtra("msg", "旧值"));
			EditText field = (EditText) screen.findViewById(id);
			assertEquals(View.VISIBLE, field.getVisibility());
			assertEquals("旧值", field.getText().toString());
			field.setText("新值");
			screen.findViewById(R.id.tv_right).performClick();
			assertEquals(10, shadowOf(screen).getResultCode());
			assertEquals("新值", shadowOf(screen).getResultIntent().getStringExtra("name"));
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void compareTimeGivesRelativeText() {
		TimeZone saved = TimeZone.getDefault();
		try {
			// a zone where it is now 13:35, so 11:xx and 13:xx fall on both sides of noon
			long minute = System.currentTimeMillis() / 60000 % 1440;
			// Minutes to add to UTC to reach 13:35 (815), wrapped into the range −720 to 719. For
			// minute 300 this gives 515 (GMT+08:35); for minute 1000 it gives −185 (GMT−03:05).
			int offset = (int) (((13 * 60 + 35 - minute) % 1440 + 1440 + 720) % 1440 - 720);
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
					Math.abs(offset) / 60, Math.abs(offset) % 60)));
			long now = System.currentTimeMillis() / 1000;
			assertEquals("刚刚", CompareTime.compare(String.valueOf(now - 60)));
			assertEquals("20分钟前", CompareTime.compare(String.valueOf(now - 20 * 60)));
			// 155 minutes before 13:35 is 11:00, on the other side of noon, and the text is
			// "2小时前".
			assertEquals("2小时前", CompareTime.compare(String.valueOf(now - 155 * 60)));
			// yesterday 13:30 counts the hours across the day (on the 1st, yesterday is last month: a date)
			long yesterday = now - 86400 - 5 * 60;
			assertEquals(Calendar.getInstance().get(Calendar.DATE) == 1
					? new SimpleDateFormat("yyyy年MM月dd日").format(new Date(yesterday * 1000)) : "24小时前",
					CompareTime.compare(String.valueOf(yesterday)));
			// Three days back is shown as a full date.
			assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date((now - 3 * 86400) * 1000)),
					CompareTime.compare(String.valueOf(now - 3 * 86400)));
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}

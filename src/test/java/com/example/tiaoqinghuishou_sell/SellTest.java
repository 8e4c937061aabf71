/*
 * Robolectric tests that drive the SellNow and SellInfuture order forms from start to finish. Each
 * test signs in, opens a form, and fills it through the chained helpers fill, camera, pickDate and
 * send. It then checks three results: the order stored on the test server (read with orders(id)),
 * the rows of the local DBHelper2 "users" table, and the toast or finishing state of the screen.
 * camera registers a stub "media" provider so that the capture intent the screen starts can be
 * checked and answered.
 */
package com.example.tiaoqinghuishou_sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dc.june.ac.constant.Comment;
import com.dc.june.app.utils.DBHelper2;
import com.fphs.tiaoqinghuishou_sell.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SellNow and SellInfuture. */
public class SellTest extends AppTestBase {

	/**
	 * Before typing, waits until the kinds layout holds more than one child, because callers click
	 * its first two children. Returns the same activity so it can be chained directly after start.
	 */
	private static <T extends SellNow> T fill(T sell, String description, String xiaoqu, String address) {
		LinearLayout kinds = (LinearLayout) sell.findViewById(R.id.layout_wuzhong);
		waitFor(() -> kinds.getChildCount() > 1);
		((EditText) sell.findViewById(R.id.description)).setText(description);
		((EditText) sell.findViewById(R.id.xiaoqu)).setText(xiaoqu);
		((EditText) sell.findViewById(R.id.address)).setText(address);
		return sell;
	}

	/** For targetSdk 22 the framework passes a file:// EXTRA_OUTPUT through MediaStore.scanFile; Robolectric has no "media" provider. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * onCreate returns true so the provider counts as loaded; the other members are empty
		 * stubs that return null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	private static IntentForResult camera(Activity sell, int view) {
		// The provider is registered before the click, because the capture intent the click starts
		// needs a "media" authority to resolve.
		Robolectric.setupContentProvider(Media.class, "media");
		sell.findViewById(view).performClick();
		// Returns the captured request unanswered, so the caller can read EXTRA_OUTPUT and later
		// feed back RESULT_OK or RESULT_CANCELED itself.
		IntentForResult started = shadowOf(sell).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		return started;
	}

	private static void send(Activity sell, String toast) {
		// Clicks the confirm button and blocks until a toast with exactly this text appears.
		sell.findViewById(R.id.querenfadan).performClick();
		waitForToast(toast);
	}

	/** Home's keyboard button opens SellNow; two kinds, a description and a photo post a picture order. */
	@Test
	public void sellNowPostsPictureOrderShownOnHome() throws Exception {
		// The returned id is the key that orders(id) uses later to read this user's orders from
		// the server.
		String id = signIn("13800000701");
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.qihuan).performClick();
		home.get().findViewById(R.id.imageview_sell).performClick();
		SellNow sell = fill(start(SellNow.class, nextStarted(home.get())), "旧报纸一捆", "幸福小区", "3号楼201");
		LinearLayout kinds = (LinearLayout) sell.findViewById(R.id.layout_wuzhong);
		// The two checkboxes are kept so their labels can be compared with the "wuzhong" field of
		// the posted order.
		CheckBox first = (CheckBox) kinds.getChildAt(0), second = (CheckBox) kinds.getChildAt(1);
		first.performClick();
		second.performClick();
		IntentForResult photo = camera(sell, R.id.tupian1);
		Uri output = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(new File(Comment.SDCARD + "tp1.jpg"), new File(output.getPath()));
		// Writes a real 8×8 JPEG at the requested output path, so the screen has an image to
		// decode when RESULT_OK arrives; the BitmapDrawable check then proves it was loaded.
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(sell).receiveResult(photo.intent, Activity.RESULT_OK, null);
		assertTrue(((ImageView) sell.findViewById(R.id.tupian1)).getDrawable() instanceof BitmapDrawable);
		send(sell, "发布成功");
		assertTrue(sell.isFinishing());
		JSONObject order = orders(id).getJSONObject(0);
		// The two kind labels are joined with ";" in click order, for example "A;B".
		assertEquals(first.getText() + ";" + second.getText(), order.getString("wuzhong"));
		assertEquals("旧报纸一捆", order.getString("description"));
		// An immediate order has an empty ytime and type "1"; attach2 stays null because only the
		// first photo slot was filled.
		assertEquals("", order.getString("ytime"));
		assertEquals("1", order.getString("type"));
		assertTrue(order.getString("attach").startsWith("http"));
		assertTrue(order.isNull("attach2"));
		// The typed address is saved locally as a non-default row, with flag "false".
		SQLiteDatabase db = new DBHelper2(context(), "dongchangdb2").getReadableDatabase();
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "users", "content=? and content2=? and flag=?",
				new String[] { "幸福小区", "3号楼201", "false" }));
		// Pausing and resuming makes home load its list again, so the new order shows up in it.
		home.pause().resume();
		ListView list = refreshableList(home.get(), R.id.view_pagerlistview);
		waitFor(() -> list.getAdapter().getCount() > 1);
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.context);
		assertEquals("点击查看:【图片】", row.getText().toString());
		home.destroy();
	}

	/** Each missing part of the form gives its toast and posts nothing. */
	@Test
	public void incompleteFormPostsNothing() throws Exception {
		String id = signIn("13800000702");
		SellNow sell = fill(start(SellNow.class, new Intent()), "", "", "");
		send(sell, "请选择物品种类或填写物品详情");
		((EditText) sell.findViewById(R.id.description)).setText("纸箱");
		// Clears recorded toasts, so the next wait is met only by a toast from the next click,
		// even though the text matches the one before.
		ShadowToast.reset();
		send(sell, "请输入您的详细地址");
		((EditText) sell.findViewById(R.id.xiaoqu)).setText("幸福小区");
		ShadowToast.reset();
		// A community name alone is still not an address; the detailed address field must be
		// filled as well.
		send(sell, "请输入您的详细地址");
		assertEquals(0, orders(id).length());
		assertTrue(!sell.isFinishing());
	}

	/** SellInfuture refuses a past time, sends the chosen date and time as ytime, and skips a cancelled photo. */
	@Test
	public void sellInfutureSendsChosenYtime() throws Exception {
		String id = signIn("13800000703");
		SellInfuture sell = fill(start(SellInfuture.class, new Intent()), "旧家电", "幸福小区", "5号楼");
		IntentForResult photo = camera(sell, R.id.tupian1);
		// The future form writes its first photo to tpf1.jpg, not tp1.jpg as the immediate form
		// does.
		assertTrue(((Uri) photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().endsWith("/tpf1.jpg"));
		// Cancelling the camera leaves the slot empty, so the order later has a null attach.
		shadowOf(sell).receiveResult(photo.intent, Activity.RESULT_CANCELED, null);
		Calendar day = Calendar.getInstance();
		// Yesterday's date must be refused with a toast and no order; adding 2 days afterwards
		// gives tomorrow.
		day.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(sell, day);
		send(sell, "预约时间必须晚于当前时间");
		assertEquals(0, orders(id).length());
		day.add(Calendar.DAY_OF_MONTH, 2);
		pickDate(sell, day);
		sell.findViewById(R.id.yuyue_time).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(10, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("10:30", ((TextView) sell.findViewById(R.id.yuyue_time)).getText().toString());
		send(sell, "发布成功");
		// Builds the expected ytime: tomorrow at 10:30:00.000 local time, as epoch milliseconds in
		// decimal text.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 10, 30, 0);
		day.set(Calendar.MILLISECOND, 0);
		JSONObject order = orders(id).getJSONObject(0);
		assertEquals(String.valueOf(day.getTimeInMillis()), order.getString("ytime"));
		assertTrue(order.isNull("attach"));
	}

	private static void pickDate(SellInfuture sell, Calendar day) {
		// Opens the date dialog, sets the given day, and confirms. It waits for the dialog to
		// close, then checks that the field shows the day as yyyy-MM-dd (the %tF format).
		sell.findViewById(R.id.yuyue_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !date.isShowing());
		assertEquals(String.format("%tF", day), ((TextView) sell.findViewById(R.id.yuyue_date)).getText().toString());
	}

	/** The default ("true") address fills the fields, and posting with it stores no second copy. */
	@Test
	public void defaultAddressFillsFields() throws Exception {
		signIn("13800000704");
		SQLiteDatabase db = new DBHelper2(context(), "dongchangdb2").getWritableDatabase();
		// Seeds two saved addresses, only the second of which is flagged "true", the default.
		for (String[] row : new String[][] { { "旧小区", "1号楼", "false" }, { "幸福小区", "7号楼", "true" } }) {
			ContentValues cv = new ContentValues();
			cv.put("content", row[0]);
			cv.put("content2", row[1]);
			cv.put("flag", row[2]);
			db.insert("users", null, cv);
		}
		SellNow sell = start(SellNow.class, new Intent());
		// The form opens with the flagged row, not the first row inserted.
		assertEquals("幸福小区", ((EditText) sell.findViewById(R.id.xiaoqu)).getText().toString());
		assertEquals("7号楼", ((EditText) sell.findViewById(R.id.address)).getText().toString());
		((EditText) sell.findViewById(R.id.description)).setText("塑料瓶");
		send(sell, "发布成功");
		// Still two rows after posting: the default address used is not stored again.
		assertEquals(2, DatabaseUtils.queryNumEntries(db, "users"));
	}
}

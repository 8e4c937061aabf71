/*
 * Exercises YuYinChongTing, the voice order screen, against the test backend: a recording file is
 * laid down where the screen reads it, the screen is opened with a duration extra, and its map
 * markers, input checks, order post and pick lists are checked. Results are read back from three
 * places: the backend's order list, the local DBHelper2 tables usersxiaoqu and usersaddress, and
 * the prefs morende that prefill the next open.
 */
package com.example.tiaoqinghuishou_sell;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dc.june.ac.constant.Comment;
import com.dc.june.app.utils.DBHelper2;
import com.fphs.tiaoqinghuishou_sell.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The voice order screen, from the recording to the order on the backend. */
public class VoiceOrderTest extends AppTestBase {

	/**
	 * Copies the bundled mp3 to voice.acc under Comment.SDCARD, the file the screen plays and
	 * uploads, and returns its bytes to compare with what the backend stored.
	 */
	private static byte[] record() throws Exception {
		byte[] bytes = Files.readAllBytes(Paths.get("src/main/assets/music.mp3"));
		Files.write(Paths.get(Comment.SDCARD + "voice.acc"), bytes);
		return bytes;
	}

	private static YuYinChongTing open(String duration) {
		return start(YuYinChongTing.class, new Intent().putExtra("duration", duration));
	}

	private static void fill(YuYinChongTing screen, String xiaoqu, String address) {
		((EditText) screen.findViewById(R.id.xiaoqu)).setText(xiaoqu);
		((EditText) screen.findViewById(R.id.address)).setText(address);
	}

	/**
	 * Reads the column named by the table without its first five characters, so usersxiaoqu gives
	 * xiaoqu and usersaddress gives address. It reads the rows for one user id, sorted by uid.
	 */
	private static List<String> rows(String table, String id) {
		SQLiteDatabase db = new DBHelper2(context(), "dongchangdb2").getReadableDatabase();
		Cursor cursor = db.query(table, new String[] { table.substring(5) }, "id=?", new String[] { id }, null, null, "uid");
		List<String> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return list;
	}

	/** Taps a triangle and returns the rows its pick dialog lists. */
	private static ListView pick(YuYinChongTing screen, int triangle) {
		screen.findViewById(triangle).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = dialog.findViewById(R.id.xuanze_list);
		// Has Robolectric lay out the list's rows, so performItemClick can find them.
		shadowOf(list).populateItems();
		return list;
	}

	private static List<String> shown(ListView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built afresh by the adapter with no view to reuse, and its xuanze_text
			// is read.
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.xuanze_text)).getText().toString());
		}
		return texts;
	}

	@Test
	public void positionShowsTwoMarkersAndVoiceMarkerPlaysRecording() throws Exception {
		signIn("13800060001");
		record();
		String path = Comment.SDCARD + "voice.acc";
		// Gives the shadow player this source as 3000 ms long with no preparation delay; the
		// create listener then keeps the shadow of the player the screen makes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		// Only a network fix is set; the LocationClient stub finds no GPS fix and falls back to
		// this one.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.5);
		here.setLongitude(114.3);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		YuYinChongTing screen = open("3");
		MapView map = screen.findViewById(R.id.bmapView);
		// The MapView's children are exactly its markers, in the order added: the voice marker
		// first, the position marker second.
		waitFor(() -> map.getChildCount() == 2);
		ImageView voice = (ImageView) map.getChildAt(0);
		ImageView position = (ImageView) map.getChildAt(1);
		assertEquals(R.drawable.icon_marka, shadowOf(position.getDrawable()).getCreatedFromResId());
		assertNotNull(voice.getDrawable());
		position.performClick();
		// Tapping the position marker leaves the player idle; only the voice marker starts it on
		// the recording.
		assertEquals(ShadowMediaPlayer.State.IDLE, player[0].getState());
		voice.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertEquals(DataSource.toDataSource(path), player[0].getDataSource());
		// leaving ends the icon thread and frees the player
		controller(screen).pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
		waitFor(() -> !running(YuYinChongTing.class));
	}

	@Test
	public void sendWithEmptyFieldPostsNothing() throws Exception {
		String id = signIn("13800060002");
		record();
		YuYinChongTing screen = open("2");
		// Either field empty gives the same toast and no dialog, so two toasts in all; with no
		// stored places the triangle only toasts that there is no data.
		fill(screen, "", "幸福路1号");
		screen.findViewById(R.id.yuyin_querenfadan).performClick();
		assertEquals("请输入您的详细地址", ShadowToast.getTextOfLatestToast());
		fill(screen, "阳光小区", "");
		screen.findViewById(R.id.yuyin_querenfadan).performClick();
		assertEquals("请输入您的详细地址", ShadowToast.getTextOfLatestToast());
		assertEquals(2, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestDialog());
		screen.findViewById(R.id.xiaoqu_sanjiao).performClick();
		assertEquals("暂时没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals(0, orders(id).length());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void sendPostsOrderRemembersPlacesAndNextOpenOffersThem() throws Exception {
		String id = signIn("13800060003");
		byte[] recording = record();
		YuYinChongTing screen = open("5");
		fill(screen, "阳光小区", "幸福路1号");
		screen.findViewById(R.id.yuyin_querenfadan).performClick();
		waitFor(screen::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONArray list = orders(id);
		assertEquals(1, list.length());
		JSONObject order = list.getJSONObject(0);
		// The order carries type 1 and the duration passed in the extra; its yuying URL must give
		// back the recording's bytes.
		assertEquals("1", order.getString("type"));
		assertEquals("5", order.getString("duration"));
		assertEquals("阳光小区", order.getString("xiaoqu"));
		assertEquals("幸福路1号", order.getString("address"));
		try (InputStream in = new URL(order.getString("yuying")).openStream()) {
			assertArrayEquals(recording, in.readAllBytes());
		}
		assertEquals(List.of("阳光小区"), rows("usersxiaoqu", id));
		assertEquals(List.of("幸福路1号"), rows("usersaddress", id));
		assertEquals("阳光小区", context().getSharedPreferences("morende", 0).getString("xiaoqu", ""));
		assertEquals("幸福路1号", context().getSharedPreferences("morende", 0).getString("address", ""));

		// The next open is prefilled from morende; sending the same xiaoqu with a new address
		// stores no second xiaoqu row but adds the address after the first.
		screen = open("4");
		assertEquals("阳光小区", text(screen, R.id.xiaoqu));
		assertEquals("幸福路1号", text(screen, R.id.address));
		fill(screen, "阳光小区", "幸福路2号");
		screen.findViewById(R.id.yuyin_querenfadan).performClick();
		waitFor(screen::isFinishing);
		assertEquals(2, orders(id).length());
		assertEquals(List.of("阳光小区"), rows("usersxiaoqu", id));
		assertEquals(List.of("幸福路1号", "幸福路2号"), rows("usersaddress", id));

		screen = open("4");
		fill(screen, "", "");
		// With the fields cleared, each pick list shows the stored places, and choosing a row
		// copies it into its field, here row 1 giving the second address.
		ListView xiaoqu = pick(screen, R.id.xiaoqu_sanjiao);
		assertEquals(List.of("阳光小区"), shown(xiaoqu));
		shadowOf(xiaoqu).performItemClick(0);
		assertEquals("阳光小区", text(screen, R.id.xiaoqu));
		ListView address = pick(screen, R.id.address_sanjiao);
		assertEquals(List.of("幸福路1号", "幸福路2号"), shown(address));
		shadowOf(address).performItemClick(1);
		assertEquals("幸福路2号", text(screen, R.id.address));
	}
}

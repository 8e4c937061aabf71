/*
 * Order form: onCreate reads the saved user id, fills xiaoqu and address from the default saved
 * address, and posts ItemList to build one CheckBox per returned kind. Each photo slot opens the
 * camera with a fixed output file and shows the picture when the camera returns OK. Sending checks
 * the input, lets addYtime add ytime or stop the order, attaches the non-empty photo files and
 * posts OrderAdd; on status 1 the address is saved and the screen closes. getQianzhui and addYtime
 * are the hooks SellInfuture overrides.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.june.ac.constant.Comment;
import com.dc.june.ac.constant.ServiceAddress;
import com.dc.june.ac.net.AsyncHttpClient;
import com.dc.june.ac.net.AsyncHttpResponseHandler;
import com.dc.june.ac.net.RequestParams;
import com.dc.june.ac.utils.LogUtils;
import com.dc.june.ac.utils.ProcessDialogUtils;
import com.dc.june.app.utils.DBHelper2;
import com.fphs.tiaoqinghuishou_sell.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立即出售：选物品种类、写详情、拍最多三张照片，填小区和地址后发单。
 * SellInfuture 用同一个界面，另加预约时间。
 */
public class SellNow extends Activity implements View.OnClickListener {

	private ImageView iv_left;
	protected TextView tv_center;
	private LinearLayout layout_wuzhong;
	private EditText description, xiaoqu, address;
	/**
	 * Slot i, from 0 to 2, shows photo file i + 1, and that same number is used as the camera
	 * request code.
	 */
	private ImageView[] tupian = new ImageView[3];
	private TextView querenfadan;
	private List<CheckBox> wuzhonglist = new ArrayList<CheckBox>();
	private SharedPreferences preferences;
	private String senderid;
	private AsyncHttpClient client;
	/**
	 * Upload keys indexed by photo number minus one: photo 1 goes up as attach and photo 3 as
	 * attach3.
	 */
	private String[] attach = { "attach", "attach2", "attach3" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sellnow);
		client = new AsyncHttpClient(this);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		// When the preference has no id the empty string is used, and it is sent as senderid
		// unchanged.
		senderid = preferences.getString("id", "");
		findviewbyid();
		setonclick();
		morendizhi();
		httpWuZhong();
	}

	private void findviewbyid() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		iv_left.setVisibility(View.VISIBLE);
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setVisibility(View.VISIBLE);
		tv_center.setText("立即出售");
		tv_center.setTextColor(Color.WHITE);
		layout_wuzhong = (LinearLayout) findViewById(R.id.layout_wuzhong);
		description = (EditText) findViewById(R.id.description);
		tupian[0] = (ImageView) findViewById(R.id.tupian1);
		tupian[1] = (ImageView) findViewById(R.id.tupian2);
		tupian[2] = (ImageView) findViewById(R.id.tupian3);
		xiaoqu = (EditText) findViewById(R.id.xiaoqu);
		address = (EditText) findViewById(R.id.address);
		querenfadan = (TextView) findViewById(R.id.querenfadan);
	}

	private void setonclick() {
		iv_left.setOnClickListener(this);
		tupian[0].setOnClickListener(this);
		tupian[1].setOnClickListener(this);
		tupian[2].setOnClickListener(this);
		querenfadan.setOnClickListener(this);
	}

	// 默认地址：ChangYongDiZhi 把选中的一行的 flag 设为 "true"
	private void morendizhi() {
		DBHelper2 helper = new DBHelper2(this, "dongchangdb2");
		SQLiteDatabase db = helper.getReadableDatabase();
		// Only the first row whose flag is "true" is used; if there is none, both fields keep
		// their layout text.
		Cursor cursor = db.query("users", new String[] { "content", "content2" },
				"flag=?", new String[] { "true" }, null, null, null);
		if (cursor.moveToFirst()) {
			xiaoqu.setText(cursor.getString(0));
			address.setText(cursor.getString(1));
		}
		// The cursor and the database are closed here, and each use opens its own helper.
		cursor.close();
		db.close();
	}

	// 物品种类，可以多选
	private void httpWuZhong() {
		ProcessDialogUtils.showProcessDialog(this);
		client.post(ServiceAddress.ItemList, new RequestParams(),
				new AsyncHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						ProcessDialogUtils.closeProgressDilog();
						LogUtils.showLog("物品种类结果：", content);
						try {
							// Check boxes are added in the order of the list array, and their text
							// is what fadan later joins into wuzhong.
							JSONArray array = new JSONObject(content).getJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								CheckBox checkBox = new CheckBox(SellNow.this);
								checkBox.setText(array.getJSONObject(i).getString("name"));
								layout_wuzhong.addView(checkBox);
								wuzhonglist.add(checkBox);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ProcessDialogUtils.closeProgressDilog();
						Toast.makeText(SellNow.this, "网络异常", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 照片文件名的前缀：tp1.jpg 到 tp3.jpg
	 */
	protected String getQianzhui() {
		return "tp";
	}

	/**
	 * 预约时间：立即出售没有预约，发 ""。返回 false 时不发单。
	 */
	protected boolean addYtime(RequestParams params) {
		params.put("ytime", "");
		return true;
	}

	private File getTupian(int i) {
		// The same prefix and number always give the same path, for example tp2.jpg for photo 2
		// here and tpf2.jpg in SellInfuture, so a retake targets the same file.
		return new File(Comment.SDCARD + getQianzhui() + i + ".jpg");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.tupian1:
			paizhao(1);
			break;
		case R.id.tupian2:
			paizhao(2);
			break;
		case R.id.tupian3:
			paizhao(3);
			break;
		case R.id.querenfadan:
			fadan();
			break;
		default:
			break;
		}
	}

	// 拍照，照片存到 Comment.SDCARD
	private void paizhao(int i) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTupian(i)));
		// The photo number doubles as the request code, and onActivityResult uses it to pick both
		// the slot and the file.
		startActivityForResult(intent, i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Cancelling the camera leaves the slot unchanged; with OK, requestCode - 1 turns
			// photo numbers 1 to 3 into indexes 0 to 2, and the file is decoded at full size.
			tupian[requestCode - 1].setImageBitmap(BitmapFactory
					.decodeFile(getTupian(requestCode).getPath()));
		}
	}

	private void fadan() {
		String wuzhong = "";
		// Checked kinds are joined with ";" and no trailing separator, so ticking A and C gives
		// "A;C".
		for (CheckBox checkBox : wuzhonglist) {
			if (checkBox.isChecked()) {
				if (!wuzhong.equals("")) {
					wuzhong = wuzhong + ";";
				}
				wuzhong = wuzhong + checkBox.getText().toString();
			}
		}
		// A kind or a description is enough on its own; the order is blocked only when both are
		// empty.
		if (wuzhong.equals("") && description.getText().toString().equals("")) {
			Toast.makeText(this, "请选择物品种类或填写物品详情", Toast.LENGTH_SHORT).show();
			return;
		}
		// The text is not trimmed, so a field holding only spaces passes this check.
		if (xiaoqu.getText().toString().equals("")
				|| address.getText().toString().equals("")) {
			Toast.makeText(this, "请输入您的详细地址", Toast.LENGTH_SHORT).show();
			return;
		}
		RequestParams params = new RequestParams();
		// addYtime runs before any other parameter is added and may stop the order after showing
		// its own message.
		if (!addYtime(params)) {
			return;
		}
		// The same form sends type "1" for both immediate and booked sales; ytime is what tells
		// them apart.
		params.put("type", "1");
		params.put("senderid", senderid);
		params.put("wuzhong", wuzhong);
		params.put("description", description.getText().toString());
		params.put("xiaoqu", xiaoqu.getText().toString());
		params.put("address", address.getText().toString());
		// Only the photos that were taken are sent; starting the camera may leave an empty file.
		for (int i = 1; i <= 3; i++) {
			// length() is also 0 for a file that does not exist, so slots with no photo add no
			// key.
			if (getTupian(i).length() > 0) {
				try {
					params.put(attach[i - 1], getTupian(i));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		ProcessDialogUtils.showProcessDialog(this);
		client.post(ServiceAddress.OrderAdd, params, new AsyncHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				ProcessDialogUtils.closeProgressDilog();
				LogUtils.showLog("发送订单结果：", content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// Only status 1 saves the address and closes the form; any other status keeps
					// it open, and msg is shown in both cases.
					if (jsonObject.getInt("status") == 1) {
						baocundizhi();
						finish();
					}
					Toast.makeText(SellNow.this, jsonObject.getString("msg"),
							Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ProcessDialogUtils.closeProgressDilog();
				Toast.makeText(SellNow.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 保存地址到常用地址（users 表），已有的不再保存
	private void baocundizhi() {
		DBHelper2 helper = new DBHelper2(this, "dongchangdb2");
		SQLiteDatabase db = helper.getWritableDatabase();
		// The lookup needs an exact match on both texts, so the same xiaoqu with a different
		// address is stored as a new row.
		Cursor cursor = db.query("users", new String[] { "content" },
				"content=? and content2=?", new String[] {
						xiaoqu.getText().toString(), address.getText().toString() },
				null, null, null);
		if (cursor.getCount() == 0) {
			ContentValues cv = new ContentValues();
			cv.put("content", xiaoqu.getText().toString());
			cv.put("content2", address.getText().toString());
			// In this code a new row is never the default; morendizhi reads back only a row whose
			// flag is "true".
			cv.put("flag", "false");
			db.insert("users", null, cv);
		}
		cursor.close();
		db.close();
	}
}

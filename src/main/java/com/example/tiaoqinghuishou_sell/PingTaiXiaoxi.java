/*
 * Message list screen: onCreate builds the client and an adapter over a field list, then posts to
 * ServiceAddress.MessageList. The list array in the reply is parsed into PingTaiXiaoXi items that
 * replace the old contents, and the adapter is told to redraw.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.june.ac.constant.ServiceAddress;
import com.dc.june.ac.entity.PingTaiXiaoXi;
import com.dc.june.ac.net.AsyncHttpClient;
import com.dc.june.ac.net.AsyncHttpResponseHandler;
import com.dc.june.ac.net.RequestParams;
import com.dc.june.ac.utils.LogUtils;
import com.dc.june.ac.utils.ProcessDialogUtils;
import com.dc.june.dc.adapter.PingTaiXiaoXiAdapter;
import com.fphs.tiaoqinghuishou_sell.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台消息：MessageList 返回的消息列表
 */
public class PingTaiXiaoxi extends Activity implements View.OnClickListener {

	private ImageView iv_left;
	private TextView tv_center;
	private ListView listView;
	private PingTaiXiaoXiAdapter adapter;
	/**
	 * This list is given to the adapter once, so it is cleared and refilled in place and never
	 * reassigned.
	 */
	private List<PingTaiXiaoXi> list = new ArrayList<PingTaiXiaoXi>();
	private AsyncHttpClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pingtaixiaoxi);
		client = new AsyncHttpClient(PingTaiXiaoxi.this);
		findviewbyid();
		setonclick();
		httpXiaoXi();
	}

	private void findviewbyid() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		iv_left.setVisibility(View.VISIBLE);
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setVisibility(View.VISIBLE);
		tv_center.setText("平台消息");
		tv_center.setTextColor(Color.WHITE);
		listView = (ListView) findViewById(R.id.pingtailist);
		adapter = new PingTaiXiaoXiAdapter(PingTaiXiaoxi.this, list);
		listView.setAdapter(adapter);
	}

	private void setonclick() {
		iv_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			PingTaiXiaoxi.this.finish();
			break;
		default:
			break;
		}
	}

	private void httpXiaoXi() {
		// The dialog is closed on both the success path and the failure path.
		ProcessDialogUtils.showProcessDialog(PingTaiXiaoxi.this);
		client.post(ServiceAddress.MessageList, new RequestParams(),
				new AsyncHttpResponseHandler(PingTaiXiaoxi.this) {
					@Override
					public void onSuccess(String content) {
						LogUtils.showLog("平台消息结果：", content);
						ProcessDialogUtils.closeProgressDilog();
						// Clearing before parsing means a reply that cannot be parsed leaves an
						// empty list and not the old messages.
						list.clear();
						try {
							JSONObject jsonObject = new JSONObject(content);
							// getString works whether list comes as an array or as a JSON string,
							// because an array is first turned back into text; a missing key
							// throws JSONException.
							JSONArray array = new JSONArray(jsonObject
									.getString("list"));
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject2 = array.getJSONObject(i);
								PingTaiXiaoXi xiaoxi = new PingTaiXiaoXi();
								xiaoxi.setContent(jsonObject2.getString("content"));
								// time is Unix seconds; the adapter turns it into a date.
								xiaoxi.setTime(jsonObject2.getString("time"));
								list.add(xiaoxi);
							}
						} catch (JSONException e) {
							// A bad item stops the loop, and the items parsed before it stay in
							// the list.
							e.printStackTrace();
						}
						// This runs after the catch as well, so the view matches the list whether
						// it is full, partial or empty.
						adapter.notifyDataSetChanged();
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						ProcessDialogUtils.closeProgressDilog();
						Toast.makeText(PingTaiXiaoxi.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}

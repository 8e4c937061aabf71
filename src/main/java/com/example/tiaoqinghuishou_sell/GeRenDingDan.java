/*
 * Shows a paged list of orders fetched from ServiceAddress.OrderList inside a pull-to-refresh
 * list. httpZhaoMu posts the current pageNum with a page size of 16. On success, page 1 replaces
 * the list and later pages are appended. The footer view is made visible only when a full page
 * arrives, and the scroll listener asks for the next page only while it is visible.
 * Pull-to-refresh and onResume reset to page 1, and tapping an item opens XiaoXiDetail with that
 * item's fields.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dc.june.ac.constant.ServiceAddress;
import com.dc.june.ac.entity.XiaoXi;
import com.dc.june.ac.net.AsyncHttpClient;
import com.dc.june.ac.net.AsyncHttpResponseHandler;
import com.dc.june.ac.net.RequestParams;
import com.dc.june.ac.utils.LogUtils;
import com.dc.june.ac.utils.ProcessDialogUtils;
import com.dc.june.customview.PullToRefreshBase;
import com.dc.june.customview.PullToRefreshListView;
import com.dc.june.dc.adapter.XiaoXiAdapter;
import com.fphs.tiaoqinghuishou_sell.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeRenDingDan extends Activity implements View.OnClickListener {

	private ImageView iv_left;
	private TextView tv_center;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private AsyncHttpClient client;
	private View footerView;
	private XiaoXiAdapter adapter;
	/**
	 * Sent as a request parameter and also parsed with Integer.parseInt to compare with the
	 * returned count, so it must stay a numeric string.
	 */
	private String pageSize = "16";
	/**
	 * Page counter starting at 1: it is reset to 1 on refresh and resume, raised by the scroll
	 * listener and lowered again when a request for a later page fails.
	 */
	private int pageNum = 1;
	private List<XiaoXi> list = new ArrayList<XiaoXi>();
	private SharedPreferences preferences;
	private String senderid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gerendingdan);
		client = new AsyncHttpClient(GeRenDingDan.this);
		preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		senderid = preferences.getString("id", "");
		findviewbyid();
		setonclick();
		// onResume follows onCreate on first start, so page 1 is requested twice; both responses
		// clear the list before refilling it.
		httpZhaoMu();
	}

	private void setonclick() {
		iv_left.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// Resetting to page 1 means that returning from the detail screen reloads and replaces the
		// whole list.
		pageNum = 1;
		httpZhaoMu();
	}

	private void findviewbyid() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		iv_left.setVisibility(View.VISIBLE);
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setVisibility(View.VISIBLE);
		tv_center.setText("回收通");
		tv_center.setTextColor(Color.WHITE);
		footerView = LayoutInflater.from(GeRenDingDan.this).inflate(
				R.layout.text_simple, null);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.gerenlist);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
					@Override
					public void onRefresh() {
						pageNum = 1;
						httpZhaoMu();
					}
				});
		// The footer, adapter and listeners are attached to the inner ListView that the
		// pull-to-refresh view wraps.
		listView = pullToRefreshListView.getRefreshableView();
		// The footer doubles as the "more pages" marker and takes no clicks. It starts hidden and
		// is shown only after a full page arrives.
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		adapter = new XiaoXiAdapter(list, GeRenDingDan.this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// getCount includes the footer row, so with 16 items and the footer the count
					// is 17, and the check passes when position 16 is visible. A GONE footer means
					// the last page was short, so no further request is made.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if (footerView.getVisibility() != View.GONE) {
							pageNum = pageNum + 1;
							httpZhaoMu();
						}
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(GeRenDingDan.this, XiaoXiDetail.class);
				intent.putExtra("wupinzhonglei", list.get(position).getWuzhong()
						);
				intent.putExtra("wupinxiangqing", list.get(position)
						.getDescription());
				intent.putExtra("attach", list.get(position).getAttach());
				intent.putExtra("attach2", list.get(position).getAttach2());
				intent.putExtra("attach3", list.get(position).getAttach3());
				intent.putExtra("status", list.get(position).getStatus());
				intent.putExtra("duration", list.get(position).getDuration());
				intent.putExtra("yuying", list.get(position).getYuying());
				intent.putExtra("id", list.get(position).getId());
				// Besides the item's own fields, a fixed "jihao" value is passed to the detail
				// screen.
				intent.putExtra("jihao", "zhuye");
				intent.putExtra("excuse", list.get(position).getExcuse());
				intent.putExtra("ytime", list.get(position).getYtime());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_left:
			GeRenDingDan.this.finish();
			break;
		default:
			break;
		}
	}

	private void httpZhaoMu() {
		ProcessDialogUtils.showProcessDialog(GeRenDingDan.this);
		RequestParams params = new RequestParams();
		params.put("page", pageNum + "");
		params.put("pageSize", pageSize);
		AsyncHttpClient client = new AsyncHttpClient(GeRenDingDan.this);
		client.post(ServiceAddress.OrderList, params,
				new AsyncHttpResponseHandler(GeRenDingDan.this) {
					@Override
					public void onSuccess(String content) {
						LogUtils.showLog("我的任务结果： ", content);
						pullToRefreshListView.onRefreshComplete();
						ProcessDialogUtils.closeProgressDilog();
						// Page 1 clears the list before parsing, so a refresh replaces the rows
						// instead of adding to them.
						if (pageNum == 1) {
							list.clear();
						}
						try {
							// The response must be an object whose "list" holds an array of items.
							// A required key missing from an item throws JSONException, which
							// stops the loop; items parsed before it stay in the list and the
							// footer is left as it was.
							JSONObject jsonObject = new JSONObject(content);
							JSONArray array = new JSONArray(jsonObject
									.getString("list"));
							int size = array.length();
							for (int i = 0; i < array.length(); i++) {
								JSONObject jsonObject2 = new JSONObject(array
										.getString(i));
								XiaoXi message = new XiaoXi();
								message.setId(jsonObject2.getString("id"));
								message.setAttach(jsonObject2
										.getString("attach"));
								message.setDescription(jsonObject2
										.getString("description"));
								message.setAddress(jsonObject2
										.getString("address"));
								message.setAddtime(jsonObject2
										.getString("addtime"));
								message.setStatus(jsonObject2
										.getString("status"));
								message.setSenderid(jsonObject2
										.getString("senderid"));
								message.setUserid(jsonObject2
										.getString("userid"));
								message.setType(jsonObject2.getString("type"));
								message.setExcuse(jsonObject2
										.getString("excuse"));
								message.setWuzhong(jsonObject2
										.getString("wuzhong"));
								message.setYtime(jsonObject2.getString("ytime"));
								message.setStype(jsonObject2.getString("stype"));
								message.setLng(jsonObject2.getString("lng"));
								message.setLat(jsonObject2.getString("lat"));
								message.setYuying(jsonObject2
										.getString("yuying"));
								message.setDuration(jsonObject2
										.getString("duration"));
								// The attachment keys are optional, so a missing one leaves that
								// field unset instead of failing the item.
								try {
									message.setAttach2(jsonObject2
											.getString("attach2"));
								} catch (Exception e) {

								}
								try {
									message.setAttach3(jsonObject2
											.getString("attach3"));
								} catch (Exception e) {

								}
								list.add(message);
							}
							// With pageSize "16", 16 items show the footer and allow another page,
							// while 10 items hide it and stop paging.
							if (size == Integer.parseInt(pageSize)) {
								footerView.setVisibility(View.VISIBLE);
							} else {
								footerView.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Notifying again also covers the JSON failure path, where page 1 may
						// already have been cleared.
						adapter.notifyDataSetChanged();
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Stops both the refresh indicator and the dialog, so the list is not left
						// in a loading state after a failed request; a failed page is asked again.
						if (pageNum > 1) {
							pageNum--;
						}
						pullToRefreshListView.onRefreshComplete();
						ProcessDialogUtils.closeProgressDilog();
						Toast.makeText(GeRenDingDan.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}

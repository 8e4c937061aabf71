/*
 * Shows the signed-in sender's orders in a pull-to-refresh list with two tabs, all read from
 * ServiceAddress.MyOrder with status "5" for the dingdan tab and "3" for the shuangdan tab. On
 * start it reads the sender id from preferences and fetches the dingdan count, which on success
 * chains a request for the shuangdan count. It also loads the first page of the list. httpZhaoMu
 * is the list loader used by all paths: flag picks the status and pageNum picks the page, and page
 * 1 replaces the rows while later pages append to them. The footer view's visibility serves as the
 * "more pages may exist" signal that the scroll listener checks before asking for the next page.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class WoDeDingDanActivity extends Activity implements View.OnClickListener {
	private ImageView iv_left;
	private TextView tv_center;
	private LinearLayout dingdan;
	private LinearLayout shuangdan;
	private TextView dingdannum;
	private TextView shuangdannum;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private View footerView;
	/**
	 * Selects the status sent by httpZhaoMu: "shuangdan" sends "3"; any other value, including the
	 * initial one and "dingdan", sends "5".
	 */
	private String flag = "";
	/**
	 * Rows shown by the adapter; a page-1 response replaces its contents and a later page appends
	 * to them.
	 */
	private List<XiaoXi> list = new ArrayList<XiaoXi>();
	private XiaoXiAdapter adapter;
	private AsyncHttpClient client;
	/**
	 * Kept as a String for the request parameter; onSuccess parses it to tell a full page of 10
	 * rows from the last page.
	 */
	private String pageSize = "10";
	/**
	 * Page index starting at 1; tab clicks and pull-to-refresh reset it to 1, the scroll listener
	 * raises it, and a failed request lowers it again.
	 */
	private int pageNum = 1;
	private String senderid;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wodedingdan);
		// Used by the two count requests; httpZhaoMu builds its own client for each call.
		client = new AsyncHttpClient(WoDeDingDanActivity.this);
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		// Sender id sent with every MyOrder request; it is read before any request starts because
		// each one needs it.
		senderid = preferences.getString("id", "");
		// Views and the adapter must exist before the requests below start, since their callbacks
		// write into dingdannum, shuangdannum, list, adapter and footerView.
		findviewbyid();

		setonclick();
		//请求订单数
		initDingdanNum();
		// 加载列表数据
		httpZhaoMu();
	}

	private void setonclick() {
		iv_left.setOnClickListener(this);
		dingdan.setOnClickListener(this);
		shuangdan.setOnClickListener(this);

	}

	private void findviewbyid() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		iv_left.setVisibility(View.VISIBLE);
		tv_center = (TextView) findViewById(R.id.tv_center);
		tv_center.setVisibility(View.VISIBLE);
		tv_center.setText("我的订单");
		tv_center.setTextColor(Color.WHITE);
		dingdan = (LinearLayout) findViewById(R.id.dingdan);
		shuangdan = (LinearLayout) findViewById(R.id.shuangdan);
		dingdannum = (TextView) findViewById(R.id.dingdannum);
		shuangdannum = (TextView) findViewById(R.id.shuangdannum);
		// listview
		footerView = LayoutInflater.from(this).inflate(R.layout.text_simple,
				null);
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.wodelistview);
		// Pull-to-refresh reloads page 1 of the current tab; the old rows are cleared only when
		// that response arrives, so they stay visible in the meantime.
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageNum = 1;
				httpZhaoMu();
			}
		});
		listView = pullToRefreshListView.getRefreshableView();
		// The footer's visibility is the has-more flag: httpZhaoMu sets it from each page's size,
		// and the scroll listener reads it.
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		// The adapter is built on the list field; rows change through list and appear after
		// notifyDataSetChanged.
		adapter = new XiaoXiAdapter(list, WoDeDingDanActivity.this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// The next page loads only when scrolling stops at the last row, which counts
					// the footer, and the footer is visible. A short page hides it, so paging stops
					// until a tab switch or pull-to-refresh resets pageNum; a failed page is asked
					// again on the next scroll.
					if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
						if (footerView.getVisibility() != View.GONE) {
							// pageNum is raised before the request so httpZhaoMu sends the next
							// page. For example, after page 1 returned 10 rows, this sends page 2.
							pageNum++;
							httpZhaoMu();
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes the list directly; the footer row takes no clicks.
				// Status "2" opens Qiangdanchenggong; every other status opens XiaoXiDetail with the
				// item's fields.
				if (list.get(position).getStatus().equals("2")) {
					Intent intent = new Intent(WoDeDingDanActivity.this, Qiangdanchenggong.class);
					intent.putExtra("userid", list.get(position).getUserid());
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("ytime", list.get(position).getYtime());
					startActivity(intent);
				} else {
					Intent intent = new Intent(WoDeDingDanActivity.this, XiaoXiDetail.class);
					intent.putExtra("wupinzhonglei", list.get(position).getWuzhong());
					intent.putExtra("wupinxiangqing", list.get(position).getDescription());
					intent.putExtra("attach", list.get(position).getAttach());
					intent.putExtra("attach2", list.get(position).getAttach2());
					intent.putExtra("attach3", list.get(position).getAttach3());
					intent.putExtra("status", list.get(position).getStatus());
					intent.putExtra("duration", list.get(position).getDuration());
					intent.putExtra("yuying", list.get(position).getYuying());
					intent.putExtra("jihao", "");
					intent.putExtra("excuse", list.get(position).getExcuse());
					intent.putExtra("ytime", list.get(position).getYtime());
					startActivity(intent);
				
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			finish();
			break;
		case R.id.dingdan:
			// Switching tab clears the rows at once and restarts at page 1 with the new status;
			// the adapter is next notified when the response arrives.
			flag = "dingdan";
			if (list != null) {
				list.clear();
			}
			pageNum = 1;
			httpZhaoMu();
			break;
		case R.id.shuangdan:
			// Same reset as the dingdan tab, but this flag value makes httpZhaoMu send status "3".
			flag = "shuangdan";
			if (list != null) {
				list.clear();
			}
			pageNum = 1;
			httpZhaoMu();
			break;
		}
	}

	// 获取爽单的数量
	private void initShuangdanNum() {

		// Called from initDingdanNum after the dingdan count has been shown. Sends status "3" with
		// the current pageNum and pageSize, and reads only the response's count field.
		ProcessDialogUtils.showProcessDialog(this);
		final RequestParams params = new RequestParams();
		params.put("senderid", senderid);
		params.put("page", pageNum + "");
		params.put("pageSize", pageSize);
		params.put("status", "3");
		client.post(ServiceAddress.MyOrder, params,
				new AsyncHttpResponseHandler(WoDeDingDanActivity.this) {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						LogUtils.showLog("我的订单接口：", content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							LogUtils.showLog("条数", jsonObject.getString("count"));
							// count goes into the label as a string; a response without it throws
							// JSONException, which is printed and leaves the label unchanged.
							shuangdannum.setText(jsonObject.getString("count"));
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ProcessDialogUtils.closeProgressDilog();
						Toast.makeText(WoDeDingDanActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	
	// 获取订单的数量
	private void initDingdanNum() {

		// Asks for page 1 with a page size of 1, since only the response's count field is read;
		// status "5" matches the dingdan tab's list requests.
		final RequestParams params = new RequestParams();
		params.put("senderid", senderid);
		params.put("status", "5");
		params.put("page", "1");
		params.put("pageSize", "1");
		client.post(ServiceAddress.MyOrder, params,
				new AsyncHttpResponseHandler(WoDeDingDanActivity.this) {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						LogUtils.showLog("我的订单接口：", content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							LogUtils.showLog("条数", jsonObject.getString("count"));
							dingdannum.setText(jsonObject.getString("count"));
							// Calling it here makes the shuangdan count wait for this one; if
							// parsing fails above, the shuangdan count is not requested.
							initShuangdanNum();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Closes the progress dialog whether or not the JSON parsed.
						ProcessDialogUtils.closeProgressDilog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ProcessDialogUtils.closeProgressDilog();
						Toast.makeText(WoDeDingDanActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 加载列表数据
	private void httpZhaoMu() {

		// Shows the progress dialog that both callbacks close.
		ProcessDialogUtils.showProcessDialog(this);
		RequestParams params = new RequestParams();
		params.put("page", pageNum + "");
		params.put("pageSize", pageSize);
		params.put("senderid", senderid);

		if (flag.equals("shuangdan")) {
			params.put("status", "3");
		} else {
			params.put("status", "5");
		}
		AsyncHttpClient client = new AsyncHttpClient(WoDeDingDanActivity.this);
		client.post(ServiceAddress.MyOrder, params,
				new AsyncHttpResponseHandler(WoDeDingDanActivity.this) {
					@Override
					public void onSuccess(String content) {
						LogUtils.showLog("获取列表的结果： ", content);
						pullToRefreshListView.onRefreshComplete();
						ProcessDialogUtils.closeProgressDilog();
						// Clearing here rather than before the request means a refresh replaces
						// rows only once new data has arrived; for later pages the rows are
						// appended.
						if (pageNum == 1) {
							list.clear();
						}
						try {
							JSONObject jsonObject = new JSONObject(content);
							// 吧Json的信息得到
							JSONArray jsonArray = new JSONArray(jsonObject
									.getString("list"));
							// length is compared with pageSize after the loop to decide whether
							// another page may exist.
							int length = jsonArray.length();
							if (jsonArray.length() == 0) {
								if (flag.equals("shuangdan")) {
									Toast.makeText(WoDeDingDanActivity.this, "暂无爽单数据",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(WoDeDingDanActivity.this, "暂无订单数据",
											Toast.LENGTH_SHORT).show();
								}
							}
							// Each required field is read with getString, so a missing key throws
							// JSONException and ends the loop; rows already added stay in the
							// list.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject2 = new JSONObject(
										jsonArray.getString(i));
								XiaoXi message = new XiaoXi();
								message.setId(jsonObject2.getString("id"));
								message.setAttach(jsonObject2.getString("attach"));
								message.setDescription(jsonObject2.getString("description"));
								message.setAddress(jsonObject2.getString("address"));
								message.setAddtime(jsonObject2.getString("addtime"));
								message.setStatus(jsonObject2.getString("status"));
								message.setSenderid(jsonObject2.getString("senderid"));
								message.setUserid(jsonObject2.getString("userid"));
								message.setType(jsonObject2.getString("type"));
								message.setExcuse(jsonObject2.getString("excuse"));
								message.setWuzhong(jsonObject2.getString("wuzhong"));
								message.setYtime(jsonObject2.getString("ytime"));
								message.setStype(jsonObject2.getString("stype"));
								message.setLng(jsonObject2.getString("lng"));
								message.setLat(jsonObject2.getString("lat"));
								message.setYuying(jsonObject2.getString("yuying"));
								message.setDuration(jsonObject2.getString("duration"));
								// attach2 and attach3 are optional: a missing key leaves the field
								// unset and hides the footer, but the length check after the loop
								// sets the footer again.
								try {
									message.setAttach2(jsonObject2
											.getString("attach2"));
								} catch (Exception e) {
									footerView.setVisibility(View.GONE);
								}

								try {
									message.setAttach3(jsonObject2
											.getString("attach3"));
								} catch (Exception e) {
									footerView.setVisibility(View.GONE);
								}
								list.add(message);
							}
							// Example: with pageSize "10", a page of 10 rows shows the footer, so
							// scrolling to the end loads page pageNum+1; a page of 7 rows, or 0
							// rows, hides it and paging stops.
							if (length == Integer.parseInt(pageSize)) {
								footerView.setVisibility(View.VISIBLE);
							} else {
								footerView.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response also stops paging.
							footerView.setVisibility(View.GONE);
						}

						// This also runs after the catch, so a page-1 clear is shown even when
						// parsing failed.
						adapter.notifyDataSetChanged();

						super.onSuccess(content);

					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Undoes the scroll listener's increment so the same page is asked for
						// next time; page 1 stays at 1.
						if (pageNum > 1) {
							pageNum--;
						}
						// Ends the refresh indicator and closes the dialog, leaving the rows as
						// they were.
						pullToRefreshListView.onRefreshComplete();
						ProcessDialogUtils.closeProgressDilog();
						Toast.makeText(WoDeDingDanActivity.this, "网络异常",
								Toast.LENGTH_SHORT).show();
					}
				});

	}
}

/*
 * Side-menu fragment that shows the stored mobile number and points from the "user" preferences
 * and refreshes the points from the server on each resume. Four menu rows open the order, message,
 * share and settings screens. Views and the client are created in onCreateView, and listeners are
 * attached in onActivityCreated, which runs after it. onResume relies on both. Returning from
 * settings with result code 333 starts login and ends the process.
 */
package com.example.slidingmenu.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dc.june.ac.constant.ServiceAddress;
import com.dc.june.ac.net.AsyncHttpClient;
import com.dc.june.ac.net.AsyncHttpResponseHandler;
import com.dc.june.ac.net.RequestParams;
import com.dc.june.ac.utils.LogUtils;
import com.example.tiaoqinghuishou_sell.FenXiangHaoYouActivity;
import com.example.tiaoqinghuishou_sell.LoginActivity;
import com.example.tiaoqinghuishou_sell.PingTaiXiaoxi;
import com.example.tiaoqinghuishou_sell.SettingActivity;
import com.example.tiaoqinghuishou_sell.WoDeDingDanActivity;
import com.fphs.tiaoqinghuishou_sell.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftFragment extends Fragment {

	/**
	 * The "user" preferences supply mobile and Integral. This class only reads them and never
	 * writes them back.
	 */
	private SharedPreferences preferences;
	private LinearLayout wodedingdan;
	private LinearLayout wodejifen;
	private LinearLayout fenxianghaoyou;
	private LinearLayout shezhi;
	private TextView zhanghao;
	private TextView jifen;
	private AsyncHttpClient client;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left, null);
		client = new AsyncHttpClient(getActivity());
		preferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		wodedingdan = (LinearLayout) view.findViewById(R.id.wodedingdan);
		wodejifen = (LinearLayout) view.findViewById(R.id.wodejifen);
		fenxianghaoyou = (LinearLayout) view.findViewById(R.id.fenxianghaoyou);
		shezhi = (LinearLayout) view.findViewById(R.id.shezhi);
		zhanghao = (TextView) view.findViewById(R.id.zhanghao);
		jifen = (TextView) view.findViewById(R.id.jifen);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The request is sent before the cached values are written. A success callback that runs
		// after this replaces the points text with the server value.
		shuaxin();
		zhanghao.setText(preferences.getString("mobile", ""));
		jifen.setText("积分：" + preferences.getString("Integral", ""));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		wodedingdan.setOnClickListener(new MenuClickListener());
		wodejifen.setOnClickListener(new MenuClickListener());
		fenxianghaoyou.setOnClickListener(new MenuClickListener());
		shezhi.setOnClickListener(new MenuClickListener());
	}

	/**
	 * A single listener class serves all four rows and dispatches on the clicked view's id.
	 */
	class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wodedingdan:
				Intent intent = new Intent(getActivity(),
						WoDeDingDanActivity.class);
				startActivity(intent);
				break;

			case R.id.wodejifen:
				Intent intent2 = new Intent(getActivity(),
						PingTaiXiaoxi.class);
				startActivity(intent2);
				break;

			case R.id.fenxianghaoyou:
				Intent intent3 = new Intent(getActivity(),
						FenXiangHaoYouActivity.class);
				startActivity(intent3);
				break;

			case R.id.shezhi:
				Intent intent4 = new Intent(getActivity(),
						SettingActivity.class);
				// Request code 333 ties this launch to the check in onActivityResult.
				startActivityForResult(intent4, 333);

				break;

			default:
				break;
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.showLog("回来执行吗",
				">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
		// Both the request code and the result code must be 333. The login screen is started
		// first, then System.exit(0) terminates the whole process.
		if (requestCode == 333 && resultCode == 333) {
			Intent intent = new Intent(getActivity(),
					LoginActivity.class);
			startActivity(intent);
			System.exit(0);
		}
	}

	private void shuaxin() {
		RequestParams params = new RequestParams();
		// The server looks up points by the cached mobile number, which is empty when none was
		// stored.
		params.put("mobile", preferences.getString("mobile", ""));
		client.post(ServiceAddress.jifen, params,
				new AsyncHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);

						try {
							JSONObject jsonObject = new JSONObject(content);

							// An Integral value of "[]" is shown as 0, and any other value is
							// shown as it is. A missing key or a non-JSON body throws
							// JSONException, which is only printed, so the earlier text stays.
							if (jsonObject.getString("Integral")
									.equals("[]")) {

								jifen.setText("积分：0");
							} else {
								jifen.setText("积分："
										+ jsonObject.getString("Integral"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						LogUtils.showLog("刷新结果：", content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Failures reach only the base handler, so the cached points stay on
						// screen.
						super.onFailure(error, content);
					}

				});
	}
}

/*
 * Shows a collector's home page. The header holds name, address and exchange values taken from the
 * launching Intent. Below it is a paged list of XiaoXi items fetched by httpZhaoMu. pageNum, list,
 * adapter and footerView are shared by the pull-to-refresh listener, the scroll listener and the
 * response handler. Refresh resets pageNum to 1, and the next request then replaces the list.
 * Scrolling to the bottom while the footer is visible increments pageNum and appends another page.
 * The footer is shown only when the last page came back full, which marks that more may exist. The
 * paiming text is filled from the response rather than the Intent.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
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

/**
 * 回收员主页
 */
public class HuiShouyuanzhuye extends Activity implements View.OnClickListener {

    private ImageView iv_left;
    private TextView tv_center;

    private TextView textViewname,textViewaddress,dingdannum,paimingnum;


    private View footerView;
    private PullToRefreshListView pullToRefreshListView;
    private AsyncHttpClient client;
    /**
     * Kept as a String because it is sent as a request parameter. It is parsed back to an int to
     * decide whether a page was full.
     */
    private String pageSize = "16";
    /**
     * One-based page index. It is incremented before a load-more request and decremented again if
     * that request fails.
     */
    private int pageNum = 1;
    /**
     * The adapter holds this same list object. It is cleared or appended in place and then
     * followed by notifyDataSetChanged, never reassigned.
     */
    private List<XiaoXi> list = new ArrayList<XiaoXi>();
    private ListView listView;
    private XiaoXiAdapter adapter;

    private String userid;

    private String name="";
    private String address="";
    private String exchange="";
    /**
     * Starts empty, so the rank view shows nothing until the first response fills it from
     * "basiclist".
     */
    private String paiming="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huishouyuanzhuye);
        client=new AsyncHttpClient(this);
        //获取用户id
        userid=getIntent().getStringExtra("userid");
        name=getIntent().getStringExtra("name");
        address=getIntent().getStringExtra("address");
        exchange=getIntent().getStringExtra("exchange");

        findviewbyid();
        setonclick();
        //每进入当前页面，获取接口调用一次
        httpZhaoMu();

    }

    private void findviewbyid() {
        iv_left= (ImageView) findViewById(R.id.iv_left);
        tv_center= (TextView) findViewById(R.id.tv_center);
        iv_left.setVisibility(View.VISIBLE);
        tv_center.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.drawable.iv_fanhui);
        tv_center.setText("回收员主页");
        tv_center.setTextColor(Color.WHITE);

        textViewname= (TextView) findViewById(R.id.name);
        textViewaddress= (TextView) findViewById(R.id.address);
        dingdannum= (TextView) findViewById(R.id.dingdannum);
        paimingnum= (TextView) findViewById(R.id.paimingnum);

        textViewname.setText(name);
        textViewaddress.setText(address);
        dingdannum.setText(exchange);
        paimingnum.setText(paiming);

        footerView = LayoutInflater.from(this).inflate(R.layout.text_simple, null);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                httpZhaoMu();
            }
        });
        listView = pullToRefreshListView.getRefreshableView();

        // The footer is added once and only toggled between GONE and VISIBLE afterwards. Its
        // visibility doubles as the "more pages available" flag read by the scroll listener.
        listView.addFooterView(footerView);
        // Hidden at start, so load-more stays disabled until a full page has arrived.
        footerView.setVisibility(View.GONE);

        adapter = new XiaoXiAdapter(list, this);
        listView.setAdapter(adapter);


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 空闲状态
                    case SCROLL_STATE_IDLE:
                        // getCount includes the footer. The check is therefore true once the last
                        // row, usually the footer itself, is on screen after scrolling stops.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // With the footer GONE, the last page was short and no further request
                            // is made. This also keeps repeated idle events at the bottom from
                            // skipping pages once data runs out.
                            if (footerView.getVisibility() != View.GONE) {
                                pageNum++;
                                httpZhaoMu();
                            }
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void setonclick() {
        iv_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_left:
                finish();
                break;
        }
    }


    /**
     * 回收员主页列表请求
     */
    private void httpZhaoMu() {
        ProcessDialogUtils.showProcessDialog(this);
        RequestParams params = new RequestParams();
        params.put("page", pageNum + "");
        params.put("pageSize", pageSize);
        params.put("userid", userid);
        // A fresh client is created for each request, separate from the field set in onCreate.
        AsyncHttpClient client = new AsyncHttpClient(this);
        client.post(ServiceAddress.BasicList, params,
                new AsyncHttpResponseHandler(this) {
                    @Override
                    public void onSuccess(String content) {

                        LogUtils.showLog("回收员主页： ", content);

                        // The refresh indicator and the progress dialog are closed before parsing.
                        // A malformed body therefore still leaves the UI usable.
                        pullToRefreshListView.onRefreshComplete();
                        ProcessDialogUtils.closeProgressDilog();
                        // Only a first-page response replaces earlier items. Later pages are
                        // appended after what is already shown.
                        if (pageNum == 1) {
                            list.clear();
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            JSONArray array = new JSONArray(
                                    jsonObject.getString("list"));

                            JSONArray basicArray = new JSONArray(
                                    jsonObject.getString("basiclist"));
                            // Each element overwrites paiming. When "basiclist" has several
                            // entries, the view ends up showing the last one.
                            for (int j = 0; j < basicArray.length(); j ++) {
                                JSONObject obj = new JSONObject(basicArray.getString(j));
                                paiming = obj.getString("paiming");
                                paimingnum.setText(paiming);
                            }

                            int size = array.length();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = new JSONObject(array
                                        .getString(i));
                                XiaoXi xiaoXi = new XiaoXi();
                                xiaoXi.setId(obj.getString("id"));
                                xiaoXi.setAttach(obj.getString("attach"));
                                xiaoXi.setDescription(obj
                                        .getString("description"));
                                xiaoXi.setAddress(obj.getString("address"));
                                xiaoXi.setAddtime(obj.getString("addtime"));
                                xiaoXi.setStatus(obj.getString("status"));
                                xiaoXi.setSenderid(obj.getString("senderid"));
                                xiaoXi.setUserid(obj.getString("userid"));
                                xiaoXi.setType(obj.getString("type"));
                                xiaoXi.setExcuse(obj.getString("excuse"));
                                xiaoXi.setWuzhong(obj.getString("wuzhong"));
                                xiaoXi.setYtime(obj.getString("ytime"));
                                xiaoXi.setStype(obj.getString("stype"));
                                xiaoXi.setLng(obj.getString("lng"));
                                xiaoXi.setLat(obj.getString("lat"));
                                xiaoXi.setYuying(obj.getString("yuying"));
                                xiaoXi.setDuration(obj.getString("duration"));
                                // attach2 and attach3 are optional. When either key is missing,
                                // the exception is swallowed and that field stays unset on the
                                // item. Every other key is required, and a missing one ends
                                // parsing through the outer catch.
                                try {
                                    xiaoXi.setAttach2(obj.getString("attach2"));
                                } catch (Exception e) {
                                }
                                try {
                                    xiaoXi.setAttach3(obj.getString("attach3"));
                                } catch (Exception e) {
                                }
                                list.add(xiaoXi);
                            }
                            // Example: pageSize "16" gives 16. A response with 16 items shows the
                            // footer, so the next scroll to the bottom requests page pageNum+1. A
                            // response with 7 items hides the footer and stops further loading.
                            if (size == Integer.parseInt(pageSize)) {
                                footerView.setVisibility(View.VISIBLE);
                            } else {
                                footerView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        adapter.notifyDataSetChanged();
                        super.onSuccess(content);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // This undoes the increment made by load-more. Example: if a request for
                        // page 3 fails, pageNum returns to 2, so the next bottom scroll asks for
                        // page 3 again. Page 1 is never lowered below 1.
                        if (pageNum > 1) {
                            pageNum--;
                        }
                        pullToRefreshListView.onRefreshComplete();
                        ProcessDialogUtils.closeProgressDilog();
                        Toast.makeText(HuiShouyuanzhuye.this, "网络异常", Toast.LENGTH_SHORT)
                                .show();
                    }

                });
    }


}

/*
 * Shows the signed-in user's orders, fetched page by page from a server, and lets them start a new
 * order by holding a button to record voice or by tapping buttons that open other screens.
 * onCreateView registers a broadcast receiver, starts Myserver, wires the views and loads page 1.
 * Pull-to-refresh, scrolling to the end, the broadcast and onResume all reach httpZhaoMu, and they
 * share pageNum, list and the footer's visibility as paging state. While a recording runs, a
 * background thread samples the amplitude every 200 ms and posts to a main-thread Handler, which
 * redraws dialog_img. onResume also deletes leftover temp files and registers the stored user id
 * as a JPush alias.
 */
package com.example.slidingmenu.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.dc.june.ac.constant.Comment;
import com.dc.june.ac.constant.ServiceAddress;
import com.dc.june.ac.entity.XiaoXi;
import com.dc.june.ac.myservice.Myserver;
import com.dc.june.ac.net.AsyncHttpClient;
import com.dc.june.ac.net.AsyncHttpResponseHandler;
import com.dc.june.ac.net.RequestParams;
import com.dc.june.ac.utils.LogUtils;
import com.dc.june.ac.utils.ProcessDialogUtils;
import com.dc.june.app.utils.AudioRecorder;
import com.dc.june.app.utils.ExampleUtil;
import com.dc.june.customview.PullToRefreshBase;
import com.dc.june.customview.PullToRefreshListView;
import com.dc.june.dc.adapter.XiaoXiAdapter;
import com.example.tiaoqinghuishou_sell.GeRenDingDan;
import com.example.tiaoqinghuishou_sell.HomeActivity;
import com.example.tiaoqinghuishou_sell.LoginActivity;
import com.example.tiaoqinghuishou_sell.Qiangdanchenggong;
import com.example.tiaoqinghuishou_sell.SellInfuture;
import com.example.tiaoqinghuishou_sell.SellNow;
import com.example.tiaoqinghuishou_sell.ShowZhouBian;
import com.example.tiaoqinghuishou_sell.YuYinChongTing;
import com.fphs.tiaoqinghuishou_sell.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clicks on the header icons, the mode toggle, the text and booking buttons and the overlay all go
 * through one onClick switch keyed by view id; the voice button uses its own touch listener
 * instead.
 */
public class ViewPageFragment extends Fragment implements View.OnClickListener{


	private TextView imageview_sell;
	private LinearLayout imageview_sell2;
	private LinearLayout layout_tishi;
	private ImageView iv_left;
	private TextView tv_center;
	private ImageView iv_right;

	private ImageView imageView;

	
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private XiaoXiAdapter adapter;
	/**
	 * Kept as a string because it is sent as a request parameter; Integer.parseInt turns it into a
	 * number to compare with the size of the returned page.
	 */
	private String pageSize = "10";
	/**
	 * Page numbers start at 1. Refresh, onResume and the broadcast reset it to 1, scrolling to the
	 * end increments it, and a failed request steps it back.
	 */
	private int pageNum = 1;
	/**
	 * The same instance is passed to XiaoXiAdapter, so changing it and then calling
	 * notifyDataSetChanged updates the rows. Its size is also compared with fadanshu to decide
	 * whether a new order may be started.
	 */
	private List<XiaoXi> list = new ArrayList<XiaoXi>();
	private boolean isstop = true;
	private SharedPreferences preferences,preferencessys;
	private String senderid,count;
	private File filen;

	private TextView imageview_sell22;
	private ImageView mengban;
	
	/**
	 * Written by the sampling thread and read by the main-thread handler that redraws dialog_img.
	 */
	private static double voiceValue = 0.0;
	private AudioRecorder recorder;
	private Thread recordThread;
	private ImageView imageView_yuyue;
	
	private ImageView dialog_img;
	private SharedPreferences preferences2;
	private ListView xuanze_list;
	private ImageView qihuan;
	private LinearLayout layout;
	private SharedPreferences sp2;
	private boolean qiehuan;
	private View footerView;
	/**
	 * Parsed from "count" in the "system" preferences (default 100). The voice, text and booking
	 * actions are allowed only while list.size() is below it.
	 */
	private int fadanshu;
	/**
	 * True from a successful recorder.start() on ACTION_DOWN until ACTION_UP; the sampling loop
	 * runs only while it stays true.
	 */
	private boolean luyin;
	/**
	 * Set in onResume: true when a user id is stored, false when it is empty.
	 */
	public static boolean canvisable=false;
	/**
	 * True while the voice button is held down, false once it is released.
	 */
	public static boolean isyuyinontouch=false;
	/**
	 * Seconds of the current recording, built up by the sampling loop at 0.2 per 200 ms pass. For
	 * example, seven passes give about 1.4.
	 */
	private static float recodeTime = 0.0f; 
	public static String UPDATE="com.fphs.tiaoqinghuishou_sellupdate";
	
	private ProgressReceiver progressReceiver;
	/**
	 * Listens for "com.mother.receiver.upui" on the host activity, and each such broadcast reloads
	 * page 1. onDestroy unregisters it.
	 */
	private void registerReceiver(){
	    progressReceiver = new ProgressReceiver();
	    IntentFilter intentFilter = new IntentFilter();   
	    intentFilter.addAction("com.mother.receiver.upui");   
	    getActivity().registerReceiver(progressReceiver, intentFilter); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		registerReceiver();
		Intent ii=new Intent();
		ii.setClass(getActivity(), Myserver.class);
		getActivity().startService(ii);
		final View mView = inflater.inflate(R.layout.view_pager, null);
		preferences=getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		sp2=getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		preferencessys = getActivity().getSharedPreferences("system",Context.MODE_PRIVATE);
		
		// The count value defaults to "100". Integer.parseInt throws NumberFormatException if the
		// stored value is not a whole number.
		space = preferencessys.getString("space", "30");
		count = preferencessys.getString("count", "100");
		fadanshu=Integer.parseInt(count);
		
		// Empty when nobody is logged in. It is sent as the senderid request parameter.
		senderid=preferences.getString("id","");
		mengban=(ImageView)mView.findViewById(R.id.mengban);
		
		iv_left = (ImageView) mView.findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.iv_mainleft);
		iv_left.setVisibility(View.VISIBLE);
		
		tv_center = (TextView) mView.findViewById(R.id.tv_center);
		tv_center.setVisibility(View.VISIBLE);
		tv_center.setText("我的订单");
		tv_center.setTextColor(Color.WHITE);
		
		iv_right = (ImageView) mView.findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		
		iv_right.setImageResource(R.drawable.person);
		
		
		layout_tishi = (LinearLayout) mView.findViewById(R.id.layout_tishi);
		
		imageview_sell = (TextView) mView.findViewById(R.id.imageview_sell);
		imageview_sell2 = (LinearLayout) mView.findViewById(R.id.imageview_sell2);
		
		imageView_yuyue=(ImageView) mView.findViewById(R.id.imageView_yuyue);
		
		
		dialog_img=(ImageView) mView.findViewById(R.id.dialog_img);
		
		qihuan=(ImageView) mView.findViewById(R.id.qihuan);
		
		layout=(LinearLayout) mView.findViewById(R.id.layout_all);
		
		// Inflated on its own so it can be added as the list footer. It stays hidden until a full
		// page arrives, and its visibility is what allows the next page to load.
		footerView=inflater.inflate(R.layout.text_simple, null);
		
		pullToRefreshListView=(PullToRefreshListView) mView.findViewById(R.id.view_pagerlistview);
		imageview_sell22=(TextView)mView.findViewById(R.id.imageview_sell22);
	
		//下拉刷新事件监听器
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh() {
				pageNum=1;
				httpZhaoMu();
			}
			
		});

	
		listView=pullToRefreshListView.getRefreshableView();
		// The footer is added before setAdapter, which older ListView versions require. Passing
		// false for isSelectable keeps taps on the footer away from the item listener.
		listView.addFooterView(footerView, null, false);
		footerView.setVisibility(View.GONE);
		adapter=new XiaoXiAdapter(list, getActivity());
		
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState){
				// The next page loads only when scrolling stops with the last row, the footer, in
				// view and the footer shown. For example, if a page returns 10 of 10 items the
				// footer shows and reaching it requests pageNum+1; if it returns 7, the footer
				// stays hidden and paging ends.
				case SCROLL_STATE_IDLE:
					if (view.getLastVisiblePosition() == view.getCount() - 1&&footerView.getVisibility()!=View.GONE)
					{
						pageNum++;
						httpZhaoMu();
					}
					break;

				// Touch-scroll and fling fall through to the end of the switch and do nothing.
				case SCROLL_STATE_TOUCH_SCROLL:

				case SCROLL_STATE_FLING:

				}
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		setonclick();
		
		// Returns false for every action, so the view's own touch handling still runs after this
		// listener.
		imageview_sell2.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
		        // Release stops the recorder only if one was started. A recording under 1 second
		        // shows a toast; anything longer opens YuYinChongTing with the rounded length, so
		        // 2.6 seconds is passed as "3".
		        case MotionEvent.ACTION_UP:
				if (list.size() < fadanshu) {
					if (list.size() < fadanshu) {

						isyuyinontouch = false;
						dialog_img.setVisibility(View.GONE);
						try {
							if (luyin) {
								luyin = false;
								recorder.stop();
								// Points at the same voice.acc path that scanOldFile deletes
								// before each new recording.
								filen = new File(Comment.SDCARD, "voice" + ".acc");
								if (recodeTime < 1.0f) {
									Toast.makeText(getActivity(), "时间太短了", Toast.LENGTH_SHORT).show();
								} else {
									Intent in = new Intent(
											getActivity(),
											YuYinChongTing.class);
									in.putExtra("duration",convert(recodeTime) + "");
									startActivity(in);
								}
							}
							// Reset whether or not a recording took place, so the next press
							// starts with no leftover level.
							voiceValue = 0.0;
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
		       }
				break;
		
	            // On the very first press ever, the one-time dialog is shown and "1" is stored
	            // under ViewPageFragmentflag, and no recording starts. Later presses need a login,
	            // then room below fadanshu, before the recorder starts.
	            case MotionEvent.ACTION_DOWN:
	            	if(sp2.getString("ViewPageFragmentflag","0").equals("0")){
	    				Editor edit = sp2.edit();
	    				edit.putString("ViewPageFragmentflag", "1");
	    				edit.commit();
	    				showltDialog();
	    			}else{
	    				if(preferences.getString("id","").equals("")){
	    					Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_SHORT).show();
	    					Intent in=new Intent(getActivity(), LoginActivity.class);
		    				startActivity(in);
	    				}else{
	    					
				if (list.size() < fadanshu) {
					isyuyinontouch = true;
					dialog_img.setVisibility(View.VISIBLE);
					// Deletes any earlier voice.acc before a new recorder is started.
					scanOldFile();
					voiceValue = 0.0;

					// luyin is set only after start() returns. If start() throws IOException, no
					// sampling thread is started and the later release skips recorder.stop().
					recorder = new AudioRecorder("voice");
					try {
						recorder.start();

						luyin = true;
						// Cleared before the thread starts so each recording's length counts from
						// zero.
						recodeTime = 0.0f;
						xiancheng();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
		
				} else {
					Toast.makeText(getActivity(), "您有订单未处理",Toast.LENGTH_SHORT).show();
				}
	    			}
	    			}
				break;
			}
				return false;
			}
		}
		);
		//item点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(!preferences.getString("id","").equals("")){
					if(list.get(position).getStatus().equals("2")){
						Intent in=new Intent(getActivity(), Qiangdanchenggong.class);
						in.putExtra("userid",list.get(position).getUserid());
						in.putExtra("id",list.get(position).getId());
						in.putExtra("ytime",list.get(position).getYtime());
						in.putExtra("senderid",list.get(position).getSenderid());
						in.putExtra("status","2");
						startActivity(in);
					}else if(list.get(position).getStatus().equals("4")){
						Intent in=new Intent(getActivity(), Qiangdanchenggong.class);
						in.putExtra("userid",list.get(position).getUserid());
						in.putExtra("id",list.get(position).getId());
						in.putExtra("ytime",list.get(position).getYtime());
						in.putExtra("senderid",list.get(position).getSenderid());
						in.putExtra("status","5");
						startActivity(in);
					}else{
					Intent in=new Intent(getActivity(), ShowZhouBian.class);
					in.putExtra("wupinzhonglei", list.get(position).getWuzhong());
					in.putExtra("wupinxiangqing", list.get(position).getDescription());
					in.putExtra("attach", list.get(position).getAttach());
					in.putExtra("attach2", list.get(position).getAttach2());
					in.putExtra("attach3", list.get(position).getAttach3());
					in.putExtra("status", list.get(position).getStatus());
					LogUtils.showLog("图片地址1：", list.get(position).getAttach());
					LogUtils.showLog("图片地址2：", list.get(position).getAttach2());
					LogUtils.showLog("图片地址3：", list.get(position).getAttach3());
					in.putExtra("duration", list.get(position).getDuration());
					in.putExtra("yuying", list.get(position).getYuying());
					in.putExtra("jihao", "geren");
					in.putExtra("id", list.get(position).getId());
					in.putExtra("addtime", list.get(position).getAddtime());
					in.putExtra("lat", list.get(position).getLat());
					in.putExtra("lng", list.get(position).getLng());
					in.putExtra("ytime", list.get(position).getYtime());
					startActivity(in);
					}
				}else{
					Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_SHORT).show();
					Intent in=new Intent(getActivity(), LoginActivity.class);
					startActivity(in);
				}
				
			}
		});
		
		
		// First load of page 1 while the view is being built.
		layout_tishi.setVisibility(View.VISIBLE);
		httpZhaoMu();
		// The overlay appears only the first time this view is created; ViewPageFragmentflag12 in
		// "config" records that. Tapping the overlay hides it.
		if(sp2.getString("ViewPageFragmentflag12","0").equals("0")){
			Editor edit = sp2.edit();
			edit.putString("ViewPageFragmentflag12", "1");
			edit.commit();
			mengban.setVisibility(View.VISIBLE);
		}else{
			mengban.setVisibility(View.GONE);
		}
		return mView;
	}
	/**
	 * Uses the File(parent, child) form, so the path is voice.acc inside Comment.SDCARD.
	 */
	void scanOldFile() {
		File voiceFile = new File(Comment.SDCARD, "voice.acc");
		if (voiceFile.exists()) {
			voiceFile.delete();
		}
	}
	
	/**
	 * Starts a new thread running ImgThread for each recording. The thread ends on its own once
	 * luyin turns false.
	 */
	private void xiancheng(){
        recordThread = new Thread(ImgThread);
        recordThread.start();
	}
	 private Runnable ImgThread = new Runnable() {
		 		// The Handler is created while the fragment's fields are set up, so it is bound to
		 		// the constructing thread's Looper. That lets handleMessage update dialog_img
		 		// outside the sampling thread.
		 		Handler imgHandle = new Handler(){
		 			@Override
		 			public void handleMessage(Message msg) {
		 				Comment.setDialogImage(voiceValue,dialog_img);
		 			}
		 		};
	            @Override
	            public void run() {
	                try {
	                    // Each pass adds 0.2 before it sleeps, so five passes give about 1.0,
	                    // right at the one-second check. The loop ends within about 200 ms of
	                    // luyin turning false.
	                    while (luyin) {
	                        recodeTime += 0.2;// 秒
	                        {
	                            voiceValue = recorder.getAmplitude();
	                            imgHandle.sendEmptyMessage(1);
	                            Thread.sleep(200);// 线程暂停200毫秒
	                        }

	                    }
	                } catch (InterruptedException e) {
	                    e.printStackTrace();
	                }
	            }
	        };
	 
	        /**
	         * Math.round gives the nearest whole number as a long: 2.6 gives 3, 1.4 gives 1.
	         */
	        static int convert(double temp) {
	            return (int) Math.round(temp);
	        }
	private String space;
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) {
		}
	};
	/**
	 * Holds the first-use dialog so its confirm button can dismiss it.
	 */
	AlertDialog mDialog;
	/**
	 * imageview_sell2 is not registered here, because the touch listener handles it.
	 */
	private void setonclick(){
		layout_tishi.setOnClickListener(this);
		imageview_sell.setOnClickListener(this);
		imageView_yuyue.setOnClickListener(this);
		
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		qihuan.setOnClickListener(this);
		layout.setOnClickListener(this);
		mengban.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Casts the host to HomeActivity to open the side menu, so this fragment must be hosted by
		// HomeActivity or the cast throws ClassCastException.
		case R.id.iv_left:
			if(preferences.getString("id","").equals("")){
				Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_SHORT).show();
				Intent in=new Intent(getActivity(), LoginActivity.class);
				startActivity(in);
			}else{
				((HomeActivity) getActivity()).showLeft();
			}
			
			break;
		case R.id.iv_right:
			if(preferences.getString("id","").equals("")){
				Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_SHORT).show();
				Intent in=new Intent(getActivity(), LoginActivity.class);
				startActivity(in);
			}else{
			Intent in=new Intent(getActivity(), GeRenDingDan.class);
			startActivity(in);
			}
			break;
		// Switches between voice mode (imageview_sell2 plus layout_tishi) and text mode
		// (imageview_sell). qiehuan is true while text mode is showing.
		case R.id.qihuan:
			if (!qiehuan) {
				layout_tishi.setVisibility(View.GONE);
				qihuan.setImageResource(R.drawable.jianpan_new);
				imageview_sell.setVisibility(View.VISIBLE);
				imageview_sell2.setVisibility(View.GONE);
				qiehuan=true;
			} else {
				layout_tishi.setVisibility(View.VISIBLE);
				qihuan.setImageResource(R.drawable.jianpan);
				imageview_sell.setVisibility(View.GONE);
				imageview_sell2.setVisibility(View.VISIBLE);
				qiehuan=false;
			}
			break;
		// Same order of checks as the voice button: login first, then room below fadanshu.
		case R.id.imageview_sell:
			if(preferences.getString("id","").equals("")){
				Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_SHORT).show();
				Intent in=new Intent(getActivity(), LoginActivity.class);
				startActivity(in);
			}else{
				if (list.size() >= fadanshu) {
					Toast.makeText(getActivity(), "您有订单未处理",Toast.LENGTH_SHORT).show();
				}else{
			Intent in=new Intent(getActivity(), SellNow.class);
			startActivity(in);
				}
			}
			break;
		case R.id.imageView_yuyue:
			if(preferences.getString("id","").equals("")){
				Toast.makeText(getActivity(), "您还未登录", Toast.LENGTH_SHORT).show();
				Intent in=new Intent(getActivity(), LoginActivity.class);
				startActivity(in);
			}else{
				if (list.size() >= fadanshu) {
					Toast.makeText(getActivity(), "您有订单未处理",Toast.LENGTH_SHORT).show();
				}else{
			Intent in=new Intent(getActivity(), SellInfuture.class);
			startActivity(in);
				}
			}
			break;
		case R.id.mengban:
			mengban.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Re-reads the user id so a login made in another screen applies here. It then registers the
	 * alias, clears temp images and voice.acc, and reloads from page 1.
	 */
	@Override
	public void onResume() {
		super.onResume();

		senderid=preferences.getString("id","");
		if(!preferences.getString("id","").equals("")){
			setAlias(preferences.getString("id",""));
		}
		if(preferences.getString("id","").equals("")){
			canvisable=false;
		}else{
			canvisable=true;
		}
		// These paths are built by string concatenation, unlike scanOldFile's File(parent, child),
		// so they rely on Comment.SDCARD ending with a separator.
		File f=new File(Comment.SDCARD + "tpf1.jpg");
		if(f.exists()){
			f.delete();
		}
		File f2=new File(Comment.SDCARD + "tpf2.jpg");
		if(f2.exists()){
			f2.delete();
		}
		File f3=new File(Comment.SDCARD + "tpf3.jpg");
		if(f3.exists()){
			f3.delete();
		}
		File f4=new File(Comment.SDCARD + "tp1.jpg");
		if(f4.exists()){
			f4.delete();
		}
		File f5=new File(Comment.SDCARD + "tp2.jpg");
		if(f5.exists()){
			f5.delete();
		}
		File f6=new File(Comment.SDCARD + "tp3.jpg");
		if(f6.exists()){
			f6.delete();
		}
		File f7=new File(Comment.SDCARD + "voice.acc");
		if(f7.exists()){
			f7.delete();
		}
		pageNum=1;
		httpZhaoMu();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Posts page, pageSize and senderid to ServiceAddress.Myrenwu behind a progress dialog. On
	 * success it clears the list for page 1 only, then appends the parsed items. On failure it
	 * steps pageNum back, so the same page is asked for again next time.
	 */
	private void httpZhaoMu(){
		ProcessDialogUtils.showProcessDialog(getActivity());
		RequestParams params=new RequestParams();
		params.put("page",pageNum+"");
		params.put("pageSize", pageSize);
		params.put("senderid",senderid);
		new AsyncHttpClient(getActivity()).post(ServiceAddress.Myrenwu, params,
				new AsyncHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(String content) {
						pullToRefreshListView.onRefreshComplete();
						ProcessDialogUtils.closeProgressDilog();
						
							if(pageNum==1){
								list.clear();
							}
							try {
								JSONObject jsonObject=new JSONObject(content);
								// The response must be an object whose "list" holds an array. A
								// missing required field throws JSONException, which stops parsing
								// the rest of the page but keeps the items already appended.
								JSONArray jsonArray=new JSONArray(jsonObject.getString("list"));
								int size=jsonArray.length();
								for(int i=0;i<jsonArray.length();i++)
								{
									JSONObject jsonObjectArticle=new JSONObject(jsonArray.getString(i));
									XiaoXi xiaoxi = new XiaoXi();
									xiaoxi.setId(jsonObjectArticle.getString("id"));
									xiaoxi.setAttach(jsonObjectArticle.getString("attach"));
									xiaoxi.setDescription(jsonObjectArticle.getString("description"));
									xiaoxi.setAddress(jsonObjectArticle.getString("address"));
									xiaoxi.setAddtime(jsonObjectArticle.getString("addtime"));
									xiaoxi.setStatus(jsonObjectArticle.getString("status"));
									xiaoxi.setSenderid(jsonObjectArticle.getString("senderid"));
									xiaoxi.setUserid(jsonObjectArticle.getString("userid"));
									xiaoxi.setType(jsonObjectArticle.getString("type"));
									xiaoxi.setExcuse(jsonObjectArticle.getString("excuse"));
									xiaoxi.setWuzhong(jsonObjectArticle.getString("wuzhong"));
									xiaoxi.setYtime(jsonObjectArticle.getString("ytime"));
									xiaoxi.setStype(jsonObjectArticle.getString("stype"));
									xiaoxi.setLng(jsonObjectArticle.getString("lng"));
									xiaoxi.setLat(jsonObjectArticle.getString("lat"));
									xiaoxi.setYuying(jsonObjectArticle.getString("yuying"));
									xiaoxi.setDuration(jsonObjectArticle.getString("duration"));
									// attach2 and attach3 may be missing. Each is caught on its
									// own, so the item is still added without it.
									try {
										xiaoxi.setAttach2(jsonObjectArticle.getString("attach2"));
									} catch (Exception e) {
										footerView.setVisibility(View.GONE);
									}
									try {
										xiaoxi.setAttach3(jsonObjectArticle.getString("attach3"));
									} catch (Exception e) {
										footerView.setVisibility(View.GONE);
									}
									list.add(xiaoxi);
								}
								// An empty page or a short page hides the footer and ends paging;
								// exactly pageSize items, for example 10, shows it.
								if (size==0) {
									footerView.setVisibility(View.GONE);
								} else if(size==Integer.parseInt(pageSize)){
		                			footerView.setVisibility(View.VISIBLE);
		                		}else{
		                			footerView.setVisibility(View.GONE);
		                		}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
								footerView.setVisibility(View.GONE);
							}
							// Called again outside the try, so items appended before a parse error
							// are still drawn.
							adapter.notifyDataSetChanged();
						super.onSuccess(content);
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						// Page 1 is the floor. Stepping back after a failed page 3 means the next
						// scroll asks for page 3 again.
						if(pageNum>1){
							pageNum--;
						}
						pullToRefreshListView.onRefreshComplete();
						ProcessDialogUtils.closeProgressDilog();
						// After the screen has closed there is no activity left to show it.
						if(getActivity()!=null){
							Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
						}
					}
		});
	}
	/**
	 * Always asks for page 1 and always clears the list, whatever pageNum holds. On failure it
	 * hides the footer without a toast and leaves pageNum unchanged.
	 */
	private void shuaxin(){
		ProcessDialogUtils.showProcessDialog(getActivity());
		RequestParams params=new RequestParams();
		params.put("page","1");
		params.put("pageSize", pageSize);
		params.put("senderid",senderid);
		new AsyncHttpClient(getActivity()).post(ServiceAddress.Myrenwu, params,
				new AsyncHttpResponseHandler(getActivity()) {
					@Override
					public void onSuccess(String content) {
						pullToRefreshListView.onRefreshComplete();
						ProcessDialogUtils.closeProgressDilog();
							list.clear();
							try {
								JSONObject jsonObject=new JSONObject(content);
								JSONArray jsonArray=new JSONArray(jsonObject.getString("list"));
								int size=jsonArray.length();
								for(int i=0;i<jsonArray.length();i++)
								{
									JSONObject jsonObjectArticle=new JSONObject(jsonArray.getString(i));
									XiaoXi xiaoxi = new XiaoXi();
									xiaoxi.setId(jsonObjectArticle.getString("id"));
									xiaoxi.setAttach(jsonObjectArticle.getString("attach"));
									xiaoxi.setDescription(jsonObjectArticle.getString("description"));
									xiaoxi.setAddress(jsonObjectArticle.getString("address"));
									xiaoxi.setAddtime(jsonObjectArticle.getString("addtime"));
									xiaoxi.setStatus(jsonObjectArticle.getString("status"));
									xiaoxi.setSenderid(jsonObjectArticle.getString("senderid"));
									xiaoxi.setUserid(jsonObjectArticle.getString("userid"));
									xiaoxi.setType(jsonObjectArticle.getString("type"));
									xiaoxi.setExcuse(jsonObjectArticle.getString("excuse"));
									xiaoxi.setWuzhong(jsonObjectArticle.getString("wuzhong"));
									xiaoxi.setYtime(jsonObjectArticle.getString("ytime"));
									xiaoxi.setStype(jsonObjectArticle.getString("stype"));
									xiaoxi.setLng(jsonObjectArticle.getString("lng"));
									xiaoxi.setLat(jsonObjectArticle.getString("lat"));
									xiaoxi.setYuying(jsonObjectArticle.getString("yuying"));
									xiaoxi.setDuration(jsonObjectArticle.getString("duration"));
									try {
										xiaoxi.setAttach2(jsonObjectArticle.getString("attach2"));
									} catch (Exception e) {
										footerView.setVisibility(View.GONE);
									}
									try {
										xiaoxi.setAttach3(jsonObjectArticle.getString("attach3"));
									} catch (Exception e) {
										footerView.setVisibility(View.GONE);
									}
									list.add(xiaoxi);
								}
								if (size==Integer.parseInt(pageSize)) {
		                			footerView.setVisibility(View.VISIBLE);
		                		}else{
		                			footerView.setVisibility(View.GONE);
		                		}
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
								footerView.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						super.onSuccess(content);
					}
					
					@Override
					public void onFailure(Throwable error, String content) {
						pullToRefreshListView.onRefreshComplete();
						ProcessDialogUtils.closeProgressDilog();
						footerView.setVisibility(View.GONE);
						
					}
		});
	}
	/**
	 * Callback type with a page index; setMyPageChangeListener stores one instance in
	 * myPageChangeListener.
	 */
	public interface MyPageChangeListener{
		public void onPageSelected(int pageNum);
	}
	
	private MyPageChangeListener myPageChangeListener;
	
	public void setMyPageChangeListener(MyPageChangeListener myPageChangeListener) {
		this.myPageChangeListener = myPageChangeListener;
	}
	
	/**
	 * show() comes before setContentView because AlertDialog builds its own content when first
	 * shown, which would replace a view set earlier. The window is two-thirds of the screen width
	 * by half its height: on 1080x1920 that is 1080/3*2 = 720 by 960.
	 */
	private void showltDialog() {
		mDialog = new AlertDialog.Builder(getActivity()).create();
		mDialog.setCanceledOnTouchOutside(false);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_xuanze, null);
		mDialog.show();
		mDialog.setContentView(view);
		mDialog.getWindow().setGravity(Gravity.CENTER);
		mDialog.getWindow().setLayout(getActivity().getWindowManager().getDefaultDisplay().getWidth()/3*2,
				getActivity().getWindowManager().getDefaultDisplay().getHeight()/2);
		// This later call wins, so a tap outside does close the dialog.
		mDialog.setCanceledOnTouchOutside(true);
		imageView = (ImageView) view.findViewById(R.id.dialog_queding);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});
	}
	/**
	 * Undoes the registration made in onCreateView; getActivity() must still be non-null at this
	 * point.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isstop = false;
		getActivity().unregisterReceiver(progressReceiver);
	}
	// 极光推送设置别名，标签
	private static final String TAG = "JPush";

	/**
	 * Message codes that mHandler switches on to choose between an alias call and a tag call.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	/**
	 * Every JPush alias and tag call is made from here, both the first request and the delayed
	 * retries the callbacks post.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SET_ALIAS:
				// 设置别名
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getActivity(), (String) msg.obj, null, mAliasCallback);
				break;
			case MSG_SET_TAGS:
				// 设置tag
				Set<String> tags = (Set<String>) msg.obj;
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(getActivity(), null, tags, mTagsCallback);
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
	/**
	 * Code 0 means success. 6002 is a timeout: it posts the same tags back after 1000 * 60 = 60000
	 * ms, but only while a network is connected. Any other code is logged as an error. The log
	 * text is also shown as a toast.
	 */
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getActivity())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

			// The result may come after the screen has closed, with no activity left to show it.
			if (getActivity() != null) {
				ExampleUtil.showToast(logs, getActivity());
			}
		}

	};
	/**
	 * Same handling as mTagsCallback, except that a 6002 timeout re-sends the alias rather than
	 * the tags.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ExampleUtil.isConnected(getActivity())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e(TAG, logs);
			}

			// The result may come after the screen has closed, with no activity left to show it.
			if (getActivity() != null) {
				ExampleUtil.showToast(logs, getActivity());
			}
		}

	};
	/**
	 * Returns without doing anything for an empty or invalid alias. A valid one is sent to
	 * mHandler, which makes the JPush call.
	 */
	private void setAlias(String alias) {
		if (TextUtils.isEmpty(alias)) {
			return;
		}
		if (!ExampleUtil.isValidTagAndAlias(alias)) {
			return;
		}
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}
	/**
	 * Splits on commas into a LinkedHashSet, which keeps order and drops repeats, so "a,b,a" gives
	 * {a, b}. If any single item is invalid, no tags are sent at all.
	 */
	private void setTag(String tag) {
		// 检查 tag 的有效性
		if (TextUtils.isEmpty(tag)) {
			return;
		}

		// ","隔开的多个 转换成 Set
		String[] sArray = tag.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItem : sArray) {
			if (!ExampleUtil.isValidTagAndAlias(sTagItem)) {
				return;
			}
			tagSet.add(sTagItem);
		}

		//调用JPush API设置Tag
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}

	/**
	 * An inner class so it can reset pageNum and call httpZhaoMu on the fragment directly.
	 */
	class ProgressReceiver extends BroadcastReceiver{   
        @Override   
        public void onReceive(Context context, Intent intent) { 
            String action = intent.getAction(); 
            if ("com.mother.receiver.upui".equals(action)) { // 判断广播的类型   
                 LogUtils.showLog(">>>>>>>>>>", ">>>>>>>>>>>>>>......."); 
                 pageNum=1;
                 httpZhaoMu();
            }   
        }   
    }   

}

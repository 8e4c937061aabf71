/*
 * Lets the user replay a recorded voice clip on a map and then send it as an order with a
 * residential-area name and address. onCreate renders three marker icon frames and starts a
 * location request. The first location fix places a position marker and a voice marker beside it,
 * then starts a background thread that cycles the voice marker's icon while the static canplay
 * flag is set. Tapping the voice marker plays the clip from Comment.SDCARD; the completion
 * callback resets the icon through handler2. On a successful post, fadan records the entered
 * values in a local SQLite history and saves them as the defaults for the next visit.
 */
package com.example.tiaoqinghuishou_sell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.dc.june.ac.constant.Comment;
import com.dc.june.ac.constant.ServiceAddress;
import com.dc.june.ac.net.AsyncHttpClient;
import com.dc.june.ac.net.AsyncHttpResponseHandler;
import com.dc.june.ac.net.RequestParams;
import com.dc.june.ac.utils.LogUtils;
import com.dc.june.ac.utils.ProcessDialogUtils;
import com.dc.june.app.utils.DBHelper2;
import com.dc.june.dc.adapter.XuanZeAdapter;
import com.fphs.tiaoqinghuishou_sell.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class YuYinChongTing extends Activity implements View.OnClickListener
{
	MapView mMapView = null;
    public LocationClient mLocationClient = null;//定位相关 
    public BDLocationListener mListener = new MyLocationListener();//定位相关
    private BaiduMap baiduMap;
	private EditText xiaoqu,address;
	private ImageView iv_left;//头部左边的图片
	private TextView tv_center;//头部中间的文字
	private ImageView yuyin_querenfadan;//确认发单按钮 
	private SharedPreferences preferences,preferencesmoren;
	/**
	 * senderid is the "id" value from the "user" preferences, or "" when absent; it is sent with
	 * the order and used to filter history rows by their id column.
	 */
	private String senderid,morenxiaoqu,morenaddress;
	private AsyncHttpClient client;
	/**
	 * lat and lng stay 0.0 until MyLocationListener gets a non-null fix, so an order sent before
	 * then carries "0.0" for both.
	 */
	private double lat;//纬度
	private double lng;//经度
	/**
	 * Read from the "duration" intent extra; it is sent unchanged with the order and parsed as an
	 * int on the first marker tap.
	 */
	private String duration;//语音的长度
	private TextView wupinzhonglei;//物品的类型
	private TextView wupinxiangqing;//物品的详情
	private ImageView xiaoqu_sanjiao,address_sanjiao;//小区、地址右边的三角
	private ImageView yuyinplay;//播放语音
	
	private Animatable anim;
	/**
	 * A tap only plays the clip while this is true; the completion listener clears it and handler2
	 * sets it back before the icon is reset.
	 */
	private boolean isplay=true;//判断可不可以播放
	AlertDialog dialog;
	private ListView xuanze_list;//选择地址列表
	  /**
	   * One player is reused for every tap, via reset before each new data source, and released in
	   * onDestroy.
	   */
	  private MediaPlayer player=new MediaPlayer();
	private List<String> listxiaoqu=new ArrayList<String>();
	  private List<String> listaddress=new ArrayList<String>();
	  /**
	   * Each holds a "cishu" int that picks which uid row is overwritten once the matching history
	   * table has four or more rows.
	   */
	  private SharedPreferences preferences2,preferences3;//这两个用来手存入数据库的个数
	  private SharedPreferences sp2;
	  
	  
	  	/**
	  	 * Loop condition of the icon thread; onDestroy sets it false so run() returns.
	  	 */
	  	private volatile boolean playy=true; 
	  	
	  	

	private Thread rThread;
	/**
	 * Called from the location listener once mMarker exists, because the handler messages set that
	 * marker's icon.
	 */
	private void xiancheng()
	{
		rThread=new Thread(ImgThread);
		rThread.start();
	}
	Bitmap frameBitmap=null;
	  /**
	   * bitmap2 is both the resting icon and the frame used when playback ends; bitmap3 and
	   * bitmap4 are the other two animation frames.
	   */
	  BitmapDescriptor bitmap2=null;
	  BitmapDescriptor bitmap3=null;
	  BitmapDescriptor bitmap4=null;
	LatLng llNew;
	private Marker mMarker;
	/**
	 * Static, so the value is shared by every instance of this activity; onDestroy clears it.
	 */
	private static volatile boolean canplay=false;
	private int changdu=0;//语音长度的变化
	private int seconds=0;
	MapStatusUpdate msu;
	/**
	 * While playy holds, the thread sends a frame number to imgHandle once a second, but only
	 * while canplay is true. It does not touch the marker itself.
	 */
	private Runnable ImgThread=new Runnable() {
		
		 // This Handler is created while the activity object is built, which happens on the main
		 // thread, so handleMessage and every setIcon call run on the UI thread.
		 Handler imgHandle=new Handler()
		{   
			
		
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1)
				{   
					
				  	mMarker.setIcon(bitmap4);
				}
				if(msg.what==2)
				{   
					
					mMarker.setIcon(bitmap3);
				}
				if(msg.what==3)
				{
					
					 mMarker.setIcon(bitmap2);
					
				}
				if(msg.what==6)
				{
					
					 mMarker.setIcon(bitmap2);
					 canplay=false;
				}
				
				
			}
		 };
		@Override
		public void run() {
				try
				{
					// i goes 2, 3, 1, 2, 3, 1 and so on: it is incremented first and wraps to 1 on
					// reaching 4. Message 1 shows bitmap4, 2 shows bitmap3 and 3 shows bitmap2.
					int i=1;
					while(playy)
					{  if(canplay)
					{
					   
					   i++;
					   if(i==4)
					   {
						   i=1;
					   }
					   imgHandle.sendEmptyMessage(i);
					   // Each frame stays up for one second; seconds counts the frames shown.
					   Thread.sleep(1000);
					    seconds=seconds+1;
					   
					}
					}
				
				}catch (InterruptedException e) 
				{
					// An interrupt during sleep ends the loop and the thread.
					e.printStackTrace();
				}
				
			}

		};
		
	
  
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_yuyinchongting);
		// Each pass inflates a fresh view, so every frame is drawn from a new layout. After the
		// loop, yuyinplay refers to the ImageView of the third inflated view.
		for(int i=0;i<3;i++)
			{
				  
				View view =LayoutInflater.from(this).inflate(R.layout.chongtingdonghua, null);
				yuyinplay=(ImageView) view.findViewById(R.id.yuyinplay);
				if(i==0)
					{
						yuyinplay.setImageResource(R.drawable.yiyinanim3);
			  			// The same view is rendered through its drawing cache and wrapped as a map
			  			// icon; this must finish before init(), because the location listener uses
			  			// bitmap2.
			  			frameBitmap=getBitmapFromView(view);
					  bitmap2=BitmapDescriptorFactory.fromBitmap(frameBitmap);
					}
				if(i==1)
					{
					   
					   yuyinplay.setImageResource(R.drawable.yiyinanim2);
					   frameBitmap=getBitmapFromView(view);
					  bitmap3=BitmapDescriptorFactory.fromBitmap(frameBitmap);
					}
				if(i==2)
				   { 
					yuyinplay.setImageResource(R.drawable.yiyinanim1);
					 frameBitmap=getBitmapFromView(view);
					  bitmap4=BitmapDescriptorFactory.fromBitmap(frameBitmap);
				 }
				}
			client=new AsyncHttpClient(this);
			preferences = getSharedPreferences("user", MODE_PRIVATE);
			preferences2=getSharedPreferences("shuju", MODE_PRIVATE);
			preferences3=getSharedPreferences("shuju2", MODE_PRIVATE);
			preferencesmoren=getSharedPreferences("morende", MODE_PRIVATE);
			// Logs the two rotation counters, or -1 for either one that is not stored yet.
			LogUtils.showLog("存入首选项的值", preferences2.getInt("cishu", -1)+">>>>>>>>>>>>>.");
			LogUtils.showLog("存入首选项的值", preferences3.getInt("cishu", -1)+">>>>>>>>>>>>>.");
			senderid=preferences.getString("id", "");
			morenxiaoqu=preferencesmoren.getString("xiaoqu", "");
			morenaddress=preferencesmoren.getString("address", "");
			duration=getIntent().getStringExtra("duration");
			senderid=preferences.getString("id", "");
			// 百度地图定位相关信息
			mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		    // The listener is registered here, before init() calls start, so the first fix is
		    // delivered to it.
		    mLocationClient.registerLocationListener( mListener );    //注册监听函数
		 // 找到地图控件
		  
		       mMapView = (MapView) findViewById(R.id.bmapView);
		       baiduMap = mMapView.getMap();
		       baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		  	   // Built now and applied in the location listener after the map has been centred on
		  	   // the two markers.
		  	   msu = MapStatusUpdateFactory.zoomTo(20.0f);
		       //加入控件
		       findviewbyid();
		       //加入监听
		      setonclick();
		       //百度地图的定位
		      init();//这是 百度地图定位的代码  
		      // Every marker click is consumed (returns true), but only a click on the voice
		      // marker while isplay is true plays anything.
		      baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				
					@Override
					public boolean onMarkerClick(Marker marker) {
					if(marker==mMarker&&isplay==true)
					{
						// The flag is set only on the first tap of a playback run; a tap during
						// playback leaves the running animation as it is.
						if(canplay==false)
						{
							canplay=true;
							// Integer.parseInt throws NumberFormatException for a missing or
							// non-numeric duration extra, and none of the catch blocks below
							// handles it.
							changdu=Integer.parseInt(duration);
							
						}						
						try {
							  player.setAudioStreamType(AudioManager.STREAM_MUSIC);
							  // reset returns the reused player to its idle state so setDataSource
							  // is allowed on a repeat tap.
							  player.reset();
							  player.setDataSource(Comment.SDCARD+"voice.acc");
							  // prepare is synchronous, so start can follow at once; any failure
							  // lands in the catches below and nothing plays.
							  player.prepare();
							  player.start();
							  // This frame animation runs on the ImageView from the last inflated
							  // frame view.
							  yuyinplay.setBackgroundResource(R.anim.donghua);
							  anim = (Animatable) yuyinplay.getBackground();
							  anim.start();
							  player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								
								@Override
								public void onCompletion(MediaPlayer mp) {
									isplay=false;
									// The message is handled on the main thread, where it sets
									// isplay back to true, stops icon cycling and restores
									// bitmap2.
									handler2.sendEmptyMessage(212);
								}
							});
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					
					return true;
				}
			});
 }
	 /**
	  * 百度地图开启定位
	  */
	  private void init() {
		//设置定位参数
	      LocationClientOption option = new LocationClientOption();
	      
	      option.setOpenGps(true);// 打开gps
	     
	      option.setAddrType("all");//返回的定位结果包含地址信息
	      
	      option.setPriority(LocationClientOption.NetWorkFirst); // 设置定位优先级
	      
	      // bd09ll coordinates match the Baidu map, so the fix can be used for markers without
	      // conversion.
	      option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
	      
	      // Requests repeat every 100 ms, but the listener stops the client after the first
	      // non-null fix.
	      option.setScanSpan(100); // 设置发起定位请求的间隔时间
	      
	      option.disableCache(true);//禁止启用缓存定位
	     
	      option.setPoiNumber(5); //最多返回POI个数   
	      
	      option.setPoiDistance(5000); //poi查询距离        
	      
	      option.setPoiExtraInfo(true); //是否需要POI的电话和地址等详细信息      
	      
	      // The options must be set before start for the first request to use them.
	      mLocationClient.setLocOption(option);
	      
	      //定位地址
	      mLocationClient.start();
	  }
	  
	/**
	 * Prefills both fields from the "morende" defaults, so it must run after onCreate has read
	 * morenxiaoqu and morenaddress.
	 */
	private void findviewbyid(){
		
	    xiaoqu_sanjiao=(ImageView) findViewById(R.id.xiaoqu_sanjiao);
		address_sanjiao=(ImageView) findViewById(R.id.address_sanjiao);
		iv_left=(ImageView) findViewById(R.id.iv_left);
		tv_center=(TextView) findViewById(R.id.tv_center);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		tv_center.setText("确认");
		tv_center.setTextColor(Color.WHITE);
		tv_center.setVisibility(View.VISIBLE);
		yuyin_querenfadan=(ImageView) findViewById(R.id.yuyin_querenfadan);
		xiaoqu=(EditText) findViewById(R.id.xiaoqu);
		address=(EditText) findViewById(R.id.address);
		xiaoqu.setText(morenxiaoqu);
		address.setText(morenaddress);
		}
  
	/**
	 * Every view routes to onClick; this must run after findviewbyid, or the views are still null.
	 */
	private void setonclick(){
		iv_left.setOnClickListener(this);
		yuyin_querenfadan.setOnClickListener(this);
		xiaoqu.setOnClickListener(this);
		address.setOnClickListener(this);
		xiaoqu_sanjiao.setOnClickListener(this);
		address_sanjiao.setOnClickListener(this);
	}
	 /**
	  * 点击三角形后显示列表
	  * @param qufen 
	  * wei 1是显示小区wei2是显示地址
	  */
	 private void showltDialog(int qufen){
		 // Both lists are cleared on every opening, so the dialog shows only what the table holds
		 // now.
		 if(listaddress!=null){
			 listaddress.clear();
		 }
		 if(listxiaoqu!=null){
			 listxiaoqu.clear();
		 }
		 if(qufen==1){
			// The whole table is read and filtered here by column 2 (id) equal to senderid; qufen
			// 1 selects usersxiaoqu and any other value selects usersaddress.
			DBHelper2 helper2=new DBHelper2(YuYinChongTing.this, "dongchangdb2");
			SQLiteDatabase db1 = helper2.getReadableDatabase();
		     Cursor cursor = db1.query("usersxiaoqu", new String[] { "xiaoqu",
					"flag" ,"id"}, null, null, null, null, null);
		     while(cursor.moveToNext()){
		    	 if(cursor.getString(2).equals(senderid))
				 {
		    		 listxiaoqu.add(cursor.getString(0));
				     LogUtils.showLog("ddd", cursor.getString(1));
				 }
		     }
		     cursor.close();
		     db1.close();
		 }else{
			 DBHelper2 helper2=new DBHelper2(YuYinChongTing.this, "dongchangdb2");
		     SQLiteDatabase db1 = helper2.getReadableDatabase();
		     Cursor cursor = db1.query("usersaddress", new String[] { "address",
					"flag" ,"id"}, null, null, null, null, null);
		     while(cursor.moveToNext()){
		    	 if(cursor.getString(2).equals(senderid))
				 {
		    		 listaddress.add(cursor.getString(0));
				     LogUtils.showLog("查出的结果：", cursor.getString(0));
				 }
		     }
		     cursor.close();
		     db1.close();
		 }
		 dialog = new AlertDialog.Builder(this).create();
		 dialog.setCanceledOnTouchOutside(false);
		 View view = LayoutInflater.from(this).inflate(R.layout.xuanzedizhi, null);
		 // With no matching rows, only a toast is shown and the dialog never appears, though the
		 // view is still set up below.
		 if(qufen==1){
		 if(listxiaoqu.size()==0){
			 Toast.makeText(this, "暂时没有数据", Toast.LENGTH_SHORT).show();
		 }else{
			 dialog.show();
		 }
		 }else{
			 if(listaddress.size()==0){
				 Toast.makeText(this, "暂时没有数据", Toast.LENGTH_SHORT).show();
			 }else{
				 dialog.show();
			 }
		 }
		
		 // The content is set after show, so the custom list layout replaces the dialog's default
		 // one.
		 dialog.setContentView(view);
		 dialog.getWindow().setGravity(Gravity.CENTER);
		 // Integer division: a 1080 by 1920 display gives 1080/3*2 = 720 wide and 960 high.
		 dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth()/3*2, getWindowManager().getDefaultDisplay().getHeight()/2);
		 // Overrides the false set at creation, so touching outside closes the list.
		 dialog.setCanceledOnTouchOutside(true);
		 xuanze_list=(ListView) view.findViewById(R.id.xuanze_list);
		 if(qufen==1){
			 XuanZeAdapter adapter=new XuanZeAdapter(listxiaoqu, this);
			 xuanze_list.setAdapter(adapter);
		 }else{
			 XuanZeAdapter adapter=new XuanZeAdapter(listaddress, this);
			 xuanze_list.setAdapter(adapter);	
		 }
		 xuanze_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(qufen==1){
						// The tapped entry fills the matching field; the user can still edit it
						// afterwards.
						xiaoqu.setText(listxiaoqu.get(position).toString());
					}else{
						address.setText(listaddress.get(position).toString());
					}
					dialog.dismiss();
				}
			});
	 }
	@Override
	public void onClick(View v) {
     switch(v.getId()){
     case R.id.xiaoqu_sanjiao://点击小区后的三角形
    	 showltDialog(1);
    	 break;
     case R.id.address_sanjiao://点击地址后的三角形
    	 showltDialog(2);
    	 break;
     case R.id.yuyin_querenfadan://点击确认发单按钮
    	 // Both fields must be non-empty; the progress dialog opened below is closed in fadan's
    	 // success or failure callback.
    	 if(xiaoqu.getText().toString().equals("")||address.getText().toString().equals("")){
    		 Toast.makeText(this, "请输入您的详细地址", Toast.LENGTH_SHORT).show();
    	 }else{
    	 ProcessDialogUtils.showProcessDialog(this);
    	 fadan();
    	 }
    	break;
     case R.id.iv_left://点击头部左边的返回按钮
		finish();
    	 break;
     }
	}
	
	/**
	 * Measuring with UNSPECIFIED lets the view take its own size, and layout gives it bounds, so a
	 * view that was never attached can still be drawn to a bitmap.
	 */
	public static Bitmap getBitmapFromView(View view) {

        //清除旧的绘图缓存
        view.destroyDrawingCache();

        //测量使得view指定大小
         view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //调用layout方法布局后，可以得到view的尺寸大小
         view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // The drawing cache holds the rendered bitmap; clearing the old cache first keeps an
        // earlier render from being returned.
        view.setDrawingCacheEnabled(true);

        return view.getDrawingCache(true);

    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the icon thread and frees the player, the location client and the map.
		playy=false;
		canplay=false;
		player.release();
		mLocationClient.stop();
		mMapView.onDestroy();
	}
   /**
    * Sends the order with the current field text, sender id, last fix coordinates and duration,
    * attaching the voice file when it exists.
    */
   private void fadan(){
	   RequestParams params=new RequestParams();
	   params.put("type", "1");//type 的值恒等于1
	   params.put("address", address.getText().toString());
	   params.put("xiaoqu", xiaoqu.getText().toString());
	   params.put("senderid", senderid);
	   params.put("lat", lat+"");
	   params.put("lng", lng+"");
	   params.put("duration", duration);
	   try {
		// Without the file, yuying is sent as an empty string; the File overload of put is the one
		// that declares FileNotFoundException.
		if(new File(Comment.SDCARD+"voice.acc").exists()){
			params.put("yuying",new File(Comment.SDCARD+"voice.acc"));
		}else{
			params.put("yuying","");
		}
		   } catch (FileNotFoundException e) {
			e.printStackTrace();
		   }
		  client.post(ServiceAddress.OrderAdd, params, new AsyncHttpResponseHandler(this){
			  @Override
			public void onSuccess(int statusCode, String content) {
			  super.onSuccess(statusCode, content);
			  LogUtils.showLog("发送订单结果：", content);
			  JSONObject jsonObject;
			  boolean ishavexiaoqu=true;
			  boolean ishaveaddress=true;
			try {
				 jsonObject = new JSONObject(content);
				 // Only status 1 updates the history, saves the defaults and closes the screen;
				 // the server's msg is toasted in every case that parses.
				 if(jsonObject.getInt("status")==1){
					 //add to dbhelp
					 DBHelper2 helper2=new DBHelper2(YuYinChongTing.this, "dongchangdb2");
					 SQLiteDatabase db1 = helper2.getReadableDatabase();
				     Cursor cursor = db1.query("usersxiaoqu", new String[] { "xiaoqu",
							"flag" ,"id"}, null, null, null, null, null);
				     // ishavexiaoqu starts true and means "record this value". It turns false if
				     // any row has an empty id or if this sender already has a row with the same
				     // text.
				     while(cursor.moveToNext()){
				    	 if(cursor.getString(2).equals("")){
				    		 ishavexiaoqu=false;
				    	 }else{
				    		 if(cursor.getString(2).equals(senderid)){
						    	 if(cursor.getString(0).equals(xiaoqu.getText().toString())){
						    		 ishavexiaoqu=false;
								     } 
				    		 }
				    	 }
				     }
				     // The count covers all rows of every sender, so the overwrite branch can run
				     // even when this sender has fewer than four entries.
				     int xiaoquCount=cursor.getCount();
				     LogUtils.showLog("受影响的行数", xiaoquCount+">>>>>>>>>>>>>>>>>>>>>>>>>");
				     cursor.close();
				     Cursor cursor2 = db1.query("usersaddress", new String[] { "address",
								"flag" ,"id"}, null, null, null, null, null);
				     while(cursor2.moveToNext()){
				    	 if(cursor2.getString(2).equals("")){
				    		 ishaveaddress=false;
				    	 }else{
				    		 //如果id相等
				    		 if(cursor2.getString(2).equals(senderid)){
				    			 //如果address相等
				    			 LogUtils.showLog("cursor2.getString(0):"+cursor2.getString(0), "address.getText().toString():"+address.getText().toString());
								if(cursor2.getString(0).equals(address.getText().toString())){
									ishaveaddress= false;
								}
				    		 }
				    	 }
				     }
				     int addressCount=cursor2.getCount();
					 LogUtils.showLog("受影响的行数b", addressCount+">>>>>>>>>>>>>>>>>>>>>>>>>");
					 cursor2.close();
					 db1.close();
				     if(ishavexiaoqu){
					     // With four or more rows, an existing row is overwritten instead of
					     // inserted. cishu rotates uid 1 → 2 → 3 → 1, and 4 goes to 1; if cishu is
					     // unset (-1) or any other value, nothing is written. The update gives
					     // the row to this sender.
					     if(xiaoquCount>=4){
					    	  LogUtils.showLog("有没有插入新数据：", xiaoqu.getText().toString());
					    	  DBHelper2 helper3=new DBHelper2(YuYinChongTing.this, "dongchangdb2");
							  SQLiteDatabase db2 = helper3.getWritableDatabase();
							  ContentValues cv1=new ContentValues();
							  cv1.put("flag", "false");
							  cv1.put("xiaoqu", xiaoqu.getText().toString());
							  cv1.put("id", senderid);
							  if(preferences2.getInt("cishu", -1)==1){
									 db2.update("usersxiaoqu", cv1, "uid=?", new String[]{"1"});
									 SharedPreferences.Editor editor=preferences2.edit();
									 editor.putInt("cishu", 2);
									 editor.commit();
								 }else if(preferences2.getInt("cishu", -1)==2){
									 db2.update("usersxiaoqu", cv1, "uid=?", new String[]{"2"});
									 SharedPreferences.Editor editor=preferences2.edit();
									 editor.putInt("cishu", 3);
									 editor.commit();
								 }else if(preferences2.getInt("cishu", -1)==3){
									 db2.update("usersxiaoqu", cv1, "uid=?", new String[]{"3"});
									 SharedPreferences.Editor editor=preferences2.edit();
									 editor.putInt("cishu", 1);
									 editor.commit();
								 }else if(preferences2.getInt("cishu", -1)==4){
									 db2.update("usersxiaoqu", cv1, "uid=?", new String[]{"4"});	 
									 SharedPreferences.Editor editor=preferences2.edit();
									 editor.putInt("cishu", 1);
									 editor.commit();
								 }
							  db2.close();
							  db2.close();
					     }else{
					    	LogUtils.showLog("有没有插入新数据：", address.getText().toString());
							// Below four rows, the value is added as a new row owned by this
							// sender.
							DBHelper2 helper3=new DBHelper2(YuYinChongTing.this, "dongchangdb2");
							SQLiteDatabase db = helper3.getWritableDatabase();
							ContentValues cv=new ContentValues();
							cv.put("xiaoqu", xiaoqu.getText().toString());
							cv.put("flag", "false");
							cv.put("id", senderid);
							db.insert("usersxiaoqu", null, cv);
							db.close();
					     } 
				     }
				     // Same rules as for xiaoqu: the value is skipped if any row has an empty id
				     // or if this sender already saved the same address.
				     if(ishaveaddress){
					      // Uses the same uid rotation as the xiaoqu branch, but with its own
					      // counter in the "shuju2" preferences.
					      if(addressCount>=4){
					    	  LogUtils.showLog("有没有插入新数据：", address.getText().toString());
					    	  DBHelper2 helper3=new DBHelper2(YuYinChongTing.this, "dongchangdb2");
					    	  SQLiteDatabase db = helper3.getWritableDatabase();
					    	  ContentValues cv1=new ContentValues();
					    	  cv1.put("flag", "false");
								 cv1.put("address", address.getText().toString());
								 cv1.put("id", senderid);
								 if(preferences3.getInt("cishu", -1)==1){
									 db.update("usersaddress", cv1, "uid=?", new String[]{"1"});
									 SharedPreferences.Editor editor=preferences3.edit();
									 editor.putInt("cishu", 2);
									 editor.commit();
								 }else if(preferences3.getInt("cishu", -1)==2){
									 db.update("usersaddress", cv1, "uid=?", new String[]{"2"});
									 SharedPreferences.Editor editor=preferences3.edit();
									 editor.putInt("cishu", 3);
									 editor.commit();
								 }else if(preferences3.getInt("cishu", -1)==3){
									 db.update("usersaddress", cv1, "uid=?", new String[]{"3"});
									 SharedPreferences.Editor editor=preferences3.edit();
									 editor.putInt("cishu", 1);
									 editor.commit();
								 }else if(preferences3.getInt("cishu", -1)==4){
									 db.update("usersaddress", cv1, "uid=?", new String[]{"4"});
									 SharedPreferences.Editor editor=preferences3.edit();
									 editor.putInt("cishu", 1);
									 editor.commit();
								 }
								 db.close();
								 db.close();
							  }else{
								  LogUtils.showLog("address有没有插入新数据：", address.getText().toString());
								  DBHelper2 helper3=new DBHelper2(YuYinChongTing.this, "dongchangdb2");
								  SQLiteDatabase db2 = helper3.getWritableDatabase();
								  ContentValues cv1=new ContentValues();
								  cv1.put("address", address.getText().toString());
								  cv1.put("flag", "false");
								  cv1.put("id", senderid);
								  db2.insert("usersaddress", null, cv1);
								  db2.close();
							  } 
				     }
				     //保存默认地址
				     SharedPreferences.Editor editor=preferencesmoren.edit();
				     // These become the prefilled values that findviewbyid puts in the fields the
				     // next time this screen opens.
				     editor.putString("xiaoqu", xiaoqu.getText().toString());
				     editor.putString("address", address.getText().toString());
				     editor.commit();
				 
					 // finish does not end this method, so the toast below is still shown.
					 finish();
				 }
				Toast.makeText(YuYinChongTing.this, jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even when parsing fails, so the progress dialog never stays open after a reply.
			ProcessDialogUtils.closeProgressDilog();
		 }
			  @Override
			  public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Any transport failure gives only a generic toast; neither the history nor the
				// defaults change.
				Toast.makeText(YuYinChongTing.this, "网络异常", Toast.LENGTH_SHORT).show();
				ProcessDialogUtils.closeProgressDilog();
			  }
		});
	   }
   	 /**
   	  * Handles fixes from mLocationClient: it stores the coordinates, places both markers, frames
   	  * the map and starts the icon thread.
   	  */
   	 public class MyLocationListener implements BDLocationListener {
		  @Override
		  public void onReceiveLocation(BDLocation location) {
			  // A null fix is ignored, leaving lat and lng unchanged and no markers placed.
			  if (location != null) {
			      //获取经纬度
			      lat=location.getLatitude();
			      lng=location.getLongitude();
			      // Builds a debug text of the fix for the log only; GPS fixes add speed and
			      // satellites, network fixes add the address.
			      StringBuffer sb = new StringBuffer(256);
			      sb.append("time : ");
			      sb.append(location.getTime());
			      sb.append("\nerror code : ");
			      sb.append(location.getLocType());
			      sb.append("\nlatitude : ");
			      sb.append(location.getLatitude());
			      sb.append("\nlontitude : ");
			      sb.append(location.getLongitude());
			      sb.append("\nradius : ");
			      sb.append(location.getRadius());
			      if (location.getLocType() == BDLocation.TypeGpsLocation){
			          sb.append("\nspeed : ");
			          sb.append(location.getSpeed());
			          sb.append("\nsatellite : ");
			          sb.append(location.getSatelliteNumber());
			  	  } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
			  		  sb.append("\naddr : ");
			  		  sb.append(location.getAddrStr());
			  	  } 
			  Log.e("地理坐标",":"+sb.toString());
			  // Stops further requests, so the 100 ms scan span yields one fix in the normal case.
			  mLocationClient.stop();
			  //创建 LatLng 对象(纬度,经度)
			 LatLng point = new LatLng(lat,lng);
			 // Offsets the voice marker by 0.00007 degrees of latitude and 0.00005 of longitude,
			 // so it sits just beside the position marker instead of covering it.
			 llNew=new LatLng(lat+0.00007 ,lng+0.00005);
			//构建 Overlay 的图标对象 
			 BitmapDescriptor bitmap = BitmapDescriptorFactory .fromResource(R.drawable.icon_marka);
			//构建覆盖物的对象
			 OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
			 OverlayOptions option2 = new MarkerOptions().position(llNew).icon(bitmap2);
			 try
			 {
				 // mMarker is the voice marker built from bitmap2; marker clicks compare against
				 // it and the handlers change its icon.
				 mMarker= (Marker)baiduMap.addOverlay(option2);
			     baiduMap.addOverlay(option);
			 //定义地图覆盖物的范围	
			 LatLngBounds bounds=new LatLngBounds.Builder().include(point).include(llNew).build(); 
			//定义地图状态的更新地图覆盖包物范围的中心点
			 MapStatusUpdate u=MapStatusUpdateFactory.newLatLng(bounds.getCenter());
			//改变地图状态
			 baiduMap.setMapStatus(u);
			 // Assumes the third map child is the zoom control and pushes it down with a negative
			 // bottom padding; if the cast fails, the exception is swallowed and the zoom step
			 // after it is skipped.
			 ZoomControls controls = (ZoomControls)mMapView.getChildAt(2);
			 controls.setPadding(0, 0, 0, -500);
			 // Zooms to level 20 after centring on the middle of the two markers' bounds.
			 baiduMap.setMapStatus(msu);
			 }catch(Exception e)
			 {
				 
			 }
			// Runs after the try block even when an overlay step threw, so the icon thread starts
			// for every non-null fix.
			xiancheng();
			  }
		  }
		  @Override
		  public void onReceivePoi(BDLocation location) {
		  }
		  }
		/**
		 * Created on the main thread, so the flag resets and the icon change after playback happen
		 * on the UI thread.
		 */
		public Handler handler2 =new Handler(){

			@Override
			public void handleMessage(Message msg) {
			    // Sent by the completion listener: playback may run again, the icon thread stops
			    // cycling, and the resting frame is shown.
			    if(msg.what==212)
			    {
			    	isplay=true;
			    	canplay=false;
			    	mMarker.setIcon(bitmap2);
			    }
			    else if(msg.what==901)
			    {
			    	isplay=false;
			    	player.pause();
			    	player.stop();
			    }
			}
	    };
}

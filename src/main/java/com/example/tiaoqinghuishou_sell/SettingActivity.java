/*
 * Runs the settings screen: rows that open other screens, a logout request, and an app update
 * check that downloads a new APK and can resume a partial download. onCreate reads the installed
 * version name and opens two preference stores before binding the views. The upgrade row posts the
 * version to the server; when an update exists, a confirm dialog leads to xiazai2, which posts a
 * 0% notification and calls downFile. downFile's thread fetches the file from the saved byte
 * offset and records progress, and handlerDown then marks the download complete and turns the
 * notification into an install prompt. The download-in-progress flag is kept both in isdown and in
 * Comment.isdown.
 */
package com.example.tiaoqinghuishou_sell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.fphs.tiaoqinghuishou_sell.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//设置页面
public class SettingActivity extends Activity implements View.OnClickListener {
	//常用地址，回收指南，意见反馈，版本升级，关于我们，退出
	private LinearLayout changyongdizhi,huishouzhinan,yijianfankui,banbenshengji,guanyuwomen;
	private ImageView tuichu,gengxin;
	//标题
	private ImageView iv_left;
	private TextView tv_center;
	private AsyncHttpClient client;
	/**
	 * "user" holds the login id and the download offset under the key dizhi; "duandian" holds the
	 * URL of the package being downloaded, so a changed URL can be detected.
	 */
	private SharedPreferences preferences,preferencesgenxin;
	private TextView textbanben;
	private String version;
	/**
	 * The offset stored under this key is 0 for a fresh start, the byte count written so far while
	 * partial, and -100 once the file is complete.
	 */
	private String dizhi=Comment.dizhi;
	//判断服务是否打开
	private boolean serviceIsOpen=false;
	//判断是否在下载
	private boolean isdown=false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Copies the shared flag, so a settings screen reopened while an earlier instance's
		// download thread is still running does not offer a second download.
		isdown=Comment.isdown;
		//保存已经下载的数据，做断点续传
		preferencesgenxin=getSharedPreferences("duandian", MODE_PRIVATE);
		//获取版本号
		PackageManager manager= getPackageManager();
		try {
			PackageInfo info=manager.getPackageInfo(getPackageName(), 0);
			// If the lookup fails, version stays null and is shown as the label and sent as the
			// "banben" parameter.
			version=info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		client=new AsyncHttpClient(this);
		preferences=getSharedPreferences("user", MODE_PRIVATE);
		findviewbyid();
		setonclick();
	}
	private void findviewbyid() {
		gengxin=(ImageView) findViewById(R.id.gengxin);
		iv_left=(ImageView) findViewById(R.id.iv_left);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.iv_fanhui);
		tv_center=(TextView) findViewById(R.id.tv_center);
		tv_center.setText("设置");
		tv_center.setTextColor(Color.WHITE);
		tv_center.setVisibility(View.VISIBLE);
		changyongdizhi=(LinearLayout) findViewById(R.id.changyongdizhi);
		huishouzhinan=(LinearLayout) findViewById(R.id.huishouzhinan);
		yijianfankui=(LinearLayout) findViewById(R.id.yijianfankui);
		banbenshengji=(LinearLayout) findViewById(R.id.banbenshengji);
		guanyuwomen=(LinearLayout) findViewById(R.id.guanyuwomen);
		tuichu=(ImageView) findViewById(R.id.tuichu);
		
		textbanben=(TextView) findViewById(R.id.textbanben);
		// version must already be set here, which is why onCreate reads the package info before
		// calling findviewbyid.
		textbanben.setText(version);
	}

	private void setonclick() {
		iv_left.setOnClickListener(this);
		changyongdizhi.setOnClickListener(this);
		huishouzhinan.setOnClickListener(this);
		yijianfankui.setOnClickListener(this);
		banbenshengji.setOnClickListener(this);
		guanyuwomen.setOnClickListener(this);
		tuichu.setOnClickListener(this);
	}
	public void onClick(View v) {
		Intent intent=null;
		switch (v.getId()) {
		case R.id.changyongdizhi://常用地址
			intent=new Intent(SettingActivity.this,ChangYongDiZhi.class);
			startActivity(intent);
			break;
		case R.id.yijianfankui://意见反馈
			intent=new Intent(SettingActivity.this,Opinions.class);
			startActivity(intent);
			break;
		case R.id.banbenshengji://版本升级
			Getbanbenhao();
			break;
		case R.id.guanyuwomen://关于我们
			intent=new Intent(SettingActivity.this,AboutUs.class);
			startActivity(intent);
			break;
		case R.id.tuichu://退出登录
				tuichu();
			break;
		case R.id.iv_left:
			finish();
			break;
		default:
			break;
		}
	}
	//退出登录
	private void tuichu() {
		ProcessDialogUtils.showProcessDialog(this);
		RequestParams param=new RequestParams();
		// Sends the stored user id, or an empty string when none is saved.
		param.put("senderid", preferences.getString("id", ""));
		client.post(ServiceAddress.loginout, param, new AsyncHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				LogUtils.showLog("退出登陆返回结果", content);
				try {
					JSONObject obj=new JSONObject(content);
					// Only code 1 counts as logged out: the id is cleared, result 333 is set for
					// the caller and the screen closes; any other code leaves the screen open with
					// no message.
					if(obj.getInt("code")==1){
						SharedPreferences.Editor editor=preferences.edit();
						editor.putString("id", "");
						editor.commit();
						Toast.makeText(SettingActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
						Intent intent=new Intent();
						SettingActivity.this.setResult(333, intent);
						SettingActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached for non-1 codes and after a JSON error, so the progress dialog is
				// closed on every success path.
				ProcessDialogUtils.closeProgressDilog();
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				ProcessDialogUtils.closeProgressDilog();
				Toast.makeText(SettingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	/**
	 * 获取版本号
	 */
	private void Getbanbenhao() {
		ProcessDialogUtils.showProcessDialog(this);
		RequestParams param =new RequestParams();
		// A reply with code 1 means an update exists and carries "url" and "msg"; any other code
		// shows the "already latest" toast.
		param.put("banben", version);
		client.post(ServiceAddress.Upgrade, param, new AsyncHttpResponseHandler(this){	
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String content) {
				super.onSuccess(statusCode, headers, content);
				LogUtils.showLog("检测版本号结果：：", content);
				ProcessDialogUtils.closeProgressDilog();
				try {
					JSONObject obj=new JSONObject(content);
					if(obj.getInt("code")==1){
						//新版本的地址变了：之前下载（或下了一半）的是旧版本，作废后从头下载
						if(!obj.getString("url").equals(preferencesgenxin.getString("url", ""))){
							preferences.edit().putInt(dizhi, 0).commit();
							preferencesgenxin.edit().putString("url", obj.getString("url")).commit();
							new File(Comment.SDCARD+"回收通.apk").delete();
						}
						//-100 表示之前已经下载完成
						if(preferences.getInt(dizhi, 0)==-100){
								// The -100 marker alone is not trusted; the file must still exist
								// before the installer is opened.
								File download=new File(Comment.SDCARD+"回收通.apk");
								if(download.exists()){
									Toast.makeText(SettingActivity.this, "下载完成，请安装。", Toast.LENGTH_SHORT).show();
									Intent intent=new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(new File(Comment.SDCARD,"回收通.apk")),"application/vnd.android.package-archive");
									startActivity(intent);
								}else{
								//安装包已不存在，从头重新下载
									if(!isdown){
										//弹出对话框
										xiazai(obj.getString("url"),"回收通",obj.getString("msg"),0);
									}
								}
						}else{
							//则弹出一个对话框提示是否要更新版本
							if(!isdown){
								//弹出对话框
								xiazai(obj.getString("url"),"回收通",obj.getString("msg"),preferences.getInt(dizhi, 0));
							}
						}
					}else{
						Toast.makeText(SettingActivity.this, "已经是最新版本了", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(SettingActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				ProcessDialogUtils.closeProgressDilog();
			}
		});
	}
	/** 对话框 */
	private void xiazai(final String downurl,final String name,String msg,final int startSize) {
		// 弹出选择对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("回收通版本更新");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Checked again at confirm time because repeated taps can open several dialogs,
				// and only the first confirm should start a download thread.
				if (isdown){
					Toast.makeText(SettingActivity.this, "正在下载中。", Toast.LENGTH_SHORT).show();
					return;
				}
				else{
					// Both flags are set before the thread starts, so any check made during the
					// download sees it at once.
					Comment.isdown=true;
					isdown=true;
					// 22 is the notification id used for the progress, completion and failure
					// updates of this one download.
					xiazai2(downurl,name,22,startSize);
				}
			}
		});

		builder.setNegativeButton("取消", null).create().show();
	}
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private PendingIntent updatePendingIntent = null;
	// 下载程序2
	private void xiazai2(String downurl,String name,int notificationId,int startSize) {
		// These are fields because the download thread and handlerDown keep updating this same
		// notification object after the method returns.
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		updateNotification = new Notification(); 
		updateNotification.icon = R.drawable.iv_logo; 
		// 在Statusbar显示的提示 
		updateNotification.tickerText = name; 
		// 这个参数是通知提示下拉中显示的 
		updateNotification.setLatestEventInfo(SettingActivity.this, name, "0%",null); 
		// 发出通知 
		updateNotificationManager.notify(notificationId, updateNotification); 
		downFile(downurl,name,notificationId,startSize);
	}
	/**
	 * Completion step. msg.obj carries the file base name and arg2 the notification id. It clears
	 * both flags and stores -100, so the next update check goes straight to the installer. It then
	 * attaches an install intent to the notification, which cancels itself when tapped.
	 */
	private Handler handlerDown = new Handler() {
		public void handleMessage(Message msg) {
			String name=(String) msg.obj;
			Intent intent=null;
			int notifiId=msg.arg2;
			//下载完成，标记为已下载完成，可以再检查更新
			Comment.isdown=false;
			isdown=false;
			SharedPreferences.Editor editor=preferences.edit();
			editor.putInt(dizhi, -100);
			editor.commit();
			// 下载完成后执行安装提示 
			intent=new Intent(Intent.ACTION_VIEW);
			// Rebuilt from the name, this is the file downFile wrote; with the name "回收通" it is
			// the same file Getbanbenhao checks for.
			intent.setDataAndType(Uri.fromFile(new File(Comment.SDCARD,name+".apk")),"application/vnd.android.package-archive");
			updatePendingIntent = PendingIntent.getActivity(SettingActivity.this, 0, intent, 0);
			updateNotification.defaults = Notification.DEFAULT_SOUND; 
			updateNotification.flags |= Notification.FLAG_AUTO_CANCEL; 
			updateNotification.setLatestEventInfo(SettingActivity.this, name, "下载完成,点击安装。", updatePendingIntent); 
			updateNotificationManager.notify(notifiId, updateNotification);
		};
	};
	/**下载文件*/
	private void downFile(final String path,final String name,final int notificationId,final int startSize) {
		// The download runs only when external storage is mounted; otherwise nothing follows the
		// 0% notification.
		if(android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
			new Thread(){
				public void run() {
					int totalSize=startSize;
					try {
						URL url=new URL(path);
						HttpURLConnection connection=(HttpURLConnection) url.openConnection();
						connection.setAllowUserInteraction(true);
						//设置超时
						connection.setConnectTimeout(5*1000);
						// The Range header asks for bytes from startSize onward, so
						// getContentLength reports only the remaining bytes and adding startSize
						// gives the full size. Example: startSize 40000 with 60000 remaining gives
						// 100000.
						connection.setRequestProperty("Range", "bytes="+startSize+"-"+Integer.MAX_VALUE);
						//更新的文件总大小
						int updateTotalSize=connection.getContentLength()+startSize;
						InputStream inputStream=connection.getInputStream();
						//将文件下载到sd卡中
						File file=new File(Comment.SDCARD,name+".apk");
						//随机读写文件
						RandomAccessFile randomAccessFile=new RandomAccessFile(file, "rwd");
						//从已下载的位置继续写入
						randomAccessFile.seek(startSize);
						byte[] buffer=new byte[1024];
						//缓存
						BufferedInputStream bis=new BufferedInputStream(inputStream);
						//读取到的数据长度
						int len;
						// Starts at 0 even when resuming, so the first chunk of a resumed download
						// always saves the offset and redraws the notification.
						int lastPercent=0;
						while((len=bis.read(buffer))!=-1){
							//保存数据
							randomAccessFile.write(buffer, 0, len);
							//当前文件总大小
							totalSize+=len;
							//计算当前下载进度
							if((totalSize*100L/updateTotalSize)>lastPercent){
								// The long arithmetic keeps totalSize*100 from overflowing int on
								// large files. Example: 41000*100/100000 = 41, which is greater
								// than 40, so the offset is saved and the notification redrawn at
								// most once per percent step.
								lastPercent=(int)(totalSize*100L/updateTotalSize);
								//向管理器存储数据
								SharedPreferences.Editor editor=preferences.edit();
								// The saved offset can trail the bytes already written by under
								// one percent; on resume those bytes are fetched again and written
								// at the same position, because the file is seeked to startSize.
								editor.putInt(dizhi, totalSize);
								editor.commit();
								updateNotification.setLatestEventInfo(SettingActivity.this,
										name+"正在更新", (totalSize*100L/updateTotalSize)+"%", null);
								//每下载百分之一更新一次
								updateNotificationManager.notify(notificationId, updateNotification);
							}
						}
						randomAccessFile.close();
						bis.close();
						inputStream.close();
						Message message=new Message();
						message.obj=name;
						message.what=1;
						message.arg2=notificationId;
						// Runs the completion handler directly on this download thread rather than
						// posting the message to a queue.
						handlerDown.handleMessage(message);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						//下载失败：告诉用户，并允许重新下载
						Comment.isdown=false;
						isdown=false;
						updateNotification.setLatestEventInfo(SettingActivity.this, name, "下载失败，请重试。", null);
						updateNotificationManager.notify(notificationId, updateNotification);
					}
				}	
			}.start();
		}	
	}
}

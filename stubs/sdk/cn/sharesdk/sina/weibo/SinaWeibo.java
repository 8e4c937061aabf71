// Stand-in for the ShareSDK social share SDK (the share service is not rebuilt).
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context, "com.sina.weibo");
	}
}

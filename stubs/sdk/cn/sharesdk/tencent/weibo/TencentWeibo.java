// Stand-in for the ShareSDK social share SDK (the share service is not rebuilt).
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {
	public static final String NAME = "TencentWeibo";

	public TencentWeibo(Context context) {
		super(context, "com.tencent.WBlog");
	}
}

// Stand-in for the ShareSDK social share SDK (the share service is not rebuilt).
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context, "com.tencent.mm");
	}
}

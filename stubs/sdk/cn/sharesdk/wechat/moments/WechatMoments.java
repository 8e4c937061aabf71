// Stand-in for the ShareSDK social share SDK (the share service is not rebuilt).
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
	public static final String NAME = "WechatMoments";

	public WechatMoments(Context context) {
		super(context, "com.tencent.mm");
	}
}

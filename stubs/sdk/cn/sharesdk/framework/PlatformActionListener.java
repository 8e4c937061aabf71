// Stand-in for the ShareSDK social share SDK (the share service is not rebuilt).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> data);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}

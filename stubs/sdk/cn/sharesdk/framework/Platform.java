// Stand-in for the ShareSDK social share SDK (the share service is not rebuilt): a platform is
// valid when its own app is installed, and share() reports success then, an error otherwise, on
// the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
	public static final int ACTION_SHARE = 1;

	private final Context context;
	private final String packageName;
	private PlatformActionListener listener;

	protected Platform(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public boolean isValid() {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void share(ShareParams params) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (isValid()) {
				listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
			} else {
				listener.onError(this, ACTION_SHARE, new IllegalStateException(packageName + " is not installed"));
			}
		});
	}

	public PlatformDb getDb() {
		return new PlatformDb();
	}

	/** No account is kept, so nothing to remove. */
	public void removeAccount() {
	}

	/** Reached as SinaWeibo.ShareParams, Wechat.ShareParams, ... through the subclasses. */
	public static class ShareParams {
		public String text;
		public String title;
		public int shareType;
	}
}

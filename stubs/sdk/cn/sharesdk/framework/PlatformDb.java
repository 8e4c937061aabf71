// Stand-in for the ShareSDK social share SDK (the share service is not rebuilt): no account is
// ever authorised, so every field is empty.
package cn.sharesdk.framework;

public class PlatformDb {
	public String getToken() {
		return "";
	}

	public String getUserId() {
		return "";
	}

	public String getUserName() {
		return "";
	}

	public String getUserIcon() {
		return "";
	}

	public String getUserGender() {
		return "";
	}
}

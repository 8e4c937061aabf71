package com.dc.june.app.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities join in onCreate and leave in onDestroy, so the list holds the live ones.
 */
public class ActivityUtils {
	private static List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * @param name 类的简单名称，如"HomeActivity"
	 */
	public static boolean getActivityByName2(String name) {
		for (Activity activity : activities) {
			if (activity.getClass().getSimpleName().equals(name)) {
				return true;
			}
		}
		return false;
	}
}

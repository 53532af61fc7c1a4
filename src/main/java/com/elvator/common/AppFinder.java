package com.elvator.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import app.common.AppHelper;

/**
 * 查找其它点明应用。softId为应用在点明市场中的编号（4120：记事本）。
 * 应用可能以原包名或带“.kc”后缀的包名安装。
 */
public class AppFinder {

	private static String packageOf(int softId) {
		return softId == 4120 ? "com.elvator.notepad" : null;
	}

	/**
	 * @return 已安装的包名，未安装时返回null（prompt为true时提示安装）
	 */
	public static String getInstalledPackage(Context context, String packageName, int softId, boolean prompt) {
		PackageManager pm = context.getPackageManager();
		for (String name : new String[]{packageName, packageName + ".kc"}) {
			try {
				pm.getPackageInfo(name, 0);
				return name;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		if (prompt)
			AppHelper.speak(context.getString(R.string.please_install_a_ne));
		return null;
	}

	/**
	 * 功能需要编号为softId的应用时调用：该应用已安装返回true
	 */
	public static boolean requestPermission(Activity activity, int softId, boolean prompt) {
		String packageName = packageOf(softId);
		return packageName != null && getInstalledPackage(activity, packageName, softId, prompt) != null;
	}
}

package com.elvator.settings.appsmanager;

import java.io.Serializable;

/**
 * 可映射到快捷键的应用入口：名称、包名、Activity类名
 */
public class AppInfo implements Serializable {
	public String label;
	public String packageName;
	public String className;

	public AppInfo(String label, String packageName, String className) {
		this.label = label;
		this.packageName = packageName;
		this.className = className;
	}
}

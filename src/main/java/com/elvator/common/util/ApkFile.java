package com.elvator.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * 已下载的安装包：包名取自安装包本身
 */
public class ApkFile {
	private final File file;
	private final String packageName;

	private ApkFile(File file, String packageName) {
		this.file = file;
		this.packageName = packageName;
	}

	public static ApkFile load(Context context, String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return new ApkFile(new File(path), info != null ? info.packageName : null);
	}

	public String getPackageName() {
		return packageName;
	}

	public long getFileSize() {
		return file.length();
	}

	public boolean delete() {
		return file.delete();
	}
}

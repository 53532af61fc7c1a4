package com.elvator.tools.tasks;

import android.app.Activity;

/**
 * 一次下载安装的信息：下载地址、保存的文件名及用于校验的大小、MD5和包名
 */
public class DownloadInfo {
	public final Activity mActivity;
	public final int mLoopId;
	public String mPkgName;
	public String mDownloadFileName;
	public String mFileMD5;
	public String mFilePath;
	public long mFileSize;
	public String mDownloadUrl;

	public DownloadInfo(Activity activity, int loopId) {
		mActivity = activity;
		mLoopId = loopId;
	}
}

package com.elvator.common;

import android.os.Handler;

import com.github.kevinsawicki.http.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 下载文件到指定目录。通过handler报告：2 进度（arg1为百分比），1 完成，3 网络错误；
 * 每条消息的arg2为构造时给出的id。
 */
public class DownloadTask implements Runnable {
	private final String url;
	private final String dir;
	private final String fileName;
	private final Handler handler;
	private final int id;

	public DownloadTask(String url, String dir, String fileName, Handler handler, int id) {
		this.url = url;
		this.dir = dir;
		this.fileName = fileName;
		this.handler = handler;
		this.id = id;
	}

	@Override
	public void run() {
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpRequest request = HttpRequest.get(url);
			if (!request.ok()) {
				handler.obtainMessage(3, 0, id).sendToTarget();
				return;
			}
			long total = request.contentLength();
			File file = new File(dir, fileName);
			file.getParentFile().mkdirs();
			in = request.stream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[10240];
			long done = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					int percent = (int) (done * 100 / total);
					if (percent / 10 != lastPercent / 10) {
						lastPercent = percent;
						handler.obtainMessage(2, percent, id).sendToTarget();
					}
				}
			}
			handler.obtainMessage(1, 0, id).sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			handler.obtainMessage(3, 0, id).sendToTarget();
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * A service with no behaviour of its own: onBind returns null, so clients cannot bind to it.
 */
package com.elvator.phonepackage;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Headless短信发送服务，不提供绑定
 * */
public class HeadlessSmsSendService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

/*
 * Abstract Service base whose onCreate runs the superclass setup and then passes the service to
 * b.h.a.b_2.a.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.app.Service;

/**
 * 抽象的公共服务
 *
 */
@SuppressLint("NewApi")
public abstract class CommonService extends Service{

	@Override
	public void onCreate() {
		super.onCreate();
		b.h.a.b_2.a(this);
		
	}

}

/*
 * Exposes two static native methods whose library, InputServiceExt, the static block loads when
 * the class initializes.
 */
package com.elvator.phoneapp;

public final class InputService {
	
	//初始化笔形处理
	public static native int JniStokeInit(int method, int flags, String path, String language);
	
	//进行笔形识别处理
	public static native char JniStokeProcess(int[] arrX, int[] arrY, int size, int enghint);
	
	static {
		System.loadLibrary("InputServiceExt");
	}
	
}

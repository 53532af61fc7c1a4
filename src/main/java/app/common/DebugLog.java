/*
 * Wraps android.util.Log so that debug output depends on the static debugEnabled flag, which
 * starts false, while errors always print. logDebug adds the caller's file, method and line to
 * each message.
 */
package app.common;

import android.annotation.SuppressLint;
import android.util.Log;

public class DebugLog {
	private static String tag = "DMRC";
	public static boolean debugEnabled;
	
	@SuppressLint("DefaultLocale")
	private static String formatLogMessage(StackTraceElement[] stackTrace, String msg) {
		// 下标1为调用 logDebug 的方法
		return String.format("[%s]/[%s]:[%d] : %s", 
				stackTrace[1].getFileName(), stackTrace[1].getMethodName(), stackTrace[1].getLineNumber(), msg);
	}

	/**错误日志，不受调试开关影响，总是输出*/
	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}
	
	/**仅在调试模式下写Debug日志，附带调用位置*/
	public static void logDebug(String msg) {
		if(isDebugEnabled() == false){
			return;
		}
		
		// In a new Throwable's trace, index 0 is logDebug and index 1 is its caller, which is the
		// index formatLogMessage reads. Calling formatLogMessage from any other method would
		// report the wrong location.
		StackTraceElement[] elements = (new Throwable()).getStackTrace();
		Log.d(tag, formatLogMessage(elements, msg));
	}
	
	/**在调试模式下输出Debug日志*/
	public static void logDebugIfEnabled(String tag, String msg) {
		if(isDebugEnabled() == false){
			return;
		}

		Log.d(tag, msg);
	}
	
	public static boolean isDebugEnabled(){
		return debugEnabled;
	}
	
	
}

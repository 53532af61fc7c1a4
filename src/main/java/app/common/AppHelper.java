/*
 * Static helpers for looking up an app label, speaking text, and checking whether a value is
 * empty. checkIgTtsFlag sets the shared ttsEnabled flag from a marker file in external storage,
 * and speakIfEnabled reads that flag. speak always queues text, whatever the flag says.
 */
package app.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.elvator.common.SpeakManager;

import java.io.File;
import java.util.List;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class AppHelper {
	
	/**
	 * Starts true, so speakIfEnabled speaks until checkIgTtsFlag finds the marker file.
	 */
	private static Boolean ttsEnabled = Boolean
			.parseBoolean("true");
	public static Boolean verbose = Boolean
			.parseBoolean("false");
	
	/**获取应用程序的名称*/
	public static String getAppLabel(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
			return (String) pm.getApplicationLabel(info);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static void speak(String strText) {

		SpeakManager.getInstance().queueSpeak(strText);
	}
	
	/**存储根目录下存在 .igTTS 文件时关闭朗读，返回是否关闭*/
	public static boolean checkIgTtsFlag() {
		ttsEnabled = !new File(
				Environment.getExternalStorageDirectory(),
				".igTTS").exists();
		return !ttsEnabled;
	}
	
	
	/**判断对象是否为空值，兼容了List和Map类型*/
	@SuppressWarnings("rawtypes")
	public static boolean isEmptyValue(Object obj){
		if(obj == null){
			return true;
		}
		
		if(obj instanceof String){
			return (((String)obj).length() == 0);
		}
		if(obj instanceof List){
			return ((List) obj).isEmpty();
		}
		if(obj instanceof Map){
			return ((Map) obj).isEmpty();
		}
		
		// Other types, such as arrays, sets or whitespace-only strings, are never counted as
		// empty.
		return false;
	}
	
	public static void speakIfEnabled(String text){
		if(AppHelper.ttsEnabled) {
			SpeakManager.getInstance().speak(text);
		} 
	}
	
}

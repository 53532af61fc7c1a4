/*
 * Exposes a bound IImei interface whose getImei(slotId) calls TelephonyManager.getImei(int) by
 * reflection on each request and returns its result. Any failure, such as the method being absent
 * on the platform or an error thrown through invoke, returns null to the caller instead of an
 * exception.
 */
package com.elvator.phonepackage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.elvator.telephony.IImei;

import java.lang.reflect.Method;

public class ImeiService extends Service {

	private final IImei.Stub binder = new IImei.Stub() {		
		@Override
		public String getImei(int slotId) {
			try {
				Object telephonyManager = getSystemService(Context.TELEPHONY_SERVICE);
				Method getImeiMethod = TelephonyManager.class.getMethod("getImei", new Class[] {int.class});
				String imei = (String)getImeiMethod.invoke(telephonyManager, slotId);
				return imei;
			} catch(Exception e) {
				
			}
			return null;
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
}

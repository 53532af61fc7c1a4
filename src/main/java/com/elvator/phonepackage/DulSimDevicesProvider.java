/*
 * Works out, once per process, a numeric dual-SIM type code for the current device and exposes it
 * through static getters and through this provider's update call. A static table keyed by
 * DeviceUtil.getBuildKey() is pre-filled for known builds. For any other build, onCreate probes in
 * order: getPhoneCount on Lollipop and later, then a vendor multi-SIM API, then a retrying Handler
 * that checks named SMS and phone service binders, the phone mode, the telephony siminfo table and
 * the system and secure settings names. The Handler path stores its result later, so getSimType
 * returns 0 and hasSimType false until it finishes.
 */
package com.elvator.phonepackage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elvator.common.DeviceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DulSimDevicesProvider extends ContentProvider{
	/**
	 * Maps a build key to a type code. It is read by the static getters and by update, and filled
	 * both by the static block and at runtime by onCreate and its helpers.
	 */
	private static Map<String, Integer> simTypeByModel = new HashMap<String, Integer>();
	private static UriMatcher uriMatcher;
	/**
	 * Returns the stored code for this build, or 0 when there is no entry yet, for example before
	 * onCreate's Handler has finished or when probing stored nothing.
	 */
	public static int getSimType() {
		String model = DeviceUtil.getBuildKey();
		Integer type = simTypeByModel.get(model);
		return type != null ? type : 0;
	}
	
	/**
	 * Unlike getSimType, this tells apart "no entry" from a stored value, since a stored code is
	 * never confused with the 0 fallback here.
	 */
	public static boolean hasSimType(){
		String model = DeviceUtil.getBuildKey();
		return simTypeByModel.get(model) != null;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}
	
	@Override
	public boolean onCreate() {
		final String model = DeviceUtil.getBuildKey();
		// Builds already in the table skip all probing and keep the code the static block gave
		// them.
		if(!simTypeByModel.containsKey(model)){
			Context context = getContext();
			//1. 通过getPhoneCount检测双卡
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				// getPhoneCount is called by reflection. A count of 2 stores code 3, and any other
				// count or a failed call stores nothing. The method returns true either way, so
				// the later checks never run on these API levels.
				try {
					TelephonyManager telephonyManager = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
					Method method = telephonyManager.getClass().getMethod("getPhoneCount");
					int simCount = (Integer)method.invoke(telephonyManager);
					if(simCount == 2){
						simTypeByModel.put(model, 3);
					}
				} catch (Exception e) {
				}
				return true;
			}
			
			// Reached only below Lollipop. A build whose key has the prefix tested here and that
			// exposes the vendor multi-SIM API gets code 6.
			if(model.startsWith("HTC") && hasHtcMultiSimApi()){
				simTypeByModel.put(model, 6);
				return true;
			}
			
			//2. 利用常规方式检测双卡设备
			new Handler(){
				// Counts retries. The first pass runs at once and each retry comes 2000 ms later,
				// so an unknown phone mode is re-checked for about 10 seconds before detection
				// goes on.
				private int time = 0;
				@Override
				public void handleMessage(Message message) {
					int mode = SimContactManager2.detectPhoneMode(context);
					// Trace: passes with time 0 to 4 reschedule, giving 5 retries. The sixth pass,
					// with time 5, accepts the unknown mode and continues to the binder checks.
					if(mode == SimContactManager2.PHONE_MODE_UNKNOWN && time < 5){
						sendEmptyMessageDelayed(1, 2000);
						time++;
						return;
					}
					IBinder mtkSmsIBinder0 = PhoneUtil.getServiceBinder("isms0");
					IBinder mtkSmsIBinder1 = PhoneUtil.getServiceBinder("isms1");
					// When both the "isms0" and "isms1" binders are present, code 7 is stored
					// before any other binder or mode is looked at.
					if(mtkSmsIBinder0 != null && mtkSmsIBinder1 != null){
						simTypeByModel.put(model, 7);
						return;
					}
					
					IBinder smsIBinder = PhoneUtil.getServiceBinder("isms2");
					IBinder msimSmsIBinder = PhoneUtil.getServiceBinder("isms_msim");
					IBinder telIBinder = PhoneUtil.getServiceBinder("phone.1");
					// The mode is re-read with getPhoneMode after the binder lookups, and every
					// branch below compares against this value rather than the one from
					// detectPhoneMode.
					mode = SimContactManager2.getPhoneMode(context);
					// The MSIM binder plus MSIM mode stores 8 only for build keys with the two
					// prefixes below. Other builds fall through to the next checks.
					if(msimSmsIBinder != null && mode == SimContactManager2.PHONE_MODE_MSIM){
						//酷派特例
						if(model.startsWith("YuLong_Coolpad") || model.startsWith("Coolpad_Coolpad")){
							simTypeByModel.put(model, 8);
							return;
						}
					}
					// When neither "isms2" nor "isms_msim" exists, YULONG mode gives 8. Otherwise
					// code 3 is stored if the mode is MIUI or the "phone.1" binder exists, and
					// nothing is stored when neither holds.
					if(smsIBinder == null && msimSmsIBinder == null){
						if(mode == SimContactManager2.PHONE_MODE_YULONG){
							simTypeByModel.put(model, 8);
							return;
						}
						
						if(mode != SimContactManager2.PHONE_MODE_MIUI && telIBinder == null){
							return;
						}
						
						simTypeByModel.put(model, 3);
						return;
					}
					
					//利用系统SIM卡找到特征
					if(hasTelephonySimInfo()){
						// When hasTelephonySimInfo succeeds it has already stored code 4 itself,
						// so returning here keeps that entry.
						return;
					}
					
					// detectSimSettingsType returns 0 when no settings name matched. Any non-zero
					// code is stored as is, and otherwise the final fallback stores 3.
					int devType = detectSimSettingsType();
					if(devType != 0) {
						simTypeByModel.put(model, devType);
						return;
					}
					
					//若前面都失败，最后不管三七二十一就为3
					simTypeByModel.put(model, 3);
				}
			}.sendEmptyMessage(1);
		}
		// onCreate reports success on every path. The detection outcome is read from the map, not
		// from this return value.
		return true;
	}

    /**
     * Returns false for the one build key excluded here. Otherwise it returns true only if the
     * vendor telephony class answers both static phone-type calls and SmsManager has a multipart
     * send method with exactly these seven parameter types. Any reflective failure gives false.
     */
    private boolean hasHtcMultiSimApi(){
       if(DeviceUtil.getBuildKey().equals("HTC_HTC Sensation XE with Beats Audio Z715e_htc_pyramid"))
            return false;
        else
       try {
            String serviceName = "com.htc.service.HtcTelephonyManager";
            Class clazz = Class.forName(serviceName);
            // invoke(null) works only for static methods. A missing or non-static method throws
            // and ends in false.
            clazz.getMethod("getMainPhoneType").invoke(null);
            clazz.getMethod("getSubPhoneType").invoke(null);

            Class obj = SmsManager.getDefault().getClass();
            // Only the method's existence is checked; it is never invoked.
            obj.getMethod("sendMultipartTextMessageExt", new Class[] {
                    String.class, String.class, ArrayList.class, ArrayList.class,ArrayList.class, Bundle.class, int.class
            });
            return true;
        } catch (Exception e) {
            return false;
        }
    }
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return null;
	}

	/**
	 * Serves as a query channel. URI code 1 returns 0 when this build has a stored type and 1
	 * otherwise. Code 2 returns PhoneUtil.getActiveSimCount. Any other URI returns 1. The values
	 * and selection arguments are ignored.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int retValue = 1;
		switch (uriMatcher.match(uri)) {
		case 1:
			String model = DeviceUtil.getBuildKey();
			Integer type = simTypeByModel.get(model);
			retValue = type != null ? 0 : 1;
			break;

		case 2:
			Context context = getContext();
			return PhoneUtil.getActiveSimCount(context);

		default:
			break;
		}
		return retValue;
	}
	
	// 已知机型对应的双卡类型
	static {
		 // Pre-filled build keys use these codes without any probing. onCreate skips every key
		 // already present, so these entries are never overwritten.
		 simTypeByModel.put("lenovo_Lenovo A750_lenovo75_cu_gb", 1);
		 simTypeByModel.put("lenovo_Lenovo A750_lenovo75_cu_ics", 1);
		 simTypeByModel.put("Yusun_W708&W706_huaqin73cu_gb", 1);
		 simTypeByModel.put("LENOVO_Lenovo S880_s880", 1);
		 simTypeByModel.put("LENOVO_Lenovo P700i_P700i", 1);
		 simTypeByModel.put("LENOVO_Lenovo A789_A789", 1);
		 simTypeByModel.put("alps_XT7SH-D_sanstar77_jb", 1);
		 simTypeByModel.put("GiONEE_GiONEE GN600_by05", 4);
		 simTypeByModel.put("HUAWEI_HUAWEI G610-T00_G610-T00", 4);
		 simTypeByModel.put("ZTE_ZTE V967S_P188F07", 4);
		 simTypeByModel.put("LENOVO_Lenovo A820_A820", 4);
		 simTypeByModel.put("HUAWEI_HUAWEI G610-U00_G610-U00", 4);
		 simTypeByModel.put("LENOVO_Lenovo S720i_S720i", 4);
		 simTypeByModel.put("LENOVO_Lenovo A820t_A820t", 4);
		 simTypeByModel.put("Lenovo_Lenovo A670t_A670t", 4);
		 simTypeByModel.put("HUAWEI_HUAWEI G700-T00_G700-T00", 4);
		 simTypeByModel.put("LENOVO_Lenovo P770_P770", 4);
		 simTypeByModel.put("HUAWEI_HUAWEI G700-U00_G700-U00", 4);
		 simTypeByModel.put("LENOVO_Lenovo P780_P780", 4);
		 simTypeByModel.put("HUAWEI_Y511-U00_Y511-U00", 4);
		 simTypeByModel.put("HUAWEI_HUAWEI Y511-T00_Y511-T00", 4);
		 simTypeByModel.put("Xiaomi_2013023_2013023", 4);
		 simTypeByModel.put("GiONEE_W800_GiONEE", 4);
		 simTypeByModel.put("OPSSON_OPSSON IVO6655_OPSSON", 4);
		 simTypeByModel.put("HUAWEI_HUAWEI G610-T11_G610-T11", 4);
		 simTypeByModel.put("LENOVO_Lenovo A586_sicily", 2);
		 simTypeByModel.put("LENOVO_Lenovo S850e_sichuan", 2);
		 simTypeByModel.put("Pioneer_Pioneer E70w_E70w", 2);
		 simTypeByModel.put("samsung_U W2014_U W2014", 2);
		 simTypeByModel.put("HUAWEI_HUAWEI C8825D_C8825D", 3);
		 simTypeByModel.put("HUAWEI_HUAWEI C8813D_C8813D", 3);
		 simTypeByModel.put("HUAWEI_HUAWEI C8813DQ_C8813DQ", 3);
		 simTypeByModel.put("HUAWEI_HUAWEI C8950D_C8950D", 3);
		 simTypeByModel.put("HUAWEI_HUAWEI Y300C_Y300C", 3);
		 simTypeByModel.put("HUAWEI_HUAWEI A199_A199", 3);
		 simTypeByModel.put("HUAWEI_HUAWEI G520-0000_G520-0000", 3);
		 simTypeByModel.put("HUAWEI_HUAWEI Y300-0000_Y300-0000", 3);
		 simTypeByModel.put("HUAWEI_HUAWEI G610-C00_G610-C00", 3);
		 simTypeByModel.put("HUAWEI_HUAWEI P6-C00_P6-C00", 3);
		 simTypeByModel.put("HUAWEI_HUAWEI U8825D_U8825D", 3);
		 simTypeByModel.put("samsung_U2013_U2013", 3);
		 simTypeByModel.put("samsung_SCH-W2013_SCH-W2013", 3);
		 simTypeByModel.put("samsung_GT-S7572_kylepluszc", 3);
		 simTypeByModel.put("samsung_GT-I8262D_aruba3gzc", 3);
		 simTypeByModel.put("samsung_GT-I8552_delos3gzc", 3);
		 simTypeByModel.put("samsung_GT-I8558_delos3gzm", 3);
		 simTypeByModel.put("HUAWEI_HUAWEI Y320-T00_Y320-T00", 3);
		 simTypeByModel.put("CP7728", 3);
		 simTypeByModel.put("YuLong_Coolpad 8297-C00_Coolpad8297-C00", 8);
		 simTypeByModel.put("YuLong_Coolpad 5951_Coolpad5951", 8);
		 simTypeByModel.put("Coolpad_Coolpad 7236_msm8610_w7_cp7236", 8);
		 simTypeByModel.put("Coolpad_Coolpad 5311_msm8610_s3_cp5311_c_renwoxing", 8);
		 simTypeByModel.put("innos_smartphone_innos i6_msm8625_i6", 3);
		 simTypeByModel.put("samsung_SM-W2014_samsung", 3);
		 simTypeByModel.put("samsung_SM-N9009_h3gduosctc", 5);
		 simTypeByModel.put("samsung_SCH-I869_delos3gduosctc", 5);
		 simTypeByModel.put("samsung_SCH-P729_melius3gduosctc", 5);
		 simTypeByModel.put("samsung_GT-I9502_ja3gchnduoszn", 5);
		 
		 simTypeByModel.put("HTC_HTC T328w_htc_primods", 6);
		 simTypeByModel.put("HTC_HTC T328d_htc_primodd", 6);
		 simTypeByModel.put("HTC_HTC 802t_htccn_chs_cmcc", 6);
		 simTypeByModel.put("LENOVO_Lenovo A390t_A390t", 7);
		 simTypeByModel.put("Xiaomi_2014812_2014812", 3);
		 simTypeByModel.put("GiONEE_W900S_W900S", 9);
		 simTypeByModel.put("GiONEE_W909_W909", 9);
		 simTypeByModel.put("alps_HT-F8_full_nx35asm", 10);
		 simTypeByModel.put("alps_MY-2016_MY-2016", 10);
		 simTypeByModel.put("alps_DM-2016_DM-2016", 10);
		 simTypeByModel.put("NOAIN_NOAIN X7-C_NOAIN_X7-C", 10);
		 simTypeByModel.put("N11_N11_N11", 10);
		 simTypeByModel.put("alps_HT-F8_HT-F8", 10);
		 simTypeByModel.put("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc", 10);
		 simTypeByModel.put("ElvaTor_DM2017_msm8909", 10);
		 simTypeByModel.put("ElvaTor_DM2018_msm8909", 10);
		 // The matcher is built here, after the table, and registers the codes 1 and 2 that update
		 // switches on under this provider's authority.
		 uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		 uriMatcher.addURI("com.elvator.phonepackage", "dulsimdevices", 1);
		 uriMatcher.addURI("com.elvator.phonepackage", "cardnumber", 2);
	}
	
	/**
	 * Returns the default main phone type for subId 0 and the sub type for any other value, both
	 * read through static vendor methods. Both calls run whichever one is wanted, so a failure in
	 * either gives -1.
	 */
	public static int getHtcPhoneType(int subId/*0 主卡 1 副卡*/){		
		try {
			Class<?> HtcTelephonyManager = Class.forName("com.htc.service.HtcTelephonyManager");
			int mainPhoneType = (Integer)(HtcTelephonyManager.getMethod("getDefMainPhoneType").invoke(null));
			int subPhoneType = (Integer)(HtcTelephonyManager.getMethod("getDefSubPhoneType").invoke(null));
			return subId == 0 ? mainPhoneType : subPhoneType;
		} catch (Exception e) {
		}
		return -1;
	}
	
	/**
	 * On success this stores code 4 for the current build as a side effect, which is why its
	 * caller simply returns. Exceptions from the query, such as a missing provider, are swallowed
	 * and give false.
	 */
	private boolean hasTelephonySimInfo() {
		String model = DeviceUtil.getBuildKey();
		try {
			Uri uri = Uri.parse("content://telephony/siminfo");       
			// Queries the system telephony provider; a non-null cursor means the siminfo table exists.
			Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
			if(cursor != null){
				cursor.close();
				simTypeByModel.put(model, 4);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Returns true only when the SIMInfo class exposes getSIMInfoBySlot(Context, int) and the
	 * object it returns for slot 1 has a readable mSimId. A null lookup result also ends in false,
	 * because reading an instance field of null throws.
	 */
	private boolean hasSimInfoBySlot() {
		try {
			Class<?> simInfoClass= Class.forName("android.provider.Telephony$SIMInfo");
			Method method= simInfoClass.getDeclaredMethod("getSIMInfoBySlot", Context.class, int.class);
			Object obj = method.invoke(simInfoClass, getContext(), 1);
			Field field = simInfoClass.getDeclaredField("mSimId");
			field.get(obj);
			return true;
		} catch (Exception e) {
		}
		return false;		
	}
	
	/**
	 * Scans the names in every row of system settings, then of secure settings. In system settings
	 * "voice_call_sim_setting" returns 1 at once, but in secure settings that name returns 1 only
	 * if hasSimInfoBySlot succeeds and 0 otherwise. "CURRENT_NETWORK" returns 5 in either table,
	 * and an early return still closes the cursor through finally.
	 */
	private int detectSimSettingsType(){
		Cursor c = null;
    	String multiSimPrompt = null;
    	String multiSimVoiceType = null;
		try {
			c = getContext().getContentResolver().query(Settings.System.CONTENT_URI, null, null, null, null);
            // The count check keeps the do-while from reading a row when the cursor is empty.
            if(c != null && c.getCount() > 0){
            	c.moveToFirst();
                do{
                	// Column index 1 is read as the setting's name.
                	String name = c.getString(1);
                	if("voice_call_sim_setting".equals(name)){
                		return 1;
                	} else if("CURRENT_NETWORK".equals(name)){
                		return 5;
                	} else if("multi_sim_voice_prompt".equals(name)){
                		multiSimPrompt = name;
                	} else if("multi_sim_voice_call".equals(name)){
                		multiSimVoiceType = name;
                	}
                } while(c.moveToNext());
            }
		} catch (Exception e) {
			// A failed query is only logged. The secure scan still runs and keeps any names
			// collected so far.
			Log.d("Util_", "sorry, i need root permission!!!");
		}finally{
			if(c != null){
				c.close();
			}
		}
		
		try {
			c = getContext().getContentResolver().query(Uri.parse("content://settings/secure"), null, null, null, null);
            if(c != null && c.getCount() > 0){
            	c.moveToFirst();
                do{
                	String name = c.getString(1);
                	if("voice_call_sim_setting".equals(name)){
                		boolean flag = hasSimInfoBySlot();
                		return flag ? 1 : 0;
                	} else if("CURRENT_NETWORK".equals(name)){
                		return 5;
                	} else if("multi_sim_voice_prompt".equals(name)){
                		multiSimPrompt = name;
                	} else if("multi_sim_voice_call".equals(name)){
                		multiSimVoiceType = name;
                	}
                } while(c.moveToNext());
            }
		} catch (Exception e) {
			Log.d("Util_", "sorry, i need root permission!!!");
		}finally{
			if(c != null){
				c.close();
			}
		}
		
		// Both variables carry over between the two scans. For example, a prompt name found in
		// system settings and a voice-call name found in secure settings still give 2.
		if(multiSimPrompt != null && multiSimVoiceType != null){
			return 2;
		}
		
		return 0;
	}
}

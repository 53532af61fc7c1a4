/*
 * Lets the user pick SIM slot 0 or 1 for a call or an SMS, and places a call on a chosen slot.
 * onCreate reads the intent action: it can dial at once on a single-SIM phone, dial a given number
 * on a given slot, redial the newest call-log entry, or show a two-row menu for calls or for SMS.
 * Picking a call row runs placeCallBySlot. Picking an SMS row returns result 1 or 2 to the caller.
 * placeCallBySlot hands numbers that PhoneUtil accepts to PhoneUtil, and for other numbers chooses
 * a device-specific strategy by DulSimDevicesProvider.getSimType(); most strategies write a system
 * setting or intent extras and then start ACTION_CALL. Three static fields record a setting's
 * previous value so that restoreSetting can write it back after this screen has finished.
 */
package com.elvator.phonepackage;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.ActionListItem;
import com.elvator.common.SpeakManager;
import com.elvator.dmoption.ISystemOperation;
import com.elvator.phonepackage.kc.R;

import java.lang.reflect.Method;
import java.util.List;

public class SimSelecter extends ListTouchFormActivity {
	/**
	 * String resource ids of the menu rows, in display order. The click listener indexes this
	 * array by row position, so it must list the same ids, in the same order, as the items added
	 * by the level callbacks.
	 */
	private int[] itemResIds;
	/**
	 * The number to dial. It comes from the "PhoneNumber" extra or from the call log, and every
	 * dialing path reads this field rather than taking the number as an argument.
	 */
	private String phoneNumber;
	/**
	 * Set to this in onCreate. getSimIdBySlot, callWithCurrentNetwork and callWithMultiSimVoice
	 * read it, so they rely on onCreate having run first.
	 */
	public Context context;

	/**
	 * Maps a row position to its resource id. Call rows return without calling finish here,
	 * because placeCallBySlot finishes on its own paths. SMS rows set a result and drop through to
	 * finish. onCreate and dialWithSlot also call this listener directly with a null parent and
	 * view, which works because only position is read.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int resId = itemResIds[position];	//这里得到的resid是R.string对应的资源
			switch (resId) {
			case R.string.callwithsim1:
				if(!isSlotAvailable(0)){
					return;
				}
				placeCallBySlot(0);
				return;
				
			case R.string.callwithsim2:
				if(!isSlotAvailable(1)){
					return;
				}
				placeCallBySlot(1);
				return;

			case R.string.sendsmswithsim1:
				if(!isSlotAvailable(0)){
					return;
				}
				// Slot 0 yields result code 1 and slot 1 yields result code 2. No data intent is
				// attached.
				setResult(1);
				break;

			case R.string.sendsmswithsim2:
				if(!isSlotAvailable(1)){
					return;
				}
				setResult(2);
				break;

			default:
				return;
			}
			finish();	
		}
	};
	
	/**
	 * Key of the setting that was last switched for a call. A non-null value is assigned every
	 * time before needRestore can become true.
	 */
	private static String settingKey;
	/**
	 * The setting's value before the switch. It is long so that it can hold both the long and the
	 * int settings.
	 */
	public static long savedSettingValue;
	/**
	 * Set only when a previous value existed and should be written back. restoreSetting clears it,
	 * so each saved value is restored at most once.
	 */
	private static boolean needRestore;

	/**
	 * 获取指定卡槽的 ICCID，通过 SubscriptionManager 反射调用
	 * @param context Context
	 * @param slotId 卡槽 ID (0 或 1)
	 * @return 该卡槽对应的 ICCID，获取失败返回 null
	 */
	private String getIccIdBySlot(Context context, int slotId) {
	    // Stays null if reflection fails, if permission is denied, or if no active subscription
	    // sits in the slot. Every exception is swallowed, including the one thrown when the list
	    // itself is null.
	    String iccId = null;
	    try {
	        Class<?> subInfoClass = Class.forName("android.telephony.SubscriptionInfo");
	        Class<?> subMgrClass = Class.forName("android.telephony.SubscriptionManager");
	        Object mgr = context.getSystemService(android.content.Context.TELEPHONY_SUBSCRIPTION_SERVICE);
	        
	        @SuppressWarnings("unchecked")
	        List<Object> subList = (List<Object>) subMgrClass.getMethod("getActiveSubscriptionInfoList")
	                .invoke(mgr);
	        
	        Method getSlotMethod = subInfoClass.getMethod("getSimSlotIndex");
	        Method getIccIdMethod = subInfoClass.getMethod("getIccId");
	        
	        // There is no break, so if several entries report the same slot, the last one wins.
	        for (Object sub : subList) {
	            int slot = (int) getSlotMethod.invoke(sub);
	            if (slot == slotId) {
	                iccId = (String) getIccIdMethod.invoke(sub);
	            }
	        }
	    } catch (Exception e) {
	        // 忽略
	    }
	    return iccId;
	}

	/**
	 * 归一化 ID（去除首尾空白、转大写并去掉末尾的 F），用于比较不同格式的 ICCID。
	 */
	private String normalizeNumber(String number) {
		// Null maps to the empty string, so callers can compare the result without a null check.
		if (number == null) {
			return "";
		}
		String result = number.trim().toUpperCase();
		// Strips every trailing F, not only one. For example, " 8986001234567ff " becomes
		// "8986001234567FF" after trim and upper-casing, and then "8986001234567".
		while (result.length() > 0 && result.charAt(result.length() - 1) == 'F') {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
	
	/**
	 * 使用 android.provider.Settings.putLong 方式拨号
	 */
	private void callWithVoiceSetting(String phoneNumber, int slotId) {
		// 获取对应卡槽的 simId
		long simId = getSimIdBySlot(slotId);
				
		// The key is recorded before the write, so that restoreSetting knows which setting and
		// which type to write back.
		settingKey = "voice_call_sim_setting";
		// -5 is the default for a missing key. A restore is scheduled only when the key actually
		// existed.
		savedSettingValue = Settings.System.getLong(getContentResolver(), "voice_call_sim_setting", -5);
		if (savedSettingValue != -5) {
			needRestore = true;
		}
		// Writes whatever getSimIdBySlot returned, which is -5 when the reflective lookup failed.
		Settings.System.putLong(getContentResolver(), "voice_call_sim_setting", simId);
		
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
		intent.putExtra("com.android.phone.extra.slot", slotId);
		startActivity(intent);
	}
	
	/**
	 * 判断两个 ID 是否相同，或在归一化后相同。
	 */
	private boolean isSameNumber(String number1, String number2) {
		// Empty input never matches, even when both sides are empty.
		if (TextUtils.isEmpty(number1) || TextUtils.isEmpty(number2)) {
			return false;
		}
		if (TextUtils.equals(number1, number2)) {
			return true;
		}
		String normalized1 = normalizeNumber(number1);
		String normalized2 = normalizeNumber(number2);
		if (TextUtils.equals(normalized1, normalized2)) {
			return true;
		}
		// 长度都不小于 10 时，一方是另一方的前缀也视为相同
		if (normalized1.length() >= 10 && normalized2.length() >= 10) {
			if (normalized1.startsWith(normalized2) || normalized2.startsWith(normalized1)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断账户 ID 是否对应给定的 ICCID 或 subId。
	 */
	private boolean matchesNumberOrSlot(String accountId, String iccId, int subId) {
		// Checks the ICCID first, then falls back to the subscription id written as a decimal
		// string. For example, an account id of "3" matches when subId is 3.
		if (TextUtils.isEmpty(accountId)) {
			return false;
		}
		if (!TextUtils.isEmpty(iccId)) {
			if (isSameNumber(iccId, accountId)) {
				return true;
			}
			// Also matches when one string contains the other anywhere, not only as a prefix. The
			// length guard of at least 10 characters on the contained string keeps short ids such
			// as "1" from matching every ICCID.
			if ((accountId.contains(iccId) && iccId.length() >= 10) || (iccId.contains(accountId) && accountId.length() >= 10)) {
				return true;
			}
		}
		// A negative subId never matches, so only the ICCID tests can succeed in that case.
		return subId >= 0 && TextUtils.equals(String.valueOf(subId), accountId);
	}

	/**
	 * Reads the icc_id column from the telephony siminfo provider. It returns the first row's
	 * value, or null when there is no row or the query throws.
	 */
	private String queryIccId(Context context, int slotId) {
		Cursor cursor = null;
		try {
			Uri siminfoUri = Uri.parse("content://telephony/siminfo");
			String[] projection = new String[] { "icc_id" };
			String selection = "slot = " + slotId;
			cursor = context.getContentResolver().query(siminfoUri, projection, selection, null, null);
			// Retries with a sim_id column filter when the slot filter gives no cursor or no rows.
			// The first cursor is closed before it is replaced; the finally block closes the one
			// still held.
			if (cursor == null || cursor.getCount() == 0) {
				if (cursor != null) {
					cursor.close();
				}
				selection = "sim_id = " + slotId;
				cursor = context.getContentResolver().query(siminfoUri, projection, selection, null, null);
			}
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// ignore
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Static, so it can run with any Context after this activity has gone. Only the two keys below
	 * are written back; for any other key the flag is simply cleared.
	 */
	public static void restoreSetting(Context context) {
		if (needRestore) {
			needRestore = false;
			if (settingKey.equals("voice_call_sim_setting")) {
				Settings.System.putLong(context.getContentResolver(), settingKey, savedSettingValue);
			} else if (settingKey.equals("CURRENT_NETWORK")) {
				// The saved value was read as an int, so the narrowing cast keeps it unchanged.
				Settings.System.putInt(context.getContentResolver(), settingKey, (int) savedSettingValue);
			}
		}
	}
	
	/**
	 * 通过 SystemOptionService 设置默认通话账户后拨号。
	 * 使用 subId 与 PhoneAccountHandle 的 ID 比较。
	 */
	private void callWithPhoneAccount(String phoneNumber, int slotId) {
		// 获取对应卡槽的 subId，用于和 PhoneAccountHandle 的 ID 比较
		final long subId = PhoneUtil.getSubscriptionIdForSlot(this, slotId);
		// Telecom classes are reached by reflection. Any failure in this block lands in the final
		// fallback, which dials without switching accounts.
		try {
			Class<?> tmCls = Class.forName("android.telecom.TelecomManager");
			Class<?> phoneAccountHandleCls = Class.forName("android.telecom.PhoneAccountHandle");
			Object tm = tmCls.getMethod("from", android.content.Context.class).invoke(null, this);
			Method getOutgoing = tmCls.getMethod("getUserSelectedOutgoingPhoneAccount");
			
			// 检查当前默认通话账户是否已经是目标账户
			Object currentOutgoing = getOutgoing.invoke(tm);
			if (currentOutgoing != null) {
				String currentId = (String) phoneAccountHandleCls.getMethod("getId").invoke(currentOutgoing);
				// Account ids are compared with the subscription id as decimal text. For example,
				// subId 2 matches an account whose id is "2", and the call then goes out with no
				// switch.
				if (TextUtils.equals(currentId, String.valueOf(subId))) {
					// 默认通话账户已经是目标账户，直接拨打
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
					startActivity(intent);
					return;
				}
			}
			
			// 尝试通过 SystemOptionService 切换卡
			PackageManager pm = getPackageManager();
			final Intent intent = new Intent("com.elvator.SystemOptionService");
			intent.setPackage("com.elvator.dmoption");
			// If the service cannot be resolved, binding is skipped and the plain dial at the end
			// runs.
			if (pm.resolveService(intent, PackageManager.GET_SIGNATURES) != null) {
				ServiceConnection mCon = new ServiceConnection() {
					@Override
					public void onServiceConnected(ComponentName name, IBinder service) {
						ISystemOperation operation = ISystemOperation.Stub.asInterface(service);
						try {
							// 使用 subId 调用
							operation.setUserSelectedOutgoingPhoneAccount((int) subId);
						} catch (RemoteException e) {
							e.printStackTrace();
						} finally {
							// Runs even when the remote call throws, so the user's call is always
							// placed once the connection comes up. It then unbinds from the same
							// application context used for binding.
							Intent dial = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
							startActivity(dial);
							getApplicationContext().unbindService(this);
						}
					}

					@Override
					public void onServiceDisconnected(ComponentName name) {
						// 连接断开，不做处理
					}
				};
				// Bound through the application, as placeCallBySlot finishes this screen before the
				// connection comes up.
				if (getApplicationContext().bindService(intent, mCon, Context.BIND_AUTO_CREATE)) {
					// bindService 成功，回调中会拨打电话（finally 中）
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 切换失败或 bindService 失败，直接启动拨打
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
		startActivity(intent);
	}
	
	/**
	 * Returns the call-capable account whose id matches the slot's ICCID or subscription id.
	 * Otherwise it guesses by position, and it returns null when neither works or anything throws.
	 */
	private Parcelable getPhoneAccountHandle(Context context, int slotId) {
		try {
			Object telecomManager = getSystemService(Context.TELECOM_SERVICE);
			
			Class<?> telecomManagerClass = Class.forName("android.telecom.TelecomManager");
			Method getCallCapablePhoneAccounts = telecomManagerClass
					.getMethod("getCallCapablePhoneAccounts");
			
			@SuppressWarnings("unchecked")
			List<Object> accountHandles = (List<Object>) getCallCapablePhoneAccounts.invoke(telecomManager);
			
			// The SubscriptionManager lookup comes first. The siminfo provider query is used only
			// when that lookup gives an empty ICCID.
			String iccId = getIccIdBySlot(context, slotId);
			if (TextUtils.isEmpty(iccId)) {
				iccId = queryIccId(context, slotId);
			}
			int subId = getSubIdBySlot(context, slotId);
			
			for (Object handle : accountHandles) {
				Class<?> handleClass = handle.getClass();
				Method getId = handleClass.getMethod("getId");
				String id = (String) getId.invoke(handle);
				if (matchesNumberOrSlot(id, iccId, subId)) {
					return (Parcelable) handle;
				}
			}
			// The positional guess is used only with at most two accounts. For example, with two
			// accounts, slot 1 gets the second handle; with three accounts, no guess is made.
			if (slotId >= 0 && slotId < accountHandles.size() && accountHandles.size() <= 2) {
				return (Parcelable) accountHandles.get(slotId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 根据卡槽索引获取 subId
	 */
	public static int getSubIdBySlot(Context context, int slotId) {
		int _subId = slotId;
		Cursor cur1 = null;
		try {
			Uri uri = Uri.parse("content://telephony/siminfo");
			String[] projection = new String[] { "_id" };
			String selection = "slot = " + slotId;
			cur1 = context.getContentResolver().query(uri, projection, selection, null, null);
			// Retries with the sim_id filter only when the cursor is null. An empty cursor keeps
			// the default and returns slotId.
			if (cur1 == null) {
				selection = "sim_id = " + slotId;
				cur1 = context.getContentResolver().query(uri, projection, selection, null, null);
			}
			if (cur1 == null) {
				return slotId;
			}
			if (cur1.getCount() > 0) {
				cur1.moveToFirst();
				_subId = cur1.getInt(0);
			}
			cur1.close();
			return _subId;
		} catch (SecurityException e) {
			// 权限不足时改用 SubscriptionManager 查询
		} catch (Exception e) {
			e.printStackTrace();
			return _subId;
		}
		
		// SDK 29 and up only. As in getIccIdBySlot, the last entry reporting this slot wins, and
		// failures leave slotId.
		if (Build.VERSION.SDK_INT >= 29) {
			try {
				Class<?> subInfoClass = Class.forName("android.telephony.SubscriptionInfo");
				Class<?> subMgrClass = Class.forName("android.telephony.SubscriptionManager");
				Object mgr = context.getSystemService("telephony_subscription_service");
				
				@SuppressWarnings("unchecked")
				List<Object> subList = (List<Object>) subMgrClass
						.getMethod("getActiveSubscriptionInfoList").invoke(mgr);
				
				Method getSlotMethod = subInfoClass.getMethod("getSimSlotIndex");
				Method getSubIdMethod = subInfoClass.getMethod("getSubscriptionId");
				
				for (Object sub : subList) {
					int slot = (int) getSlotMethod.invoke(sub);
					if (slot == slotId) {
						_subId = (int) getSubIdMethod.invoke(sub);
					}
				}
			} catch (Exception e) {
				// 忽略
			}
		}
		return _subId;
	}
	
	/**
	 * 反射 android.provider.Telephony.SIMInfo 获取 simId
	 */
	private long getSimIdBySlot(int slotId) {
		// -5 is returned on any failure, the same value callWithVoiceSetting uses as the default
		// for a missing key.
		long simId = -5;
		try {
			Class<?> siminfo = Class.forName("android.provider.Telephony$SIMInfo");
			// Static method called reflectively. It uses the context field, so it needs onCreate
			// to have set that field.
			Object sim = siminfo.getDeclaredMethod("getSIMInfoBySlot", Context.class, int.class).invoke(siminfo, context, slotId);
			Long id = (Long) siminfo.getDeclaredField("mSimId").get(sim);
			simId = id;
		} catch (Exception e) {
		}
		return simId;
	}

	/**
	 * Puts the slot under many extra keys, so that any dialer reading one of those keys finds the
	 * slot.
	 */
	private void callWithDialExtras(String number, int slotId) {
		Intent oneIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
				number, null));

		// Android 10+ 使用真正的 subId，低版本使用 slotId
		int targetSub = slotId;
		// From SDK 29, "subscription" carries the real subscription id, and a matching
		// PhoneAccountHandle is attached when one is found. Below SDK 29, the slot index is sent
		// under "subscription" instead.
		if (Build.VERSION.SDK_INT >= 29) {
			targetSub = getSubIdBySlot(this, slotId);
			Parcelable phoneAccount = getPhoneAccountHandle(this, slotId);
			if (phoneAccount != null) {
				oneIntent.putExtra(
						"android.telecom.extra.PHONE_ACCOUNT_HANDLE",
						phoneAccount);
			}
		}
		oneIntent.putExtra("subscription", targetSub);

		oneIntent.putExtra("subscription_unis", slotId);
		oneIntent.putExtra("simId", slotId);
		oneIntent.putExtra("simSlot", slotId);
		// For example, slot 1 gives "nettype2" and a slot2 flag of true, while slot 0 gives
		// "nettype1" and false.
		oneIntent.putExtra("netmode", slotId == 0 ? "nettype1" : "nettype2");
		oneIntent.putExtra("android.phone.extra.slot2", slotId == 1);
		oneIntent.putExtra("sub_id", slotId);
		oneIntent.putExtra("ma_dial_normal_slotId", slotId);
		oneIntent.putExtra("slot_id", slotId);
		oneIntent.putExtra("com.android.phone.extra.slot", slotId);
		
		startActivity(oneIntent);
	}

	private void callWithDefaultSim(String number, int slotId) {
		// The subscription id is written without saving the previous value, so restoreSetting
		// never reverts this change.
		int subId = getSubIdBySlot(this, slotId);
		if (subId != -1) {
			Settings.System.putInt(getContentResolver(), "voice_call_sim_setting", subId);
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
			intent.putExtra("com.android.phone.extra.slot", slotId);
			startActivity(intent);
		} else {
			// Speaks the slot's name followed by the "SIM not detected" text.
			SpeakManager.getInstance().speak((slotId == 0 ? getString(R.string.card_slot_1) : getString(R.string.card_slot_2)) + getString(R.string.sim_card_not_detect));
		}
	}

	private boolean isSlotAvailable(int slotId) {
		return true;
	}
	
	/**
	 * Used by the redial path. For slots 0 and 1 it installs the call-row ids and simulates a row
	 * click, so the usual placeCallBySlot flow runs and finishes the screen.
	 */
	private void dialWithSlot(int slotId) {
		// 直接拨号，不走卡选择菜单
		if (PhoneUtil.isValidNumber(phoneNumber)) {
			PhoneUtil.dialNumberWithSlot(this, phoneNumber, slotId);
		} else {
			if (slotId == 0 || slotId == 1) {
				itemResIds = new int[]{R.string.callwithsim1, R.string.callwithsim2};
				itemClickListener.onItemClick(null, null, slotId, 0);
			} else {
				// Any other slot, such as -1 from the call log, dials on the device's default SIM.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
				startActivity(intent);
			}
		}
	}

	/**
	 * 设置网络模式为指定卡槽并拨号
	 */
	private void callWithCurrentNetwork(String phoneNumber, int slotId) {
		settingKey = "CURRENT_NETWORK";
		savedSettingValue = Settings.System.getInt(context.getContentResolver(), "CURRENT_NETWORK", -1);
		// Restore is scheduled only when the key existed and differed from the target slot, so
		// that an unchanged setting is not written back.
		if (savedSettingValue != -1 && savedSettingValue != slotId) {
			needRestore = true;
		}
		Settings.System.putInt(getContentResolver(), "CURRENT_NETWORK", slotId);
		// Writes the slot plus two, so slot 0 gives 2 and slot 1 gives 3.
		Settings.System.putInt(getContentResolver(), "prefered_voice_call", slotId + 2);
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
		intent.putExtra("simSlot", slotId);
		startActivity(intent);
	}

	/**
	 * 设置 phone_type 为指定卡槽并拨号
	 */
	private void callWithPhoneType(String phoneNumber, int slotId) {
		// Touches no settings. The slot goes only into the phone_type extra, with the value
		// supplied by DulSimDevicesProvider.
		Intent intent = new Intent(Intent.ACTION_CALL, android.net.Uri.parse("tel:" + phoneNumber));
		intent.putExtra("phone_type", DulSimDevicesProvider.getHtcPhoneType(slotId));
		startActivity(intent);
	}

	/**
	 * 设置 multi_sim_voice_call 为指定卡槽并拨号
	 */
	private void callWithMultiSimVoice(String phoneNumber, int slotId) {
		settingKey = "multi_sim_voice_call";
		// Same save-and-flag rule as callWithCurrentNetwork, applied to this key.
		savedSettingValue = Settings.System.getInt(context.getContentResolver(), "multi_sim_voice_call", -1);
		if (savedSettingValue != -1 && savedSettingValue != slotId) {
			needRestore = true;
		}
		Settings.System.putInt(getContentResolver(), "multi_sim_voice_call", slotId);
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
		startActivity(intent);
	}

	/**
	 * 使用 ISub 设置默认语音 SubId 并拨号
	 */
	private void callWithSubId(String phoneNumber, int slotId) {
		// Looks up the "isub" binder and sets the slot's first subscription id as the default
		// voice subscription. Any failure, including an empty id array, is only logged.
		try {
			IBinder iBinder = PhoneUtil.getServiceBinder("isub");
			Class<?> stubCls = Class.forName("com.android.internal.telephony.ISub$Stub");
			Object iSub = stubCls.getMethod("asInterface", IBinder.class).invoke(null, iBinder);
			int[] subIds = (int[]) stubCls.getMethod("getSubId", int.class).invoke(iSub, slotId);
			stubCls.getMethod("setDefaultVoiceSubId", int.class).invoke(iSub, subIds[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The call is placed whether or not the default was changed.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
		startActivity(intent);
	}

	/**
	 * 拨打电话的统一入口
	 */
	private void placeCallBySlot(int slotId) {
		// Numbers PhoneUtil accepts return here without reaching the strategy switch or the finish
		// below.
		if (PhoneUtil.isValidNumber(phoneNumber)) {
			PhoneUtil.dialNumberWithSlot(this, phoneNumber, slotId);
			return;
		}
		int simType = DulSimDevicesProvider.getSimType();
		switch (simType) {
		case 1: // putLong VOICE_CALL_SIM_SETTING (simId)
			callWithVoiceSetting(phoneNumber, slotId);
			break;
		case 2: // putInt 多个 Settings
			callWithSlotSettings(phoneNumber, slotId);
			break;
		case 3: // Intent extras (默认通话卡 subId)
			callWithDialExtras(phoneNumber, slotId);
			break;
		case 4: // putInt VOICE_CALL_SIM_SETTING (subId) + ACTION_CALL
			callWithDefaultSim(phoneNumber, slotId);
			break;
		case 5: // putInt CURRENT_NETWORK + prefered_voice_call
			callWithCurrentNetwork(phoneNumber, slotId);
			break;
		case 6: // Intent putExtra phone_type
			callWithPhoneType(phoneNumber, slotId);
			break;
		case 7: // putInt multi_sim_voice_call
			callWithMultiSimVoice(phoneNumber, slotId);
			break;
		case 8: // Intent extras (反向 slotId)
			// Mirrors the slot before adding extras: 0 becomes 1 and 1 becomes 0.
			callWithDialExtras(phoneNumber, 1 - slotId);
			break;
		case 9: // ISub.setDefaultVoiceSubId
			callWithSubId(phoneNumber, slotId);
			break;
		case 10: // PhoneAccountHandle
			callWithPhoneAccount(phoneNumber, slotId);
			break;
		}
		// Runs even when simType matches no case, in which case no call is placed. In case 10 the
		// service callback can still arrive after this.
		finish();
	}

	/**
	 * 写入多个 Settings 键后拨号
	 */
	private void callWithSlotSettings(String phoneNumber, int slotId) {
		// None of these three writes is recorded for restoreSetting.
		Settings.System.putInt(getContentResolver(), "multi_sim_voice_prompt", 0);
		Settings.System.putInt(getContentResolver(), "multi_sim_voice_call", slotId);
		Settings.System.putInt(getContentResolver(), "default_call_slot", slotId);
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Without the extra, the SMS menu is shown. The value 2 selects the call menu.
		int selectFor = getIntent().getIntExtra("select_for", 1);
		String action = getIntent().getAction();
		// When dual SIM is not active, this action dials at once if the SIM is ready, or speaks
		// "not ready" if it is not, and finishes either way. With dual SIM active, it falls
		// through to the call menu.
		if ("com.elvator.phonepackage.makephonecall".equals(action)) {
			TelephonyManager sTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (!PhoneUtil.isDualSimActive(SimSelecter.this)) {
				if (sTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
					phoneNumber = getIntent().getStringExtra("PhoneNumber");
					if (PhoneUtil.isValidNumber(phoneNumber)) {
						PhoneUtil.dialNumberWithSlot(SimSelecter.this, phoneNumber, -1);
					} else {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
						context.startActivity(intent);
					}
				} else {
					SpeakManager.getInstance().queueSpeak(getString(R.string.sim_card_not_ready));
				}
				finish();
				return;
			}
			selectFor = 2;
		}

		if ("com.elvator.phonepackage.forvoicecall".equals(action) || "com.elvator.phonepackage.action.recall".equals(action) || "com.elvator.phonepackage.action.recallforvoice".equals(action)) {
			// An empty number finishes without dialing. With dual SIM active and slot 0 or 1, a
			// row click is simulated. Otherwise the call goes through the default SIM if it is
			// ready.
			if ("com.elvator.phonepackage.forvoicecall".equals(action)) {
				// 直接传入号码和卡槽，直接拨号
				phoneNumber = getIntent().getStringExtra("PhoneNumber");
				int slot = getIntent().getIntExtra("slot", -1);
				if (!TextUtils.isEmpty(phoneNumber)) {
					if (PhoneUtil.isDualSimActive(this) && (slot == 0 || slot == 1)) {
						itemResIds = new int[]{R.string.callwithsim1, R.string.callwithsim2};
						itemClickListener.onItemClick(null, null, slot, 0);
					} else {
						TelephonyManager sTelephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						if (sTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
							if (PhoneUtil.isValidNumber(phoneNumber)) {
								PhoneUtil.dialNumberWithSlot(SimSelecter.this, phoneNumber, -1);
							} else {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
								startActivity(intent);
							}
						} else {
							SpeakManager.getInstance().queueSpeak(getString(R.string.sim_card_not_ready));
						}
					}
				}
				finish();
				return;
			} else {
				// 重播最后一个通话（ACTION_RECALL / ACTION_RECALL_FOR_VOICE）
				if (PhoneUtil.getActiveSimCount(this) > 0) {
					MultipSimAdapter.getInstance().checkAdapter(this);
					// Limits the query to one row and uses the default sort order, so the cursor
					// holds the most recent call-log entry.
					Uri uri = CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, "1").build();
					Cursor cursor = getContentResolver().query(uri, null, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
					if (cursor.moveToNext()) {
						phoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
						// 1. 通话记录中的号码包含最后拨打的号码时，使用最后拨打的号码
						String lastDialed = PhoneUtil.getLastPhoneNumber(this);
						// Prefers the last dialed number when the logged number contains it. For
						// example, a logged "0012345" with "12345" last dialed redials "12345".
						if (!TextUtils.isEmpty(lastDialed) && phoneNumber.contains(lastDialed)) {
							phoneNumber = lastDialed;
						}
						
						// 2. 获取通话所属的卡槽和 SIM 状态
						int slotIndex = MultipSimAdapter.getInstance().getSlotId(this, cursor, false);
						int actualSlot = slotIndex;
						// If the logged slot's SIM is not ready, the other slot is used, mapping 0
						// to 1 and 1 to 0.
						if (SimContactManager2.getSimState2(this, actualSlot) != TelephonyManager.SIM_STATE_READY) {
							// 如果原卡槽不可用，自动切换到另一张卡槽拨号
							actualSlot = 1 - actualSlot;
						}
						
						// 3. 使用对应的卡槽拨号
						listener = null;
						dialWithSlot(actualSlot);
					} else {
						SpeakManager.getInstance().queueSpeak(getString(R.string.replay_number_not_f));
						finish();
					}
					// Closed after both the found and the not-found branches.
					cursor.close();
					return;
				}
				SpeakManager.getInstance().queueSpeak(getString(R.string.sim_card_not_ready));
				finish();
				return;
			}
		}

		// Each callback rebuilds the rows in the same order as itemResIds, prefixing each label
		// with that slot's SIM info.
		if (selectFor == 2) {
			phoneNumber = getIntent().getStringExtra("PhoneNumber");
			itemResIds = new int[] { R.string.callwithsim1, R.string.callwithsim2 };
			LevelCallback callback2 = new LevelCallback() {
				@Override
				public void invoke() {
					items.clear();
					items.add(new ActionListItem(
							R.string.callwithsim1,
							SimContactManager2.getSimInfo(SimSelecter.this, 0)
									+ getString(R.string.callwithsim1)));
					items.add(new ActionListItem(
							R.string.callwithsim2,
							SimContactManager2.getSimInfo(SimSelecter.this, 1)
									+ getString(R.string.callwithsim2)));
				}
			};
			Level level = new Level(null, itemClickListener, callback2, callback2);
			level.setLabels(getString(R.string.simselview), getString(R.string.simselview));
			this.enterLevel(this, level);
		} else if (selectFor == 1) {
			// Same layout as the call menu, but using the SMS row ids, so a click returns a result
			// code instead of dialing.
			itemResIds = new int[] { R.string.sendsmswithsim1,
					R.string.sendsmswithsim2 };
			LevelCallback callback1 = new LevelCallback() {
				@Override
				public void invoke() {
					items.clear();
					items.add(new ActionListItem(
							R.string.sendsmswithsim1,
							SimContactManager2.getSimInfo(SimSelecter.this, 0)
									+ getString(R.string.sendsmswithsim1)));
					items.add(new ActionListItem(
							R.string.sendsmswithsim2,
							SimContactManager2.getSimInfo(SimSelecter.this, 1)
									+ getString(R.string.sendsmswithsim2)));
				}
			};
			Level level = new Level(null, itemClickListener, callback1, callback1);
			level.setLabels(getString(R.string.simselview), getString(R.string.simselview));
			this.enterLevel(this, level);
		}
	}
}

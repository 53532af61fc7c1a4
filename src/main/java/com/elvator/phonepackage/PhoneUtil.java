/*
 * Static helpers for a phone-assistant app: they read and write contacts through the contacts
 * provider, choose a SIM and dial, answer and end calls, switch the speakerphone, and keep a
 * little call state in shared preferences. Many actions try a platform or hidden telephony API
 * first, then fall back to broadcasts to helper packages or to accessibility clicks sent to
 * SpeakManager as JSON tasks. Shared state is the static endCall2 debounce time, a lazily created
 * Handler, and the "com.elvator.phonepackages" preference file. endCall2 ends by calling
 * saveVoiceClosedState, whose VoiceClosedByMe flag restoreVoiceState later consumes;
 * markCallDurationReport and restoreVoiceState pair the same way on ToReportCallDuration.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alibaba.fastjson.JSON;

import com.android.internal.telephony.ITelephony;
import com.elvator.accessibility.ActionType;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdIfThen;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.IfCluster;
import com.elvator.accessibility.SingleTask;
import com.elvator.accessibility.TaskType;
import com.elvator.common.EffectPlayer;
import com.elvator.common.DeviceUtil;
import com.elvator.common.AppDialog;
import com.elvator.common.FinishedCallback;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phonearea.GetLocationByNumber;
import com.elvator.phonepackage.kc.R;
import com.elvator.tools.tasks.GenericTaskItem;

import java.io.File;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhoneUtil {
	/**
	 * Wall-clock time in ms of the last endCall2 that did real work. Zero means none has run yet.
	 * A call within 2000 ms of this time returns at once.
	 */
	private static long lastEndCallTime = 0;

	/**
	 * Returns the _id of the first siminfo row whose slot column equals slotId, or -1 when no row
	 * matches. The reflection lookup over active subscriptions runs only when the provider query
	 * throws, and only on API 22 or later. In that path, if several subscriptions report the same
	 * slot, the last one wins.
	 */
	@SuppressLint("NewApi")
	public static int getSubscriptionIdForSlot(Context context, int slotId) {
		String columns[] = {"_id"};
		Cursor c = null;
		int id_sim = -1;
		try {
			Uri uri = Uri.parse("content://telephony/siminfo");
			// The int is concatenated into the selection, so slotId 1 gives "slot = 1". No
			// selection arguments are bound.
			String where = "slot" + " = " + slotId;
			c = context.getContentResolver().query(uri, columns, where,
					null, null);
			// Only a null cursor triggers the retry on the sim_id column. An empty cursor is kept,
			// and -1 is returned.
			if (c == null) {
				where = "sim_id" + " = " + slotId;
				c = context.getContentResolver().query(uri, columns, where,
						null, null);
			}
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					id_sim = c.getInt(0);
				}
				c.close();
			}
		} catch (Exception e) {
			// in case sdk >= 22
			if (Build.VERSION.SDK_INT >= 22) {
				try {
					Class<?> subscriptionInfoClass = Class.forName("android.telephony.SubscriptionInfo");
					Class<?> subscriptionManagerClass = Class.forName("android.telephony.SubscriptionManager");
					Object mSubscriptionManager = context.getSystemService("telephony_subscription_service");
					// If the returned list is null, the loop below throws. The inner catch
					// swallows that, and id_sim stays -1.
					List<?> subscriptionList = (List<?>) subscriptionManagerClass.getMethod("getActiveSubscriptionInfoList").invoke(mSubscriptionManager);
					Method getSimSlotIndex = subscriptionInfoClass.getMethod("getSimSlotIndex");
					Method getSubscriptionId = subscriptionInfoClass.getMethod("getSubscriptionId");
					for (Object subscriptionInfo : subscriptionList) {
						int slotIdx = (Integer) getSimSlotIndex.invoke(subscriptionInfo);
						if (slotIdx == slotId) {
							id_sim = (Integer) getSubscriptionId.invoke(subscriptionInfo);
						}
					}
				} catch (Exception ex) {
				}
			}
		}
		return id_sim;
	}

	/**
	 * Replaces a contact's name, phone, email and postal data. It takes the first raw contact row
	 * for contactId, deletes those four kinds of data rows for the contact, and re-inserts through
	 * insertContact. Returns 0 when no raw contact exists and the data is left untouched;
	 * otherwise it returns 1.
	 */
	public static int rewriteContact(Context context, String contactId, String name, String type, String address, String... numbers) {
		ContentResolver cr = context.getContentResolver();
		Uri uri = RawContacts.CONTENT_URI;
		Cursor cursor = cr.query(uri, new String[] { RawContacts._ID }, RawContacts.CONTACT_ID + "=?", new String[] { contactId }, null);
		if (cursor == null || cursor.getCount() == 0) {
			return 0;
		}
		cursor.moveToFirst();
		// When the contact aggregates several raw contacts, only the first row's id receives the
		// new data. The delete below filters on Data.CONTACT_ID, so it clears matching rows of all
		// of them.
		long rawContactId = cursor.getLong(cursor.getColumnIndex(RawContacts._ID));
		cursor.close();
		/*
		 * 删除原有的姓名、电话、邮箱、地址数据，再按传入的非空字段重新插入
		 */
		String where = MessageFormat.format("{0}=? and ({1}=? or {1}=? or {1}=? or {1}=?)", Data.CONTACT_ID, Data.MIMETYPE);
		// The pattern on the line above reuses {1}, so the selection becomes "contact_id=? and
		// (mimetype=? or mimetype=? or mimetype=? or mimetype=?)". The five arguments are bound in
		// that order.
		cr.delete(Data.CONTENT_URI, where, new String[] { contactId, StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE });
		// rawContactId is a real id here, so insertContact skips creating a raw contact. A blank
		// or null field is simply not re-inserted, which leaves that kind of data removed.
		insertContact(context, rawContactId, name, type, address, numbers);
		return 1;
	}

	/**
	 * 更新联系人名和手机号
	 */
	public static int updateContactNameAndPhone(Context ctx, String contactId, String name, String... parms) {
		// Sets DATA1, which holds the display name for name rows and the number for phone rows.
		// Every name row and every phone row of the contact is updated, so several phones all get
		// parms[0]. An empty parms array throws ArrayIndexOutOfBoundsException after the name
		// update has already been written. The method always returns 1.
		ContentResolver cr = ctx.getContentResolver();
		String where = MessageFormat.format("{0}=? and {1}=?", Data.CONTACT_ID, Data.MIMETYPE);
		ContentValues values = new ContentValues();
		// 更新姓名
		values.put(Data.DATA1, name);
		cr.update(Data.CONTENT_URI, values, where, new String[] { contactId, StructuredName.CONTENT_ITEM_TYPE });
		// 更新手机
		values.clear();
		values.put(Data.DATA1, parms[0]);
		cr.update(Data.CONTENT_URI, values, where, new String[] { contactId, Phone.CONTENT_ITEM_TYPE });
		return 1;
	}

	/**
	 * new Handler() binds to the calling thread's Looper. The first getHandler call must therefore
	 * come from a thread that has one, such as the main thread, and every later post runs on that
	 * thread.
	 */
	private static Handler handler;

	private static Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	/**
	 * Shows the dialog before returning it, titled with the app name.
	 */
	public static AppDialog createAppDialog(Activity activity) {
		AppDialog appDialog = new AppDialog(activity.getString(R.string.app_name), "phonepackage", activity);
		appDialog.show();
		return appDialog;
	}

	/**
	 * PhoneLookup matches contacts by number. The number is URI-encoded so characters such as +
	 * and spaces survive as a single path segment. Returns the first match's display name, or ""
	 * when nothing matches or the query throws.
	 */
	public static String getContactName(Context context, String phoneNumber) {
		String contactName = "";
		try {
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
			Cursor cursor = context.getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null,null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contactName;
	}

	/**
	 * Unlike the selector launch in callNumber, this one sets an action and a slot extra. Only the
	 * prefix is passed as "PhoneNumber".
	 */
	public static void selectSimForCall(Activity activity, String prefix, int slot) {
		Intent intent = new Intent(activity, SimSelecter.class);
		intent.setAction("com.elvator.phonepackage.forvoicecall");
		intent.putExtra("select_for", 2);
		intent.putExtra("slot", slot);
		intent.putExtra("PhoneNumber", prefix);
		activity.startActivity(intent);
	}

	/**
	 * Dials through LaunchHelper when at least one SIM is ready, and speaks a notice when none is.
	 * The exception is two ready SIMs with no stored default: the SIM selector opens instead and
	 * receives only prefix.
	 */
	public static void callNumber(Activity activity, String phoneNumber, String prefix) {
		// 当default不存在时，重新选择SIM卡
		int lastSimCardID = SpeakManager.getInstance().getInt("sim_default", -1);
		if (isDualSimActive(activity) && lastSimCardID == -1) {
			Intent label = new Intent(activity, SimSelecter.class);
			label.putExtra("select_for", 2);
			label.putExtra("PhoneNumber", prefix);
			activity.startActivity(label);
			return;
		}
		if (getActiveSimCount(activity) > 0) {
			LaunchHelper.start(activity, phoneNumber, prefix);
		} else {
			SpeakManager.getInstance().queueSpeak(activity.getString(R.string.your_phone_does_not));
		}
	}

	/**
	 * Opens the dialer with the number filled in, then schedules two steps on the shared handler.
	 * At 500 ms it hides the input-method overlay if that service is active. At 1000 ms it clicks
	 * the dial button through accessibility tasks. A slot of -1 tries generic dial buttons. Any
	 * other slot picks a SIM-specific button using the 1-based slot number.
	 */
	public static void dialNumberWithSlot(final Context context, String prefix, final int slot) {
		// The number is appended to "tel:" without encoding.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + prefix)));
		Handler handler = getHandler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!EffectPlayer.isInputServiceActive(context)) {
					return;
				}
				Intent inputServiceIntent = new Intent("com.elvator.inputmethod.InputServiceForApp");
				inputServiceIntent.setPackage("com.elvator.inputmethod");
				inputServiceIntent.putExtra("InputServiceCmd", "visibility");
				inputServiceIntent.putExtra("visibility", false);
				context.startService(inputServiceIntent);
			}
		}, 500);
		handler.postDelayed(new Runnable() {

			public void run() {
				if (slot == -1) {
					// The four node descriptions differ only in className. They are tried in this
					// order.
					String descs[] = new String[] { "{\"childCount\":0,\"className\":\"android.widget.ImageButton\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}",
							"{\"childCount\":0,\"className\":\"android.widget.LinearLayout\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}",
							"{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}",
							"{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}" };
					int i = 0;
					while (i < descs.length) {
						String desc = descs[i];
						GenericTaskItem task = null;
						// Only the third, ImageView, candidate is passed the extra {-1} argument.
						if (i == 2) {
							task = GenericTaskItem.clickNode(desc, new int[] { -1 });
						} else {
							task = GenericTaskItem.clickNode(desc);
						}
						int result = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task, false), (FinishedCallback) null);
						Log.d("Util_", "[callEmergencyNumber]--- result:" + result);
						// A result of 0 stops the loop, and any other result moves to the next
						// candidate. If all four fail, nothing else is tried.
						if (result == 0) {
							break;
						}
						i++;
					}
				} else {
					GenericTaskItem task = null;
					// slot 0 becomes "1". Example: slot 1 gives desc "卡2" for the Button match.
					// For other manufacturers the desc is a space followed by "2", matched on an
					// ImageView at index 0.
					if (TextUtils.equals("Xiaomi", android.os.Build.MANUFACTURER)) {
						task = GenericTaskItem.clickNode("{\"childCount\":0,\"className\":\"android.widget.Button\",\"desc\":\"卡"+ (slot + 1) + "\",\"index\":-1,\"matcheWithEquals\":false}");
					} else {
						task = GenericTaskItem.clickNode("{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\" "+ (slot + 1) + "\",\"index\":0,\"matcheWithEquals\":false}", new int[] { -1 });
					}
					int result = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task, false), (FinishedCallback) null);
					Log.d("Util_", "[callEmergencyNumber]--- result:" + result);
					// Only a result of -1 triggers the retry with the "卡"+number ImageView. Other
					// non-zero results end the attempt.
					if (result == -1) {
						task = GenericTaskItem.clickNode("{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"卡"+ (slot + 1) + "\",\"index\":0,\"matcheWithEquals\":false}", new int[] { -1 });
						result = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task, false), (FinishedCallback) null);
						Log.d("Util_", "[callEmergencyNumber]--1- result:" + result);
					}
				}
			}
		}, 1000);
	}

	/**
	 * Null paths and missing files are ignored. The return value of delete is not checked.
	 */
	static void deleteFileIfExists(String path) {
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * Returns false when PhoneCallManager has no touch rectangle. Rect.contains counts the left
	 * and top edges as inside and the right and bottom edges as outside.
	 */
	public static boolean isPointInTouchRect(int x, int y) {
		Rect rect = PhoneCallManager.getInstance().getTouchRect();
		return rect != null && rect.contains(x, y);
	}

	/**
	 * 接听电话
	 */
	public static boolean answerCall(Context ctx) {
		// On this one build key the answer is a system-operation broadcast, and true is returned
		// without the other steps. Everywhere else the speak-service key request runs first. The
		// hidden answerRingingCall is then invoked by reflection, and if any reflection step
		// throws, the headset-hook broadcast's result is returned instead.
		if ("KJ_KONKA K77_msm8x25q_n378_k77".equals(DeviceUtil.getBuildKey())) { // 康佳K77需要单独适配
			Intent systemAnswerCallIntent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
			systemAnswerCallIntent.putExtra("so", "key");
			systemAnswerCallIntent.putExtra("code", 5);
			ctx.sendBroadcast(systemAnswerCallIntent);
			return true;
		}
		// This step is best effort. A RemoteException is only logged and does not change the
		// return value.
		if (SpeakManager.getInstance().getSpeakService() != null) {
			ISpeakService ass = SpeakManager.getInstance().getSpeakService();
			try {
				if (ass.initExt() == 0) {
					ass.setKey(231);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		TelephonyManager phoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// getITelephony is not public, so getDeclaredMethod plus setAccessible are needed to
			// reach it. If it is missing, control goes to the catch.
			Method method = phoneManager.getClass().getDeclaredMethod("getITelephony");
			method.setAccessible(true); // 私有化函数也能使用
			Object telephonyService = method.invoke(phoneManager);
			Method answerCallMethod = telephonyService.getClass().getDeclaredMethod("answerRingingCall");
			answerCallMethod.invoke(telephonyService);
		} catch (Exception e) {
			e.printStackTrace();
			return sendHeadsetHookKey(ctx);
		}
		return true;
	}

	/**
	 * 添加联系人数据，rid为-1时先新建原始联系人
	 */
	public static boolean insertContact(Context ctx, long rid, String name, String emailAddr, String homeAddr, String... phoneNumber) {
		// One ContentValues object is reused. It is cleared before each insert so that columns
		// from an earlier row do not leak into the next.
		ContentValues values = new ContentValues();
		long rawContactId = rid;
		// With -1 an empty raw contact is inserted first. If the insert returns null, parseId
		// throws and the method returns false before any data row is written.
		if (rid == -1) {
			// 第1步：插入空的原始联系人，取得raw_contact_id
			Uri insertUri = ctx.getContentResolver().insert(RawContacts.CONTENT_URI, values);
			try {
				rawContactId = ContentUris.parseId(insertUri);
			} catch (Exception e1) {
				e1.printStackTrace();
				return false;
			}
		}
		// 第2步：根据上一步保存联系人返回的raw_contact_id及mimetype,向data表插入联系人数据。
		if (name != null && name.trim().length() > 0) {
			// Whitespace-only names are skipped. Only the display name column is set.
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.DISPLAY_NAME, name);
			ctx.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		// 默认是手机联系人
		for (int i = 0; i < phoneNumber.length; i++) {
			// Each non-blank number becomes its own mobile phone row. Duplicate numbers are
			// inserted twice. Passing no numbers gives an empty array, so no phone rows are
			// written.
			if (phoneNumber[i] != null && phoneNumber[i].trim().length() > 0) {
				values.clear();
				values.put(Data.RAW_CONTACT_ID, rawContactId);
				values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
				values.put(Phone.NUMBER, phoneNumber[i]);
				values.put(Phone.TYPE, Phone.TYPE_MOBILE);
				ctx.getContentResolver().insert(Data.CONTENT_URI, values);
			}
		}
		if (emailAddr != null && emailAddr.trim().length() > 0) {
			// The address is stored as a work email.
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			values.put(Email.DATA, emailAddr);
			values.put(Email.TYPE, Email.TYPE_WORK);
			ctx.getContentResolver().insert(Data.CONTENT_URI, values);
		}

		if (homeAddr != null && homeAddr.trim().length() > 0) {
			// The whole address string goes into the street column.
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
			values.put(StructuredPostal.STREET, homeAddr);
			ctx.getContentResolver().insert(Data.CONTENT_URI, values);
		}
		// Failed data inserts are not detected, so only the raw-contact step can make this return
		// false.
		return true;
	}

	/**
	 * 添加联系人
	 */
	public static boolean addContact(Context ctx, String name, String emailAddr, String homeAddr, String... phoneNumber) {
		// Passing -1 makes insertContact create a new raw contact.
		return insertContact(ctx, -1, name, emailAddr, homeAddr, phoneNumber);
	}

	// 挂断电话，失败时借助无障碍服务点击挂断按钮
	public static boolean endCallWithSound(Context ctx) {
		// Enables endCall2's accessibility fallback, which clears the call service state and
		// clicks on-screen buttons.
		return endCall2(ctx, true);
	}

	/**
	 * When the phone mode is unknown, the single-SIM state gives 0 or 1. Otherwise slots 0 and 1
	 * are checked through SimContactManager2, giving 0 to 2. Higher slots are never counted.
	 */
	public static int getActiveSimCount(Context ctx) {
		int allSimCount = 0;
		if (SimContactManager2.getPhoneMode(ctx) == SimContactManager2.PHONE_MODE_UNKNOWN) {
			TelephonyManager phoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// 是否准备好？返回SIM_STATE_READY
			int simState = phoneManager.getSimState();
			if (simState == TelephonyManager.SIM_STATE_READY) {
				allSimCount = 1;
			}
		} else {
			if (SimContactManager2.getSimState2(ctx, 0) == TelephonyManager.SIM_STATE_READY) {
				allSimCount++;
			}

			if (SimContactManager2.getSimState2(ctx, 1) == TelephonyManager.SIM_STATE_READY) {
				allSimCount++;
			}
		}
		return allSimCount;
	}

	/**
	 * Returns false for a null key and true for the one exact key listed. For other keys it
	 * returns true when the key does not start with "lenovo" (case-insensitive) and false when it
	 * does.
	 */
	private static boolean isLenovoDevice() {
		String phoneInfo = DeviceUtil.getBuildKey();
		if (phoneInfo == null) {
			return false;
		}
		if (phoneInfo.equals("LENOVO_Lenovo K30-T_Kraft-T")) {
			return true;
		}
		if (!phoneInfo.toLowerCase(Locale.ENGLISH).startsWith("lenovo")) {
			return true;
		}
		return false;
	}

	/**
	 * 显示通话界面
	 */
	@SuppressWarnings("deprecation")
	public static void showInCallScreen(Context ctx) {
		// Gets the telephony binder through the hidden ServiceManager.getService and invokes
		// showCallScreen by reflection. When that returns false on either of two listed build
		// keys, it repeats the call on the "phone_msim" binder. Every Throwable is swallowed,
		// including a null Boolean failing to unbox.
		try {
			Method method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
			IBinder ibinder = (IBinder) method.invoke(null, new Object[] { Context.TELEPHONY_SERVICE });
			ITelephony telephony = ITelephony.Stub.asInterface(ibinder);
			if (!(Boolean) ITelephony.class.getMethod("showCallScreen").invoke(telephony)) {
				String phoneInfo = DeviceUtil.getBuildKey();
				if ("HUAWEI_HUAWEI C8825D_C8825D".equals(phoneInfo) || "LENOVO_Lenovo S850e_sichuan".equals(phoneInfo)) { // 使用msim接口
					com.android.internal.telephony.ITelephonyMSim telephony1 = com.android.internal.telephony.ITelephonyMSim.Stub.asInterface((IBinder) method.invoke(null,
							new Object[] { "phone_msim" }));
					telephony1.showCallScreen();
				}
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * Returns null when the hidden ServiceManager lookup throws. The failure is logged.
	 */
	public static IBinder getServiceBinder(String name) {
		IBinder obj = null;
		try {
			obj = (IBinder) Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, new Object[] { name });
		} catch (Throwable th) {
			th.printStackTrace();
		}
		return obj;
	}

	/**
	 * Does nothing when isLenovoDevice returns false. On API 21 and later it calls
	 * TelecomManager.showInCallScreen(false) by reflection. Below 21 it calls
	 * showCallScreenWithDialpad(true), with the same "phone_msim" retry on two build keys as
	 * showInCallScreen.
	 */
	@SuppressWarnings("deprecation")
	public static void showInCallScreenWithDialpad(Context ctx) {
		if (!isLenovoDevice()) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 21) {
			try {
				Class<?> cls = Class.forName("android.telecom.TelecomManager");
				Object service = cls.getMethod("from", new Class[] { Context.class }).invoke(null, new Object[] { ctx });
				Method method = cls.getMethod("showInCallScreen", new Class[] { boolean.class });
				method.invoke(service, new Object[] { Boolean.valueOf(false) });
			} catch (Throwable th) {
				th.printStackTrace();
			}
		} else {
			try {
				Method method = Class.forName("android.os.ServiceManager").getMethod("getService", String.class);
				IBinder ibinder = (IBinder) method.invoke(null, new Object[] { Context.TELEPHONY_SERVICE });
				ITelephony telephony = ITelephony.Stub.asInterface(ibinder);
				if (!(Boolean) ITelephony.class.getMethod("showCallScreenWithDialpad", boolean.class).invoke(telephony, true)) {
					String phoneInfo = DeviceUtil.getBuildKey();
					if ("HUAWEI_HUAWEI C8825D_C8825D".equals(phoneInfo) || "LENOVO_Lenovo S850e_sichuan".equals(phoneInfo)) { // 使用msim接口
						com.android.internal.telephony.ITelephonyMSim telephony1 = com.android.internal.telephony.ITelephonyMSim.Stub
								.asInterface((IBinder) method.invoke(null, new Object[] { "phone_msim" }));
						telephony1.showCallScreenWithDialpad(true);
					}
				}
			} catch (Throwable th) {
			}
		}
	}

	/**
	 * Tries ways of ending the call in order, and each later step runs only while result is still
	 * false. The order is ITelephony.endCall, TelephonyManager.endCall, two multi-SIM interfaces
	 * over subscriptions 0 to 9, and the "phone2" binder. Next come the optional accessibility
	 * clicks, and last endCallForSubscriber over ids 0 to 100. Every return path returns true,
	 * whatever happened.
	 */
	public static boolean endCall2(Context ctx, boolean dmfallback) {
		long now = System.currentTimeMillis();
		// Math.abs also absorbs a clock that moved backwards. Example: calls at t and t+1500 ms,
		// and the second returns at once; a call at t+2500 ms proceeds. This early return skips
		// the voice-state save at the end.
		if (Math.abs(now - lastEndCallTime) < 2000) { // 如连续多次调用endCall2（），后面的不做操作
			return true;
		}
		lastEndCallTime = now;
		boolean result = false;
		// The custom-dialer path sends an endCall broadcast and also clicks the end-call button.
		// It returns without saving voice state or starting volume restore.
		if (DeviceUtil.isCustomDialer()) {// 如果当前定制拨号，则使用定制拨号的结束通话
			Intent opIntent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
			opIntent.setPackage("com.elvator.dmoption");
			opIntent.putExtra("so", "endCall");
			ctx.sendBroadcast(opIntent);
			SpeakManager.getInstance().findAndPerformActionByParent("android.widget.FrameLayout", -1, "android.widget.ImageButton", -1, null, "结束通话",
					AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, AccessibilityNodeInfo.ACTION_CLICK);
			return true;
		}

		try {
			IBinder ibinder = PhoneUtil.getServiceBinder(Context.TELEPHONY_SERVICE);
			ITelephony telephony = ITelephony.Stub.asInterface(ibinder);
			// Any reflection failure leaves result false, so the next step runs.
			result = (Boolean) ITelephony.class.getMethod("endCall").invoke(telephony);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		if (!result) {
			TelephonyManager phoneManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			try {
				// This reaches TelephonyManager's own endCall wherever that method is public.
				Method method = phoneManager.getClass().getMethod("endCall");
				result = (Boolean) method.invoke(phoneManager);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (!result) {
			try {
				IBinder ibinder = PhoneUtil.getServiceBinder(("phone_msim"));
				com.android.internal.telephony.msim.ITelephonyMSim _msim = com.android.internal.telephony.msim.ITelephonyMSim.Stub.asInterface(ibinder);
				// Subscription indexes 0 to 9 are tried, stopping at the first one that reports
				// success. The next block does the same through the ITelephonyMSim interface in a
				// different package.
				for (int i = 0; i < 10; i++) {
					if (_msim.endCall(i)) {
						result = true;
						break;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (!result) {
			try {
				IBinder ibinder = PhoneUtil.getServiceBinder(("phone_msim"));
				com.android.internal.telephony.ITelephonyMSim _msim = com.android.internal.telephony.ITelephonyMSim.Stub.asInterface(ibinder);
				for (int i = 0; i < 10; i++) {
					if (_msim.endCall(i)) {
						result = true;
						break;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (!result) {
			try {
				IBinder ibinder = PhoneUtil.getServiceBinder(("phone2"));
				ITelephony telephony = ITelephony.Stub.asInterface(ibinder);
				// The return value is not read here, so result stays false and the fallbacks below
				// still run.
				ITelephony.class.getMethod("endCall").invoke(telephony);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}

		// Call-service state is cleared even when a telephony step already succeeded. The clicks
		// are tried by description in order, for the hang-up ImageButton, the reject ImageButton,
		// the hang-up-call Button and the end-call ImageButton.
		if (dmfallback) { // 通过无障碍服务查找挂断按钮并点击
			if (PhoneCallManager.getInstance().getPhoneCallService() != null) {
				PhoneCallManager.getInstance().getPhoneCallService().clearState();
			}
			if (!result) {
				SpeakManager sm = SpeakManager.getInstance();
				result = sm.findAndPerformActionByParent("android.widget.FrameLayout", -1, "android.widget.ImageButton", -1, null, "挂断",
						AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, AccessibilityNodeInfo.ACTION_CLICK);
			}

			if (!result) {
				SpeakManager sm = SpeakManager.getInstance();
				result = sm.findAndPerformActionByParent("android.widget.FrameLayout", -1, "android.widget.ImageButton", -1, null, "拒绝",
						AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, AccessibilityNodeInfo.ACTION_CLICK);
			}

			if (!result) {
				SpeakManager sm = SpeakManager.getInstance();
				result = sm.findAndPerformActionByParent("android.widget.FrameLayout", -1, "android.widget.Button", -1, null, "挂断电话", AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
						AccessibilityNodeInfo.ACTION_CLICK);
			}
			if (!result) {
				SpeakManager sm = SpeakManager.getInstance();
				result = sm.findAndPerformActionByParent("android.widget.FrameLayout", -1, "android.widget.ImageButton", -1, null, "结束通话",
						AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, AccessibilityNodeInfo.ACTION_CLICK);
			}
			if (!result) {
				// Its return value is not read, so result stays false and the subscriber loop
				// below still runs.
				SpeakManager.getInstance().requestAction(7, (FinishedCallback) null);
			}
		}

		// Tries endCallForSubscriber for ids 0 through 100, at most 101 calls, and stops at the
		// first true.
		if (!result) {
			try {
				IBinder ibinder = PhoneUtil.getServiceBinder(Context.TELEPHONY_SERVICE);
				Class<?> cls = Class.forName("com.android.internal.telephony.ITelephony$Stub");
				Method method = cls.getMethod("asInterface", new Class[] { IBinder.class });
				Object telephony = method.invoke(null, new Object[] { ibinder });
				method = cls.getMethod("endCallForSubscriber", new Class[] { int.class });
				for (int i = 0; i <= 100; i++) {
					if ((Boolean) method.invoke(telephony, new Object[] { i }) == true) {
						result = true;
						break;
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// This runs however the steps above turned out. It marks voice as closed, then starts
		// CallVolumeManager with a restore delay of 300.
		saveVoiceClosedState(ctx); // 暂时关闭语音
		CallVolumeManager.setRestoreDelay(300);
		CallVolumeManager.start(ctx); // 开启恢复
		return true;
	}

	/**
	 * Acts only when the speakerphone differs from on. It uses the custom-dialer broadcast, an
	 * accessibility click on one build key, or AudioManager directly, and in that last case it
	 * also brings the in-call screen forward. In every case the state read from AudioManager is
	 * returned, which can differ from on. When nothing needs changing, nothing is announced.
	 */
	public static boolean setSpeakerphone(Context context, boolean on, boolean speakerNeedToSpeak) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null && audioManager.isSpeakerphoneOn() != on) {
			if (DeviceUtil.isCustomDialer()) { // 定制拨号
				Intent intent = new Intent("toggleSpeakerV2");
				intent.setPackage("com.android.dialer");
				context.sendBroadcast(intent);
			} else if ("ZTE_ZTE C2016_P852A01".equals(DeviceUtil.getBuildKey())) {
				SpeakManager.getInstance().findAndPerformActionByParent("android.widget.FrameLayout", -1, "android.widget.LinearLayout", 19, null, null, AccessibilityNodeInfo.ACTION_CLICK, -1);
			} else {
				audioManager.setSpeakerphoneOn(on);
				showInCallScreen(context);
				showInCallScreenWithDialpad(context);
			}

			if (speakerNeedToSpeak) {
				// The announcement uses the state read again after the change, not the requested
				// value.
				SpeakManager.getInstance().speakNow(context, audioManager.isSpeakerphoneOn() ? context.getString(R.string.speaker_on) : context.getString(R.string.speaker_off));
				DeviceUtil.vibrate(context);
			}
			return audioManager.isSpeakerphoneOn(); // 返回真实结果
		}
		return audioManager.isSpeakerphoneOn();
	}

	// 返回IMSI对应的运营商名称
	public static String getCarrierName(String IMSI) {
		// The first five IMSI digits are the mobile country and network codes. Three prefixes map
		// to each of three carrier labels. Example: "46001..." gives the second label. A null or
		// unknown IMSI gives "".
		if (IMSI != null) {
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
				return "移动";
			} else if (IMSI.startsWith("46001") || IMSI.startsWith("46006") || IMSI.startsWith("46009")) {
				return "联通";
			} else if (IMSI.startsWith("46003") || IMSI.startsWith("46005") || IMSI.startsWith("46011")) {
				return "电信";
			}
		}
		return "";
	}

	/**
	 * getLastPhoneNumber reads this key back. A null number removes the key, so a later read gets
	 * null.
	 */
	public static void saveLastPhoneNumber(Context ctx, String phoneNumber) {
		// The last-number and voice-state preferences all share the file
		// "com.elvator.phonepackages" in private mode (0).
		SharedPreferences settings = ctx.getSharedPreferences("com.elvator.phonepackages", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("LastPhoneNumber", phoneNumber);
		editor.commit();
	}

	/**
	 * Returns at once when no call service is registered. Later checks run in order: Huawei on API
	 * 24+, Xiaomi on API 28+, custom dialer, below API 21, and finally EmptyActivity. Each of the
	 * first four routes returns after acting, except a failed Xiaomi click, which falls through to
	 * EmptyActivity.
	 */
	public static void toggleSpeaker(Context context, boolean speakerNeedToSpeak) {
		if (PhoneCallManager.getInstance().getPhoneCallService() == null) { // 并未通话
			return;
		}
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if (Build.VERSION.SDK_INT >= 24 && DeviceUtil.getBuildKey().startsWith("HUAWEI")) { // 华为Android7.0调用无障碍接口点击
			PhoneCallManager.getInstance().getPhoneCallService().resetState();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.elvator.phoneapp.kc", "com.elvator.phoneapp.SpeakServiceForApp"));
			intent.putExtra("ExtraCommand", "perform_click");
			intent.putExtra("desc", "扬声器");
			context.startService(intent);
			// The click request goes to the phoneapp service by component name. A delayed handler
			// message follows 500 after it.
			CustomBroadcastReceiver.callHandler.sendDelayed(500, true, "", "", 2);
			return;
		}

		if (Build.VERSION.SDK_INT >= 28 && DeviceUtil.getBuildKey().startsWith("Xiaomi")) { // 小米Android 9.0以上通过无障碍点击免提
			// The state is read before the click, so the announcement can name the opposite of it.
			// Example: off before the click gives the "speaker on" message.
			boolean isSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
			CmdNode moreNode = JSON.parseObject("{\"childCount\":1,\"className\":\"android.widget.LinearLayout\",\"desc\":\"免提\",\"index\":13,\"matcheWithEquals\":false,\"msTimeout\":0,\"needTryScroll\":false}", CmdNode.class);
			CmdAction action = new CmdAction(ActionType.clickAction);
			Map<IfCluster, String> tmap = new HashMap<IfCluster, String>();
			tmap.put(IfCluster.descContains, moreNode.getText());// 免提或者 已开启免提
			CmdIfThen then = new CmdIfThen();
			then.setIfClusters(tmap);
			then.AddThenAction(action);
			moreNode.setCmdIfThen(then);
			// The node is serialized into the SingleTask payload, and the SingleTask is serialized
			// again as the request.
			SingleTask singleTask = new SingleTask(TaskType.performActionWithNode, JSON.toJSONString(moreNode));
			// Any non-zero result skips the return, leaves the if/else chain and reaches
			// EmptyActivity.toggleSpeaker.
			if (SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(singleTask), (FinishedCallback) null) == 0) {
				if (speakerNeedToSpeak) {
					SpeakManager.getInstance().speakNow(context, !isSpeakerPhoneOn ? context.getString(R.string.speaker_on) : context.getString(R.string.speaker_off));
					DeviceUtil.vibrate(context);
				}
				return;
			}
		} else if (DeviceUtil.isCustomDialer()) { // 定制拨号
			Intent intent = new Intent("toggleSpeakerV2");
			intent.setPackage("com.android.dialer");
			context.sendBroadcast(intent);
			return;
		} else if (Build.VERSION.SDK_INT < 21) {
			setSpeakerphone(context, !audioManager.isSpeakerphoneOn(), speakerNeedToSpeak);
			return;
		}
		// Android 5.0+ 通过辅助启动activity来toggleSpeaker
		EmptyActivity.toggleSpeaker(context, true);
	}

	/**
	 * Checks run in order. Listed Build.PRODUCT values return false, one of them only below API
	 * 15. One build key returns true. A Lenovo manufacturer on API 16+ returns false. After that,
	 * true comes from the prefix and exact-match tests. Any other device returns false.
	 */
	public static boolean isDeviceExcluded() {
		if ("K860i".equals(Build.PRODUCT)) {
			return false;
		}

		if ("P770".equals(Build.PRODUCT)) {
			return false;
		}

		if ("A820".equals(Build.PRODUCT)) {
			return false;
		}

		if ("S720i".equals(Build.PRODUCT)) {
			return false;
		}

		if (Build.VERSION.SDK_INT < 15 && "lenovo75_cu_ics".equals(Build.PRODUCT)) {
			return false;
		}

		if ("A789".equals(Build.PRODUCT)) {
			return false;
		}

		if ("A670t".equals(Build.PRODUCT)) {
			return false;
		}

		if ("sicily".equals(Build.PRODUCT)) {
			return false;
		}

		if ("sichuan".equals(Build.PRODUCT)) {
			return false;
		}

		if ("A369".equals(Build.PRODUCT)) {
			return false;
		}

		if ("P700i".equals(Build.PRODUCT)) {
			return false;
		}

		if ("aruba".equals(Build.PRODUCT)) {
			return false;
		}

		if ("A630".equals(Build.PRODUCT)) {
			return false;
		}

		if ("samsung_SM-W2014_montblanc3gctc".equals(DeviceUtil.getBuildKey())) { // 三星W2014
			return true;
		}

		// Built directly from Build fields as manufacturer_model_product. Only the two exact
		// matches below use it, and they ignore case.
		String phoneInfo = Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT;

		boolean isLenovoDevice = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).startsWith("lenovo"); // 大多数联想手机不需要此特殊处理
		if (isLenovoDevice && Build.VERSION.SDK_INT >= 16) {
			return false;
		}
		// The local isLenovoDevice hides the method of the same name. At this point it can be true
		// only below API 16, since API 16+ Lenovo already returned. The non-short-circuit |
		// evaluates every test.
		boolean yusunA113 = isLenovoDevice | Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).startsWith("yusun") | Build.MODEL.startsWith("W708&W706");
		yusunA113 |= Build.PRODUCT.startsWith("huaqin73cu_gb");
		yusunA113 |= Build.MODEL.startsWith("ZTE-U V881");
		yusunA113 |= Build.MODEL.startsWith("T80");
		yusunA113 |= phoneInfo.equalsIgnoreCase("Bird_HTC Desire HD_bird73_gb");

		return yusunA113 | phoneInfo.equalsIgnoreCase("Bird_HTC Inspire 4G_bird73_gb");
	}

	/**
	 * Broadcasts a headset-hook key down and then up. Only receivers holding CALL_PRIVILEGED get
	 * them. Returns false when sending throws. Otherwise it returns false when the lower-cased
	 * build key contains "mi" anywhere. Example: "ABC_Mini" becomes "abc_mini", which gives false.
	 */
	private static boolean sendHeadsetHookKey(Context context) {
		try {
			Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent event1 = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
			intent.putExtra(Intent.EXTRA_KEY_EVENT, event1);
			context.sendBroadcast(intent, "android.permission.CALL_PRIVILEGED");
			intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent event2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
			intent.putExtra(Intent.EXTRA_KEY_EVENT, event2);
			context.sendBroadcast(intent, "android.permission.CALL_PRIVILEGED");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return !DeviceUtil.getBuildKey().toLowerCase(Locale.ENGLISH).contains("mi"); // 设备信息含mi时视为未接听
	}

	// 获取电话号码的区域
	public static String getPhoneArea(String number) {
		// Null input and inputs shorter than four characters return null without a lookup.
		// Otherwise GetLocationByNumber's result is logged and returned unchanged.
		if (number == null) {
			return null;
		}
		if (number.length() < 4) {
			return null;
		}

		String area = GetLocationByNumber.getAreaByNumber(number);
		DeviceUtil.log("Util_", "area===:" + area);
		return area;
	}

	/**
	 * Returns false when reading the audio mode throws. On one build key, mode 4 counts as a call.
	 * Elsewhere it returns true for in-call or in-communication audio mode, or an off-hook call
	 * state, so ringing alone returns false.
	 */
	@SuppressLint("InlinedApi")
	public static boolean isInCall(Context ctx) {
		AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		TelephonyManager telManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

		int aloccasm;
		try {
			aloccasm = audioManager.getMode();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (DeviceUtil.getBuildKey().equals("HUAWEI_HUAWEI G610-T00_G610-T00") && aloccasm == 4) {
			return true;
		}

		if (aloccasm == AudioManager.MODE_IN_CALL || aloccasm == AudioManager.MODE_IN_COMMUNICATION || telManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
			return true;
		}
		return false;
	}

	/**
	 * Requires both slots ready and DulSimDevicesProvider.hasSimType.
	 */
	public static boolean isDualSimActive(Context ctx) { // 返回双卡均存在
		return PhoneUtil.getActiveSimCount(ctx) > 1 && DulSimDevicesProvider.hasSimType();
	}

	/**
	 * Returns true on Huawei with API 23+. Otherwise it uses the app's stored value, and when that
	 * is absent (-1) the system setting with default 1. Only a value of 1 gives true.
	 */
	public static boolean isSpeakerSwitchable(Context context) {
		if ("HUAWEI".equals(Build.MANUFACTURER) && Build.VERSION.SDK_INT >= 23) {
			return true;
		}
		int ret = SpeakManager.getInstance().getInt("SpeakerSwitchManually", -1);
		if (ret == -1) {
			ret = Settings.System.getInt(context.getContentResolver(), "SpeakerSwitchManually", 1);
		}
		return ret == 1 ? true : false;
	}

	/**
	 * Reopens voice only when this app closed it and the in-memory flag is still set. When a
	 * duration report was marked, it is announced if callHandler exists, and the mark is cleared
	 * either way. If the in-memory flag was already cleared, the mark stays for a later call.
	 */
	public static void restoreVoiceState(Context context) {
		SharedPreferences share = context.getSharedPreferences("com.elvator.phonepackages", 0);
		if (share.getBoolean("VoiceClosedByMe", false) && SpeakManager.getInstance().getMemBool("VoiceClosed", false)) {
			SpeakManager.getInstance().putMemBool("VoiceClosed", false);
			if (share.getBoolean("ToReportCallDuration", false)) {
				if (CustomBroadcastReceiver.callHandler != null) {
					CustomBroadcastReceiver.announceCallDuration(context);
				}
				share.edit().putBoolean("ToReportCallDuration", false).commit();
			}
		}

		// Cleared after the check above, whether or not voice was reopened.
		if (share.getBoolean("VoiceClosedByMe", false)) {
			share.edit().putBoolean("VoiceClosedByMe", false).commit();
		}
	}

	/**
	 * Sets the marker that restoreVoiceState consumes. It writes only if the marker is not already
	 * set.
	 */
	public static void markCallDurationReport(Context context) {
		SharedPreferences share = context.getSharedPreferences("com.elvator.phonepackages", 0);
		if (!share.getBoolean("ToReportCallDuration", false)) {
			SharedPreferences.Editor editor = share.edit();
			editor.putBoolean("ToReportCallDuration", true);
			editor.commit();
		}
	}

	/**
	 * Does nothing while VoiceClosedByMe is already true. If voice is open, it closes it and
	 * records true. If voice was already closed elsewhere, it records false, so restoreVoiceState
	 * will not reopen it.
	 */
	public static void saveVoiceClosedState(Context context) {
		SharedPreferences share = context.getSharedPreferences("com.elvator.phonepackages", 0);
		if (!share.getBoolean("VoiceClosedByMe", false)) {
			SharedPreferences.Editor editor = share.edit();
			if (!SpeakManager.getInstance().getMemBool("VoiceClosed", false)) {
				SpeakManager.getInstance().putMemBool("VoiceClosed", true);
				editor.putBoolean("VoiceClosedByMe", true);
			} else {
				editor.putBoolean("VoiceClosedByMe", false);
			}
			editor.commit();
		}
	}

	/**
	 * Returns null when no number has been saved.
	 */
	public static String getLastPhoneNumber(Context context) {
		SharedPreferences settings = context.getSharedPreferences("com.elvator.phonepackages", 0);
		return settings.getString("LastPhoneNumber", null);
	}

	public static boolean isValidNumber(String telephone) {
		return false;
	}
}

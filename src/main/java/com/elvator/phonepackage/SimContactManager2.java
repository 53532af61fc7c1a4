/*
 * Chooses, caches and serves the device-specific way this app reads SIM contacts and SIM state on
 * dual-card phones, plus a few contact helpers. Two separate detections share the PHONE_MODE
 * constants. resetOrDetectSimOperator picks the ContactsOperator held in simOperator and persists
 * its mode in shared preferences. detectPhoneMode probes telephony APIs by reflection and caches a
 * phone mode in cachedPhoneMode. getSimState2, getSimInfo and checkSimReady dispatch on that
 * cached phone mode through getPhoneMode, and checkSimReady also needs simOperator, so
 * initSimOperator or isSimOperatorAvailable must run before it.
 */
package com.elvator.phonepackage;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import app.common.AppHelper;
import app.dialog.InputValidator;

import com.android.internal.telephony.ITelephony;
import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;

import java.lang.reflect.Method;

public class SimContactManager2 {
	/**
	 * Returns the localized empty-input message for empty input and null for anything else, so
	 * null means the input passed. When DeviceUtil.context is not yet set, the bare resource key
	 * text is returned instead.
	 */
	public static InputValidator inputValidator = new InputValidator() {
		@Override
		public String validate(String input) {
			if(AppHelper.isEmptyValue(input)) {
				if(DeviceUtil.context != null) {
					return DeviceUtil.context.getString(R.string.input_cannot_be_emp);
				} else {
					return "input_cannot_be_emp";
				}
			}
			return null;
		}

		@Override
		public int getMaxLength() {
			return -1;
		}

		@Override
		public String getEmptyMessage() {
			return null;
		}

		@Override
		public boolean isMultiLine() {
			return false;
		}
	};

	private static ContactsOperator simOperator;

	private static boolean initialized = false;

	/**
	 * These values are written to shared preferences under SimContactOperate_Mode and read back on
	 * later runs, so renumbering them would make a stored mode load a different operator. Zero is
	 * also the starting value of cachedPhoneMode.
	 */
	static int PHONE_MODE_UNKNOWN = 0;
	static int PHONE_MODE_GEMINI = 1;
	static int PHONE_MODE_MSIM = 2;
	static int PHONE_MODE_SINGLE = 3;
	static int PHONE_MODE_HTC = 4;
	static int PHONE_MODE_PHONE_ID = 5;
	static int PHONE_MODE_DS = 6;
	static int PHONE_MODE_PHONE2 = 7;
	static int PHONE_MODE_YULONG = 8;
	static int PHONE_MODE_MEDIATEK = 9;
	static int PHONE_MODE_MIUI = 10;
	/**
	 * Only detectPhoneMode produces this value and PHONE_MODE_MSIM_ALT, on SDK 21 and later.
	 * Neither has a branch in resetOrDetectSimOperator.
	 */
	static int PHONE_MODE_DUAL_COUNT = 11;
	static int PHONE_MODE_MSIM_ALT = 12;

	/**
	 * Returns the _ID of the first raw contact whose CONTACT_ID matches, or -1 when no row or no
	 * cursor comes back. The cursor is closed in finally even if the query or read throws.
	 */
	public static long getRawContactId(ContentResolver contentResolver, String contactId) {
		Cursor rawContactIdCursor = null;
		long rawContactId = -1;
		try {
			String where = ContactsContract.RawContacts.CONTACT_ID + "=?";
			rawContactIdCursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
					new String[] { ContactsContract.RawContacts._ID }, where, new String[] { String.valueOf(contactId) }, null);
			if (rawContactIdCursor != null && rawContactIdCursor.moveToFirst()) {
				rawContactId = rawContactIdCursor.getLong(0);
			}
		} finally{
			if(rawContactIdCursor!= null){
				rawContactIdCursor.close();
			}
		}
		return rawContactId;
	}
	public static ContactsOperator getSimOperator() {
		return simOperator;
	}

	/**
	 * Reads the "title" column of the first row at the uri. Returns null when there is no row or
	 * when anything throws, because the exception is printed and swallowed.
	 */
	public static String getTitleFromUri(Context context, Uri uri) {
		Cursor cursor = null;
		String title = null;

		try {
			cursor = context.getContentResolver().query(uri, new String[] {"title"}, null, null, null);
			if ((cursor != null) ) {
				if(cursor.moveToFirst()) {
					title = cursor.getString(0);
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return title;
	}

	/**
	 * Strips every non-digit and keeps one leading plus. For example, "+1 (555) 010-0000" becomes
	 * "+15550100000", and "++12" becomes "+12" because the second plus is stripped with the rest.
	 * A null number throws NullPointerException at startsWith.
	 */
	public static String normalizePhoneNumber(String phoneNumber) {
		if(phoneNumber.startsWith("+")) {
			return "+" + phoneNumber.replaceAll("[\\D]", "");
		} else {
			return phoneNumber.replaceAll("[\\D]", "");
		}
	}

	/**
	 * Uses the non-reset path, so once an operator is held or a mode is stored, this call does no
	 * probing.
	 */
	public static void initSimOperator(Context context) {
		resetOrDetectSimOperator(context, false);
	}

	/**
	 * Sets CUSTOM_RINGTONE on the aggregate contact row whose _ID equals contactId. It goes
	 * through Contacts, not RawContacts, so getRawContactId is not needed here.
	 */
	public static void setContactRingtone(Context context, String uri, String contactId) {
		ContentValues cv = new ContentValues();
		cv.put(ContactsContract.Contacts.CUSTOM_RINGTONE, uri);
		context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, cv,
				ContactsContract.Contacts._ID + "=?", new String[] { String.valueOf(contactId) });
	}

	/**
	 * Without reset, an existing operator or a stored mode is reused. Otherwise devices are probed
	 * in a fixed order and the first operator whose hasSimContacts is true wins. Only a successful
	 * pick is stored, so a failed detection is retried on the next call.
	 */
	public static void resetOrDetectSimOperator(Context context, boolean reset) {
		SharedPreferences sp = context.getSharedPreferences("SimContactOperate", Context.MODE_PRIVATE);
		if(!reset) {
			if(simOperator != null) {
				return;
			}
			// Minus one means no mode has been stored yet, and it is the only value that leads to
			// probing below.
			int mode = sp.getInt("SimContactOperate_Mode", -1);
			if(mode != -1) {
				if(simOperator == null) {
					if(mode == PHONE_MODE_GEMINI) {
						simOperator = new SimContactProvider();
					} else if(mode == PHONE_MODE_MSIM) {
						simOperator = new MsimSimContactOperator();
					} else if(mode == PHONE_MODE_HTC) {
						simOperator = new HtcSimContactOperator();
					} else if(mode == PHONE_MODE_SINGLE) {
						simOperator = new IccContactsOperator();
					} else if(mode == PHONE_MODE_PHONE_ID) {
						simOperator = new IccContactProvider();
					} else if(mode == PHONE_MODE_DS) {
						simOperator = new DsSimContactOperator();
					} else if(mode == PHONE_MODE_PHONE2) {
						simOperator = new IccAdnContactsOperator();
						return;
					} else if(mode == PHONE_MODE_YULONG) {
						simOperator = new YulongSimContactOperator();
					} else if(mode == PHONE_MODE_MEDIATEK) {
						simOperator = new MediatekSimContactOperator();
					} else if(mode == PHONE_MODE_MIUI) {
						simOperator = new SimAccountContactsOperator(context);
						return;
					}
				}
				// A stored mode that matches no branch leaves simOperator null, but this return
				// still skips probing until a reset clears the stored value.
				return;
			}
		} else {
			// Both the held operator and the stored mode are cleared first, so the probes below
			// start from nothing.
			simOperator = null;
			sp.edit().remove("SimContactOperate_Mode").commit();
		}

		int mode = -1;
		// On SDK 21 and later the account-based operator is tried first and stored as
		// PHONE_MODE_MIUI, whatever the device maker.
		if(Build.VERSION.SDK_INT >= 21 && simOperator == null) {
			SimAccountContactsOperator operator = new SimAccountContactsOperator(context);
			if(operator.hasSimContacts(context)) {
				simOperator = operator;
				mode = SimContactManager2.PHONE_MODE_MIUI;
				sp.edit().putInt("SimContactOperate_Mode", mode).commit();
				return;
			}
		}

		String model = DeviceUtil.getBuildKey();
		// HTC builds end detection here whether or not the HTC operator finds contacts. The exact
		// build key on the next line skips even that probe.
		if(model.startsWith("HTC")) {
			if(model.equals("HTC_HTC Sensation XE with Beats Audio Z715e_htc_pyramid")) {
				return;
			}
			HtcSimContactOperator operator = new HtcSimContactOperator();
			if(operator.hasSimContacts(context)) {
				simOperator = operator;
				mode = SimContactManager2.PHONE_MODE_HTC;
				sp.edit().putInt("SimContactOperate_Mode", mode).commit();
			}
			return;
		}

		// The presence of any of these service binders is the gate for the probe chain. With none
		// present, detection ends with no operator and nothing stored.
		IBinder msimBinder = PhoneUtil.getServiceBinder("isms_msim");
		IBinder sim0Binder = PhoneUtil.getServiceBinder("isms2");
		IBinder sim1Binder = PhoneUtil.getServiceBinder("isms0");
		IBinder sim2Binder = PhoneUtil.getServiceBinder("isms1");
		IBinder isub = PhoneUtil.getServiceBinder("isub");
		if(msimBinder != null || sim0Binder != null || sim1Binder != null || sim2Binder != null || isub != null) {		
			// When IccContactsOperator reports that adding contacts is disabled, detection stops
			// before any operator is tried.
			if(IccContactsOperator.isContactAddDisabled()) {
				return;
			}

			// The order of this chain matters. On a device where several operators report SIM
			// contacts, the earlier one wins, for example SimContactProvider before
			// MediatekSimContactOperator.
			if(simOperator == null) {
				ContactsOperator operator = new SimContactProvider();
				if(operator.hasSimContacts(context)) {
					simOperator = operator;
					mode = SimContactManager2.PHONE_MODE_GEMINI;
				} else {
					operator = new MediatekSimContactOperator();
					if(operator.hasSimContacts(context)) {
						simOperator = operator;
						mode = SimContactManager2.PHONE_MODE_MEDIATEK;
					} else {
						operator = new DsSimContactOperator();
						if(operator.hasSimContacts(context)) {
							simOperator = operator;
							mode = SimContactManager2.PHONE_MODE_DS;
						} else {
							operator = new IccContactProvider();
							if(operator.hasSimContacts(context)) {
								simOperator = operator;
								mode = SimContactManager2.PHONE_MODE_PHONE_ID;
							} else {
								operator = new MsimSimContactOperator();
								if(operator.hasSimContacts(context)) {
									simOperator = operator;
									mode = SimContactManager2.PHONE_MODE_MSIM;
								} else {
									operator = new IccAdnContactsOperator();
									if(operator.hasSimContacts(context)) {
										simOperator = operator;
										mode = SimContactManager2.PHONE_MODE_PHONE2;
									} else {
										operator = new IccContactsOperator();
										if(operator.hasSimContacts(context)) {
											simOperator = operator;
											mode = SimContactManager2.PHONE_MODE_SINGLE;
										} else {
											operator = new YulongSimContactOperator();
											if(operator.hasSimContacts(context)) {
												simOperator = operator;
												mode = SimContactManager2.PHONE_MODE_YULONG;
											} else {
												// No operator in the chain found contacts, so
												// simOperator stays null and no mode is written.
												return;
											}
										}
									}
								}
							}
						}
					}	
				}
			} else {
				return;
			}
		} else {
			return;
		}
		// Reached only after the chain picked an operator, so mode here is one of the chain's
		// constants and never -1.
		sp.edit().putInt("SimContactOperate_Mode", mode).commit();
	}

	public static void setSimOperator(ContactsOperator operator) {
		simOperator = operator;
	}


	/**
	 * Returns true only for SIM_STATE_READY, and only when an operator is held. Each known
	 * non-ready state queues a spoken message first. An absent card also shows a toast.
	 */
	public static boolean checkSimReady(Context context, int slotId) {
		if(simOperator == null) {
			return false;
		}
		int state = getSimState2(context, slotId);
		switch (state) {
		case TelephonyManager.SIM_STATE_UNKNOWN:
			SpeakManager.getInstance().queueSpeak(context.getString(R.string.unknown_sim_card_st));
			return false;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			SpeakManager.getInstance().queueSpeak(context.getString(R.string.need_to_enter_pin_o));
			return false;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			SpeakManager.getInstance().queueSpeak(context.getString(R.string.need_to_enter_puk_c));
			return false;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			SpeakManager.getInstance().queueSpeak(context.getString(R.string.phone_card_network));
			return false;
		case TelephonyManager.SIM_STATE_READY:
			return true;
		case TelephonyManager.SIM_STATE_ABSENT:
			SpeakManager.getInstance().queueSpeak(context.getString(R.string.no_sim_card_found));
			Toast.makeText(context, context.getString(R.string.cellphone_card_not), Toast.LENGTH_SHORT).show();
			return false;
		// Any other state, such as one a vendor API adds, is not ready and gives no spoken
		// message.
		default:
			return false;
		}
	}

	/**
	 * detectPhoneMode sets initialized itself, so detection runs once per process. Assigning its
	 * result here also caches the PHONE_MODE_PHONE2 value, which detectPhoneMode returns without
	 * storing.
	 */
	public static int getPhoneMode(Context context) {
		if(!initialized) {
			cachedPhoneMode = detectPhoneMode(context);
		}

		return cachedPhoneMode;
	}

	/**
	 * This field is static and starts at PHONE_MODE_UNKNOWN. It is changed only by detectPhoneMode
	 * and getPhoneMode.
	 */
	private static int cachedPhoneMode = PHONE_MODE_UNKNOWN;

	/**
	 * Dispatches to the carrier-name helper that matches the cached phone mode.
	 * PHONE_MODE_UNKNOWN, or any mode without a branch, returns the empty string.
	 */
	public static String getSimInfo(Context context, int slotId) {
		String simInfo = "";
		int phoneMode = getPhoneMode(context);

		if(phoneMode == PHONE_MODE_GEMINI) {
			simInfo = GeminiSimInfo.getGeminiOperatorName(context, slotId);
		} else if(phoneMode == PHONE_MODE_HTC) {
			simInfo = HtcSimInfo.getOperatorName(context, slotId);
		} else if(phoneMode == PHONE_MODE_MSIM) {
			simInfo = MsimSimInfo.getOperatorName(context, slotId);
		}  else if(phoneMode == PHONE_MODE_SINGLE) {
			simInfo = MsimStateListener.getSimCarrier(context, slotId);
		} else if(phoneMode == PHONE_MODE_PHONE_ID) {
			simInfo = DualSimPhoneStateListener.getOperatorName(context, slotId);
		} else if(phoneMode == PHONE_MODE_DS) {
			simInfo = MsimStateListener.getDsCarrier(context, slotId);
		} else if(phoneMode == PHONE_MODE_PHONE2) {
			simInfo = PhoneCallStateListener.getOperatorName(context, slotId);
		} else if(phoneMode == PHONE_MODE_YULONG) {
			// The Yulong helper takes card numbers from 1, so slot 0 is passed as 1.
			simInfo = YulongPhoneStateListener.getOperatorName(context, slotId + 1);
		} else if(phoneMode == PHONE_MODE_MEDIATEK) {
			simInfo = MtkPhoneStateListener.getOperatorName(context, slotId);
		} else if(phoneMode == PHONE_MODE_MIUI) {
			simInfo = MiuiCallStateListener.getOperatorName(context, slotId);
		} else if(phoneMode == PHONE_MODE_DUAL_COUNT) {
			simInfo = SubIdStateListener.getCarrierName(context, slotId);
		} else if(phoneMode == PHONE_MODE_MSIM_ALT) {
			simInfo = SimStateListener.getCarrierName(context, slotId);
		}
		return simInfo;
	}

	/**
	 * True when a card is ready and the adn table of each ready card answers a query; any failure
	 * gives false.
	 */
	static boolean hasReadySimTables(Context context, Uri slot1Uri, Uri slot2Uri) {
		try {
			boolean anyReady = false;
			Uri[] uris = { slot1Uri, slot2Uri };
			for (int slot = 0; slot < 2; slot++) {
				// The slot number is used both as the card index for getSimState2 and as the index
				// into uris.
				if (getSimState2(context, slot) == TelephonyManager.SIM_STATE_READY) {
					Cursor cursor = context.getContentResolver().query(uris[slot], null, null, null, null);
					if (cursor == null) return false;
					cursor.close();
					anyReady = true;
				}
			}
			return anyReady;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads a card's TelephonyManager state constant through the API that the cached phone mode
	 * selects. Any reflection failure caught here, or a mode with no branch, gives
	 * SIM_STATE_ABSENT. So callers cannot tell a missing card from an unsupported API.
	 */
	public static int getSimState2(Context context, int slot) {
		int newSimState = TelephonyManager.SIM_STATE_ABSENT;
		int phoneMode = getPhoneMode(context);
		int state = TelephonyManager.SIM_STATE_ABSENT;

		try {
			// On these modes, getSimState(long) is tried first and getSimState(int) second. If
			// neither exists, the starting ABSENT value is returned.
			if(phoneMode == PHONE_MODE_MSIM_ALT || phoneMode == PHONE_MODE_DUAL_COUNT) {
				TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					Method m1 = TelephonyManager.class.getMethod("getSimState", Long.TYPE);
					newSimState = (Integer)m1.invoke(telephonyManager, slot);
				} catch (NoSuchMethodException e) {
					try {
						Class[] types = { Integer.TYPE };
						Method m1 = TelephonyManager.class.getMethod("getSimState", types);
						newSimState = (Integer)m1.invoke(telephonyManager, slot);
					} catch (NoSuchMethodException e2) {
					}
				}
				return newSimState;
			}
			if(phoneMode == PHONE_MODE_MIUI) {
				try {
					Method m3 = Class.forName("miui.telephony.TelephonyManagerFactory").getMethod("getDefault", new Class[] { Integer.TYPE });
					// The factory is always asked for index 0; the slot goes to getSimState(int).
					Object obj = m3.invoke(null, Integer.valueOf(0));
					Method m5 = obj.getClass().getMethod("getSimState", new Class[] { Integer.TYPE });
					newSimState = ((Integer)m5.invoke(obj, Integer.valueOf(slot))).intValue();
					return newSimState;
				} catch (Throwable t) {
					return TelephonyManager.SIM_STATE_ABSENT;
				}
			}

			// Uses the getSimStateDs(int) method that detectPhoneMode confirmed on the two builds
			// it accepts for this mode.
			if(phoneMode == PHONE_MODE_DS) {
				TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				Class clazz = manager.getClass();
				Method mtd = clazz.getMethod("getSimStateDs", new Class[] {Integer.TYPE});
				newSimState = ((Integer)mtd.invoke(manager, new Object[] {Integer.valueOf(slot)})).intValue();
				return newSimState;
			}

			// A single-card phone on SDK 21 and later stays PHONE_MODE_UNKNOWN and is read here too.
			if(phoneMode == PHONE_MODE_SINGLE || phoneMode == PHONE_MODE_PHONE2 || phoneMode == PHONE_MODE_UNKNOWN) {
				// Slot 0 reads the default telephony service and any other slot reads the "phone2"
				// service. A null service fails at getClass and falls to the outer catch.
				Object manager = context.getSystemService(slot == 0 ? Context.TELEPHONY_SERVICE : "phone2");
				Class clazz = manager.getClass();
				Method mtd = clazz.getMethod("getSimState", new Class[] {});
				newSimState = ((Integer)mtd.invoke(manager, new Object[] {})).intValue();
				return newSimState;
			}

			// The "phone_msim" service takes the slot index directly, 0 or 1.
			if(phoneMode == PHONE_MODE_MSIM) {
				Object manager = context.getSystemService("phone_msim");
				Class clazz = manager.getClass();
				Method mtd = clazz.getMethod("getSimState", new Class[] {Integer.TYPE});
				newSimState = ((Integer)mtd.invoke(manager, new Object[] {Integer.valueOf(slot)})).intValue();
				return newSimState;
			}

			// getSimStateGemini is tried first. If that method does not exist, ITelephony's
			// per-slot call is used instead. Any Throwable in this branch gives ABSENT.
			if(phoneMode == PHONE_MODE_GEMINI) {
				try {
					Object telephony = context.getSystemService(Context.TELEPHONY_SERVICE);
					Class telephonyClass = telephony.getClass();
					try {
						Method mtd = telephonyClass.getMethod("getSimStateGemini", new Class[] {Integer.TYPE});
						newSimState = ((Integer)mtd.invoke(telephony, new Object[] {Integer.valueOf(slot)})).intValue();
						return newSimState;
					} catch (NoSuchMethodException e) {
						ITelephony iTelephony = ITelephony.Stub.asInterface(PhoneUtil.getServiceBinder(Context.TELEPHONY_SERVICE));
						state = iTelephony.getSimStateForSlotIndex(slot);
						return state;
					}
				} catch (Throwable t) {
					return TelephonyManager.SIM_STATE_ABSENT;
				}
			} else {
				// HTC uses phone-type ids, not slot numbers. Slot 0 maps to the main phone type
				// and any other slot maps to the sub phone type, both read fresh on every call.
				if(phoneMode == PHONE_MODE_HTC) {
					Class htcTelephonyManagerClass = Class.forName("com.htc.service.HtcTelephonyManager");
					Method mtd = htcTelephonyManagerClass.getMethod("getDefMainPhoneType", new Class[0]);
					int mainPhoneId = ((Integer)mtd.invoke(null, new Object[0])).intValue();
					mtd = htcTelephonyManagerClass.getMethod("getDefSubPhoneType", new Class[0]);
					int subPhoneId = ((Integer)mtd.invoke(null, new Object[0])).intValue();
					TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

					mtd = TelephonyManager.class.getMethod("getIccState", new Class[] {Integer.TYPE});
					newSimState = ((Integer)mtd.invoke(telephonyManager, new Object[] {Integer.valueOf(slot == 0 ? mainPhoneId : subPhoneId)})).intValue();
					return newSimState;
				}

				if(phoneMode == PHONE_MODE_PHONE_ID) {
					Object telephony = context.getSystemService(slot == 0 ? "phone0" : "phone1");
					Class telephonyClass = telephony.getClass();
					Method mtd = telephonyClass.getMethod("getSimState", new Class[] {});
					newSimState = ((Integer)mtd.invoke(telephony, new Object[] {})).intValue();
					return newSimState;

				} else if(phoneMode == PHONE_MODE_YULONG) {
					Class CPTelephonyManagerClass = Class.forName("com.yulong.android.telephony.CPTelephonyManager");
					Method getDefaultMethod = CPTelephonyManagerClass.getMethod("getDefault", new Class[] {});
					Object telephony = getDefaultMethod.invoke(null, new Object[] {});
					Method getDualSimState = CPTelephonyManagerClass.getMethod("getDualSimState", Integer.TYPE);
					// The Yulong API numbers cards from 1, so slot 0 is sent as 1.
					newSimState = ((Integer)getDualSimState.invoke(telephony, new Object[] {Integer.valueOf(slot + 1)})).intValue();
					return newSimState;
				} else if(phoneMode == PHONE_MODE_MEDIATEK) {
					Class tmExClass = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
					Method getDefaultMethod = tmExClass.getMethod("getDefault", new Class[] {});
					Object telephony = getDefaultMethod.invoke(null, new Object[] {});
					Method getSimState = tmExClass.getMethod("getSimState", Integer.TYPE);
					newSimState = ((Integer)getSimState.invoke(telephony, new Object[] {Integer.valueOf(slot)})).intValue();
					return newSimState;
				}
			}
		} catch(Exception e) {
			// Only Exception is caught here. The MIUI and Gemini branches catch Throwable
			// themselves.
			newSimState = TelephonyManager.SIM_STATE_ABSENT;
		}
		return newSimState;
	}

	/**
	 * Runs the non-reset initialization first, so the answer reflects a stored or freshly detected
	 * operator.
	 */
	public static boolean isSimOperatorAvailable(Context context) {
		initSimOperator(context);

		if(simOperator != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Probes vendor telephony APIs by reflection in a fixed order. A probe succeeds only if every
	 * method lookup and sample call in its try block completes, and the values read are thrown
	 * away. The first probe that succeeds sets the mode.
	 */
	public static int detectPhoneMode(Context context) {
		// This is set before probing, so a call through getPhoneMode never repeats detection, even
		// when every probe fails and the result stays PHONE_MODE_UNKNOWN.
		initialized = true;

		// On SDK 21 and later only the card count is checked, and none of the older vendor probes
		// below run.
		if(android.os.Build.VERSION.SDK_INT >= 21) {
			try {
				TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
				Class clazz = tm.getClass();
				Method mtd = clazz.getMethod("getPhoneCount", new Class[0]);
				int simCount = ((Integer)mtd.invoke(tm, new Object[0])).intValue();
				if(simCount == 2) {
					// A count of 2 maps to PHONE_MODE_MSIM_ALT on SDK 21 exactly and to
					// PHONE_MODE_DUAL_COUNT on 22 and later. Any other count, or a failed call,
					// keeps the current cached mode.
					cachedPhoneMode = (android.os.Build.VERSION.SDK_INT == 21) ? PHONE_MODE_MSIM_ALT : PHONE_MODE_DUAL_COUNT;
					return cachedPhoneMode;
				}
			} catch(Exception e) {
			}
			return cachedPhoneMode;
		}

		// MIUI
		try {
			Class telephonyManagerFactory = Class.forName("miui.telephony.TelephonyManagerFactory");
			Object obj = telephonyManagerFactory.getMethod("getDefault", new Class[] {Integer.TYPE}).invoke(null, new Object[] {Integer.valueOf(0)});
			Class tmClazz = obj.getClass();
			tmClazz.getMethod("listen", new Class[] {PhoneStateListener.class, Integer.TYPE});
			Method getSimState = tmClazz.getMethod("getSimState", new Class[] {});
			cachedPhoneMode = PHONE_MODE_MIUI;
			return cachedPhoneMode;
		} catch (Throwable t) {
		}
		// Samsung
		try {
			// If the "phone2" service is null, tm2.getClass() throws. Control then jumps to the
			// phone_msim probe in the catch below, and the later probes do not run.
			TelephonyManager telephonyManager1 = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			Object tm2 = context.getSystemService("phone2");
			if(tm2 instanceof TelephonyManager) {
				telephonyManager1.getSimState();
				((TelephonyManager)tm2).getSimState();
			} else if("android.telephony.TelephonyManager2".equals(tm2.getClass().getName())) {
				tm2.getClass().getMethod("getNetworkOperatorName", new Class[] {});
				return PHONE_MODE_PHONE2;
			}

			try {
				// PHONE_MODE_DS is tried only on the two build keys listed. Every other build, and
				// any reflection failure on those two, falls through to PHONE_MODE_SINGLE.
				if (!"samsung_GT-I8558_delos3gzm".equals(DeviceUtil.getBuildKey()) && !"samsung_SM-G3502_cs023gzn".equals(DeviceUtil.getBuildKey())) {
					// fall through to PHONE_MODE_SINGLE
				} else {
					Class clazz = telephonyManager1.getClass();
					Method getSimStateDs = clazz.getMethod("getSimStateDs", new Class[] {Integer.TYPE});
					((Integer)getSimStateDs.invoke(telephonyManager1, new Object[] {Integer.valueOf(0)})).intValue();
					((Integer)getSimStateDs.invoke(telephonyManager1, new Object[] {Integer.valueOf(1)})).intValue();
					Method listenDS = clazz.getMethod("listenDs", new Class[] {Integer.TYPE, PhoneStateListener.class, Integer.TYPE});
					cachedPhoneMode = PHONE_MODE_DS;
					return cachedPhoneMode;
				}
			} catch (Exception ex) { }

			// This is reached whenever "phone2" is a TelephonyManager or a non-null service of
			// another class, provided PHONE_MODE_DS was not chosen.
			cachedPhoneMode = PHONE_MODE_SINGLE;
			return cachedPhoneMode;
		} catch (Exception e) {
			// Reached only when the "phone2" step threw. If getSimState(int) works on "phone_msim"
			// for both slots, detection ends here, with PHONE_MODE_MSIM if any of the six binders
			// exists and the current cached mode otherwise.
			try {
				Object phoneMsim = context.getSystemService("phone_msim");
				Method getSimState = phoneMsim.getClass().getMethod("getSimState", new Class[] {Integer.TYPE});
				int DUAL_SIM_1 = 0;
				int DUAL_SIM_2 = 1;
				((Integer)getSimState.invoke(phoneMsim, new Object[] {Integer.valueOf(DUAL_SIM_1)})).intValue();
				((Integer)getSimState.invoke(phoneMsim, new Object[] {Integer.valueOf(DUAL_SIM_2)})).intValue();
				String MSIM_SERVICE_Name = "isms_msim";
				String PRIMARY_SERVICE = "isms2";
				String MSIM_SERVICE_Name_1 = "isms0";
				String MSIM_SERVICE_Name_2 = "isms1";
				String MSIM_SERVICE_Name_3 = "isms.0";
				String MSIM_SERVICE_Name_4 = "isms.1";
				IBinder msimService = PhoneUtil.getServiceBinder(MSIM_SERVICE_Name);
				IBinder msimService1 = PhoneUtil.getServiceBinder(PRIMARY_SERVICE);
				IBinder msimService2 = PhoneUtil.getServiceBinder(MSIM_SERVICE_Name_1);
				IBinder msimService3 = PhoneUtil.getServiceBinder(MSIM_SERVICE_Name_2);
				IBinder msimService4 = PhoneUtil.getServiceBinder(MSIM_SERVICE_Name_3);
				IBinder msimService5 = PhoneUtil.getServiceBinder(MSIM_SERVICE_Name_4);
				if (msimService != null || msimService2 != null || msimService3 != null || msimService1 != null || msimService4 != null || msimService5 != null) {
					cachedPhoneMode = PHONE_MODE_MSIM;
				}
				// This return also ends detection when none of the binders exists, so the probes
				// after this block run only if the phone_msim step throws.
				return cachedPhoneMode;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The Gemini probe needs listenGemini on TelephonyManager. It then needs either
		// getSimStateGemini(1) or ITelephony's getSimStateForSlotIndex(1) to succeed. If both
		// fail, the Throwable catch moves on to the HTC probe.
		try {
			TelephonyManager.class.getMethod("listenGemini", new Class[] {PhoneStateListener.class, Integer.TYPE, Integer.TYPE});
			Object telephonyGemini = context.getSystemService("phone");
			try {
				Method getSimStateGemini = telephonyGemini.getClass().getMethod("getSimStateGemini", new Class[] {Integer.TYPE});
				((Integer)getSimStateGemini.invoke(telephonyGemini, new Object[] {Integer.valueOf(1)})).intValue();
			} catch (Exception ex) {
				ITelephony iTelephony = ITelephony.Stub.asInterface(PhoneUtil.getServiceBinder("phone"));
				int state = iTelephony.getSimStateForSlotIndex(1);
			}
			cachedPhoneMode = PHONE_MODE_GEMINI;
			return cachedPhoneMode;
		} catch (Throwable t) {
		}
		// HTC
		try {
			// The HTC probe needs the onServiceStateChangedExt listener method, both
			// HtcTelephonyManager phone-type getters and getIccState for each type.
			PhoneStateListener.class.getMethod("onServiceStateChangedExt", new Class[] {ServiceState.class, Integer.TYPE});
			Class clazz1 = Class.forName("com.htc.service.HtcTelephonyManager");
			Method getDefMainPhoneType = clazz1.getMethod("getDefMainPhoneType", new Class[0]);
			int mainPhoneId = ((Integer)getDefMainPhoneType.invoke(null, new Object[0])).intValue();

			Method getDefSubPhoneType = clazz1.getMethod("getDefSubPhoneType", new Class[0]);
			int subPhoneId = ((Integer)getDefSubPhoneType.invoke(null, new Object[0])).intValue();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			Method getIccState = TelephonyManager.class.getMethod("getIccState", new Class[] {Integer.TYPE});
			((Integer)getIccState.invoke(tm, new Object[] {Integer.valueOf(mainPhoneId)})).intValue();
			((Integer)getIccState.invoke(tm, new Object[] {Integer.valueOf(subPhoneId)})).intValue();

			cachedPhoneMode = PHONE_MODE_HTC;
			return cachedPhoneMode;
		} catch (Exception e) {
		}
		// The cast and the getSimState calls fail when either "phone0" or "phone1" is missing or
		// is not a TelephonyManager. Either failure is caught and detection moves on.
		try {
			TelephonyManager tm1 = (TelephonyManager)context.getSystemService("phone0");
			TelephonyManager tm2 = (TelephonyManager)context.getSystemService("phone1");
			tm1.getSimState();
			tm2.getSimState();
			cachedPhoneMode = PHONE_MODE_PHONE_ID;
			return cachedPhoneMode;
		} catch (Exception ex) { }
		// Yulong
		try {
			Class CPTelephonyManagerClass = Class.forName("com.yulong.android.telephony.CPTelephonyManager");
			Method getDefaultMethod = CPTelephonyManagerClass.getMethod("getDefault", new Class[] {});
			Object telephony = getDefaultMethod.invoke(null);
			Method getDualSimState = CPTelephonyManagerClass.getMethod("getDualSimState", Integer.TYPE);
			int SIM1 = 1;
			int SIM2 = SIM1 + 1;
			((Integer)getDualSimState.invoke(telephony, new Object[] {Integer.valueOf(SIM1)})).intValue();
			((Integer)getDualSimState.invoke(telephony, new Object[] {Integer.valueOf(SIM2)})).intValue();
			cachedPhoneMode = PHONE_MODE_YULONG;
			return cachedPhoneMode;
		} catch (Exception ex) { }
		// mediatek
		try {
			Class tmExClass = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
			Method getDefaultMethod = tmExClass.getMethod("getDefault", new Class[] {});
			Object telephony = getDefaultMethod.invoke(null);
			tmExClass = telephony.getClass();
			tmExClass.getMethod("listen", new Class[] {PhoneStateListener.class, Integer.TYPE, Integer.TYPE});
			Method getSimState = tmExClass.getMethod("getSimState", new Class[] {Integer.TYPE});
			((Integer)getSimState.invoke(telephony, new Object[] {Integer.valueOf(0)})).intValue();
			((Integer)getSimState.invoke(telephony, new Object[] {Integer.valueOf(1)})).intValue();

			cachedPhoneMode = PHONE_MODE_MEDIATEK;
			return cachedPhoneMode;
		} catch (Exception ex) { }

		// All probes failed, so the cached mode is returned unchanged, which is PHONE_MODE_UNKNOWN
		// on the first run.
		return cachedPhoneMode;
	}
}

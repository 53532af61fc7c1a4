/*
 * Per-slot call-state listener for phones whose multi-SIM telephony service is registered as
 * phone_msim. The base PhoneStateListener is bound to a slot by writing its mSubscription and
 * multiMode fields through reflection, and construction throws UnsupportedOperationException when
 * mSubscription is absent. Blocked ringing calls are muted and others are announced with the slot.
 * Off hook and idle set and clear BlacklistManager.silenced.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MsimSimInfo extends PhoneStateListener {
	/**
	 * Both fields are looked up once, when the class loads. Each is null when PhoneStateListener
	 * declares no field of that name.
	 */
	private static final Field subscriptionField;
    private static final Field multiModeField;

    /**
     * The operator name loses its first two characters when it contains the prefix. Otherwise it
     * is replaced by the carrier derived from the IMSI. If reflection throws, it stays empty.
     */
    public static String getOperatorName(Context context, int id) {
		String operatorName = "";
		try {
			int i = id;
			Object obj = context.getSystemService("phone_msim");
			Class<?> clazz = obj.getClass();
			Method method = clazz.getMethod("getNetworkOperatorName", int.class);
			operatorName = (String) method.invoke(obj, i);

			if (operatorName != null && operatorName.contains("中国")) {
				operatorName = operatorName.substring(2);
			} else {
				method = clazz.getMethod("getSubscriberId", int.class);
				String imsi = (String) method.invoke(obj, i);
				operatorName = PhoneUtil.getCarrierName(imsi);
			}
		} catch (Exception exception) {
		}
		return operatorName;
	}

    /**
     * getDeclaredField searches only objectClass itself, not its superclasses. Returns null for a
     * null class or an empty name, and logs when the field is missing or access is denied.
     */
    static public Field findField(Class<?> objectClass, String fieldName) {
        if (objectClass == null || fieldName.length() == 0) {
            return null;
        }

        try {
            return objectClass.getDeclaredField(fieldName);
        } catch (SecurityException e) {
            Log.w("Util_", e.getCause());
            return null;
        } catch (NoSuchFieldException e) {
            Log.w("Util_", fieldName + ", no such field.");
            return null;
        }
    }

    /**
     * A null field is skipped. Failures from set are logged with the exception's class name and
     * otherwise ignored.
     */
    static public void setFieldValue(Object object, Field field,
        Object value) {
        if (field == null) {
            return;
        }
        try {
            field.set(object, value);
        } catch (Exception e) {
            Log.e("Util_", "Exception in setFieldValue: " +
                    e.getClass().getSimpleName());
        }
    }

    static {
        subscriptionField = findField(PhoneStateListener.class,
                "mSubscription");
        multiModeField = findField(PhoneStateListener.class, "multiMode");
    }

	public MsimSimInfo(Context context, int id) {
		this.context = context;
		this.slot = id;
		// Only mSubscription is made accessible before the writes. The slot id and true are boxed
		// because Field.set takes objects.
		if (subscriptionField != null) {
			if (!subscriptionField.isAccessible()) {
				subscriptionField.setAccessible(true);
            }
            // setFieldValue reports any failed write only through the log, so construction still
            // completes.
            setFieldValue(this, subscriptionField, Integer.valueOf(id));
            setFieldValue(this, multiModeField, Boolean.valueOf(true));
        } else {
        	throw new UnsupportedOperationException();
        }
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			if (BlacklistManager.getInstance(context).isBlocked(incomingNumber, 0)) {
				BlacklistManager.muteRinger(context, incomingNumber);
				return;
			} else {
				CustomBroadcastReceiver.announceSimIncoming(context, slot, incomingNumber);
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			BlacklistManager.silenced = true;
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			BlacklistManager.silenced = false;
		}
	}

	private Context context = null;
	private int slot = -1;
}

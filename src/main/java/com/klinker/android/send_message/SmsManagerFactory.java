package com.klinker.android.send_message;

import android.os.Build;
import android.telephony.SmsManager;

/**
 * This class makes use of the getSmsManagerForSubscriptionId method if possible
 * when running on API 22 and above.
 *
 * Returns the default SmsManager from Android.SmsManager if not.
 */

public class SmsManagerFactory {

    /**
     * Get SmsManager with the right subscription id (SIM)
     * Makes use of the getSmsManagerForSubscriptionId method if possible
     * when running on API 22 and above.
     * Otherwise return the default SmsManager from Android.SmsManager
     *
     * @param subscriptionId Sim Slot Number
     * @return SmsManager
     */
    @SuppressWarnings("MissingPermission")
    public static SmsManager getSmsManager(int subscriptionId) {
        // -1, or an API level below 22 (LOLLIPOP_MR1), always gives the default manager.
        if (subscriptionId != -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            SmsManager smsManager = null;
            // A failing or null lookup falls back to the default, so callers never get null from
            // this method.
            try {
                smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (smsManager != null) {
                return smsManager;
            } else {
                return SmsManager.getDefault();
            }
        }
        return SmsManager.getDefault();
    }

    /**
     * Get SmsManager with the right subscription id (SIM)
     *
     * @param options the send options holding the subscription id
     * @return SmsManager
     */
    public static SmsManager getSmsManager(SendOptions options) {
        // options must be non-null.
        return getSmsManager(options.getSubscriptionId());
    }
}

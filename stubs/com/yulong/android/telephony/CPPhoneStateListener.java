// Stand-in for the Yulong (Coolpad) vendor telephony listener; only the dual-SIM call-state callback the app overrides.
package com.yulong.android.telephony;

public class CPPhoneStateListener {

    /** Called by the vendor telephony manager with the SIM index (1 or 2) of the call. */
    public void onDualCallStateChanged(int state, String incomingNumber, int simID) {
    }
}

// Stand-in for the hidden multi-SIM telephony binder interface of some vendor builds; only the members the app calls.
package com.android.internal.telephony;

import android.os.IBinder;
import android.os.IInterface;

public interface ITelephonyMSim extends IInterface {

    boolean endCall(int subscription) throws android.os.RemoteException;

    void showCallScreen() throws android.os.RemoteException;

    void showCallScreenWithDialpad(boolean showDialpad) throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements ITelephonyMSim {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephonyMSim";

        /** The local implementation behind the binder, or null when there is none. */
        public static ITelephonyMSim asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (ITelephonyMSim) obj.queryLocalInterface(DESCRIPTOR);
        }
    }
}

package com.elvator.phonepackage;

import android.content.Context;
import android.database.Cursor;

/**
 * SIM contacts on Samsung dual-standby (Ds) phones: the same icc/adn and icc2/adn tables and
 * vnd.sec.contact.sim accounts as IccContactsOperator, but the second card is reached through the
 * Ds telephony calls (getSimStateDs), not through a "phone2" service.
 */
public class DsSimContactOperator extends IccContactsOperator {

    @Override
    public boolean hasSimContacts(Context context) {
        try {
            if (isContactAddDisabled()) return false;

            int simState1 = SimContactManager2.getSimState2(context, 0);
            if (simState1 == 5) {
                Cursor cursor1 = context.getContentResolver().query(slot1AdnUri, null, null, null, null);
                if (cursor1 == null) return false;
                cursor1.close();
            }

            int simState2 = SimContactManager2.getSimState2(context, 1);
            if (simState2 == 5) {
                Cursor cursor2 = context.getContentResolver().query(slot2AdnUri, null, null, null, null);
                if (cursor2 == null) return false;
                cursor2.close();
            }

            return simState1 == 5 || simState2 == 5;
        } catch (Exception e) {
            return false;
        }
    }
}

package com.elvator.phonepackage;

import android.content.Context;

/**
 * SIM contacts on Samsung dual-standby (Ds) phones: the same icc/adn and icc2/adn tables and
 * vnd.sec.contact.sim accounts as IccContactsOperator, but the second card is reached through the
 * Ds telephony calls (getSimStateDs), not through a "phone2" service.
 */
public class DsSimContactOperator extends IccContactsOperator {

    @Override
    public boolean hasSimContacts(Context context) {
        return !isContactAddDisabled() && SimContactManager2.hasReadySimTables(context, slot1AdnUri, slot2AdnUri);
    }
}

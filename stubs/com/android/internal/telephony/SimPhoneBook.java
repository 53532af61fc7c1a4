// Stand-in for the system's "simphonebook" service (IIccPhoneBook, which a phone serves from its SIM cards' phone
// books), which Robolectric lacks. Installed with com.android.providers.SimCardHost.install() (src/test/java); the
// platform's own IccProvider (content://icc/adn, content://icc/adn/subId/<id>) reads and writes through it.
package com.android.internal.telephony;

import android.content.ContentValues;

import com.android.internal.telephony.uicc.AdnRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The abbreviated dialling numbers (ADN) of each card, by subscription id, kept in memory: what is written to a card
 * is what is read from it. An empty record is a free place on the card.
 */
public class SimPhoneBook extends IIccPhoneBook.Default {
	private final Map<Integer, List<AdnRecord>> cards = new HashMap<>();

	@Override
	public synchronized List<AdnRecord> getAdnRecordsInEfForSubscriber(int subId, int efid) {
		return new ArrayList<>(cards.computeIfAbsent(subId, id -> new ArrayList<>()));
	}

	/**
	 * Replaces the record with the values' tag and number (empty ones: a free place, taken at the end of the card when
	 * none is left) by newTag and newNumber; an empty new record frees the place. False when no record matches.
	 */
	@Override
	public synchronized boolean updateAdnRecordsInEfBySearchForSubscriber(int subId, int efid, ContentValues values,
			String pin2) {
		List<AdnRecord> records = cards.computeIfAbsent(subId, id -> new ArrayList<>());
		AdnRecord old = new AdnRecord(values.getAsString("tag"), values.getAsString("number"));
		int index = 0;
		while (index < records.size() && !records.get(index).isEqual(old)) {
			index++;
		}
		AdnRecord record = new AdnRecord(efid, index + 1, values.getAsString("newTag"), values.getAsString("newNumber"));
		if (index < records.size()) {
			records.set(index, record);
		} else if (old.isEmpty()) {
			records.add(record);
		} else {
			return false;
		}
		return true;
	}
}

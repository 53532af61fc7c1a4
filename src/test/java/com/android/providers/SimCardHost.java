package com.android.providers;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.IIccPhoneBook;
import com.android.internal.telephony.IccProvider;
import com.android.internal.telephony.SimPhoneBook;
import com.elvator.phonepackage.SimContactManager2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

/**
 * Puts ready SIM cards in a two-slot phone: card n (n = 1, 2) in slot n - 1 with subscription id n, their phone
 * books in the "simphonebook" service stand-in (stubs/com/android/internal/telephony/SimPhoneBook), and the
 * platform's icc provider over them.
 */
public final class SimCardHost {
	private SimCardHost() {
	}

	public static void install(int cards) {
		Context app = RuntimeEnvironment.getApplication();
		TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
		shadowOf(telephony).setPhoneCount(2);
		SubscriptionInfo[] infos = new SubscriptionInfo[cards];
		for (int slot = 0; slot < cards; slot++) {
			shadowOf(telephony).setSimState(slot, TelephonyManager.SIM_STATE_READY);
			infos[slot] = SubscriptionInfoBuilder.newBuilder().setId(slot + 1).setSimSlotIndex(slot).buildSubscriptionInfo();
		}
		shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(infos);
		ShadowServiceManager.addBinderService("simphonebook", IIccPhoneBook.class, new SimPhoneBook());
		Robolectric.setupContentProvider(IccProvider.class, "icc");
		// the app reads the phone's kind once a run: as after a restart with the cards in
		SimContactManager2.detectPhoneMode(app);
	}

	/** Writes a contact to card n through the icc provider. */
	public static void addContact(int card, String name, String number) {
		ContentValues values = new ContentValues();
		values.put("tag", name);
		values.put("number", number);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://icc/adn/subId/" + card), values);
	}
}

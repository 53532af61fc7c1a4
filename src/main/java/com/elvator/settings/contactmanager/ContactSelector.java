/*
 * Lets the user pick a phone number, by typing it, searching contacts or browsing every contact
 * that has one, then pick a SIM slot, and returns the choice to the calling activity. Two intent
 * extras drive it: a save key, which when present also makes the choice persist through
 * SpeakManager, and a flag that adds an option to clear the stored contact. Each step pushes a
 * ListPage: the root menu, an optional contact list, then the SIM page, whose click builds the
 * result string, sets RESULT_OK and finishes.
 */
package com.elvator.settings.contactmanager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.InputType;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import app.dialog.ConfirmDialog;
import app.dialog.InputDialog;

import app.common.AppHelper;
import app.res.strings.StringIds;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.SpeakManager;
import com.elvator.shortcut.STKeyManager;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.PrefixedItem;
import com.elvator.support.ui.ListPage;
import com.elvator.support.ui.CallbackItem;

import java.util.ArrayList;
import java.util.List;

public class ContactSelector extends CommonListActivity {
    /**
     * Key under which the chosen contact is saved; when null or empty nothing is stored and only
     * the result intent carries the choice.
     */
    private String shortCutSaveKey; 
	/**
	 * When true, the root menu gets a fourth item that returns the clear flag instead of a
	 * contact.
	 */
	private boolean clearQuitContact;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	shortCutSaveKey = getIntent().getStringExtra("key_short_cut_save");
		clearQuitContact = getIntent().getBooleanExtra("clear_quit_contact", false);
    	
        pushPage(new ListPage(this) {
            @Override
            public void loadItems(List<CommonListItem> items) {
            	// Item ids 0 to 3 are the cases handled in onCommonItemClick below.
            	items.add(new CallbackItem(0, getString(StringIds.enter_telnumber)));
                items.add(new CallbackItem(1, getString(StringIds.query_contacts)));
                items.add(new CallbackItem(2, getString(StringIds.view_contacts)));
                if(clearQuitContact){
                	items.add(new CallbackItem(3, getString(StringIds.clear_quit_contact)));
                }
            }

            @Override
            public void onCommonItemClick(final ActionListItem item) {
                switch (item.itemId) {
                case 0:
                    // A typed number skips the contact lookup, so its result string has no name
                    // part.
                    InputDialog.show(this, getString(StringIds.please_enter_a_spec),
                            null, InputType.TYPE_CLASS_PHONE, InputDialog.defaultValidator,
                            input -> pickSimForContact(null, input));
                    break;
                case 1:
                	InputDialog.show(this, getString(StringIds.contactselector_query_input_prompt),
                    null, InputType.TYPE_CLASS_TEXT, InputDialog.defaultValidator,
                    input -> queryContacts(input));
                    break;
                case 2:
                	// A null query lists every contact with a number, unfiltered.
                	queryContacts(null);
                    break;
                case 3:
                	// On confirm the result carries the save key and the clear flag but no
                	// contact_info extra, and nothing is written to SpeakManager.
                	ConfirmDialog.show(activity, getString(StringIds.clear_quit_contact_prompt), confirmed -> {
							if(confirmed){
								Intent intent=new Intent();
								intent.putExtra("key_short_cut_save", shortCutSaveKey);
								intent.putExtra("clear_quit_contact", true);
								setResult(RESULT_OK, intent);
								finish();
							}
					});
                	break;
                }
            }

            @Override
            public String getDefaultTitle() {
                return getString(StringIds.phone_number_settin);
            }
        });
    }

    private static final String[] CONTACT_PROJECTION = {
        Phone.DISPLAY_NAME, Phone.NUMBER
    };

    /**
     * Copies each cursor row into items, then pushes a page over that list, or speaks a notice
     * when no row came back; a null or empty query means no filter.
     */
    private void queryContacts(String query) {
        final List<CommonListItem> items = new ArrayList<CommonListItem>();
        boolean hasQuery = !TextUtils.isEmpty(query);

        Uri baseUri = Phone.CONTENT_URI;
        if (hasQuery) {
            // The filter URI matches the query against contacts; encoding it keeps characters such
            // as a slash from splitting the path.
            baseUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(query));
        }
        // Only rows with a phone number are kept, sorted by display name in locale order; indexes
        // 0 and 1 below follow CONTACT_PROJECTION.
        Cursor c = getContentResolver().query(
                baseUri, CONTACT_PROJECTION,
                Phone.HAS_PHONE_NUMBER + " = 1",
                null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        if (c.getCount() > 0) {
            while (c.moveToNext()) {
                final String name = c.getString(0);
                final String number = c.getString(1);
                // Rows without a name show the number alone.
                if (TextUtils.isEmpty(name)) {
                    items.add(new PrefixedItem(0, number));
                } else {
                    items.add(new PrefixedItem(0, name, number));
                }
            }

            pushPage(new ListPage(this) {
                @Override
                public void loadItems(List<CommonListItem> listItems) {
                    listItems.addAll(items);
                }

                @Override
                public void onCommonItemClick(ActionListItem commonItem) {
                	// When the item has no value its label is taken as the number; otherwise the
                	// label is the name and the value the number, matching the two PrefixedItem
                	// forms built above.
                	if(commonItem.value == null){
                		pickSimForContact(null, commonItem.label);
                	}else{
                		pickSimForContact(commonItem.label, commonItem.value);
                	}
                }

                @Override
                public String getDefaultTitle() {
                    return getString(StringIds.contact_list_interf);
                }
            });
        } else {
        	// The message tells apart a search with no match from an address book with no numbers
        	// at all.
        	AppHelper.speakIfEnabled(getString(hasQuery ? StringIds.no_related_contacts : StringIds.no_contacts_on_your));
        }
        // Closed only after every row is copied into items, which the pushed page keeps using.
        c.close();
    }

    /**
     * name may be null, as it is for a typed number.
     */
    private void pickSimForContact(final String name, final String number) {
        pushPage(new ListPage(this) {
            @Override
            public void loadItems(List<CommonListItem> items) {
                // Item ids 0 and 1 become the SIM slot index at the start of the result string.
                items.add(new ActionListItem(0, loadSimInfo((Context) activity, 0) 
                		+ getString(StringIds.ka_i)));
                items.add(new ActionListItem(1, loadSimInfo((Context) activity, 1)
                		+ getString(StringIds.card_two)));
            }

			@Override
			public String getDefaultTitle() {
				return getString(StringIds.sim_card_selection);
			}

            @Override
            public void onCommonItemClick(final ActionListItem item) {
                Intent intent;
                int subId = item.itemId;
                
                // Format: simSlot#number, followed by #name when a name is known
                final StringBuilder contactInfoBuilder = new StringBuilder();
                if (TextUtils.isEmpty(name)) {
                	// For slot 1 and number 12345 this gives 1#12345, and with a name it gives
                	// 1#12345#name.
                	contactInfoBuilder.append(subId + "#" + number);
                } else {
                	contactInfoBuilder.append(subId + "#" + number + "#" + name);
                }
                
                intent = new Intent();
                // With a save key the choice is also persisted before the result is returned.
                if(!TextUtils.isEmpty(shortCutSaveKey)){
                	intent.putExtra("key_short_cut_save", shortCutSaveKey);
                	
                	STKeyManager sTKeyManager = new STKeyManager();
                	if(sTKeyManager.useSTKeyManager()){
                		// Every occurrence of new_ is stripped to get the enum constant name; a
                		// key with no matching constant makes valueOf throw
                		// IllegalArgumentException.
                		Keys key = Keys.valueOf(shortCutSaveKey.replace("new_", ""));
                		
                		KeyListItem keyItem = new KeyListItem(key, STFuntions.CALL_SOMEONE);
                		keyItem.setData(contactInfoBuilder.toString());
                		
                		// Stored as JSON of a CALL_SOMEONE item under the manager's config key,
                		// rather than as the raw result string.
                		SpeakManager.getInstance().putString(sTKeyManager.getConfigKey(key), JSON.toJSONString(keyItem, KeyListItem.jsonFilter));
                	}else{
                		// Otherwise the raw result string is stored under the save key itself.
                		SpeakManager.getInstance().putString(shortCutSaveKey, contactInfoBuilder.toString());
                	}
                }                
                intent.putExtra("contact_info", contactInfoBuilder.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private String loadSimInfo(final Context context, final int subId) {
		getSubscriptionId(context, subId);
		return "";
	}
    
    /**
     * Gets the subscription id for a SIM slot through reflection on SubscriptionManager; any
     * failure, including a null subInfo when the slot has no active subscription, is caught and
     * gives -1.
     */
    private int getSubscriptionId(Context context, int subId) {
        try {
            final Class<?> SubscriptionManagerClz = Class.forName("android.telephony.SubscriptionManager");
            Object subscriptionManager = SubscriptionManagerClz.getMethod("from", Context.class).invoke(null, context);
            Object subInfo = SubscriptionManagerClz
                    .getMethod("getActiveSubscriptionInfoForSimSlotIndex", int.class)
                    .invoke(subscriptionManager, subId);
            return (Integer) subInfo.getClass().getMethod("getSubscriptionId").invoke(subInfo);
        } catch (Throwable ignored) {
        }
        return -1;
    }
}

/*
 * Presents a spoken, gesture-driven list of contact actions and top (favorite) contacts. Each menu
 * is a LevelCallback that clears and refills the shared items list, paired with a click listener
 * that dispatches on the clicked row. onCreate either enters the more-operations level when
 * launched with the enter_more_ops extra, or forwards to MainActivity's tab and finishes. Clicks
 * start other contact activities, push the favorite-management page, dial a top contact (through a
 * nested number-picking level when it has several numbers), or import SIM contacts on a background
 * task. A broadcast receiver, registered only between onResume and onPause, dials the currently
 * selected top contact when a direct-dial action arrives.
 */
package com.elvator.phonepackage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import app.common.AppHelper;
import app.dialog.ConfirmDialog;
import app.dialog.FlingDialog;
import app.dialog.InputDialog;
import app.dialog.TaskCallback;
import app.dialog.TaskProgressDialog;

import app.analytics.Analytics;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.phone.MainActivity;
import com.elvator.support.ui.KCommonListActivity;
import com.elvator.support.ui.ListPage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ContactActivity extends KCommonListActivity{
    /**
     * Preference key that onPause always writes as false.
     */
    private String reportTopContactPromptKey = "ContactActivity_reportTopContactPrompt";
    /**
     * When true, top-contact rows built by mainMenu prefix their spoken text with the
     * favorite_contacts_1 string; onPause resets it to false.
     */
    private boolean favoriteMode;
	/**
	 * Builds four fixed action rows followed by one row per top contact. Each contact is wrapped
	 * in an anonymous TopContactItem subclass so its spoken text can read favoriteMode at speak
	 * time.
	 */
	ListTouchFormActivity.LevelCallback mainMenu = new ListTouchFormActivity.LevelCallback() {
		@Override
		public void invoke() {
			items.clear();
			for (int res : new int[] {
					R.string.searchcontact,
					R.string.viewcontact,
					R.string.addcontact,
					R.string.contact_manage,
			}) {
				items.add(new ActionListItem(res, getString(res)));
			}
			// The manager is queried on every invoke, so re-entering the level picks up favorites
			// added or removed since the last build.
			for (TopContactItem topContact : TopContactManager.getInstance().getTopContacts(ContactActivity.this)) {
				items.add(new TopContactItem(topContact) {
					@Override
					protected String getSpeakString() {
						if (favoriteMode) {
							return ContactActivity.this.getString(R.string.favorite_contacts_1) + super.getSpeakString();
						}
						return super.getSpeakString();
					}
				});
			}
		}
	};
	/**
	 * First row is always the add action, then the favorites themselves; it is re-invoked after a
	 * removal and after a contact is picked with request code 11, so the list stays current.
	 */
	ListTouchFormActivity.LevelCallback topContactsMenu =  new ListTouchFormActivity.LevelCallback() {
		public void invoke() {
			items.clear();
			items.add(new ActionListItem(R.string.add_top_contacts, getString(R.string.add_top_contacts)));
			List<TopContactItem> topContacts = TopContactManager.getInstance().getTopContacts(ContactActivity.this);
			items.addAll(topContacts);
		}			
	};	
    ListTouchFormActivity.LevelCallback moreOperationsMenu = new ListTouchFormActivity.LevelCallback() {
		@Override
		public void invoke() {
			items.clear();
			int[] resArray = new int[] {
					R.string.contact_groups,
					R.string.top_contact_manage,
					R.string.contact_cloud_sync,
					R.string.sim0_contactimport,
					R.string.sim1_contactimport,
					R.string.blacklist_contacts_manage,
					R.string.quik_call_settings,
			};
			// On devices where isSimContact is true, the whole list is replaced: no SIM import,
			// blacklist or quick-call rows, but batch delete is offered instead.
			if (DeviceUtil.isSimContact(ContactActivity.this)) {
				resArray = new int[] {
						R.string.contact_groups,
						R.string.top_contact_manage,
						R.string.contact_cloud_sync,
						R.string.batchdeletecontact,
				};
			}
			for (int res : resArray) {
				// Group and top-contact rows carry a second hint string; the other rows have only
				// a label.
				if (res == R.string.contact_groups) {
					items.add(new ActionListItem(res, getString(res), getString(R.string.can_send_group_text)));
				} else if (res == R.string.top_contact_manage) {
					items.add(new ActionListItem(res, getString(res), getString(R.string.add_a_favorite_cont)));
				} else if (res == R.string.sim0_contactimport) {
	                // A SIM import row appears only on API 28+ with that slot's SIM in the READY
	                // state, labelled with the SIM info prefix. Otherwise the row is left out, so
	                // with only slot 1 ready, just the sim1 row is shown.
	                if (Build.VERSION.SDK_INT >= 28 && SimContactManager2.getSimState2(ContactActivity.this, 0) == TelephonyManager.SIM_STATE_READY) {
	                    items.add(new ActionListItem(R.string.sim0_contactimport, SimContactManager2.getSimInfo(ContactActivity.this, 0) + getString(R.string.sim0_contactimport)));
	                }
	            } else if (res == R.string.sim1_contactimport) {
	                if (Build.VERSION.SDK_INT >= 28 && SimContactManager2.getSimState2(ContactActivity.this, 1) == TelephonyManager.SIM_STATE_READY) {
	                    items.add(new ActionListItem(R.string.sim1_contactimport, SimContactManager2.getSimInfo(ContactActivity.this, 1) + getString(R.string.sim1_contactimport)));
	                }
	            } else {
	                items.add(new ActionListItem(res, getString(res)));
	            }
			}
		}
	};
	
	/**
	 * A null numbers list means the contact has one number and is called at once. Otherwise a
	 * nested level lists every number and a click calls the chosen one.
	 */
	private void dialTopContact(final TopContactItem item) {
		final List<String> numbers = (List<String>) item.getNumbers();
		if (numbers == null) {
			PhoneUtil.callNumber(this, item.getDisplayName(), item.getNumber());
		} else {
			LevelCallback onEnter = new LevelCallback() {
				public void invoke() {
					items.clear();
					// Row ids are the indices 0..n-1; the click handler reads the number back from
					// the row label, not the id.
					for (int i = 0; i < numbers.size(); i++) {
						items.add(new ActionListItem(i, numbers.get(i)));
					}
				}
			};
			Level callLevel = new Level(null, new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					String number = ((ActionListItem)(items.get(position))).label;
					PhoneUtil.callNumber(ContactActivity.this, item.getDisplayName(), number);
				}
			}, onEnter, onEnter);
			callLevel.setLabels(getString(R.string.select_number_inter), getString(R.string.select_number_inter));
			enterLevel(this, callLevel);
		}
	}
	
	/**
	 * Serves the main and more-operations levels. Top-contact rows log an analytics event and
	 * dial; action rows switch on itemId, which holds the string resource id the row was built
	 * with.
	 */
	AdapterView.OnItemClickListener moreOperationsClickListener = new AdapterView.OnItemClickListener() {		
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			CommonListItem item = items.get(position);
			if (item instanceof TopContactItem) {
				Analytics.onEvent(ContactActivity.this, "Phone_43");
				TopContactItem topContact = (TopContactItem) item;
				dialTopContact(topContact);
			} else if (item instanceof ActionListItem) {
				Intent intent;
				switch (((ActionListItem)item).itemId) {
				case R.string.call_interception_records:
					intent = new Intent(getApplication(), CallHistory.class);
					intent.putExtra("InvokeType", 7);
					startActivity(intent);
					break;
				case R.string.sms_interception_records:
					intent = new Intent(ContactActivity.this, MMSSMSList.class);
					intent.putExtra("InvokeType", MMSSMSList.FORWARD_TYPE);
					startActivity(intent);
					break;
				case R.string.contact_groups:
					intent = new Intent(ContactActivity.this, ContactGroups.class);
					startActivity(intent);
					break;
				case R.string.top_contact_manage:
					// Created lazily once and then reused, because loadDummyItems identifies this
					// page by reference comparison.
					if (topContactManagePage == null) {
						topContactManagePage = new FavoriteContactList(ContactActivity.this);
					}
					pushPage(topContactManagePage);
					break;
				case R.string.quik_call_settings:
					intent = new Intent(getApplication(), QuitCallSettingActivity.class);
					startActivity(intent);
					break;
				case R.string.contact_manage:
					// Passes this same listener to the nested level, so its rows are handled by
					// this switch as well.
					Level level = new Level(null, this, moreOperationsMenu, moreOperationsMenu);
					level.setLabels(getString(R.string.more_operation_inte), getString(R.string.more_operation_inte));
					enterLevel(ContactActivity.this, level);
					break;
				case R.string.viewcontact:
					intent = new Intent(getApplication(), ContactList.class);
					startActivity(intent);
					break;
				case R.string.searchcontact:
					intent = new Intent(getApplication(), ContactListSearch.class);
					startActivity(intent);
					break;
				case R.string.addcontact:
					onLongPressConfirm();
					break;
				case R.string.batchdeletecontact:
					intent = new Intent(ContactActivity.this, ContactList.class);
					intent.putExtra("InvokeType", 6);
					startActivity(intent);
					break;
				case R.string.contact_cloud_sync:
					// startActivity throws when the target component is not installed; the
					// exception is caught and an install prompt is spoken instead.
					try {					
						Intent intent1 = new Intent(Intent.ACTION_MAIN);
                        intent1.setData(Uri.parse("dm://synccontact"));
                        intent1.setComponent(new ComponentName("com.elvator.phoneapp.kc", "com.elvator.account.CloudServicesActivity"));
                        startActivity(intent1);
                    }
                    catch (Exception e) {
                        AppHelper.speakIfEnabled(getString(R.string.please_install_a_ne));
                    }					
					break;
				case R.string.blacklist_contacts_manage:
					intent = new Intent(ContactActivity.this, BlacklistActivity.class);
					startActivity(intent);
					break;
                case R.string.sim0_contactimport:
                    importSimContacts(0);
                    break;
                case R.string.sim1_contactimport:
                    importSimContacts(1);
                    break;
				}
			}
		}
	};

    /**
     * Runs on a TaskProgressDialog task and handles each slot in turn. It reads the SIM phone book
     * through the internal IIccPhoneBook service by reflection and adds each new name and number
     * pair as a contact. successCount accumulates across all slots and is spoken on success. Any
     * exception returns -1, which shows no error because shouldShowError returns false.
     */
    private void importSimContacts(final int... simSlots) {
        TaskProgressDialog.showTask(this, null, getString(R.string.importing),
                new TaskCallback() {
                    private int successCount;

                    @Override
                    public Integer runTask(TaskProgressDialog manager) {
                        for (int simSlot : simSlots) {
                            int subscriptionId = SmsSendUtil.getSimSubscriptionId(ContactActivity.this, simSlot);
                            // A slot without a subscription id is skipped silently; if every slot
                            // is skipped the task still returns 200 and speaks a count of 0.
                            if (subscriptionId == -1) {
                                continue;
                            }
                            try {
                                IBinder iBinder = PhoneUtil.getServiceBinder("simphonebook");
                                Class<?> stub = Class.forName("com.android.internal.telephony.IIccPhoneBook$Stub");
                                Method asInterface = stub.getMethod("asInterface", IBinder.class);
                                Object iInterface = asInterface.invoke(null, iBinder);
                                Method SDK21 = stub.getMethod("getAdnRecordsInEfForSubscriber", int.class, int.class);
                                // 28474 = 0x6F3A, the SIM's ADN elementary file
                                List<?> records = (List<?>) SDK21.invoke(iInterface, subscriptionId, 28474);
                                Class<?> adnRecordClass = null;
                                Field mAlphaTagField = null;
                                Field mNumberField = null;
                                for (Object record : records) {
                                    // The record class and its private fields are looked up once,
                                    // from the first record, and reused for all later records.
                                    if (adnRecordClass == null) {
                                        adnRecordClass = record.getClass();
                                        mAlphaTagField = adnRecordClass.getDeclaredField("mAlphaTag");
                                        mAlphaTagField.setAccessible(true);
                                        mNumberField = adnRecordClass.getDeclaredField("mNumber");
                                        mNumberField.setAccessible(true);
                                    }
                                    String mAlphaTag = (String) mAlphaTagField.get(record);
                                    String mNumber = (String) mNumberField.get(record);
                                    // Records with an empty name or number, or matching an
                                    // existing contact, are skipped, and only a true result from
                                    // addContact counts. For example, of three records where one
                                    // has no number and one already exists, at most one is
                                    // counted.
                                    if (!TextUtils.isEmpty(mAlphaTag) && !TextUtils.isEmpty(mNumber) && !hasContact(mAlphaTag, mNumber) &&
                                            PhoneUtil.addContact(ContactActivity.this, mAlphaTag, null, null, new String[] {mNumber})) {
                                        ++successCount;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Aborts all remaining slots; contacts already added before the
                                // failure stay in the database.
                                return -1;
                            }
                        }
                        return 200;
                    }

                    @Override
                    public boolean shouldShowSuccess() {
                        // Speaks the imported count as a side effect, then returns true so the
                        // success display proceeds.
                        AppHelper.speak(getString(R.string.imported_successful, successCount));
                        return true;
                    }

                    @Override
                    public boolean shouldShowError(int rc) {
                        return false;
                    }

                    @Override
                    public void onCancelled() {
                    }
                });
    }

    /**
     * Reports whether a phone row exists with exactly this display name and a number that
     * PHONE_NUMBERS_EQUAL treats as equal. The third argument 0 selects the non-strict comparison,
     * so formatting differences between numbers can still match.
     */
    private boolean hasContact(String name, String number) {
        ContentResolver resolver = getContentResolver();
        String selection = "PHONE_NUMBERS_EQUAL(data1, ?, 0)" +
                " and display_name = ?";
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                selection, new String[] {number, name}, null);
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Two-step entry: a name prompt, then a phone-number prompt. Confirming opens ContactCompose
     * with the name, the number and AddcontactType 4.
     */
    private void onLongPressConfirm() {
        InputDialog.show(this, getString(R.string.input_contact_name), null, null, InputType.TYPE_CLASS_TEXT, SimContactManager2.inputValidator, new InputDialog.OnInputListener() {
            @Override
            public void onInput(final String name) {
                final InputDialog phoneDialog = new InputDialog(ContactActivity.this, getString(R.string.input_contact_phonenumber));
                phoneDialog.setInitialText("");
                phoneDialog.setValidator(SimContactManager2.inputValidator);
                phoneDialog.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneDialog.setResultListener(new FlingDialog.ResultListener() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            String number = phoneDialog.getInputText();
                            Intent intent = new Intent(ContactActivity.this, ContactCompose.class);
                            intent.getIntExtra("InvokeType", 0);
                            intent.putExtra("PhoneNumber", number);
                            intent.putExtra("name", name);
                            intent.putExtra("AddcontactType", 4);
                            startActivity(intent);
                        } else {
                            // Declining the number prompt restarts the whole flow from the name
                            // prompt, and the entered name is discarded.
                            onLongPressConfirm();
                        }
                    }
                });

                phoneDialog.show();
            }
        });
    }

    @Override
    protected void loadDummyItems(int arg0, int arg1) {
        // While the favorite-management page is on top, it fills phone numbers for the requested
        // range itself; every other page falls back to the default loading.
        ListPage page = getCurrentPage();
        if (page == topContactManagePage) {
            topContactManagePage.fillPhoneNumbers(arg0, arg1);
        } else {
            super.loadDummyItems(arg0, arg1);
        }
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Request code 11 matches the startActivityForResult call in topContactsClickListener. A
        // successful pick rebuilds the favorites list and refreshes the adapter.
        if (arg0 == 11 && arg1 == RESULT_OK) {
            topContactsMenu.invoke();
            adapter.notifyDataSetChanged();
        }
        super.onActivityResult(arg0, arg1, arg2);
    }

    FavoriteContactList topContactManagePage;
	/**
	 * A favorite row asks for confirmation before removing it; any other row (the add action)
	 * opens ContactList to pick a contact, with the result handled in onActivityResult.
	 */
	AdapterView.OnItemClickListener topContactsClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			CommonListItem item = items.get(position);
			if (item instanceof TopContactItem) {
				final TopContactItem topContactItem = (TopContactItem) item;
				// ask before removing the favorite
				ConfirmDialog.show(ContactActivity.this, getString(R.string.ok_to_remove_favori, ((TopContactItem) item).getItem()), new FlingDialog.ResultListener() {
					
					@Override
					public void onResult(boolean result) {
						if (result) {
							// The list is rebuilt and the adapter notified after removal, so the
							// removed row disappears at once.
							TopContactManager.getInstance().removeContactById(topContactItem.getContactId());
							topContactsMenu.invoke();
							adapter.notifyDataSetChanged();
						}
					}
				});
			} else {
				Intent intent = new Intent(ContactActivity.this, ContactList.class);
				intent.putExtra("InvokeType", 11);
				startActivityForResult(intent, 11);
			}
		}
		
	};	
	
	/**
	 * Static entry point; the enter_more_ops extra makes onCreate open the more-operations level
	 * instead of forwarding to MainActivity.
	 */
	public static void launchMoreOperations(Activity activity) {
		Intent intent = new Intent(activity, ContactActivity.class);
		intent.putExtra("enter_more_ops", true);
		activity.startActivity(intent);
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent.getBooleanExtra("enter_more_ops", false)) {
			final Level level = new Level(null, moreOperationsClickListener, moreOperationsMenu, moreOperationsMenu);
			level.setLabels(getString(R.string.more_operation_inte), getString(R.string.more_operation_inte));
			enterLevel(this, level);
		} else {
			// Without the extra, the activity only forwards to tab 2 of MainActivity and finishes
			// without showing its own list.
			MainActivity.launchTab(this, 2);
            finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		favoriteMode = false;
		// commit writes the preference synchronously before the pause completes.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(reportTopContactPromptKey, false).commit();
		// Paired with the registration in onResume, so the receiver is active only while this
		// activity is in the foreground.
		unregisterReceiver(directDialReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(directDialReceiver, directDialFilter);
	}

	private final IntentFilter directDialFilter = new IntentFilter("com.elvator.phonepackage.action.directdial");
	private final BroadcastReceiver directDialReceiver = new BroadcastReceiver() {
		
			@Override
		public void onReceive(Context arg0, Intent arg1) {
				// Dials only when direct dial is enabled, the selected row is a TopContactItem,
				// and its number is non-empty. Action rows or no selection do nothing.
				if(!DeviceUtil.isDirectDialEnabled()) {
					return;
				}
				CommonListItem listItem = gestureListView.getSelectedListItem();
				String name = null;
			String number = null;
				if (listItem != null && (listItem instanceof TopContactItem)) {
				TopContactItem item = (TopContactItem) listItem;
				name = item.getDisplayName();
				number = item.getNumber();
				}
				if (TextUtils.isEmpty(number)) {
					return;
				}
			PhoneUtil.callNumber(ContactActivity.this, name, number);
		}
		
	};
	
}

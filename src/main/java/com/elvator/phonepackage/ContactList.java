package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.dialog.ConfirmDialog;
import app.dialog.FlingDialog;
import app.dialog.InputDialog;

import app.common.DebugLog;

import app.analytics.Analytics;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.ConfigFile;
import com.elvator.common.DeviceUtil;
import com.elvator.common.EffectPlayer;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.view.CommonListView;
import com.elvator.editor.ContentDetailEditor;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.phone.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactList extends ListTouchFormActivity {

	/**
	 * Mode taken from the InvokeType extra in onCreate; almost every branch in this class tests
	 * it, including isMultiSelectMode, isContactCursorMode, the labels set in onPostExecute and
	 * the result built in confirmSelection. The default 0 gives the browse list whose rows open
	 * the per-contact menu.
	 */
	private int invokeType = 0;
	/**
	 * -1 means no group filter. When it is 0 or more, queryContacts keeps only members of that
	 * group, or with type 8 only non-members, and an empty result speaks the no-contacts-in-group
	 * message instead of the general one.
	 */
	private int groupId = -1;
	/**
	 * From the "new_num" extra; type 12 adds it to a copy of the tapped contact before
	 * ContactCompose is opened.
	 */
	private String newNumber;
	/**
	 * Comes from the "Uname" extra or the search dialog. When non-empty it becomes the filter in
	 * buildSelectionClause and also removes the search row that rebuildItems would add. It is
	 * reset to null when a search for type 11, 2 or 12 finds nothing, so the full list is loaded
	 * instead.
	 */
	private String searchQuery = null;
	/**
	 * Turned on by a long key press while a type 0 search result is shown; the first-level
	 * callback turns it off each time that level is rebuilt.
	 */
	private boolean multiSelectMode = false;
	/**
	 * Only read for type 2, where it hands the first number to the system dialer instead of
	 * calling through this app.
	 */
	private boolean nativePhoneCall = false;
	/**
	 * Phone-number rows from queryContacts. In contact-cursor mode each row is one list entry;
	 * otherwise loadContactAt walks it to collect the numbers of the contact found in dataCursor.
	 */
	private Cursor contactCursor = null;
	/**
	 * One row per contact whose first three columns are read by index (id, display name, custom
	 * ringtone) in loadContactAt. Outside contact-cursor mode its row count sets the list length.
	 */
	private Cursor dataCursor = null;
	/**
	 * One shared placeholder that rebuildItems adds once per row. Because every unloaded row is
	 * this same object, a selectedFlag set on it applies to all unloaded rows at once, and indexOf
	 * on selectedContacts finds its first occurrence.
	 */
	private ContactItem dummyContact = new ContactItem();

	/**
	 * Default columns, used when no SIM operator projection or legacy column set is available.
	 * NUMBER and CONTACT_ID are the columns that loadContactFromCursor and loadContactAt read
	 * back.
	 */
	public static final String[] PROJECTION = { Contacts._ID, CommonDataKinds.Phone.CONTACT_ID, Contacts.DISPLAY_NAME,
			Contacts.STARRED, Contacts.TIMES_CONTACTED, Contacts.CONTACT_PRESENCE, Contacts.PHOTO_ID, Contacts.LOOKUP_KEY,
			CommonDataKinds.Phone.NUMBER };

	/**
	 * List row for one contact that adds selection to the base item. It is an inner class so its
	 * label and selection checks can read the activity's invokeType and selectedContacts.
	 */
	public class ContactItem extends com.elvator.phonepackage.ContactItem {
		private boolean selectedFlag = false;

		/**
		 * Used only for the shared placeholder; isDummy tells loadDummyItems and the selection
		 * code that the row still has to be read from a cursor.
		 */
		ContactItem() {
			isDummy = true;
		}

		ContactItem(String id, String n1, String n2) {
			super(id, n1, n2);
			selectedFlag = false;
			isDummy = false;
		}

		/**
		 * In type 6 the selected/not-selected suffix follows the item's own flag; in the other
		 * multi-select modes it follows membership in selectedContacts. Outside these modes the
		 * bare name is shown.
		 */
		@Override
		protected String getItem() {
			if (invokeType == 6) {
				return MessageFormat.format("{0}{1}", name, this.isSelected() ? getString(R.string.selected_item)
						: getString(R.string.not_selected_item));
			} else if (isMultiSelectMode()) {
				return MessageFormat.format("{0}{1}", name, selectedContacts.contains(this) ? getString(R.string.selected_item)
						: getString(R.string.not_selected_item));
			}
			return name;
		}

		/**
		 * A placeholder has no data, so it loads the row at the list's selected position first and
		 * speaks the loaded item; it returns an empty string when the position is out of range or
		 * the cursor is closed. A loaded item speaks its label, a "[n1]" marker, then its
		 * description.
		 */
		@Override
		protected String getSpeakString() {
			if (isDummy) {
				// loadDummyItems replaces items[position] in place, which is why the item is
				// fetched again from items below instead of using this placeholder.
				int position = ContactList.this.gestureListView.getSelectedPosition();
				if (position >= 0 && position < items.size() && contactCursor != null && !contactCursor.isClosed()) {
					loadDummyItems(position, position + 1);
					if (items.size() > position) {
						return items.get(position).getCommonSpeakString(ContactList.this);
					}
				}
				return "";
			} else {
				return getItem() + ",[n1]" + getDescription();
			}
		}

		/**
		 * Long clicks are offered only in modes where rows can be selected, and only when the list
		 * view allows them at all.
		 */
		@Override
		public boolean isLongClickable() {
			return CommonListView.longClickEnabled && isSelectable();
		}

		@Override
		public boolean isSelectable() {
			return invokeType == 6 || isMultiSelectMode();
		}

		/**
		 * Mirrors getItem: type 6 keeps selection per item, the other multi-select modes keep it
		 * in the shared list.
		 */
		@Override
		public boolean isSelected() {
			if (invokeType == 6) {
				return selectedFlag;
			} else if (isMultiSelectMode()) {
				return selectedContacts.contains(this);
			}
			return selectedFlag;
		}

		/**
		 * Only the per-item flag changes here; modes that use selectedContacts ignore this flag in
		 * isSelected.
		 */
		@Override
		public void setSelected(boolean selected) {
			selectedFlag = selected;
		}
	}

	/**
	 * 当前联系人
	 */
	private ContactItem currentContact;

	/**
	 * Static, so it outlives a single activity instance; onCreate clears it. Entries may be the
	 * shared placeholder until loadDummyItems or collectSelectedNumbers swaps each one for the
	 * loaded contact at the same index.
	 */
	public static final ArrayList<ContactItem> selectedContacts = new ArrayList<>();

	/**
	 * Builds the number-picker level from currentContact.numbers in order, with no header row, so
	 * a click position equals the index into numbers.
	 */
	ListTouchFormActivity.LevelCallback numberRefresher = new ListTouchFormActivity.LevelCallback() {

		@Override
		public void invoke() {
			items.clear();
			int i = 0;
			for (String string : currentContact.numbers) {
				items.add(new ActionListItem(i++, string));
			}
		}
	};
	/**
	 * Uses the callAction chosen before this level was entered, so the same picker serves calling,
	 * messaging and calling by SIM slot.
	 */
	AdapterView.OnItemClickListener numberClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String number = currentContact.numbers.get(position);
			callNumber(number);
		}
	};

	/**
	 * Serves both the contact menu and the multi-number blacklist level, since blacklistRefresher
	 * fills the same items list and this listener is passed to that level too.
	 */
	AdapterView.OnItemClickListener contactMenuClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Tested before the switch because BlacklistItem is also an ActionListItem but is not
			// identified by a menu id.
			if (items.get(position) instanceof BlacklistItem) {
				BlacklistItem blacklistItem = (BlacklistItem) items.get(position);
				// Adding needs a block mode, so a three-row level is entered; its click position
				// is passed to addToBlacklist as the mode.
				if (!blacklistItem.blacklisted) {
					BlacklistAddClickListener listener = new BlacklistAddClickListener(blacklistItem.number);
					Level level = new Level(blacklistMenuItems, listener, null, null);
					level.setLabels(getString(R.string.blacklist_blocking), getString(R.string.blacklist_contacts_type_desc));
					enterLevel(ContactList.this, level);
				} else {
					// A negative return is treated as failure; on success the map and the row are
					// updated so the row's label flips to adding again.
					if (BlacklistManager.getInstance(ContactList.this).removeFromBlacklist(blacklistItem.number) < 0) {
						SpeakManager.getInstance().speak(getString(R.string.failed_to_remove_bl));
					} else {
						blacklistMap.put(blacklistItem.number, false);
						SpeakManager.getInstance().speak(getString(R.string.remove_blacklist_su));
						items.set(position, new BlacklistItem(blacklistItem.number, null, false));
						adapter.notifyDataSetChanged();
					}
				}
				return;
			}

			// Menu ids are string resource ids, so each case is keyed by the text shown for that
			// row.
			switch (((ActionListItem) items.get(position)).itemId) {
			case R.string.callwithsim1:
			case R.string.callwithsim2:
			case R.string.contactmakecall:
			case R.string.contactsendmessage: {
				// Remembered so that callNumber, called now or from the number picker, knows which
				// of the four actions to run.
				callAction = ((ActionListItem) items.get(position)).itemId;
				if (currentContact.numbers.size() > 1) {
					Level level = new Level(null, numberClickListener, numberRefresher, numberRefresher);
					level.setLabels(getString(R.string.select_number_inter), getString(R.string.select_number_inter));
					enterLevel(ContactList.this, level);
				} else {
					callNumber(currentContact.firstNumber);
				}
				break;
			}
			// Numbers are joined with newlines and no trailing newline; if no activity can take
			// the share chooser, the failure is spoken instead.
			case R.string.share_contaxt: {
				Analytics.onEvent(ContactList.this, "Phone_40");
				try {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < currentContact.numbers.size(); ++i) {
						sb.append(currentContact.numbers.get(i));
						if (i < currentContact.numbers.size() - 1) {
							sb.append("\n");
						}
					}
					Intent sendIntent = new Intent("android.intent.action.SEND");
					sendIntent.putExtra("android.intent.extra.TEXT", sb.toString());
					sendIntent.setType("text/plain");
					Intent chooser = Intent.createChooser(sendIntent, getString(R.string.choose_a_way_to_sha));
					startActivity(chooser);
				} catch (Exception ex) {
					SpeakManager.getInstance().speak(getString(R.string.there_is_no_way_to));
				}
				break;
			}
			// Copies the name and then each number on its own line, e.g. "X\n111\n222" for a
			// contact X with two numbers.
			case R.string.copy_contaxt: {
				Analytics.onEvent(ContactList.this, "Phone_39");
				StringBuilder sb = new StringBuilder();
				sb.append(currentContact.name);
				for (String number : currentContact.numbers) {
					sb.append("\n");
					sb.append(number);
				}
				EffectPlayer.copyToClipboard(sb.toString(), ContactList.this);
				Toast.makeText(ContactList.this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
				SpeakManager.getInstance().speak(getString(R.string.copied));
				break;
			}
			// The menu is rebuilt and redrawn after toggling, so the rows reflect the contact's
			// new state.
			case R.string.top_contacts: {
				TopContactManager.getInstance().toggleTopContact(ContactList.this, currentContact);
				contactMenuRefresher.invoke();
				adapter.notifyDataSetChanged();
				break;
			}
			// The picked ringtone comes back through onActivityResult with request code 7.
			case R.string.contactringtone: {
				Intent intent = new Intent(ContactList.this, RingtonePickerActivity.class);
				startActivityForResult(intent, 7);
				break;
			}
			// Opens the detail editor with the SPEAK text, which holds one field per line as built
			// by appendContactInfo.
			case R.string.contactdetail: {
				Analytics.onEvent(ContactList.this, "Phone_41");
				StringBuilder ITEM = new StringBuilder();
				StringBuilder SPEAK = new StringBuilder();
				appendContactInfo(context, currentContact, ITEM, SPEAK);

				ContentDetailEditor.start(ContactList.this, SPEAK.toString(), "");

				break;
			}
			// AddcontactType 0 is sent when accountType is 0 or more, which appendContactInfo
			// reports as a SIM card contact, and 1 otherwise. Missing name, company and title are
			// looked up first, and the contact is handed over through setCallListener before the
			// editor starts with request code 1, whose result reloads the cursors.
			case R.string.contactedit: {
				Analytics.onEvent(ContactList.this, "Phone_37");
				Intent intent = new Intent(getApplication(), ContactCompose.class);
				intent.putExtra("InvokeType", 1);
				if (currentContact.accountType >= 0) {
					intent.putExtra("AddcontactType", 0);
				} else {
					intent.putExtra("AddcontactType", 1);
				}
				if (currentContact.name == null)
					currentContact.name = DeviceUtil.getContactName(context, Long.valueOf(currentContact.contactId));
				if (currentContact.company == null)
					currentContact.company = DeviceUtil.getCompany(context, currentContact.contactId);
				if (currentContact.title == null)
					currentContact.title = DeviceUtil.getTitle(context, currentContact.contactId);
				PhoneCallManager.getInstance().setCallListener(currentContact);
				startActivityForResult(intent, 1);
				break;
			}
			// deleteContact returns the provider's delete count; only 1 is reported as success,
			// after which startLoading(2) reloads and its onPostExecute calls goBack to leave this
			// menu.
			case R.string.contactdelete: {
				ConfirmDialog.show(ContactList.this, getString(R.string.delete_contact_w, currentContact.getName()), confirm -> {
					if (confirm) {
						int result = deleteContact(context, currentContact);
						if (result == 1) {
							SpeakManager.getInstance().queueSpeak(getString(R.string.deleteok));
							startLoading(2);
						} else {
							SpeakManager.getInstance().queueSpeak(getString(R.string.deletefailed));
						}
					}
				});
				break;
			}
			// The map is rebuilt from the contact's numbers whenever the manage row is added, so
			// right after the refresher it is empty only for a contact with no numbers; then one
			// row for firstNumber is appended to the current menu instead of entering a level.
			case R.string.blacklist_menu_manage: {
				Analytics.onEvent(ContactList.this, "Phone_42");
				if (blacklistMap == null || blacklistMap.size() == 0) {
					SpeakManager.getInstance().speak(getString(R.string.no_blacklist_number));
					items.add(new BlacklistItem(currentContact.firstNumber, null, false));
					adapter.notifyDataSetChanged();
					return;
				}
				SpeakManager.getInstance().queueSpeak(getString(R.string.multi_number_blackl));
				Level level = new Level(null, contactMenuClickListener, blacklistRefresher, blacklistRefresher);
				level.setLabels(getString(R.string.multi_number_blackl), getString(R.string.blacklist_managemen));
				enterLevel(ContactList.this, level);
				break;
			}
			}
		}
	};
	/**
	 * Lists every number in blacklistMap, blocked ones with their current block mode; HashMap
	 * order is used, which need not match the order of the contact's numbers.
	 */
	ListTouchFormActivity.LevelCallback blacklistRefresher = new ListTouchFormActivity.LevelCallback() {

		@Override
		public void invoke() {
			items.clear();
			for (Map.Entry<String, Boolean> entry : blacklistMap.entrySet()) {
				String number = entry.getKey();
				if (entry.getValue()) {
					String settingsText = BlacklistManager.getInstance(ContactList.this).getBlockModeLabel(ContactList.this, number);
					items.add(new BlacklistItem(number, settingsText, true));
				} else {
					items.add(new BlacklistItem(number, null, false));
				}
			}
		}
	};
	/**
	 * The block modes offered when adding a number; the row position chosen in that level is the
	 * mode value passed to addToBlacklist.
	 */
	private int[] blacklistMenuItems = new int[] { R.string.blacklist_contacts_type_tele, R.string.blacklist_contacts_type_msg,
			R.string.blacklist_contacts_type_all };
	/**
	 * Number to blocked flag for the current contact, filled by contactMenuRefresher for contacts
	 * with several numbers and updated after each add or remove.
	 */
	private Map<String, Boolean> blacklistMap = new HashMap<>();
	/**
	 * Rebuilds the contact menu for currentContact each time the level is entered or refreshed.
	 */
	ListTouchFormActivity.LevelCallback contactMenuRefresher = new ListTouchFormActivity.LevelCallback() {

		@Override
		public void invoke() {
			items.clear();

			int[] menuItems = new int[] { R.string.contactmakecall, R.string.contactsendmessage, R.string.contactedit,
					R.string.contactdelete, R.string.copy_contaxt, R.string.share_contaxt, R.string.contactdetail,
					R.string.contactringtone };

			// SIM contacts get a shorter menu without calling, messaging or the ringtone row.
			if (DeviceUtil.isSimContact(ContactList.this)) {
				menuItems = new int[] { R.string.contactedit, R.string.contactdelete, R.string.copy_contaxt, R.string.share_contaxt,
						R.string.contactdetail};
			}
			for (int i = 0; i < menuItems.length; ++i) {
				ActionListItem item;
				int menuItem = menuItems[i];
				if (menuItem == R.string.contactmakecall) {
					// With two active SIMs and no default slot stored (-1), one call row per slot
					// replaces the single call row, so the user picks the SIM here.
					int defaultSim = SpeakManager.getInstance().getInt("sim_default", -1);
					final boolean isDualSimActive = PhoneUtil.isDualSimActive(ContactList.this);
					if (isDualSimActive && defaultSim == -1) {
						items.add(new ActionListItem(R.string.callwithsim1, SimContactManager2.getSimInfo(ContactList.this, 0)
								+ getString(R.string.callwithsim1_display, currentContact.getName())) {
							@Override
							protected String getSpeakString() {
								// When the contact has no name, a "[n1]" marker is put in front of
								// firstNumber inside the spoken text; the same override is
								// repeated for each menu row below.
								String speakString = super.getSpeakString();
								if (TextUtils.isEmpty(currentContact.name)) {
									speakString = speakString.replace(currentContact.firstNumber, "[n1]" + currentContact.firstNumber);
								}
								return speakString;
							}
						});
						items.add(new ActionListItem(R.string.callwithsim2, SimContactManager2.getSimInfo(ContactList.this, 1)
								+ getString(R.string.callwithsim2_display, currentContact.getName())) {
							@Override
							protected String getSpeakString() {
								String speakString = super.getSpeakString();
								if (TextUtils.isEmpty(currentContact.name)) {
									speakString = speakString.replace(currentContact.firstNumber, "[n1]" + currentContact.firstNumber);
								}
								return speakString;
							}
						});
					} else {
						item = new ActionListItem(menuItem, getString(menuItem, currentContact.getName())) {
							@Override
							protected String getSpeakString() {
								String speakString = super.getSpeakString();
								if (TextUtils.isEmpty(currentContact.name)) {
									speakString = speakString.replace(currentContact.firstNumber, "[n1]" + currentContact.firstNumber);
								}
								return speakString;
							}
						};
						items.add(item);
					}
				} else {
					// The ringtone row is skipped on devices without ringtone support. Its
					// description is the title of the URI held in lookupUri, which for these items
					// carries the contact's custom ringtone, or the system ringtone label when
					// none is set.
					if (menuItem == R.string.contactringtone) {
						if (!DeviceUtil.isRingtoneSupported()) {
							continue;
						}

						String contactRingtone = getString(R.string.system_call_rington);
						if (!TextUtils.isEmpty(currentContact.lookupUri)) {
							Uri contactRingtoneUri = Uri.parse(currentContact.lookupUri);
							contactRingtone = SimContactManager2.getTitleFromUri(ContactList.this, contactRingtoneUri);
						}

						item = new ActionListItem(menuItem, getString(menuItem), contactRingtone);
						items.add(item);
					} else {
						item = new ActionListItem(menuItem, getString(menuItem, currentContact.getName())) {
							@Override
							protected String getSpeakString() {
								String speakString = super.getSpeakString();
								if (TextUtils.isEmpty(currentContact.name)) {
									speakString = speakString.replace(currentContact.firstNumber, "[n1]" + currentContact.firstNumber);
								}
								return speakString;
							}
						};

						items.add(item);
					}
				}
			}

			// Blacklist rows are offered only for non-SIM contacts: a single number gets one
			// add/remove row directly, several numbers get a manage row that opens a level built
			// from blacklistMap.
			if (!DeviceUtil.isSimContact(ContactList.this)) {
				if (currentContact.numbers.size() == 1) {
					addSingleBlacklistItem();
				} else {
					blacklistMap.clear();
					for (String number : currentContact.numbers) {
						if (BlacklistManager.getInstance(ContactList.this).isBlocked(number, -1)) {
							blacklistMap.put(number, true);
						} else {
							blacklistMap.put(number, false);
						}
					}
					items.add(
							new ActionListItem(R.string.blacklist_menu_manage, getString(R.string.blacklist_menu_manage)));
				}
			}
		}
	};

	/**
	 * Handles clicks on the first-level contact list, including the select-all and search action
	 * rows.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (items.get(position) instanceof ContactItem) {
				ContactItem contactItem = (ContactItem) items.get(position);
				// In multi-select modes a click only toggles selection; otherwise the tapped
				// contact becomes currentContact and invokeType decides what happens.
				if (isMultiSelectMode()) {
					toggleItemSelection(contactItem);
				} else {
					currentContact = contactItem;
					Level level;
					switch (invokeType) {
					case 0:
					case 10:
						level = new Level(null, contactMenuClickListener, contactMenuRefresher, contactMenuRefresher);
						level.setLabels(getString(R.string.contactlistmenu_w), getString(R.string.contactlistmenu_w));
						enterLevel(ContactList.this, level);
						break;
					// Type 2 calls directly: through the system dialer when nativePhoneCall is
					// set, otherwise through callNumber, with the number picker first when the
					// contact has more than one number.
					case 2:
						if (nativePhoneCall) {
							SpeakManager.getInstance().onAccessibilityStateChanged(true);
							Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contactItem.firstNumber));
							startActivity(intent);
							break;
						}
						callAction = R.string.contactmakecall;
						if (currentContact.numbers.size() > 1) {
							level = new Level(null, numberClickListener, numberRefresher, numberRefresher);
							level.setLabels(getString(R.string.select_number_inter), getString(R.string.select_number_inter));
							enterLevel(ContactList.this, level);
						} else {
							callNumber(contactItem.firstNumber);
						}
						break;
					// Type 4 returns the picked contact's id to the caller and closes.
					case 4:
						Intent retIntent = new Intent();
						retIntent.putExtra("contact_id", contactItem.contactId);
						setResult(RESULT_OK, retIntent);
						finish();
						break;
					// Type 5 opens SmsCompose for the first number with the text received in the
					// SmsContent extra.
					case 5:
						Intent intent = new Intent(getApplication(), SmsCompose.class);
						intent.putExtra("InvokeType", 1);
						intent.putExtra("PhoneNumber", currentContact.firstNumber);
						intent.putExtra("SmsContent", smsContent);
						startActivity(intent);
						break;
					// Type 11 asks for confirmation, toggles the top-contact state and returns
					// RESULT_OK.
					case 11: {
						ConfirmDialog.show(ContactList.this, getString(R.string.are_you_sure_you_wa_8), confirm -> {
							if (confirm) {
								TopContactManager.getInstance().toggleTopContact(ContactList.this, currentContact);
								setResult(RESULT_OK);
								finish();
							}
						});
						break;
					}
					// Type 12 edits a copy so newNumber is added only to the copy handed to
					// ContactCompose, not to currentContact; request code 8 closes this list when
					// the editor returns RESULT_OK.
					case 12: {
						com.elvator.phonepackage.ContactItem item = new ContactItem(currentContact.contactId, currentContact.name, currentContact.lookupUri);
						item.firstNumber = currentContact.firstNumber;
						item.company = currentContact.company;
						item.title = currentContact.title;
						item.groupId = currentContact.groupId;
						item.accountType = currentContact.accountType;
						item.numbers.addAll(currentContact.numbers);
						PhoneCallManager.getInstance().setCallListener(item);
						final Intent addNumberToContact = new Intent(getApplication(), ContactCompose.class);
						addNumberToContact.putExtra("InvokeType", 1);
						item.addNumber(newNumber);
						if (item.accountType >= 0) {
							addNumberToContact.putExtra("AddcontactType", 0);
						} else {
							addNumberToContact.putExtra("AddcontactType", 1);
						}
						if (item.name == null) {
							item.name = DeviceUtil.getContactName(context, Long.valueOf(item.contactId).longValue());
						}
						if (item.company == null) {
							item.company = DeviceUtil.getCompany(context, item.contactId);
						}
						if (item.title == null) {
							item.title = DeviceUtil.getTitle(context, item.contactId);
						}

						startActivityForResult(addNumberToContact, 8);
						break;
					}
					}
				}
			} else if (items.get(position) instanceof ActionListItem) {
				ActionListItem action = (ActionListItem) items.get(position);
				if (action.itemId == R.string.select_all) {
					action.itemId = R.string.unselect_all;
					action.label = getString(R.string.unselect_all);
					setAllSelected(true);
				} else if (action.itemId == R.string.unselect_all) {
					action.itemId = R.string.select_all;
					action.label = getString(R.string.select_all);
					setAllSelected(false);
				} else if (action.itemId == R.string.searchcontact) {
					InputDialog.show(ContactList.this, getString(R.string.contactselector_query_input_prompt), null,
							null, 1, SimContactManager2.inputValidator, new InputDialog.OnInputListener() {
								@Override
								public void onInput(String input) {
									searchQuery = input;
									ContactList.this.startLoading(4);
								}
							});
				}
			}
		}
	};

	/**
	 * Kept so ContactLoadTask and cancelLoading can dismiss the dialog that startLoading created.
	 */
	private ProgressDialog progressDialog = null;

	/**
	 * Runs a query or delete off the main thread. Actions: 1 first load (prepares the SIM
	 * operator), 2 reload after deleting from the menu, 3 delete the selected contacts then
	 * reload, 4 reload after a search. The result is the row count from reloadContacts.
	 */
	private class ContactLoadTask extends AsyncTask<Integer, Integer, Integer> {
		private int action;

		@Override
		protected Integer doInBackground(Integer... params) {
			this.action = params[0];
			// Type 6 scans items from index 1 because row 0 is the select-all row, and loads a
			// selected placeholder from cursor row i - 1 for the same reason. The other types
			// delete the entries of selectedContacts and then empty it.
			if (action == 3) {
				if (invokeType == 6) {
					List<ContactItem> deleteList = new ArrayList<>();
					for (int i = 1; i < items.size(); ++i) {
						if (items.get(i) instanceof ContactItem) {
							ContactItem contactItem = (ContactItem) items.get(i);
							if (contactItem.isSelected()) {
								if (contactItem.isDummy) {
									contactItem = loadContactAt(i - 1);
								}
								deleteList.add(contactItem);
							}
						}
					}

					for (ContactItem contactItem : deleteList) {
						deleteContact(context, contactItem);
					}
				} else {
					for (ContactItem item : selectedContacts) {
						deleteContact(context, item);
					}

					selectedContacts.clear();
				}
			} else if (action == 1) {
				if (!SimContactManager2.isSimOperatorAvailable(ContactList.this)) {
					SimContactManager2.initSimOperator(ContactList.this);
				}
				if (SimContactManager2.getSimOperator() == null) {
					SimContactManager.getInstance(ContactList.this);
				}
			}

			// When a type 11, 2 or 12 search finds nothing, the miss is spoken and the full list
			// is loaded instead, so the screen does not close.
			int count = reloadContacts();
			if (count == 0 && (invokeType == 11 || invokeType == 2 || invokeType == 12) && !TextUtils.isEmpty(searchQuery)) {
				String msg = getString(R.string.no_contact_found);
				SpeakManager.getInstance().queueSpeak(msg);
				searchQuery = null;
				count = reloadContacts();
			}
			return count;
		}

		/**
		 * Runs on the main thread and decides what the list shows, or closes the activity when
		 * nothing was found.
		 */
		@Override
		protected void onPostExecute(Integer result) {
			// If the dialog cannot be dismissed, the activity finishes without touching the list.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				finish();
				return;
			}

			// After a delete, pending speech is dropped so the completion message is heard next.
			if (action == 3) {
				SpeakManager.getInstance().clearPendingSpeech();
				SpeakManager.getInstance().queueSpeak(getString(R.string.delete_contact_comp));
			}

			if (result != null && result > 0) {
				// Searches and deletes rebuild the current level in place. A search comes only
				// from the search row, which exists only for types 11, 2 and 12 with no query;
				// with the query now set no header row is added, so a single hit sits at position
				// 0 and is loaded and clicked as if tapped.
				if (action == 3 || action == 4) {
					rebuildItems();
					adapter.notifyDataSetChanged();
					if (result == 1 && action == 4) {
						loadDummyItems(0, 0);
						itemClickListener.onItemClick(null, null, 0, 0);
					}
					return;
				}

				// The first load enters level one with a callback that clears multiSelectMode and
				// rebuilds the rows each time the level is entered or refreshed.
				if (action == 1) {
					LevelCallback levelCallback = new LevelCallback() {
						@Override
						public void invoke() {
							multiSelectMode = false;
							rebuildItems();
						}
					};
					Level level = new Level(null, itemClickListener, levelCallback, levelCallback);
					if (invokeType == 0) {
						level.setLabels(null, getString(R.string.contactlist_w));
					} else if (invokeType == 1 || invokeType == 2 || invokeType == 3 || invokeType == 13
							|| invokeType == 15 || invokeType == 14 || invokeType == 4 || invokeType == 5
							|| invokeType == 6 || invokeType == 8 || invokeType == 9 || invokeType == 7) {
						level.setLabels(null, getString(R.string.selectcontact_w));
					} else if (invokeType == 10) {
						level.setLabels(null, getString(R.string.contact_list_interf));
					}
					// speakCurrentItem(-1, -1, -1) announces the number of contacts for level one.
					enterLevel(ContactList.this, level);
					speakCurrentItem(-1, -1, -1);

					// A type 0 search with exactly one hit opens that contact's menu at once;
					// finishOnBack makes back from that menu use the base onBackPressed instead of
					// returning to a one-row list.
					if (result == 1 && invokeType == 0 && !TextUtils.isEmpty(searchQuery)) {
						finishOnBack = true;

						currentContact = loadContactAt(0);
						level = new Level(null, contactMenuClickListener, contactMenuRefresher, contactMenuRefresher);
						level.setLabels(getString(R.string.contactlistmenu_w), getString(R.string.contactlistmenu_w));
						enterLevel(ContactList.this, level);
					}
					return;
				}

				// A reload after deleting from the menu leaves the menu level.
				if (action == 2) {
					goBack(ContactList.this);
				}
			} else {
				String msg;
				if (searchQuery == null) {
					msg = groupId >= 0 ? getString(R.string.no_contacts_in_grou) : getString(R.string.there_are_no_contac);
				} else {
					msg = getString(R.string.no_contact_found);
				}
				SpeakManager.getInstance().speakAtEnd(ContactList.this, msg);
				finish();
			}
		}
	}

	private ContactLoadTask loadTask = null;
	private boolean finishOnBack = false;

	/**
	 * Returns the row count of the list source. A query made only of initials (see
	 * isHangulInitials) goes straight to the provider's filter URI; when the selection-based query
	 * finds nothing for a non-empty query, the filter URI is tried as well, and an exception there
	 * leaves the count at 0.
	 */
	private int reloadContacts() {
		int count = queryContacts(isHangulInitials(searchQuery));
		if (count > 0) {
			return count;
		} else {
			if (!TextUtils.isEmpty(searchQuery)) {
				try {
					int PHONE_NUMBERS_EQUAL = queryContacts(true);
					return PHONE_NUMBERS_EQUAL;
				} catch (Exception ex) {
				}
			}
		}
		return count;
	}

	/**
	 * Both cursors are reopened by each query, so the previous ones are closed first; onDestroy
	 * calls this too.
	 */
	private void closeCursors() {
		if (contactCursor != null && !contactCursor.isClosed()) {
			contactCursor.close();
		}
		if (dataCursor != null && !dataCursor.isClosed()) {
			dataCursor.close();
		}
	}

	/**
	 * Fills contactCursor with phone rows and, outside contact-cursor mode, dataCursor with one
	 * row per contact, then returns the length of whichever cursor drives the list. With
	 * PHONE_NUMBERS_EQUAL set the search goes through the filter URI instead of the built
	 * selection.
	 */
	private int queryContacts(boolean PHONE_NUMBERS_EQUAL) {
		closeCursors();
		String selection = buildSelectionClause();
		ContentResolver resolver = context.getContentResolver();
		StringBuilder selectByGroup = new StringBuilder();
		int localGroupId = groupId;
		// Group ids are turned into an id list, e.g. members 3 and 7 give "contact_id in (3,7)"
		// or, for type 8, "_id not in (3,7) and has_phone_number=1". The group clause replaces any
		// search clause built above.
		if (localGroupId >= 0) {
			// Type 8 lists contacts outside the group; if the group is empty the selection stays
			// as built above, possibly null, which lists all contacts.
			if (invokeType == 8) {
				Cursor groupCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
						new String[] { CommonDataKinds.Phone.CONTACT_ID, Contacts.DISPLAY_NAME },
						"data1=? and mimetype=? and has_phone_number=1",
						new String[] { String.valueOf(localGroupId), "vnd.android.cursor.item/group_membership" }, null);
				if (groupCursor.getCount() > 0) {
					selectByGroup.append(Contacts._ID).append(" not").append(" in (");
					boolean first = true;
					int columnContactId = groupCursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID);
					while (groupCursor.moveToNext()) {
						String contactId = groupCursor.getString(columnContactId);
						if (first) {
							first = false;
						} else {
							selectByGroup.append(",");
						}
						selectByGroup.append(contactId);
					}
					selectByGroup.append(")").append(" and ").append(Contacts.HAS_PHONE_NUMBER).append("=1");
					selection = selectByGroup.toString();
				}
				groupCursor.close();
				dataCursor = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE }, selection,
						null, Contacts.DISPLAY_NAME + (TouchFormActivity.isPhoneAppEvaluation ? " COLLATE LOCALIZED ASC LIMIT 10" : " COLLATE LOCALIZED ASC"));
			} else {
				// For other types the group's membership rows become dataCursor directly, and
				// their contact ids restrict the phone rows below; an empty group returns 0 before
				// contactCursor is queried.
				dataCursor = resolver.query(ContactsContract.Data.CONTENT_URI,
						new String[] { CommonDataKinds.Phone.CONTACT_ID, Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE },
						"data1=? and mimetype=? and has_phone_number =1",
						new String[] { String.valueOf(localGroupId), "vnd.android.cursor.item/group_membership" }, Contacts.DISPLAY_NAME
								+ (TouchFormActivity.isPhoneAppEvaluation ? " COLLATE LOCALIZED ASC LIMIT 10" : " COLLATE LOCALIZED ASC"));
				if (dataCursor.getCount() > 0) {
					selectByGroup.append(CommonDataKinds.Phone.CONTACT_ID).append(" in (");
					boolean first = true;
					int columnContactId = dataCursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID);
					while (dataCursor.moveToNext()) {
						String contactId = dataCursor.getString(columnContactId);
						if (first) {
							first = false;
						} else {
							selectByGroup.append(",");
						}
						selectByGroup.append(contactId);
					}
					selectByGroup.append(")");
					selection = selectByGroup.toString();
				} else {
					return 0;
				}
			}
		} else {
			// Type 15 lists only unstarred contacts with numbers; the same starred filter is
			// applied to the phone rows.
			if (invokeType == 15) {
				dataCursor = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE },
						Contacts.STARRED + "=0 and " + Contacts.HAS_PHONE_NUMBER + "=1", null, new StringBuilder().append(Contacts.DISPLAY_NAME)
								.append(TouchFormActivity.isPhoneAppEvaluation ? " COLLATE LOCALIZED ASC LIMIT 10" : " COLLATE LOCALIZED ASC")
								.toString());
				selection = Contacts.STARRED + "=0";
			}
		}

		// In number-equality mode the provider's filter URI does the matching on the encoded
		// query, so the selection is dropped.
		Uri uri = CommonDataKinds.Phone.CONTENT_URI;
		if (PHONE_NUMBERS_EQUAL) {
			uri = Uri.withAppendedPath(CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(searchQuery));
			selection = null;
		}

		// Example: a selection S and top contacts 5 and 9 give "(S) and contact_id not in (5,9)".
		if (invokeType == 11) {
			StringBuilder selectionBuilder = new StringBuilder();
			if (!TextUtils.isEmpty(selection)) {
				selectionBuilder.append("(").append(selection).append(") and ");
			}

			// leave out contacts that are already top contacts
			selectionBuilder.append(CommonDataKinds.Phone.CONTACT_ID).append(" not").append(" in (");
			boolean first = true;
			List<TopContactItem> topContacts = TopContactManager.getInstance().getTopContacts(ContactList.this);
			for (int i = 0; i < topContacts.size(); i++) {
				TopContactItem topContactItem = topContacts.get(i);
				String contactId = topContactItem.getContactId();
				if (first) {
					first = false;
				} else {
					selectionBuilder.append(",");
				}
				selectionBuilder.append(contactId);
			}
			selection = selectionBuilder.append(")").toString();
		}

		// The projection comes from the active SIM operator when there is one, so its
		// parseSlotFromCursor and getCursorSlot can read their columns. If the query throws, the operator
		// is reset or detected again and the query is retried. In number-equality mode the retry
		// uses PROJECTION instead.
		if (SimContactManager2.getSimOperator() != null) {
			String[] SIM_PROJECTION = SimContactManager2.getSimOperator().getProjection();
			try {
				contactCursor = resolver.query(uri, SIM_PROJECTION, selection, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			} catch (Exception ex) {
				SimContactManager2.resetOrDetectSimOperator(ContactList.this, true);
				if (SimContactManager2.getSimOperator() != null && !PHONE_NUMBERS_EQUAL) {
					SIM_PROJECTION = SimContactManager2.getSimOperator().getProjection();
					contactCursor = resolver.query(uri, SIM_PROJECTION, selection, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
				} else {
					contactCursor = resolver.query(uri, PROJECTION, selection, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
				}
			}
		} else {
			if (SimContactManager.getInstance(ContactList.this) != null) {
				contactCursor = resolver.query(uri, SimContactManager.getInstance(ContactList.this).getColumnNames(), selection, null,
						Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			} else {
				contactCursor = resolver.query(uri, PROJECTION, selection, null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			}
		}

		// In contact-cursor mode every phone row is a list row, so a contact with two numbers is
		// listed twice.
		if (isContactCursorMode()) {
			return contactCursor.getCount();
		} else {
			if (contactCursor.getCount() <= 0)
				return 0;
			// Group lists and type 15 already have dataCursor from above, so its size is the
			// count.
			if (groupId >= 0 || invokeType == 15) {
				return dataCursor.getCount();
			}

			// Without any filter, every contact with a number is listed; otherwise the ids found
			// in contactCursor are collected into "_id in (...)", e.g. "_id in (2,2,5) and
			// has_phone_number=1" when contact 2 has two matching numbers. This loop leaves
			// contactCursor at its end, which is harmless because the loaders position it with
			// moveToPosition.
			if (selection == null && !PHONE_NUMBERS_EQUAL) {
				selection = Contacts.HAS_PHONE_NUMBER + "=1";
			} else {
				selectByGroup = new StringBuilder();
				selectByGroup.append(Contacts._ID).append(" in (");
				int idx = contactCursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID);
				boolean first = true;
				while (contactCursor.moveToNext()) {
					String contactId = contactCursor.getString(idx);
					if (first) {
						first = false;
					} else {
						selectByGroup.append(",");
					}
					selectByGroup.append(contactId);
				}
				selectByGroup.append(")");
				selectByGroup.append(" and ").append(Contacts.HAS_PHONE_NUMBER).append("=1");
				selection = selectByGroup.toString();
			}

			// Sorted by display name like contactCursor, which loadContactAt depends on when it
			// looks for a contact's phone rows at the same index.
			dataCursor = resolver.query(Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE }, selection,
					null, Contacts.DISPLAY_NAME + (TouchFormActivity.isPhoneAppEvaluation ? " COLLATE LOCALIZED ASC LIMIT 10" : " COLLATE LOCALIZED ASC"));

			return dataCursor.getCount();
		}
	}

	/**
	 * Returns the delete count of the last matching contact row; the menu path treats 1 as
	 * success. After the provider delete, a SIM-side copy is also removed: through the SIM
	 * operator when accountType is set, else through the legacy manager when a slot is stored in
	 * groupId.
	 */
	public static int deleteContact(Context context, com.elvator.phonepackage.ContactItem contactItem) {
		String contactIdStr = contactItem.contactId;
		int nDel = 0;
		Uri uri;
		ContentResolver mResolver = context.getContentResolver();
		// The id is put into the selection as text, and the lookup key found here builds the
		// lookup URI used for the delete.
		Cursor cursor = mResolver.query(Contacts.CONTENT_URI, null, Contacts._ID + "=" + contactIdStr, null, null);
		while (cursor != null && cursor.moveToNext()) {
			try {
				String lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
				uri = Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookupKey);
				nDel = mResolver.delete(uri, Contacts._ID + "=" + contactIdStr, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (cursor != null) {
			cursor.close();
		}

		//如果传入的账号类型不为默认值，表示是SIM卡联系人，需要删除包保存的联系人
		if (contactItem.accountType != -1) {
			if (SimContactManager2.getSimOperator() != null) {
				SimContactManager2.getSimOperator().deleteContact(context, contactItem.name, contactItem.firstNumber,
						contactItem.accountType, contactItem.groupId);
			}
		} else {
			if (contactItem.groupId != -1 && SimContactManager.getInstance(context) != null) {
				//SIM卡联系人
				SimContactManager.getInstance(context).deleteContact(context, contactItem.name, contactItem.firstNumber);
			}
		}
		return nDel;
	}

	/**
	 * True only when every character is a letter A-Z/a-z or in U+3131..U+314E and at least one is
	 * in that range; e.g. U+3131 followed by "a" gives true, "ab" false, U+3131 followed by "1"
	 * false. Null or empty gives false.
	 */
	private boolean isHangulInitials(String str) {
		if (str == null || str.isEmpty())
			return false;
		boolean hasInitial = false;

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			if (c >= 0x3131 && c <= 0x314E) {
				hasInitial = true;
			} else if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
			} else {
				return false;
			}
		}

		return hasInitial;
	}

	/**
	 * Builds two LIKE tests on the primary sort key. Each lowercased character, with quotes
	 * doubled, is followed by adb; e.g. "ab" with "% _ " gives "sort_key like 'a% _ b% _%' or
	 * sort_key like '% a% _ b% _%'", where the first test anchors the first character at the start
	 * of the key and the second after a space.
	 */
	@SuppressLint("InlinedApi")
	private String buildSortKeyQuery(String input, String adb) {
		StringBuilder query = new StringBuilder();
		String newInput = input.toLowerCase(Locale.ENGLISH);
		for (int i = 0; i < newInput.length(); i++) {
			query.append(newInput.substring(i, i + 1).replace("'", "''") + adb);
		}
		return Contacts.SORT_KEY_PRIMARY + " like '" + query.toString().trim() + "%'" + " or " + Contacts.SORT_KEY_PRIMARY
				+ " like '% " + query.toString().trim() + "%'";
	}

	/**
	 * Appends the contact's fields twice: to ITEM separated by ';' with a "[n1]" marker before
	 * each number, and to SPEAK one field per line. Company and title are looked up and stored on
	 * the item when still null. The last part tells whether the contact is stored on the phone or
	 * on a SIM card.
	 */
	public static void appendContactInfo(Context context, com.elvator.phonepackage.ContactItem item, StringBuilder ITEM, StringBuilder SPEAK) {
		if (item.company == null) {
			item.company = DeviceUtil.getCompany(context, item.contactId);
		}

		if (item.title == null) {
			item.title = DeviceUtil.getTitle(context, item.contactId);
		}

		if (item.name.trim().length() > 0) {
			ITEM.append(context.getString(R.string.name)).append(item.name);
			SPEAK.append(context.getString(R.string.name)).append(item.name).append('\n');
		}
		for (String n1 : item.numbers) {
			ITEM.append(";").append(context.getString(R.string.phone_number)).append("[n1]" + n1);
			SPEAK.append(context.getString(R.string.phone_number)).append(n1).append('\n');
		}

		if (item.company.trim().length() > 0) {
			ITEM.append(";").append(context.getString(R.string.email_address)).append(item.company);
			SPEAK.append(context.getString(R.string.email_address)).append(item.company).append('\n');
		}

		if (item.title.trim().length() > 0) {
			ITEM.append(";").append(context.getString(R.string.address)).append(item.title);
			SPEAK.append(context.getString(R.string.address)).append(item.title).append('\n');
		}

		// A value of 0 or more marks a SIM contact. With MsimSimContactOperator the stored value
		// is compared with the subscription id of slot 1 and mapped to 1 or 0, so the label check
		// below sees a card index.
		int accountType = item.accountType;
		if (accountType >= 0) {
			//SIM卡
			if (SimContactManager2.getSimOperator() instanceof MsimSimContactOperator) {
				int mAccountIndex1 = PhoneUtil.getSubscriptionIdForSlot(context, 1);
				if (item.accountType == mAccountIndex1) {
					accountType = 1;
				} else {
					accountType = 0;
				}
			}

			ITEM.append(";");
			if (accountType == 1) {
				ITEM.append(context.getString(R.string.on_card_2));
				SPEAK.append(context.getString(R.string.on_card_2));
			} else {
				ITEM.append(context.getString(R.string.store_on_card));
				SPEAK.append(context.getString(R.string.store_on_card));
			}
		} else {
			//手机
			ITEM.append(";").append(context.getString(R.string.on_phone));
			SPEAK.append(context.getString(R.string.on_phone));
		}
	}

	/**
	 * True only for strings made of ASCII digits; "123" matches, "12-3" does not, and an empty
	 * string matches.
	 */
	public boolean matchesDigits(String number) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(number).matches();
	}

	/**
	 * Types that always allow selecting several rows, plus type 0 after the long-press switch sets
	 * multiSelectMode.
	 */
	private boolean isMultiSelectMode() {
		return invokeType == 1 || invokeType == 3 || invokeType == 13 || invokeType == 15 || invokeType == 14
				|| invokeType == 6 || invokeType == 8 || invokeType == 7 || invokeType == 9 || this.multiSelectMode;
	}

	/**
	 * In these types the list is one row per phone row of contactCursor, and rows are loaded with
	 * loadContactFromCursor instead of loadContactAt.
	 */
	private boolean isContactCursorMode() {
		return invokeType == 1 || invokeType == 3 || invokeType == 13 || invokeType == 7;
	}

	/**
	 * 获取选中联系人
	 *
	 * @param confirm
	 *            为 true 时返回“姓名,号码;”格式，否则返回以逗号分隔的姓名
	 * @return 选中联系人的文本
	 */
	private String collectSelectedNumbers(boolean confirm) {
		// Walks items in list order so the output follows the list, loading any selected
		// placeholder and storing it back in both lists. Type 7 reads cursor row i - 1 because its
		// row 0 is the select-all row. With confirm set, contacts X (111) and Y (222) give
		// "X,111;Y,222;", otherwise "X,Y".
		StringBuilder numbers = new StringBuilder();
		for (int i = 0; i < items.size(); ++i) {
			if (items.get(i) instanceof ContactItem) {
				ContactItem original = (ContactItem) items.get(i);
				int selectIdx = selectedContacts.indexOf(original);
				if (selectIdx != -1) {
					ContactItem contactItem = original;
					if (contactItem.isDummy) {
						contactItem = loadContactFromCursor(invokeType == 7 ? i - 1 : i);
						selectedContacts.set(selectIdx, contactItem);
						items.set(i, contactItem);
					}
					String formatNum;
					if (confirm) {
						formatNum = contactItem.name + "," + contactItem.firstNumber + ";";
					} else {
						if (numbers.length() > 0)
							numbers.append(",");
						formatNum = contactItem.name;
					}
					numbers.append(formatNum);
				}
			}
		}
		return numbers.toString();
	}

	/**
	 * Read from the extras for types 3 and 5; only type 5 passes it on, to SmsCompose.
	 */
	private String smsContent;
	/**
	 * Set from the menu or the type 2 click before callNumber runs, and read there to choose the
	 * action.
	 */
	private int callAction;

	/**
	 * Request 7 stores the picked ringtone (null when none was picked), refreshes the menu and
	 * requeries the cursors so rows loaded later see it; request 8 closes the list after a
	 * successful add; request 1 requeries after editing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 7:
			if (data != null) {
				Uri pickedUri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

				String uriString = pickedUri != null ? pickedUri.toString() : null;
				SimContactManager2.setContactRingtone(ContactList.this, uriString, currentContact.contactId);
				currentContact.lookupUri = uriString;
				SpeakManager.getInstance().queueSpeak(getString(R.string.set_successfully));

				contactMenuRefresher.invoke();

				adapter.notifyDataSetChanged();

				reloadContacts();
			}
			break;
		case 8:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		case 1:
			reloadContacts();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * At level one the activity closes, with RESULT_CANCELED for the types that return a result to
	 * their caller. A menu opened directly from a single search hit leaves through the base class;
	 * every other level returns one step.
	 */
	@Override
	public void onBackPressed() {
		if (level == 1) {
			if (invokeType == 3 || invokeType == 13 || invokeType == 15 || invokeType == 14) {
				setResult(RESULT_CANCELED);
			} else {
				SpeakManager.getInstance().queueSpeak(getString(R.string.back));
			}
			ContactList.this.finish();
		} else if (level == 2 && finishOnBack) {
			super.onBackPressed();
		} else {
			SpeakManager.getInstance().queueSpeak(getString(R.string.back));
			goBack(ContactList.this);
		}
	}

	/**
	 * Without extras the main screen is opened instead. Shared setup runs only while the call
	 * listener is not yet active, the call service is started if missing, and the static selection
	 * left from earlier instances is cleared before the extras are read and the first load starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent localIntent = getIntent();
		Bundle bundle = localIntent.getExtras();
		// without extras, go to the main screen instead
		if (bundle == null || bundle.isEmpty()) {
			MainActivity.launchTab((Activity) ContactList.this, 2);
			finish();
			return;
		}

		//首次进入通讯录时，预加载数据
		if (!PhoneCallManager.getInstance().isListenerActive()) {
			DeviceUtil.setup(this);
			DeviceUtil.initialize(this);
			ConfigFile.init(getFilesDir().getAbsolutePath() + "/config.data");
			SpeakManager.getInstance().initAccessibility(this);
			PhoneCallManager.getInstance().setListenerActive(true);
		}

		CallVolumeManager.initVolumeSettings(this);

		if (PhoneCallManager.getInstance().getPhoneCallService() == null) {
			Intent intent = new Intent();
			intent.setClass(this, PhoneCallService.class);
			startService(intent);
		}

		selectedContacts.clear();

		invokeType = localIntent.getIntExtra("InvokeType", 0);
		groupId = localIntent.getIntExtra("GroupId", -1);
		newNumber = localIntent.getStringExtra("new_num");

		if (invokeType == 3 || invokeType == 5) {
			smsContent = localIntent.getStringExtra("SmsContent");
		}

		searchQuery = localIntent.getStringExtra("Uname");
		nativePhoneCall = localIntent.getBooleanExtra("NativePhoneCall", false);

		// This gesture confirms the selection, but only when something is selected; hasSelection
		// speaks a prompt otherwise.
		gestureListView.setGestureHandler(4, (iSingleListView, gestureData) -> {
			if (!hasSelection()) {
				return;
			}

			confirmSelection();
		});
		gestureListView.setEnterPromtEnabled(invokeType != 13);
		startLoading(1);
	}

	/**
	 * Types 1, 3, 7 and 6 build a prompt and a listener and end in the confirm dialog at the
	 * bottom; the other types act at once and return.
	 */
	private void confirmSelection() {
		FlingDialog.ResultListener fdRl;
		String confirm;
		switch (invokeType) {
		case 1:
		case 3:
		case 7:
			// The selected names, joined by commas, are put into the confirmation text.
			confirm = String.format(Locale.ENGLISH, getString(R.string.ok_to_s_send_a_te),
					collectSelectedNumbers(false));
			fdRl = inputText -> {
				if (inputText) {
					// Types 1 and 7 start a message to the "name,number;" list; type 3 returns the
					// same list to its caller as PhoneNumberFromContactList.
					if (invokeType == 1 || invokeType == 7) {
						MMSActivity.startMessage(ContactList.this, collectSelectedNumbers(true), -1L);
					} else if (invokeType == 3) {
						Intent intent = new Intent();
						intent.putExtra("PhoneNumberFromContactList", collectSelectedNumbers(true));
						setResult(RESULT_OK, intent);
					} else {
						return;
					}
					finish();
				}
			};
			break;
		// Confirming runs action 3 in the background, which deletes every row whose own flag is
		// selected.
		case 6:
			confirm = String.format(Locale.ENGLISH, getString(R.string.are_you_sure_you_wa_12));
			fdRl = inputText -> {
				if (inputText) {
					startLoading(3);
				}
			};
			break;
		case 0:
			Level level;
			// In type 0 one selected contact opens the normal contact menu; several open a bulk
			// menu whose actions run over all of selectedContacts.
			if (hasSelection()) {
				if (selectedContacts.size() == 1) {
					currentContact = selectedContacts.get(0);
					level = new Level(null, contactMenuClickListener, contactMenuRefresher, contactMenuRefresher);
					level.setLabels(getString(R.string.contactlistmenu_w), getString(R.string.contactlistmenu_w));
					enterLevel(this, level);
					return;
				}
				level = new Level(new int[] { R.string.sendsmsfromlog, R.string.contactdelete, R.string.copy_contaxt,
						R.string.share_contaxt, R.string.contactdetail }, (parent, view, position, id) -> {
					switch (((ActionListItem) items.get(position)).itemId) {
					case R.string.share_contaxt: {
						Analytics.onEvent(ContactList.this, "Phone_40");
						try {
							StringBuilder sb = new StringBuilder();
							for (ContactItem contactItem : selectedContacts) {
								sb.append(contactItem.name);
								for (String number : contactItem.numbers) {
									sb.append("\n");
									sb.append(number);
								}
								sb.append("\n");
							}
							Intent sendIntent = new Intent("android.intent.action.SEND");
							sendIntent.putExtra("android.intent.extra.TEXT", sb.toString());
							sendIntent.setType("text/plain");
							Intent chooser = Intent.createChooser(sendIntent, getString(R.string.choose_a_way_to_sha));
							startActivity(chooser);
						} catch (Exception ex) {
							SpeakManager.getInstance().speak(getString(R.string.there_is_no_way_to));
						}
						break;
					}
					case R.string.copy_contaxt: {
						Analytics.onEvent(ContactList.this, "Phone_39");
						StringBuilder sb = new StringBuilder();
						for (ContactItem contactItem : selectedContacts) {
							sb.append(contactItem.name);
							for (String number : contactItem.numbers) {
								sb.append("\n");
								sb.append(number);
							}
							sb.append("\n");
						}
						EffectPlayer.copyToClipboard(sb.toString(), ContactList.this);
						Toast.makeText(ContactList.this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
						SpeakManager.getInstance().speak(getString(R.string.copied));
						break;
					}
					case R.string.contactdetail: {
						StringBuilder ITEM = new StringBuilder();
						StringBuilder SPEAK = new StringBuilder();
						for (ContactItem contactItem : selectedContacts) {
							appendContactInfo(context, contactItem, ITEM, SPEAK);
							ITEM.append("\n\n");
							SPEAK.append("\n\n");
						}
						ContentDetailEditor.start(ContactList.this, SPEAK.toString(), "");

						break;
					}
					// The bulk menu is left before action 3 deletes the entries of
					// selectedContacts and clears it.
					case R.string.contactdelete: {
						ConfirmDialog.show(ContactList.this, getString(R.string.are_you_sure_you_wa_12),
								confirmDeletion -> {
									if (confirmDeletion) {
										goBack(ContactList.this);
										startLoading(3);
									}
								});
						break;
					}
					case R.string.sendsmsfromlog: {
						// Each first number is followed by ';', e.g. "smsto:111;222;", and the
						// intent is aimed at the com.android.mms package.
						StringBuilder phoneNumber = new StringBuilder();
						for (ContactItem contactItem : selectedContacts) {
							phoneNumber.append(contactItem.firstNumber + ";");
						}
						goBack(ContactList.this);
						Intent localIntent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + phoneNumber));
						localIntent.setPackage("com.android.mms");
						localIntent.setFlags(268468224);
						startActivity(localIntent);
						break;
					}
					}
				}, null, null);
				level.setLabels(getString(R.string.contactlistmenu_w), getString(R.string.contactlistmenu_w));
				enterLevel(this, level);
			}
			return;
		// Type 13 returns the "name,number;" list without asking for confirmation.
		case 13: {
			Intent intent = new Intent();
			intent.putExtra("PhoneNumberFromContactList", collectSelectedNumbers(true));
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		case 15:
			// Type 15 has no header row, so a selected placeholder is loaded from row i. The ids
			// build a clause like "_id in (4,8)", and those contacts are marked starred before
			// RESULT_OK is returned.
			StringBuilder Id_withStarred = new StringBuilder();
			Id_withStarred.append(Contacts._ID).append(" in (");
			boolean isFirst = true;
			for (int i = 0; i < items.size(); ++i) {
				if (items.get(i) instanceof ContactItem) {
					ContactItem contactItem = (ContactItem) items.get(i);
					int selectIdx = selectedContacts.indexOf(contactItem);
					if (selectIdx != -1) {
						if (contactItem.isDummy) {
							contactItem = loadContactAt(i);
							selectedContacts.set(selectIdx, contactItem);
							items.set(i, contactItem);
						}
						if (isFirst) {
							isFirst = false;
						} else {
							Id_withStarred.append(",");
						}
						Id_withStarred.append(contactItem.contactId);
					}

				}
			}

			Id_withStarred.append(")");

			ContentResolver mResolver = getContentResolver();
			ContentValues values = new ContentValues();
			values.put(Contacts.STARRED, 1);
			mResolver.update(Contacts.CONTENT_URI, values, Id_withStarred.toString(), null);
			setResult(RESULT_OK);
			finish();
			return;
		case 14:
			// Type 14 has no header row either; the selected ids build the same kind of "_id in
			// (...)" clause used to find the contacts to export.
			StringBuilder where = new StringBuilder();
			where.append(Contacts._ID).append(" in (");
			isFirst = true;
			for (int i = 0; i < items.size(); ++i) {
				if (items.get(i) instanceof ContactItem) {
					ContactItem contactItem = (ContactItem) items.get(i);
					int selectIdx = selectedContacts.indexOf(contactItem);
					if (selectIdx != -1) {
						if (contactItem.isDummy) {
							contactItem = loadContactAt(i);
							selectedContacts.set(selectIdx, contactItem);
							items.set(i, contactItem);
						}
						if (isFirst) {
							isFirst = false;
						} else {
							where.append(",");
						}
						where.append(contactItem.contactId);
					}
				}
			}
			where.append(")");

			// Each selected contact's vCard is read line by line from its vCard URI and written
			// into one temp.vcf in the external cache dir, overwriting the previous file.
			File mCacheFile = new File(ContactList.this.getExternalCacheDir(), "temp.vcf");
			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(mCacheFile));
				Cursor cursor = getContentResolver().query(Contacts.CONTENT_URI, null, where.toString(), null, null);
				while (cursor != null && cursor.moveToNext()) {
					String lookupKey = cursor.getString(cursor.getColumnIndex(Contacts.LOOKUP_KEY));
					Uri uri1 = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookupKey);
					String line;
					try (InputStream inputStream = getContentResolver().openInputStream(uri1);
							BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
						while ((line = br.readLine()) != null) {
							DebugLog.logDebugIfEnabled("Util_", "line:" + line);
							bw.write(line);
							bw.newLine();
						}
					}
				}

				if (cursor != null) {
					cursor.close();
				}

				bw.flush();
				bw.close();

				Intent retIntent = new Intent();
				// The file is returned as a content URI from the FileProvider with authority
				// package name + ".fileprovider".
				Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mCacheFile);
				retIntent.setData(fileUri);
				setResult(RESULT_OK, retIntent);
			} catch (Exception ex) {
				// On failure the stack trace is logged and no result is set before finishing.
				ex.printStackTrace();
			}
			// Finishes whether or not the export succeeded.
			finish();
			return;
		default:
			setResult(RESULT_OK);
			finish();
			return;
		}
		ConfirmDialog.show(ContactList.this, confirm, fdRl);
	}

	/**
	 * The dialog cannot be cancelled by touch or key; instead touches and key releases repeat the
	 * loading message, and back in the dialog cancels the task and closes the activity. A new task
	 * is created per call and stored so cancelLoading reaches the latest one.
	 */
	private void startLoading(final int action) {
		String loadingStr = getString(action == 3 ? R.string.removing_contact
				: R.string.loading_contact_lis);
		progressDialog = new ProgressDialog(this) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent ev) {
				SpeakManager.getInstance().speak(loadingStr);
				return super.dispatchTouchEvent(ev);
			}

			@Override
			public boolean onKeyUp(int keyCode, KeyEvent event) {
				SpeakManager.getInstance().speak(loadingStr);
				return super.onKeyUp(keyCode, event);
			}

			@Override
			public void onBackPressed() {
				super.onBackPressed();
				cancelLoading();
				finish();
			}
		};
		progressDialog.setCancelable(false);
		progressDialog.setMessage(loadingStr);
		progressDialog.show();
		loadTask = new ContactLoadTask();
		loadTask.execute(action);
	}

	/**
	 * Cancels an unfinished task and closes its dialog; called from onDestroy and from back in the
	 * dialog.
	 */
	private void cancelLoading() {
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Type 7 keeps its selection in selectedContacts; the isDummy check lets each unloaded row add
	 * its own placeholder entry even though every placeholder is the same object, so the list ends
	 * with one entry per row. Other types set each item's flag, and for unloaded rows that is the
	 * shared placeholder's flag.
	 */
	private void setAllSelected(boolean selected) {
		for (CommonListItem item : items) {
			if (item instanceof ContactItem) {
				ContactItem contactItem = (ContactItem) item;
				if (invokeType == 7) {
					if (selected) {
						if (contactItem.isDummy || !selectedContacts.contains(contactItem)) {
							selectedContacts.add(contactItem);
						}
					} else {
						selectedContacts.remove(contactItem);
					}
				} else {
					contactItem.setSelected(selected);
				}
			}
		}
		SpeakManager.getInstance()
				.queueSpeak(getString(selected ? R.string.all_selected : R.string.deselected));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Flips one row and speaks the new state with the contact's name.
	 */
	private void toggleItemSelection(ContactItem contactItem) {
		boolean selected;
		// In type 6 any toggle resets the header to select-all, even if every row is now selected.
		if (invokeType == 6) {
			selected = !contactItem.isSelected();
			contactItem.setSelected(selected);
			ActionListItem first = (ActionListItem) items.get(0);
			if (first.itemId != R.string.select_all) {
				first.itemId = R.string.select_all;
				first.label = getString(R.string.select_all);
			}
		} else {
			// Other modes toggle membership in selectedContacts and update the header when row 0
			// is an action row.
			selected = !selectedContacts.contains(contactItem);
			if (selected) {
				selectedContacts.add(contactItem);
			} else {
				selectedContacts.remove(contactItem);
			}
			if (items.get(0) instanceof ActionListItem) {
				// the first row is the select-all switch
				boolean allSelected = selectedContacts.size() == items.size() - 1;
				ActionListItem first = (ActionListItem) items.get(0);
				// Example: five rows with a header are four contacts, so selecting the fourth
				// switches the header to unselect-all and deselecting any one switches it back.
				first.itemId = allSelected ? R.string.unselect_all : R.string.select_all;
				first.label = getString(first.itemId);
			}
		}
		// Type 13 has its own spoken message when a contact is added.
		if (invokeType == 13 && selected) {
			SpeakManager.getInstance().speak(getString(R.string.contact_selected_for_mms, contactItem.name));
		} else {
			SpeakManager.getInstance().speak(getString(selected ? R.string.select : R.string.uncheck_1) + contactItem.name);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Level one announces the contact count, not counting a leading action row; type 13 announces
	 * its own prompt. Deeper levels speak the top level's prefix when it has one.
	 */
	@Override
	protected void speakCurrentItem(int lastLevel, int lastPosition, int posOnScreen) {
		if (level == 1) {
			String str;
			int count = items.size();
			if (count > 0 && items.get(0) instanceof ActionListItem) {
				--count;
			}
			if (invokeType == 13) {
				SpeakManager.getInstance().speakNow(this, getString(R.string.contactlist_for_mms_w));
			} else {
				if (invokeType == 0 || invokeType == 10) {
					str = getString(R.string.contactlist_items_w, count);
				} else {
					str = getString(R.string.selectcontact_items_w, count);
				}
				SpeakManager.getInstance().speakNow(this, str);
			}
		} else if (level > 1) {
			Level lv = levelStack.get(level - 1);
			if (lv.speakPrefix != null && lv.speakPrefix.length() > 0) {
				SpeakManager.getInstance().speakNow(this, lv.speakPrefix);
			}
		}
	}

	/**
	 * Replaces placeholder rows from start up to end (exclusive) with loaded contacts, always
	 * handling at least one row. The selected state read from the placeholder is carried over, and
	 * a matching entry in selectedContacts is swapped for the loaded item. A closed cursor ends
	 * the activity.
	 */
	@Override
	protected void loadDummyItems(int start, int end) {
		if (contactCursor == null || contactCursor.isClosed()) {
			finish();
			return;
		}

		int cursorIndex = start;
		// a leading action row shifts list positions by one against the cursor
		if (invokeType == 6 || invokeType == 7
				|| ((invokeType == 11 || invokeType == 2 || invokeType == 12) && TextUtils.isEmpty(searchQuery))) {
			// Example: type 6 with start 0 and end 3 moves start to 1 and cursorIndex to 0, so
			// rows 1 and 2 are read from cursor rows 0 and 1.
			if (start == 0)
				start = 1;
			cursorIndex = start - 1;
		}

		do {
			if (items.get(start).isDummy) {
				ContactItem currentItem = (ContactItem) items.get(start);
				boolean selected = currentItem.isSelected();
				ContactItem contactItem;
				if (isContactCursorMode()) {
					contactItem = loadContactFromCursor(cursorIndex);
				} else {
					contactItem = loadContactAt(cursorIndex);
				}
				contactItem.setSelected(selected);
				items.set(start, contactItem);

				// indexOf finds the first placeholder entry, so each loaded row replaces one entry
				// and later rows replace the next.
				int selIdx = selectedContacts.indexOf(currentItem);
				if (selIdx != -1) {
					selectedContacts.set(selIdx, contactItem);
				}
			}
			++cursorIndex;
			++start;
		} while (start < end);
	}

	/**
	 * Closes cursors and the load task, then unbinds the speak service, ignoring the error when it
	 * was never bound.
	 */
	@Override
	protected void onDestroy() {
		closeCursors();
		cancelLoading();
		try {
			unbindService(PhoneCallManager.speakServiceConnection);
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	/**
	 * Rebuilds level one: a select-all row for types 6 and 7, a search row for types 11, 2 and 12
	 * with no query, then one placeholder per row of the cursor that drives the list.
	 */
	private void rebuildItems() {
		items.clear();
		if (invokeType == 6 || invokeType == 7) {
			items.add(new ActionListItem(R.string.select_all, getString(R.string.select_all)));
		}

		if ((invokeType == 11 || invokeType == 2 || invokeType == 12) && TextUtils.isEmpty(searchQuery)) {
			items.add(new ActionListItem(R.string.searchcontact, getString(R.string.searchcontact)));
		}

		if (isContactCursorMode()) {
			if (contactCursor != null && !contactCursor.isClosed()) {
				for (int i = 0; i < contactCursor.getCount(); ++i) {
					items.add(dummyContact);
				}
			}
		} else {
			if (dataCursor != null && !dataCursor.isClosed()) {
				for (int i = 0; i < dataCursor.getCount(); ++i) {
					items.add(dummyContact);
				}
			}
		}
	}

	/**
	 * Add/remove row for one number. The label offers removal only when the number is blocked and
	 * a mode label is known; the description adds the current mode to the number in that case.
	 */
	private class BlacklistItem extends ActionListItem {

		protected String number;
		protected boolean blacklisted;
		protected String settingsText;

		public BlacklistItem(String number, String settingsText, boolean blacklisted) {
			super();
			this.number = number;
			this.settingsText = settingsText;
			this.blacklisted = blacklisted;
		}

		@Override
		protected String getDescription() {
			if (blacklisted && settingsText != null) {
				return number + getString(R.string.current_settings) + settingsText;
			}
			return number;
		}

		@Override
		protected String getItem() {
			return blacklisted && settingsText != null ? getString(R.string.remove_blacklist)
					: getString(R.string.add_to_blacklist);
		}

		@Override
		protected String getSpeakString() {
			return getItem() + "，" + getDescription();
		}
	}

	/**
	 * Click handler for the block-mode level; the number is fixed when the level is entered.
	 */
	private class BlacklistAddClickListener implements AdapterView.OnItemClickListener {
		private String number;

		public BlacklistAddClickListener(String number) {
			super();
			this.number = number;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (TextUtils.isEmpty(number)) {
				SpeakManager.getInstance().speak(getString(R.string.the_number_is_empty));
				return;
			}

			// The row position is passed as the block mode; success marks the number blocked and
			// returns to the previous level.
			if (BlacklistManager.getInstance(ContactList.this).addToBlacklist(number, currentContact.name, position) != null) {
				blacklistMap.put(number, true);
				SpeakManager.getInstance().speak(getString(R.string.add_blacklist_succe));
				goBack(ContactList.this);
			} else {
				SpeakManager.getInstance().speak(getString(R.string.add_failed));
			}
		}
	}

	/**
	 * Builds extra OR clauses, starting with "or ", that match the digits split into groups with
	 * spaces or dashes. For "12345678" the set holds "12345678", "1 2345 678", "12 3456 78", "123
	 * 4567 8" and "1234 5678", and each value is tested both as written and with dashes.
	 */
	public String buildNumberMatchQuery(String number) {
		Set<String> candidates = new HashSet<>();
		candidates.add(number);
		if (number.length() == 1) {
			candidates.add(number);
		}
		int maxSegments = 4;
		// The first group takes 1 to 4 digits; the rest is cut into groups of 4, and once no more
		// than 8 digits remain after the first group, the last group keeps whatever is left.
		for (int i = 1; i <= Math.min(maxSegments, number.length()); i++) {
			String num = number.substring(0, i) + ' ';
			if (number.length() - i > maxSegments) {
				num += number.substring(i, i + maxSegments) + ' ';
				if (number.length() - i - maxSegments > maxSegments) {
					num += number.substring(i + maxSegments, i + maxSegments * 2) + ' ';
					num += number.substring(i + maxSegments * 2);
				} else {
					num += number.substring(i + maxSegments);
				}
			} else {
				num += number.substring(i);
			}
			candidates.add(num.trim());
		}

		StringBuilder builder = new StringBuilder();
		for (String value : candidates.toArray(new String[0])) {
			builder.append("or ");
			// match both the space separated and the dash separated form
			builder.append(CommonDataKinds.Phone.NUMBER + " like '%" + value + "%' ");
			builder.append("or ");
			builder.append(CommonDataKinds.Phone.NUMBER + " like '%" + value.replace(' ', '-') + "%' ");
		}
		return builder.toString();
	}

	/**
	 * Repeated key-down events of the previous or next key count as a long press once ten arrive.
	 * In multi-select, a long press with a selection asks the user to release and arms
	 * confirmSelection in onKeyUp. In a type 0 search the first long press turns on multi-select
	 * and rebuilds the rows.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isMultiSelectMode()) {
			if (keyCode == getPrevKeyCode() || keyCode == getNextKeyCode()) {
				++keyPressCount;
				if (keyPressCount >= 10 && !longPressActive) {
					longPressActive = true;
					EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_NAV_RIGHT);
					if (hasSelection()) {
						SpeakManager.getInstance().speak(getString(R.string.please_release_the));
						longPressTriggered = true;
					}
					return true;
				}
			}
		} else if (invokeType == 0 && !TextUtils.isEmpty(searchQuery)) {
			if (keyCode == getPrevKeyCode() || keyCode == getNextKeyCode()) {
				++keyPressCount;
				if (keyPressCount >= 10 && !longPressActive) {
					longPressActive = true;
					EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_NAV_RIGHT);
					if (!multiSelectMode) {
						multiSelectMode = true;
						SpeakManager.getInstance().speak(getString(R.string.switch_to_multi_sel));
						rebuildItems();
						adapter.notifyDataSetChanged();
					} else if (hasSelection()) {
						SpeakManager.getInstance().speak(getString(R.string.please_release_the));
						longPressTriggered = true;
					}
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Type 6 scans the row flags; the other modes check selectedContacts, and type 13 with nothing
	 * selected takes the focused contact row as the selection. A false result is also spoken, so
	 * each call can be heard.
	 */
	private boolean hasSelection() {
		boolean result;
		if (invokeType == 6) {
			result = false;

			for (CommonListItem item : items) {
				if (item instanceof ContactItem) {
					ContactItem entity = (ContactItem) item;
					if (entity.isSelected()) {
						result = true;
						break;
					}
				}
			}
		} else {
			if (invokeType == 13 && selectedContacts.isEmpty()) {
				CommonListItem item = gestureListView.getSelectedListItem();
				if (item instanceof ContactItem) {
					ContactItem contactItem = (ContactItem) item;
					selectedContacts.add(contactItem);
				}
			}
			result = !selectedContacts.isEmpty();
		}
		if (!result) {
			SpeakManager.getInstance().speak(getString(R.string.you_have_not_select));
		}
		return result;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Any key up in multi-select or in a type 0 search resets the long-press state. A
		// long-press release of prev or next is consumed.
		if (isMultiSelectMode() || (invokeType == 0 && !TextUtils.isEmpty(searchQuery))) {
			if (keyCode == getPrevKeyCode() || keyCode == getNextKeyCode()) {
				if (longPressActive) {
					// confirmSelection runs only when the long press found a selection; either way
					// the counters are reset and the release is consumed.
					if (longPressTriggered) {
						confirmSelection();
					}
					keyPressCount = 0;
					longPressActive = false;
					longPressTriggered = false;
					return true;
				}
			}
			keyPressCount = 0;
			longPressActive = false;
			longPressTriggered = false;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Long-press state shared by onKeyDown and onKeyUp; onKeyUp resets all three.
	 */
	int keyPressCount = 0;
	boolean longPressActive = false;
	boolean longPressTriggered = false;

	/**
	 * Registered in onResume and removed in onPause, so direct dialing reacts only while this list
	 * is in the foreground.
	 */
	private final IntentFilter directDialFilter = new IntentFilter("com.elvator.phonepackage.action.directdial");
	private final BroadcastReceiver directDialReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (DeviceUtil.isDirectDialEnabled()) {
				CommonListItem commonListItem = ContactList.this.gestureListView.getSelectedListItem();
				com.elvator.phonepackage.ContactItem target = null;
				String name = null;
				String number = null;
				if (commonListItem != null) {
					// Only types 0 and 10, outside multi-select, dial the focused contact's first
					// number; any other row or mode leaves number null and nothing is called.
					if (invokeType == 0 || invokeType == 10) {
						if (commonListItem instanceof ContactItem) {
							target = (ContactItem) commonListItem;
							if (!isMultiSelectMode()) {
								name = target.name;
								number = target.firstNumber;
							}
						}
					}
				}

				if (!TextUtils.isEmpty(number)) {
					PhoneUtil.callNumber(ContactList.this, name, number);
				}
			}
		}

	};

	/**
	 * A load still running when the screen pauses closes the activity rather than finishing later.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(directDialReceiver);
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			finish();
		}
	}

	/**
	 * Saved state is not restored; the activity closes instead.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(directDialReceiver, directDialFilter);
	}

	/**
	 * Call rows dial through slot 0 or 1, the plain call row calls with the contact's name, the
	 * message row opens a message; any other callAction does nothing.
	 */
	private void callNumber(String number) {
		int simIdx;

		switch (callAction) {
		case R.string.callwithsim1:
			Analytics.onEvent(ContactList.this, "Phone_35");
			simIdx = 0;
			PhoneUtil.dialNumberWithSlot(ContactList.this, number, simIdx);
			break;
		case R.string.callwithsim2:
			Analytics.onEvent(ContactList.this, "Phone_35");
			simIdx = 1;
			PhoneUtil.dialNumberWithSlot(ContactList.this, number, simIdx);
			break;
		case R.string.contactmakecall:
			Analytics.onEvent(ContactList.this, "Phone_35");
			PhoneUtil.callNumber(ContactList.this, currentContact.name, number);
			break;
		case R.string.contactsendmessage:
			Analytics.onEvent(ContactList.this, "Phone_36");
			MMSActivity.startMessage(ContactList.this, number, -1L);
			break;
		}
	}

	/**
	 * Builds one item from a single phone row, used in contact-cursor mode. The SIM account index
	 * and slot are read by the active operator or the legacy manager; if that throws, the operator
	 * is reset or detected again and both values stay -1.
	 */
	private ContactItem loadContactFromCursor(int index) {
		contactCursor.moveToPosition(index);
		int idxNumber = contactCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
		int idxContactId = contactCursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID);
		int idxDispName = contactCursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);

		int mAccountIndex = -1;
		int mSlot = -1;
		String phone = contactCursor.getString(idxNumber);
		String id = contactCursor.getString(idxContactId);
		String dispName = contactCursor.getString(idxDispName);
		ContactItem item = new ContactItem(id, dispName, null);
		try {
			if (SimContactManager2.getSimOperator() != null) {
				mAccountIndex = SimContactManager2.getSimOperator().parseSlotFromCursor(contactCursor);
				mSlot = SimContactManager2.getSimOperator().getCursorSlot(contactCursor);
			} else {
				if (SimContactManager.getInstance(ContactList.this) != null) {
					mSlot = SimContactManager.getInstance(ContactList.this).getSimIndex(contactCursor);
				}
			}
		} catch (Exception ex) {
			SimContactManager2.resetOrDetectSimOperator(ContactList.this, true);
			ex.printStackTrace();
		}

		// Spaces and dashes are removed, e.g. "123-456 789" becomes "123456789". The slot is
		// stored as groupId, which deleteContact later reads.
		item.addNumber(phone.replaceAll("[ -]", ""));
		item.setAccountType(mAccountIndex);
		item.setGroupId(mSlot);
		return item;
	}

	/**
	 * Reads the contact at dataCursor row index and collects its numbers from contactCursor,
	 * starting at the same index and walking forward.
	 */
	private ContactItem loadContactAt(int index) {
		dataCursor.moveToPosition(index);
		String id = dataCursor.getString(0);
		String dispName = dataCursor.getString(1);
		String lookup = dataCursor.getString(2);
		contactCursor.moveToPosition(index);
		int idxNumber = contactCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER);
		int idxContactId = contactCursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID);

		ContactItem item = new ContactItem(id, dispName, lookup);
		boolean found = false;
		// Rows before the first match are skipped; collecting stops at the first row after a match
		// that belongs to another contact. Example: dataCursor [A, B] and contactCursor [A 111, A
		// 222, B 333] with index 1 skip "A 222" and collect "333".
		do {
			String contact_id = contactCursor.getString(idxContactId);
			if (id.equals(contact_id)) {
				String phone = contactCursor.getString(idxNumber);
				if (!TextUtils.isEmpty(phone)) {
					int mAccountIndex = -1;
					int mSlot = -1;
					try {
						if (SimContactManager2.getSimOperator() != null) {
							mAccountIndex = SimContactManager2.getSimOperator().parseSlotFromCursor(contactCursor);
							mSlot = SimContactManager2.getSimOperator().getCursorSlot(contactCursor);
						} else {
							if (SimContactManager.getInstance(ContactList.this) != null) {
								mSlot = SimContactManager.getInstance(ContactList.this).getSimIndex(contactCursor);
							}
						}
					} catch (Exception ex) {
						SimContactManager2.resetOrDetectSimOperator(ContactList.this, true);
						ex.printStackTrace();
					}

					item.addNumber(phone.replaceAll("[ -]", ""));
					item.setAccountType(mAccountIndex);
					item.setGroupId(mSlot);
				}
				found = true;
			} else if (found) {
				break;
			}
		} while (contactCursor.moveToNext());

		// If the walk never meets the contact, its numbers are read with a separate phone query by
		// contact id.
		if (!found) {
			Cursor phones = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null,
					new StringBuilder().append(CommonDataKinds.Phone.CONTACT_ID).append(" = ").append(id).toString(),
					null, null);
			while (phones.moveToNext()) {
				int nameFieldColumnIndex = phones.getColumnIndex(CommonDataKinds.Phone.NUMBER);
				String phone = phones.getString(nameFieldColumnIndex);
				if (!TextUtils.isEmpty(phone)) {
					item.addNumber(phone.replaceAll("[ -]", ""));

					try {
						int mAccountIndex = -1;
						int mSlot = -1;
						if (SimContactManager2.getSimOperator() != null) {
							mAccountIndex = SimContactManager2.getSimOperator().parseSlotFromCursor(phones);
							mSlot = SimContactManager2.getSimOperator().getCursorSlot(phones);
						} else {
							if (SimContactManager.getInstance(ContactList.this) != null) {
								mSlot = SimContactManager.getInstance(ContactList.this).getSimIndex(phones);
							}
						}
						item.setAccountType(mAccountIndex);
						item.setGroupId(mSlot);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			phones.close();
		}

		// A contact with no number gets an empty one added.
		if (item.firstNumber == null) {
			item.addNumber("");
		}

		return item;
	}

	/**
	 * Adds the single add/remove row for a contact with one number, with the block mode label when
	 * it is already blocked.
	 */
	private void addSingleBlacklistItem() {
		if (BlacklistManager.getInstance(ContactList.this).isBlocked(currentContact.firstNumber, -1)) {
			String settingsText = BlacklistManager.getInstance(ContactList.this).getBlockModeLabel(ContactList.this,
					currentContact.firstNumber);
			items.add(new BlacklistItem(currentContact.firstNumber, settingsText, true));
		} else {
			items.add(new BlacklistItem(currentContact.firstNumber, null, false));
		}
	}

	/**
	 * With a query, matches the provider's PHONE_NUMBERS_EQUAL test on the number, a display name
	 * containing the query, the sort-key patterns, and for all-digit queries of up to 13
	 * characters the grouped number patterns. Quotes are doubled before the query is embedded.
	 */
	private String buildSelectionClause() {
		final String PHONE_NUMBERS_EQUAL = "PHONE_NUMBERS_EQUAL";
		String selection = null;
		if (!TextUtils.isEmpty(searchQuery)) {
			String escapedQuery = searchQuery.replace("'", "''");
			selection = new StringBuilder().append(PHONE_NUMBERS_EQUAL).append("(")
					.append(CommonDataKinds.Phone.NUMBER).append(", '").append(escapedQuery).append("', 0")
					.append(") or ").append(Contacts.DISPLAY_NAME).append(" like '%").append(escapedQuery)
					.append("%'").append(" or ")
					.append(buildSortKeyQuery(searchQuery, "% _ "))
					.append((matchesDigits(searchQuery) && searchQuery.length() <= 13) ? buildNumberMatchQuery(searchQuery)
							: "")
					.toString();
		} else if (invokeType == 4) {
			// Type 4 without a query leaves out one account type and keeps rows that have no
			// account type.
			selection = "account_type <> 'com.anddroid.contacts.sim' or account_type is null";
		}

		return selection;
	}
}

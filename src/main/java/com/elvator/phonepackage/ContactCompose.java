/*
 * Drives a spoken, list-based form that composes a new contact, or edits the one held by the call
 * manager, and saves it to the phone's contacts provider or to a SIM. Intent extras read in
 * onCreate pick the mode. invokeType chooses add or edit. addContactType chooses a single-number
 * layout, a multi-number layout with quick-call keys and per-target save items, or a plain
 * multi-number layout. The refresh callback rebuilds the item list from the field values whenever
 * a field changes, and onItemClick routes taps to input dialogs, sub-levels, pages or the save
 * path. A successful save then writes quick-call key configs, group membership and call-history
 * names, and finishes with an OK result.
 */
package com.elvator.phonepackage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import app.common.AppHelper;
import app.dialog.ConfirmDialog;
import app.dialog.FlingDialog;
import app.dialog.InputDialog;
import app.dialog.InputValidator;

import com.elvator.common.ActionListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.DeviceUtil;
import com.elvator.common.CommonListItem;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;
import com.elvator.shortcut.STKeyManager;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.Keys;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CallbackItem;
import com.elvator.support.ui.ListPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactCompose extends CommonListActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * 0 or 2 adds a contact and 1 edits the contact taken from the call manager; read from the
	 * InvokeType extra.
	 */
	private int invokeType;
	/**
	 * 0, 2 and 3 give the single-number layout, and 2 and 3 also pick account 0 or 1 in
	 * saveByType. 4 adds quick-call settings and separate save targets. Any other value, default
	 * 1, shows one save item.
	 */
	private int addContactType;
	private String contactName;
	/**
	 * Number used by single-number saves and edits; the number dialogs keep it in step with the
	 * first entry of numbers.
	 */
	private String primaryNumber;
	/**
	 * Shown value of the number row last tapped, used to find that entry in numbers for delete or
	 * update.
	 */
	private String selectedNumber;
	/**
	 * Every number of the contact in display order; the multi-number save passes them as an array.
	 */
	private List<String> numbers = new ArrayList<String>();
	private String address;
	private String email;
	/**
	 * Set only in edit mode, and updated in place after a successful save so the record matches
	 * what was written.
	 */
	private ContactItem contactRecord;
	/**
	 * Set by any field change; makes Back ask for confirmation at the top level.
	 */
	private boolean modified;
	/**
	 * Group of the edited contact when the screen opened, or -1 for none or for a new contact;
	 * compared with groupId to choose insert, update or nothing.
	 */
	private int originalGroupId;
	private int groupId;
	/**
	 * Maps a number's text to the key chosen for it; entries are persisted only after a successful
	 * save.
	 */
	private Map<String, QuickCallList.KeyConfig> quickCallKeys;
	private ListTouchFormActivity.LevelCallback refreshCallback;
	/**
	 * Blocks further taps while a save runs; cleared only when the save fails, because success
	 * finishes the activity.
	 */
	private boolean saving;

	public ContactCompose() {
		this.invokeType = 0;
		this.addContactType = 1;
		this.modified = false;
		this.originalGroupId = -1;
		this.groupId = -1;
		this.quickCallKeys = new HashMap<String, QuickCallList.KeyConfig>();
		// Rebuilds the form items from the current contact fields
		this.refreshCallback = new ListTouchFormActivity.LevelCallback() {
			@Override
			public void invoke() {
				// Clearing first makes each call a full rebuild, so the list mirrors the current
				// fields and numbers.
				ContactCompose.this.items.clear();
				ContactCompose.this.items.add(new CallbackItem(R.string.contact_name,
						ContactCompose.this.getString(R.string.contact_name),
						ContactCompose.this.nullToEmpty(ContactCompose.this.contactName)));
				// Single-number modes show only primaryNumber; the others show every number, then
				// add-number, email and address rows.
				if (ContactCompose.this.isSingleNumberType()) {
					ContactCompose.this.items.add(new CallbackItem(R.string.contact_number,
							ContactCompose.this.getString(R.string.contact_number),
							ContactCompose.this.nullToEmpty(ContactCompose.this.primaryNumber))
					{
						@Override
						protected String getSpeakString() {
							// Speaks the label, then the value after the ",[n1]" marker when a
							// value is set.
							if (getDescription() != null) {
								return getItem() + ",[n1]" + getDescription();
							}
							return getItem();
						}
					});
				} else {
					for (final String phonenumber : ContactCompose.this.numbers) {
						ContactCompose.this.items.add(new CallbackItem(R.string.contact_number,
								ContactCompose.this.getString(R.string.contact_number),
								ContactCompose.this.nullToEmpty(phonenumber))
						{
							@Override
							protected String getSpeakString() {
								if (getDescription() != null) {
									return getItem() + ",[n1]" + getDescription();
								}
								return getItem();
							}
						});
					}
					ContactCompose.this.items.add(new ActionListItem(R.string.addmorenumber,
							ContactCompose.this
									.getString(R.string.addmorenumber)));
					ContactCompose.this.items.add(new CallbackItem(R.string.contact_email,
							ContactCompose.this.getString(R.string.contact_email),
							ContactCompose.this.nullToEmpty(ContactCompose.this.email)));
					ContactCompose.this.items.add(new CallbackItem(R.string.contact_address,
							ContactCompose.this.getString(R.string.contact_address),
							ContactCompose.this.nullToEmpty(ContactCompose.this.address)));
				}
				ContactCompose.this.items.add(new CallbackItem(R.string.contact_group,
						ContactCompose.this.getString(R.string.contact_group),
						ContactCompose.this
								.queryGroupTitle(ContactCompose.this.groupId)));
				// Mode 4 summarises bound keys as "key name:number; " per number, so two bound
				// numbers give two such segments, and it offers separate save targets.
				if (ContactCompose.this.addContactType == 4) {
					StringBuilder sb = null;
					for (final String number : ContactCompose.this.numbers) {
						final QuickCallList.KeyConfig conf = (QuickCallList.KeyConfig) ContactCompose.this.quickCallKeys
								.get(number);
						// Numbers with no key are skipped; sb stays null when none are bound,
						// which yields an empty description.
						if (conf != null) {
							if (sb == null) {
								sb = new StringBuilder();
							}
							sb.append(conf.getKeys().getName(
									(Context) ContactCompose.this));
							sb.append(":");
							sb.append(number);
							sb.append("; ");
						}
					}
					ContactCompose.this.items.add(new ActionListItem(R.string.quik_call_settings,
							ContactCompose.this
									.getString(R.string.quik_call_settings),
							(sb == null) ? "" : sb.toString()));
					ContactCompose.this.items.add(new ActionListItem(R.string.addascontacttoloc,
							ContactCompose.this
									.getString(R.string.save_to_phone)));
					// SIM save items need an available SIM operator, an API level of 28 or lower,
					// and a slot state of 5; each early return just leaves the SIM items out.
					if (!SimContactManager2
							.isSimOperatorAvailable((Context) ContactCompose.this)) {
						return;
					}
					if (Build.VERSION.SDK_INT > 28) {
						return;
					}
					// The slots are checked independently, so either, both or neither SIM item may
					// appear.
					if (SimContactManager2.getSimState2(ContactCompose.this.context, 0) == 5) {
						ContactCompose.this.items
								.add(new ActionListItem(R.string.addascontacttosim1,
										ContactCompose.this
												.getString(R.string.save_to_card_1)));
					}
					if (SimContactManager2.getSimState2(ContactCompose.this.context, 1) != 5) {
						return;
					}
					ContactCompose.this.items.add(new ActionListItem(R.string.addascontacttosim2,
							ContactCompose.this
									.getString(R.string.save_to_card_2)));
				} else {
					// Modes other than 4 offer a single save action that goes through
					// checkAndSave.
					ContactCompose.this.items.add(new ActionListItem(R.string.savecontact,
							ContactCompose.this.getString(R.string.savecontact)));
				}
			}
		};
	}

	/**
	 * Adds a single-number contact. It stops if any phone row matches the number or the name, then
	 * inserts through the SIM manager for accountType -1, or through the SIM operator with the
	 * account index otherwise. It speaks the outcome and returns true only when the insert
	 * returned a URI.
	 */
	private boolean addContact(final String name, final String number,
			final String email, final String address, final int accountType) {
		// The match uses OR, so a duplicate name with a different number is also rejected: an
		// existing "Ann" blocks adding "Ann" with any number.
		Cursor cursor = this.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				"data1 = ? or display_name = ?",
				new String[] { String.valueOf(number), String.valueOf(name) }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				SpeakManager.getInstance().queueSpeak(
						this.getString(R.string.a_contact_with_the));
				cursor.close();
				return false;
			}
			cursor.close();
		}
		Uri addContact = null;
		// Without a SIM operator only accountType -1 can proceed; a slot-specific request then
		// fails with the SIM detection prompt.
		if (accountType == -1 || SimContactManager2.getSimOperator() == null) {
			if (accountType == -1
					&& SimContactManager.getInstance(this.context) != null) {
				final SimContactManager sim = SimContactManager
						.getInstance(this.context);
				addContact = sim.insertContact(
						(Context) this, name, number,
						email, address);
			} else {
				SpeakManager.getInstance().queueSpeak(
						this.getString(R.string.sim_card_detection));
				return false;
			}
		} else {
			addContact = SimContactManager2.getSimOperator().insertContact(
					(Context) this, name, number, email,
					address, accountType);
		}
		// A null URI from either insert path counts as failure.
		if (addContact == null) {
			SpeakManager.getInstance().queueSpeak(
					this.getString(R.string.add_failed_sim_ful));
			return false;
		}
		SpeakManager.getInstance().queueSpeak(
				this.getString(R.string.added_successfully));
		return true;
	}

	/**
	 * Validates first, then routes. Single-number modes and the two SIM targets go through
	 * saveByType, which handles one number; every other case saves all numbers through
	 * saveContact.
	 */
	private boolean checkAndSave(final int id) {
		if (!this.validateInput(id)) {
			return false;
		}
		if (this.isSingleNumberType()
				|| id == R.string.addascontacttosim1
				|| id == R.string.addascontacttosim2) {
			return this.saveByType(id);
		}
		return this.saveContact();
	}

	/**
	 * Opens the quick-call key page and records the returned key for the given number; a later
	 * choice for the same number replaces the earlier one.
	 */
	private void bindQuickCallKey(final String number) {
		this.pushPage(new QuickCallList(this, result -> {
			final QuickCallList.KeyConfig key = (QuickCallList.KeyConfig) result;
			ContactCompose.this.quickCallKeys.put(number, key);
			AppHelper.speak(ContactCompose.this
					.getString(R.string.set_successfully));
		}));
	}

	/**
	 * Writes a changed name and number to the contact in contactRecord. It uses the SIM manager
	 * when accountType is -1 or no SIM operator exists, and the operator otherwise. On success it
	 * may also update the phone contact row, then refreshes contactRecord and returns true.
	 */
	private boolean editContact(final String name, final String number) {
		int count = 0;
		// Without a SIM operator only a record with accountType -1 can be edited; the other case
		// fails with the SIM detection prompt.
		if (this.contactRecord.accountType == -1
				|| SimContactManager2.getSimOperator() == null) {
			if (this.contactRecord.accountType != -1
					|| SimContactManager.getInstance(this.context) == null) {
				SpeakManager.getInstance().queueSpeak(
						this.getString(R.string.sim_card_detection));
				return false;
			}
			final SimContactManager sim = SimContactManager
					.getInstance(this.context);
			count = sim.updateContact(
					this.context, this.contactRecord.name,
					this.contactRecord.firstNumber, name, number);
			// The phone contact row is updated only after the SIM store reports changed rows.
			if (count > 0) {
				PhoneUtil.updateContactNameAndPhone(this.context,
						this.contactRecord.contactId, name,
						new String[] { number });
			}
		} else {
			// One operator type has its own static update that also takes the contact id.
			if (SimContactManager2.getSimOperator() instanceof YulongSimContactOperator) {
				count = YulongSimContactOperator
						.updateContactPhone(
								this,
								this.contactRecord.contactId,
								this.contactRecord.name,
								this.contactRecord.firstNumber,
								name, number);
			} else {
				// Compares the device build key with one fixed value; the same comparison is
				// repeated after the update.
				final boolean issprd = "SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc"
						.equals(DeviceUtil.getBuildKey());
				final ContactsOperator simOperator = SimContactManager2
						.getSimOperator();
				if (issprd) {
					// On this model the entry is inserted anew and the old one deleted
					if (simOperator.insertContact(this.context, name,
							number, null, null,
							this.contactRecord.accountType) != null) {
						// count comes from the delete, so a successful insert followed by a delete
						// that changes nothing is reported as a failure.
						count = ContactList.deleteContact(
								this, this.contactRecord);
						// The new entry has a new contact id, so it is looked up by number and
						// name to keep contactRecord pointing at it.
						final Cursor cursor2 = this
								.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										new String[] { "contact_id" },
										"PHONE_NUMBERS_EQUAL(data1,?,0) and display_name=?",
										new String[] { number, name }, null);
						if (cursor2.moveToNext()) {
							this.contactRecord.contactId = cursor2.getString(0);
						}
					}
				} else {
					count = simOperator.updateContact(
							this, this.contactRecord.name,
							this.contactRecord.firstNumber, name, number,
							this.contactRecord.accountType,
							this.contactRecord.groupId);
				}
			}
			// The phone contact row is synced here, except for the two operator types and the
			// build-key case, which are skipped.
			if (count > 0
					&& !(SimContactManager2.getSimOperator() instanceof HtcSimContactOperator)
					&& !(SimContactManager2.getSimOperator() instanceof YulongSimContactOperator)
					&& !"SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc"
							.equals(DeviceUtil.getBuildKey())) {
				PhoneUtil.updateContactNameAndPhone(this.context,
						this.contactRecord.contactId, name,
						new String[] { number });
			}
		}
		// On success contactRecord takes the new name and number, and the number replaces the
		// first entry of its numbers list; that list must hold at least one entry or set(0)
		// throws.
		if (count > 0) {
			SpeakManager.getInstance().queueSpeak(
					this.getString(R.string.edited_successfully));
			this.contactRecord.name = name;
			this.contactRecord.firstNumber = number;
			final List<String> numbers2 = this.contactRecord.numbers;
			final String s = number;
			numbers2.set(0, s);
			return true;
		}
		SpeakManager.getInstance().queueSpeak(
				this.getString(R.string.edit_failed_sim_fu));
		return false;
	}

	private String nullToEmpty(final String str) {
		if (str == null) {
			return "";
		}
		return str;
	}

	/**
	 * Checks the fields for the save target and speaks the first problem found: a missing name, no
	 * numbers, then, for a SIM target, more than one number, an email or an address. Returns true
	 * only when nothing was found.
	 */
	private boolean validateInput(final int id) {
		int tipResId = -1;
		if (TextUtils.isEmpty(this.contactName)) {
			tipResId = R.string.contact_name_cannot;
		} else if (this.numbers.isEmpty()) {
			tipResId = R.string.contact_number_cann;
		} else if (id == R.string.addascontacttosim1
				|| id == R.string.addascontacttosim2) {
			// A SIM entry holds only a name and one number
			if (this.numbers.size() > 1) {
				tipResId = R.string.you_have_filled_in;
			} else if (!TextUtils.isEmpty(this.email)) {
				tipResId = R.string.you_have_filled_in_1;
			} else if (!TextUtils.isEmpty(this.address)) {
				tipResId = R.string.you_have_filled_in_2;
			}
		}
		// -1 means no problem; resource ids are positive, so the > 0 test tells them apart.
		if (tipResId > 0) {
			AppHelper.speakIfEnabled(this.getString(tipResId));
			return false;
		}
		return true;
	}

	/**
	 * Looks up the title of a non-deleted group by row id; returns null when none matches, for
	 * example groupId -1 for a contact with no group.
	 */
	private String queryGroupTitle(final int groupId) {
		String groupTitle = null;
		final Cursor cursor = this.getContentResolver().query(
				ContactsContract.Groups.CONTENT_URI,
				new String[] { "title" }, "deleted=0 and _id=?",
				new String[] { String.valueOf(groupId) }, null);
		if (cursor.moveToFirst()) {
			groupTitle = cursor.getString(0);
		}
		cursor.close();
		return groupTitle;
	}

	/**
	 * Reads the group row id from the contact's first group-membership data row, or -1 when the
	 * contact is in no group; only the first row is used when there are several.
	 */
	private int queryGroupId(final String contactId) {
		int groupId = -1;
		final Cursor c = this.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				new String[] { "data1" },
				"contact_id=? and mimetype=?",
				new String[] { contactId,
						"vnd.android.cursor.item/group_membership" }, null);
		if (c.moveToFirst()) {
			groupId = c.getInt(0);
		}
		c.close();
		return groupId;
	}

	/**
	 * Marks the form modified, rebuilds the items from the fields and notifies the adapter; most
	 * input listeners end here.
	 */
	private void refreshList() {
		this.modified = true;
		this.refreshCallback.invoke();
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Saves only primaryNumber. Edit mode edits. Mode 2 or the first SIM item adds to account 0,
	 * mode 3 or the second SIM item to account 1, and anything else to -1. For example, mode 4
	 * with the second SIM item gives account 1.
	 */
	private boolean saveByType(final int id) {
		if (this.invokeType == 1) {
			return this.editContact(this.contactName, this.primaryNumber);
		}
		if (this.addContactType == 2 || id == R.string.addascontacttosim1) {
			return this.addContact(this.contactName, this.primaryNumber,
					this.email, this.address, 0);
		}
		if (this.addContactType == 3 || id == R.string.addascontacttosim2) {
			return this.addContact(this.contactName, this.primaryNumber,
					this.email, this.address, 1);
		}
		return this.addContact(this.contactName, this.primaryNumber,
				this.email, this.address, -1);
	}

	/**
	 * Saves all numbers with email and address in the phone contacts. Modes 0 and 2 add a new
	 * contact and mode 1 rewrites the call manager's contact, speaking and toasting the outcome.
	 * Modes 0 and 2 return the add result and mode 1 returns true for a positive rewrite count;
	 * any other invoke type writes nothing and returns false.
	 */
	private boolean saveContact() {
		final String[] contactNumbers = new String[this.numbers.size()];
		for (int i = 0; i < this.numbers.size(); ++i) {
			contactNumbers[i] = this.numbers.get(i);
		}
		int addResult = 0;
		if (this.invokeType == 0 || this.invokeType == 2) {
			final boolean addResult2 = PhoneUtil.addContact(this.context,
					this.contactName, this.email, this.address,
					contactNumbers);
			final SpeakManager tts = SpeakManager.getInstance();
			if (addResult2) {
				tts.queueSpeak(this.getString(R.string.added_successfully));
				Toast.makeText((Context) this,
						(CharSequence) this
								.getString(R.string.added_successfully), 0)
						.show();
				this.setResult(-1);
			} else {
				tts.queueSpeak(this.getString(R.string.add_failed));
				Toast.makeText((Context) this,
						(CharSequence) this.getString(R.string.add_failed), 0)
						.show();
			}
			return addResult2;
		}
		if (this.invokeType == 1) {
			// The contact id comes from the call manager's current record rather than from
			// contactRecord.
			final ContactItem listener = PhoneCallManager.getInstance()
					.getCallListener();
			addResult = PhoneUtil.rewriteContact(this.context,
					listener.contactId, this.contactName, this.email,
					this.address, contactNumbers);
			final SpeakManager tts2 = SpeakManager.getInstance();
			if (addResult > 0) {
				tts2.queueSpeak(this.getString(R.string.edit_succeeded));
				Toast.makeText((Context) this,
						(CharSequence) this
								.getString(R.string.edit_succeeded), 0).show();
				// contactRecord holds email in company and address in title, matching how onCreate
				// read them. After this, its numbers field refers to this form's own list.
				this.contactRecord.name = this.contactName;
				this.contactRecord.firstNumber = this.numbers.get(0);
				this.contactRecord.numbers = this.numbers;
				this.contactRecord.company = this.email;
				this.contactRecord.title = this.address;
			} else {
				tts2.queueSpeak(this.getString(R.string.contact_information));
				Toast.makeText((Context) this,
						(CharSequence) this
								.getString(R.string.contact_information), 0)
						.show();
			}
		}
		return addResult > 0;
	}

	/**
	 * Modes 0, 2 and 3 edit one number; every other value allows several.
	 */
	private boolean isSingleNumberType() {
		return this.addContactType == 0
				|| this.addContactType == 2
				|| this.addContactType == 3;
	}

	/**
	 * Writes the chosen group after a save. It does nothing when no group was picked or the group
	 * is unchanged. Otherwise it inserts a membership row for a contact that had none, or updates
	 * the existing one. The contact id comes from contactRecord in edit mode, or from the first
	 * data row whose display name equals the saved name.
	 */
	private void updateGroupMembership() {
		if (this.groupId == -1 || this.groupId == this.originalGroupId) {
			return;
		}
		String contactId;
		if (this.contactRecord != null) {
			contactId = this.contactRecord.contactId;
		} else {
			final Cursor cursor = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[] { "contact_id" }, "display_name=?",
					new String[] { this.contactName }, null);
				// If no row carries the name, membership is skipped without error.
				if (!cursor.moveToFirst()) {
					cursor.close();
					return;
				}
				contactId  = cursor.getString(0);
				cursor.close();
		}
		// A contact with no group needs a new membership data row tied to its raw contact id. A
		// contact already in a group has the group id of its membership rows overwritten; all
		// matching rows change.
		if (this.originalGroupId == -1) {
			final ContentValues values = new ContentValues();
			values.put("raw_contact_id", SimContactManager2.getRawContactId(this.getContentResolver(), contactId));
			values.put("data1", Integer.valueOf(this.groupId));
			values.put("mimetype", "vnd.android.cursor.item/group_membership");
			this.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		} else {
			final ContentValues values = new ContentValues();
			values.put("data1", Integer.valueOf(groupId));
			this.getContentResolver().update(ContactsContract.Data.CONTENT_URI,
					values, "contact_id=? and mimetype=?",
					new String[] { contactId,
							"vnd.android.cursor.item/group_membership" });
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Request code 1 is the group picker. Only the OK result replaces groupId, defaulting to
		// -1 when the extra is absent, so a cancelled pick leaves the group unchanged.
		if (requestCode == 1 && resultCode == -1) {
			this.groupId = data.getIntExtra("groupId", -1);
			this.refreshList();
		}
	}

	@Override
	public void onBackPressed() {
		// At the top level, unsaved changes ask for confirmation first. Only the secondary choice
		// discards them and closes the screen.
		if (this.modified && this.level <= 1) {
			ConfirmDialog.show(this, this.getString(R.string.you_have_made_chang),
					new FlingDialog.ResultListener() {
						@Override
						public void onResult(final boolean secondary) {
							if (secondary) {
								SpeakManager.getInstance().queueSpeak(
										ContactCompose.this.getString(R.string.back));
								ContactCompose.this.finish();
							}
						}
					});
		} else {
			// Without unsaved changes, or inside a sub-level, Back speaks and either leaves the
			// sub-level or closes the screen.
			SpeakManager.getInstance().queueSpeak(
					this.getString(R.string.back));
			if (this.level > 1) {
				this.goBack((ListTouchFormActivity) this);
			} else {
				this.finish();
			}
		}
	}

	/**
	 * Reads the mode extras and fills the fields, from the call manager's record in edit mode or
	 * otherwise from the PhoneNumber and name extras. It then enters the top level, whose callback
	 * builds the items.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent intent = this.getIntent();
		this.invokeType = intent.getIntExtra("InvokeType", 0);
		this.addContactType = intent.getIntExtra("AddcontactType", 1);
		final String number = intent.getStringExtra("PhoneNumber");
		final String name = intent.getStringExtra("name");
		// Edit mode copies the record's fields and ignores the number extra, but a non-empty name
		// extra still overrides the record's name below.
		if (this.invokeType == 1) {
			this.contactRecord = PhoneCallManager.getInstance()
					.getCallListener();
			this.contactName = this.contactRecord.name;
			this.primaryNumber = this.contactRecord.firstNumber;
			this.numbers.addAll(this.contactRecord.numbers);
			this.email = this.contactRecord.company;
			this.address = this.contactRecord.title;
			this.originalGroupId = this.queryGroupId(this.contactRecord.contactId);
			this.groupId = this.originalGroupId;
		} else if (!TextUtils.isEmpty((CharSequence) number)) {
			// A passed number becomes both the primary number and the only list entry.
			this.primaryNumber = number;
			this.numbers.add(number);
		}
		if (!TextUtils.isEmpty((CharSequence) name)) {
			this.contactName = name;
		}
		final ListTouchFormActivity.Level level = new ListTouchFormActivity.Level(null, this,
				this.refreshCallback, this.refreshCallback);
		level.setLabels(this.getString(R.string.contact_information_1),
				this.getString(R.string.contact_information_1));
		this.enterLevel(this, level);
		// In mode 4 with name and number already known, the cursor moves to the add-number row,
		// which is spoken with the level prefix.
		if (this.addContactType == 4
				&& !TextUtils.isEmpty((CharSequence) this.contactName)
				&& !TextUtils.isEmpty((CharSequence) this.primaryNumber)) {
			for (int i = 0; i < this.items.size(); ++i) {
				final CommonListItem item = this.items.get(i);
				if (item instanceof ActionListItem && ((ActionListItem)item).itemId == R.string.addmorenumber) {
					this.gestureListView.selectPosition(i, false, false);
					AppHelper.speakIfEnabled(level.speakPrefix + ","
							+ ((ActionListItem)item).getCommonSpeakString(this));
					break;
				}
			}
		}
	}

	/**
	 * Routes a tap on an action row by its item id. Save items run the save path, and field rows
	 * set up an input dialog. Number, group and quick-call rows open a sub-level, the group picker
	 * or a page. Cases that set up a dialog break to the shared InputDialog.show call at the end;
	 * the rest return.
	 */
	@Override
	public void onItemClick(final AdapterView<?> arg0, final View arg1,
			final int position, final long id) {
		// While a save runs, taps only speak a wait message.
		if (this.saving) {
			AppHelper.speakIfEnabled(this.getString(R.string.saving_contacts_pl));
		} else {
			final CommonListItem listItem = this.items.get(position);
			if (listItem instanceof ActionListItem) {
				String prompt = null;
				final String content = null;
				String defValue = null;
				int ime = 1;
				InputValidator validator = null;
				InputDialog.OnInputListener listener = null;
				switch (((ActionListItem)listItem).itemId) {
				case R.string.addascontacttoloc:
				case R.string.addascontacttosim1:
				case R.string.addascontacttosim2:
				case R.string.savecontact:
					// The flag is set before saving so repeated taps are ignored; on success the
					// screen finishes, and on failure the flag is cleared.
					this.saving = true;
					if (this.checkAndSave(((ActionListItem)listItem).itemId)) {
						// Each number with a bound key is stored as a CALL_SOMEONE key item,
						// serialized to JSON under the key manager's config key for those keys;
						// numbers without a key are skipped.
						if (!this.quickCallKeys.isEmpty()) {
							final STKeyManager keyMgr = new STKeyManager();
							for (final String number : this.numbers) {
								final QuickCallList.KeyConfig conf = this.quickCallKeys.get(number);
								if (conf != null) {
									final Keys keys = conf.getKeys();
									final KeyListItem keyItem = new KeyListItem(keys,
											STFuntions.CALL_SOMEONE);
									final String key = keyMgr.getConfigKey(keyItem.getmKeys());
									keyItem.setData(conf.buildConfigString(number,
											this.contactName));
									SpeakManager.getInstance().putString(key,
											JSON.toJSONString(keyItem, KeyListItem.jsonFilter,
													new SerializerFeature[0]));
								}
							}
						}
						// Group membership is written after the save, because a new contact can
						// only be found by name once it exists.
						this.updateGroupMembership();
						final String[] numbs = new String[this.numbers.size()];
						for (int j = 0; j < this.numbers.size(); ++j) {
							numbs[j] = this.numbers.get(j);
						}
						// Call-history entries for every saved number take the new name.
						CallHistory.updateNamesForNumbers(this.context,
								this.contactName, numbs);
						this.setResult(-1);
						this.finish();
						return;
					}
					this.saving = false;
					return;
				case R.string.contact_name:
					prompt = this.getString(R.string.input_contact_name);
					defValue = this.contactName;
					validator = SimContactManager2.inputValidator;
					listener = new InputDialog.OnInputListener() {
						@Override
						public void onInput(final String result) {
							ContactCompose.this.contactName = result;
							ContactCompose.this.refreshList();
						}
					};
					break;
				case R.string.contact_number:
					// selectedNumber is the row's shown value. An empty row gives "", which
					// indexOf does not find unless numbers holds "", so the single-number dialog
					// appends the result instead.
					this.selectedNumber = ((ActionListItem) listItem).value;
					if (this.isSingleNumberType()) {
						prompt = this.getString(R.string.input_contact_phonenumber);
						defValue = this.selectedNumber;
						ime = 3;
						validator = SimContactManager2.inputValidator;
						listener = new InputDialog.OnInputListener() {
							@Override
							public void onInput(String result) {
								final int idx = ContactCompose.this.numbers
										.indexOf(ContactCompose.this.selectedNumber);
								// A missing entry is appended and made primary; an edit at index 0
								// also updates primaryNumber so the two stay in step.
								if (idx < 0) {
									ContactCompose.this.numbers.add(result);
									ContactCompose.this.primaryNumber = result;
								} else {
									ContactCompose.this.numbers.set(idx, result);
									if (idx == 0) {
										ContactCompose.this.primaryNumber = result;
									}
								}
								ContactCompose.this.refreshList();
							}
						};
						break;
					}
					// In multi-number layouts the row opens a sub-level whose delete and update
					// choices act on selectedNumber.
					final ListTouchFormActivity.Level level = new ListTouchFormActivity.Level(new int[] { R.string.delete,
							R.string.update }, this, null,
							null);
					level.setLabels(this.getString(R.string.phone_number_operat), null);
					this.enterLevel(this, level);
					return;
				case R.string.delete:
					// remove drops the first equal entry. primaryNumber follows the new first
					// entry, but keeps its old value when the list becomes empty.
					this.numbers.remove(this.selectedNumber);
					if (!this.numbers.isEmpty()) {
						this.primaryNumber = this.numbers.get(0);
					}
					// modified is set directly because this path does not call refreshList.
					this.modified = true;
					this.goBack((ListTouchFormActivity) this);
					return;
				case R.string.update:
					prompt = this.getString(R.string.input_contact_phonenumber);
					defValue = this.selectedNumber;
					ime = 3;
					// Updates use the dialog's default validator rather than the SIM validator
					// used by the other number inputs.
					validator = InputDialog.defaultValidator;
					listener = new InputDialog.OnInputListener() {
						@Override
						public void onInput(final String result) {
							final int idx = ContactCompose.this.numbers
									.indexOf(ContactCompose.this.selectedNumber);
							ContactCompose.this.numbers.set(idx, result);
							if (idx == 0) {
								ContactCompose.this.primaryNumber = result;
							}
							ContactCompose.this.modified = true;
							ContactCompose.this.goBack((ListTouchFormActivity) ContactCompose.this);
						}
					};
					break;
				case R.string.contact_email:
					prompt = this.getString(R.string.input_contact_email);
					// No default value is passed, so the dialog opens empty even when an email is
					// already set.
					ime = 33;
					listener = new InputDialog.OnInputListener() {
						@Override
						public void onInput(final String result) {
							ContactCompose.this.email = result;
							ContactCompose.this.refreshList();
						}
					};
					break;
				case R.string.contact_address:
					prompt = this.getString(R.string.input_contact_address);
					ime = 1;
					listener = new InputDialog.OnInputListener() {
						@Override
						public void onInput(final String result) {
							ContactCompose.this.address = result;
							ContactCompose.this.refreshList();
						}
					};
					break;
				case R.string.contact_group:
					// The picker's answer arrives in onActivityResult under request code 1.
					final Intent intent = new Intent((Context) this,
							ContactGroups.class);
					intent.putExtra("invoke_type", 2);
					this.startActivityForResult(intent, 1);
					return;
				case R.string.addmorenumber:
					prompt = this.getString(R.string.input_contact_phonenumber);
					ime = 3;
					validator = SimContactManager2.inputValidator;
					listener = new InputDialog.OnInputListener() {
						@Override
						public void onInput(final String result) {
							// The first number added becomes primary only when none is set yet.
							if (ContactCompose.this.primaryNumber == null) {
								ContactCompose.this.primaryNumber = result;
							}
							ContactCompose.this.numbers.add(result);
							ContactCompose.this.refreshList();
						}
					};
					break;
				case R.string.quik_call_settings:
					// Quick-call keys need a number. With none, the missing-number prompt is
					// spoken; one number binds straight to primaryNumber, and several open a page
					// to choose one.
					if (this.numbers.isEmpty()) {
						AppHelper.speakIfEnabled(this
								.getString(R.string.contact_number_cann));
						return;
					}
					if (this.numbers.size() > 1) {
						this.pushPage(new ListPage(this) {
							@Override
							public void loadItems(final List<CommonListItem> items) {
								for (int i = 0; i < ContactCompose.this.numbers
										.size(); ++i) {
									final String number = ContactCompose.this.numbers
											.get(i);
									final QuickCallList.KeyConfig conf = ContactCompose.this.quickCallKeys
											.get(number);
									// Item ids are list indices, so a click maps straight back
									// into numbers; the description shows the bound key's name, if
									// any.
									items.add(new ActionListItem(i, number,
											(conf == null) ? null : conf
													.getKeys().getName(activity)));
								}
							}

							@Override
							public void onCommonItemClick(
									final ActionListItem actionListItem) {
								final String phoneNumber = ContactCompose.this.numbers
										.get(actionListItem.itemId);
								ContactCompose.this.bindQuickCallKey(phoneNumber);
							}

							@Override
							public String getDefaultTitle() {
								return this.activity.getString(R.string.select_number_inter);
							}
						});
						return;
					}
					this.bindQuickCallKey(this.primaryNumber);
					return;
				default:
					return;
				}
				// content is always null here; prompt, default value, input type, validator and
				// listener come from the case above.
				InputDialog.show(this, prompt, content, defValue, ime,
						validator, listener);
			}
		}
	}

}

/*
 * Lists the contacts starred in the system contacts provider as favorites, with an action item
 * first that opens the contact picker to add more. loadItems fetches only id, name and ringtone,
 * so each favorite starts as a placeholder (isDummy) whose phone numbers fillPhoneNumbers loads
 * when that row is about to be spoken. Clicking a favorite asks for confirmation and unstars it.
 * The alt action pushes a multi-select page over the same favoriteContacts list and unstars every
 * chosen contact in one provider update. The page reloads when the picker returns RESULT_OK under
 * the add_top_contacts request code.
 */
package com.elvator.phonepackage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import app.common.AppHelper;
import app.dialog.ConfirmDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.kc.R;
import com.elvator.phonepackage.phone.ContactUnstarrer;
import com.elvator.support.ui.ActionPage;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.MultiSelectPage;

import java.util.ArrayList;
import java.util.List;

public class FavoriteContactList extends ActionPage {

	public FavoriteContactList(CommonListActivity activity) {
		super(activity);
	}

	/**
	 * Holds the starred contacts of the last load; the multi-select page reads it, and single
	 * removals keep it in step with getItems().
	 */
	private List<FavoriteContactItem> favoriteContacts = new ArrayList<FavoriteContactItem>();

	public class FavoriteContactItem extends ContactItem {
		FavoriteContactItem(String id, String name, String ringtone) {
			super(id, name, ringtone);
			// Marks the item as not yet having its phone numbers; fillPhoneNumbers clears the flag
			// after querying them.
			this.isDummy = true;
		}

		@Override
		protected String getItem() {
			// [已选中]***
			if (isSelectable()) {
				// While the item is selectable, as on the multi-select page, the label is prefixed
				// with the selected or not-selected string in square brackets.
				return	"[" + activity.getString(isSelected() ? R.string.selected : R.string.not_selected) + "]"
						+ super.getItem();
			} else {
				return super.getItem();
			}
		}
		
		@Override
		protected String getSpeakString() {
			if (isDummy) {
				// Works from the list's highlighted position rather than from this item, loading
				// that row's numbers on first speech and speaking that row's common string; a
				// position outside the items yields an empty string.
				final int postion = activity.gestureListView.getSelectedPosition();
				List<CommonListItem> items = getItems();
				if (postion >= 0 && postion < items.size()) {
					fillPhoneNumbers(postion, postion + 1);
					if (items.size() > postion) {
						return FavoriteContactList.this.getItems().get(postion).getCommonSpeakString(activity);
					}
				}
				return "";
			} else {
				return getItem() + ",[n1]" + getDescription();
			}
		}
	}

	// Loads the phone numbers of the placeholder items in the given range; always handles posStart
	protected void fillPhoneNumbers(int posStart, int posEnd) {
		List<CommonListItem> items = getItems();
		int i = posStart;
		do {
			CommonListItem _item = items.get(i);
			// Only placeholder favorites are queried, so the leading action item and rows already
			// filled are passed over.
			if (_item.isDummy && _item instanceof FavoriteContactItem) {
				FavoriteContactItem item = (FavoriteContactItem) _item;
				String contactId = item.contactId;
				// Fetches every phone row of the contact by its id, in the order the provider
				// returns them.
				Cursor cursor = activity.getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] {
							ContactsContract.CommonDataKinds.Phone.NUMBER
						},
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
						null,
						null);
				while (cursor.moveToNext()) {
					String number = cursor.getString(0);
					if (!TextUtils.isEmpty(number)) {
						// Spaces and hyphens are stripped, so "010-1234 5678" is stored as
						// "01012345678".
						item.addNumber(number.replaceAll("[ -]", ""));
						try {
							// Slot and index default to -1. SimContactManager2's operator, when
							// present, supplies both; otherwise only the index comes from
							// SimContactManager and the slot stays -1. Each number row overwrites
							// the values set by the row before, so the last row's values remain. A
							// failure is printed and the number stays added.
							int slot = -1;
							int idx = -1;
							if (SimContactManager2.getSimOperator() != null) {
								slot = SimContactManager2.getSimOperator().parseSlotFromCursor(cursor);
								idx = SimContactManager2.getSimOperator().getCursorSlot(cursor);
							} else if (SimContactManager.getInstance(activity) != null) {
								idx = SimContactManager.getInstance(activity).getSimIndex(cursor);
							}
							item.setAccountType(slot);
							item.setGroupId(idx);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				cursor.close();
				// When no non-empty number was found, an empty number is added; clearing isDummy
				// below keeps the contact from being queried again.
				if (item.firstNumber == null) {
					item.addNumber("");
				}
				item.isDummy = false;
			}
		} while (++i < posEnd);
	}

	@Override
	protected void performPrimaryAction() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		// The request code is the add_top_contacts string resource id, the same one passed in
		// onCommonItemClick.
		case R.string.add_top_contacts:
			if (resultCode == Activity.RESULT_OK) {
				this.reload();
			}
			break;
		}
	}

	@Override
	public void onCommonItemClick(ActionListItem a) {
		Intent intent = new Intent(activity, ContactList.class);
		// Opens the contact list with the InvokeType extra; its result comes back to
		// onActivityResult.
		intent.putExtra("InvokeType", 15);
		activity.startActivityForResult(intent, R.string.add_top_contacts);
	}

	@Override
	public void onItemClicked(final CommonListItem commonListItem) {
		final FavoriteContactItem item = (FavoriteContactItem) commonListItem;
		
		ConfirmDialog.show(activity,
				activity.getString(R.string.ok_to_remove_favori,
				item.getItem()),
				isOK -> {
					if (isOK) {
						// Unstars the contact in the provider first, then drops the item from both
						// the backing list and the displayed items before refreshing the view.
						ContactUnstarrer.unstarContact(activity, Long.parseLong(item.contactId));
						favoriteContacts.remove(item);
						getItems().remove(item);
						AppHelper.speakIfEnabled(
								activity.getString(R.string.removed_successfull));
						refresh();
					}
				});
	}

	@Override
	public void loadItems(final List<CommonListItem> commonItems) {
		// The add action always sits at position 0, ahead of the favorites.
		commonItems.add(new ActionListItem(R.string.add_top_contacts, activity.getString(R.string.add_top_contacts)));
		favoriteContacts.clear();
		// Asks only for starred contacts, sorted by display name with the device locale's
		// collation.
		final Cursor cur = activity.getContentResolver().query(Contacts.CONTENT_URI, new String[] {
				Contacts._ID,
				Contacts.DISPLAY_NAME,
				Contacts.CUSTOM_RINGTONE
			},
			Contacts.STARRED + " = ?", new String[] {"1"}, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		// A null or closed cursor leaves only the action item in the list.
		if(null != cur && !cur.isClosed()) {
			while(cur.moveToNext()) {
				String contactId = cur.getString(0);
				String contactName = cur.getString(1);
				String ringTone = cur.getString(2);

				FavoriteContactItem contact = new FavoriteContactItem(contactId, contactName, ringTone);
				favoriteContacts.add(contact);
			}
		}
		commonItems.addAll(favoriteContacts);
	}

	@Override
	public String getDefaultTitle() {
		return activity.getString(R.string.favorite_contacts);
	}
	
	@Override
	public void onAltAction() {
		// With no favorites the alt action does nothing.
		if (favoriteContacts.isEmpty()) {
			return;
		}
		
		activity.pushPage(new MultiSelectPage(activity) {
			@Override
			public void loadItems(List<CommonListItem> items) {
				// The multi-select page shows the same item objects, so onSelectAction reads the
				// selection state from them.
				items.addAll(favoriteContacts);
				super.loadItems(items);
			}
			
			@Override
			public void onSelectAction() {
				List<FavoriteContactItem> selectedItems = new ArrayList<FavoriteContactItem>();
				for (CommonListItem item : getItems()) {
					if (item.isSelected() && item instanceof FavoriteContactItem) {
						selectedItems.add((FavoriteContactItem)item);
					}
				}
				
				if (selectedItems.isEmpty()) {
					AppHelper.speakIfEnabled(activity.getString(R.string.you_have_not_select));
					return;
				}
				
				ConfirmDialog.show(activity, activity.getString(R.string.contacts_unstar_confirm),
						isOK -> {
							if (isOK) {
								// Builds one IN clause from the selected ids, so ids 3, 7 and 12
								// give "_id in (3,7,12)", and clears STARRED for all of them in a
								// single update.
								StringBuilder where = new StringBuilder();
								where.append(Contacts._ID).append(" in (");
								boolean first = true;
								for (ContactItem item : selectedItems) {
									if (first) {
										first = false;
									} else {
										where.append(",");
									}
									where.append(item.contactId);
								}
								where.append(")");
								
					    		ContentResolver cr = activity.getContentResolver();
					    		ContentValues values = new ContentValues();
					    		values.put(Contacts.STARRED, 0);
						    	cr.update(Contacts.CONTENT_URI, values, where.toString(), null);
						    	
						    	AppHelper.speak(activity.getString(R.string.removed_successfull));
								// Returns to the previous page after announcing success.
								activity.goBack();
							}
						}
				);
			};
		});
	}
}

/*
 * Action menu for one call-log entry, pushed from CallLogList. loadItems picks the actions that
 * apply to the entry, based on contact status, dual SIM, group size and blacklist state, and
 * onCommonItemClick carries them out by dialing, opening contact or message screens, deleting
 * call-log rows, or pushing CallGroupList or BlacklistTypeList, both of which read entry and owner
 * from this page. Each delete asks for confirmation, speaks the result and goes back.
 */
package com.elvator.phonepackage.phone;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.provider.CallLog;
import android.widget.Toast;

import app.dialog.ConfirmDialog;
import app.dialog.InputDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.EffectPlayer;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.BlacklistManager;
import com.elvator.phonepackage.CallRecordItem;
import com.elvator.phonepackage.ContactCompose;
import com.elvator.phonepackage.ContactList;
import com.elvator.phonepackage.MMSActivity;
import com.elvator.phonepackage.PhoneUtil;
import com.elvator.phonepackage.SimContactManager2;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

class CallLogMenu extends ListPage {
	final CallLogList owner;
	final CallRecordItem entry;

	CallLogMenu(CallLogList owner, CommonListActivity activity, CallRecordItem entry) {
		super(activity);
		this.owner = owner;
		this.entry = entry;
	}

	@Override
	public void loadItems(List<CommonListItem> libs) {
		// This array fixes the order of the menu; entries are skipped or swapped per entry below.
		int[] ids = new int[] { R.string.callfromlog, R.string.sendmms, R.string.addcontact, R.string.addcontact_number,
				R.string.calllogingroup, R.string.copy_number, R.string.add_to_blacklist, R.string.deletecalllog,
				R.string.batch_delete, R.string.deleteallfrom, R.string.deleteall };
		entry.getDisplayName();
		for(int id: ids) {
			ActionListItem alItem = null;
			// showNumber is true when no contact name was found, so the add-contact actions
			// appear only for numbers without a contact.
			if((id == R.string.addcontact || id == R.string.addcontact_number) && !entry.showNumber) {
				continue;
			} else if(id == R.string.callfromlog) {
				int defaultSlot = SpeakManager.getInstance().getInt("sim_default", -1);
				// With two active SIMs and no default slot (-1), the single call action is
				// replaced by one action per SIM.
				if (PhoneUtil.isDualSimActive(activity) && defaultSlot == -1) {
					libs.add(new ActionListItem(R.string.callwithsim1, activity.getString(R.string.callwithsim1)));
					libs.add(new ActionListItem(R.string.callwithsim2, activity.getString(R.string.callwithsim2)));
					continue;
				} else {
					alItem = new ActionListItem(id, activity.getString(id));
				}
			} else if(id == R.string.deleteall) {
				alItem = new ActionListItem(id, activity.getString(R.string.delete_allcalls));
			} else if(id == R.string.deleteallfrom) {
				// CallNumberItem marks the number in the spoken text when it is all digits.
				alItem = new CallNumberItem(this, id, activity.getString(R.string.delete_calllog_and, entry.number));
			} else if(id == R.string.deletecalllog) {
				if(!(this.entry instanceof CallLogList.CallLogEntry)) {
					continue;
				} else if(((CallLogList.CallLogEntry)this.entry).count != 1) {
					continue;
				} else {
					alItem = new ActionListItem(id, activity.getString(id));
				}
			} else if(id == R.string.calllogingroup) {
				// Only grouped entries have a group to open.
				if(!(entry instanceof CallLogList.CallLogEntry)) {
					continue;
				} else {
					alItem = new ActionListItem(id, activity.getString(id));
				}
			} else if(id == R.string.add_to_blacklist) {
				// A null number or an unblocked one offers adding; a blocked one offers removal
				// instead.
				if(entry.contactName == null || !BlacklistManager.getInstance(activity).isBlocked(entry.contactName, -1)) {
					 alItem = new ActionListItem(id, activity.getString(id));
				} else {
					String realName = BlacklistManager.getInstance(activity).getBlockModeLabel(activity, entry.contactName);
					if (realName != null) {
						// The block label is used both as the introduction and as the spoken
						// selection.
						alItem = new BlacklistRemoveItem(this, R.string.remove_to_blacklist, activity.getString(R.string.remove_to_blacklist), realName, realName);
					} else {
						alItem = new ActionListItem(R.string.remove_to_blacklist, activity.getString(R.string.remove_to_blacklist));
					}
				}
			} else {
				alItem = new ActionListItem(id, activity.getString(id));
			}

			libs.add(alItem);
		}
	}

	/**
	 * Deletes the rows matching the raw where clause exp after the user confirms, speaks deleteok
	 * when at least one row went, and goes back to the list.
	 */
	private void confirmDelete(String exp, String msg) {
		ConfirmDialog.showFromPanel(this, msg, yes -> {
			if (yes) {
				int res = activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, exp, null);
				SpeakManager.getInstance().queueSpeak(res >= 1 ? activity.getString(R.string.deleteok) : activity.getString(R.string.deletefailed));
				activity.goBack();
			}
		});
	}

	@Override
	public void onCommonItemClick(ActionListItem item) {
		switch(item.itemId) {
			case R.string.callfromlog:
				PhoneUtil.callNumber(activity, entry.number, entry.contactName);
				break;

			case R.string.callwithsim1:
				// 0 and 1 are the SIM slot indexes passed to PhoneUtil.
				PhoneUtil.selectSimForCall(activity, entry.contactName, 0);
				break;

			case R.string.callwithsim2:
				PhoneUtil.selectSimForCall(activity, entry.contactName, 1);
				break;

			case R.string.addcontact:
                Activity a = activity;
				// The entered name and the raw number go to ContactCompose with AddcontactType 4.
				InputDialog.show(a, a.getString(R.string.input_contact_name), null, null, 1, SimContactManager2.inputValidator, name -> {
                    final Intent intent = new Intent(activity, ContactCompose.class);
                    intent.getIntExtra("InvokeType", 0);
                    // 新建联系人
                    intent.putExtra("PhoneNumber", entry.contactName);
                    intent.putExtra("name", name);
                    intent.putExtra("AddcontactType", 4);
                    activity.startActivity(intent);
                });
				break;

			case R.string.addcontact_number: {
                final Intent intent = new Intent(activity,  ContactList.class);
                // 添加到已有联系人
                intent.putExtra("InvokeType", 12);
                intent.putExtra("new_num", entry.contactName);
                activity.startActivity(intent);
            }
            break;

			case R.string.viewcalllogfrom:
			case R.string.calllogingroup:
                activity.pushPage(new CallGroupList(CallLogMenu.this, activity));
				break;

			case R.string.deleteallfrom:
				// sqlEscapeString quotes the number; a null contactName becomes the text null
				// through String.valueOf.
				confirmDelete(CallLog.Calls.NUMBER + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(entry.contactName)),
						activity.getString(R.string.remove_all_calllog_with_w, entry.number));
				break;

			case R.string.deleteall:
                a = activity;
				ConfirmDialog.showSingleKey(a, a.getString(R.string.ok_to_delete_all_calllog, a.getString(R.string.call_history)), yes -> {
					if (yes) {
						// A null selection deletes every row of the call log.
						int res = activity.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
						SpeakManager.getInstance().queueSpeak(res >= 1 ? activity.getString(R.string.deleteok) : activity.getString(R.string.deletefailed));
						activity.goBack();
					}
				});
				break;

			case R.string.batch_delete:
                // The menu is popped first so the multi-select page opens over the call list.
                activity.goBack();
				owner.batchDelete();
				break;

			case R.string.deletecalllog:
				// slot holds the row _ID of the entry, so exactly one row matches.
				confirmDelete(CallLog.Calls._ID + "=" + entry.slot, activity.getString(R.string.are_you_sure_you_wa_14));
				break;

			case R.string.copy_number:
                EffectPlayer.copyToClipboard(entry.contactName, activity);
                Toast.makeText(activity, activity.getString(R.string.number_copied), Toast.LENGTH_SHORT).show();
                SpeakManager.getInstance().speak(activity.getString(R.string.number_copied));
                break;

			case R.string.sendmms:
				MMSActivity.startMessage(activity, entry.contactName, -1L);
				break;

			case R.string.add_to_blacklist:
                activity.pushPage(new BlacklistTypeList(CallLogMenu.this, activity));
				break;

			case R.string.remove_to_blacklist:
				// A negative result means removal failed; on success the menu is reloaded so its
				// items reflect the new blacklist state.
				if (BlacklistManager.getInstance(activity).removeFromBlacklist(entry.contactName) < 0) {
					SpeakManager.getInstance().speak(activity.getString(R.string.failed_to_remove_bl));
				} else {
					SpeakManager.getInstance().speak(activity.getString(R.string.remove_blacklist_su));
                    reload();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public String getDefaultTitle() {
		return activity.getString(R.string.callhistory_menu_w);
	}
}

/*
 * Shows the phone's call log as a spoken, gesture-driven list that works as a stack of levels,
 * each with its own click listener and load callbacks. loadFromIntent reads the view mode and
 * pushes the first level. New missed calls and blocked calls load one item per row, while the
 * other views fold rows into GroupedCallEntry items keyed by number and type, whose contact names
 * are looked up later. Clicking a record pushes an action menu built by deleteAllCallback and
 * handled by menuItemClickListener. The per-number level fills placeholder rows from the shared
 * cursor in loadDummyItems, and every deletion sets deleteClause and filterClause before
 * confirmDeletion deletes, recounts and decides how far to go back.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Toast;

import app.dialog.ConfirmDialog;
import app.dialog.InputDialog;

import com.elvator.common.TouchFormActivity;
import com.elvator.common.EffectPlayer;
import com.elvator.common.DeviceUtil;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.SpeakManager;
import com.elvator.phonearea.GetLocationByNumber;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

public class CallHistory extends CommonStartActivity {
	private SharedPreferences prefs;
	
	/**
	 * Holds the value returned by PhoneUtil.getActiveSimCount, set in loadFromIntent and passed to
	 * getSlotDes when each row's SIM label is built.
	 */
	private int simSlot = 0;
	
	@SuppressLint("HandlerLeak")
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Maps "number,type" to the one grouped entry for that pair. Rejected calls are folded into
	 * the missed type before the key is built, so both share an entry. loadCallsFromCursor clears
	 * the map on every reload.
	 */
	private Map<String, GroupedCallEntry> entryMap = new HashMap<String, CallHistory.GroupedCallEntry>();

	/**
	 * Shared query result. queryCursor and loadGroupEntries close the previous cursor before
	 * replacing it. loadDummyItems reads rows by list position, so list order must match cursor
	 * order.
	 */
	private Cursor cursor = null;

	/**
	 * Set when a record is clicked, or by deleteByNumberListener. It is read by the menu builder,
	 * the menu actions, the blacklist level, confirmDelete and loadGroupEntries.
	 */
	CallRecordItem selectedEntry = null;

	/**
	 * Reused for menu labels and for confirmation prompts, so its value is whatever the last menu
	 * build or delete action stored.
	 */
	String title = "";

	/**
	 * Selection handed to deleteCallLog when the user confirms a deletion.
	 */
	String deleteClause = null;

	/**
	 * Selection that confirmDeletion recounts after deleting, to see whether the current list
	 * still has rows. Null means every non-blocked call, because countCalls adds the blocked
	 * exclusion itself.
	 */
	String filterClause = null;

	/**
	 * Rebuilds the action menu for selectedEntry each time the menu level loads. The blocked-call
	 * view gets only the single-delete and clear options. Other views start from the full list and
	 * drop options that do not fit the entry or the view.
	 */
	LevelCallback deleteAllCallback = new LevelCallback() {
		@Override
		public void invoke() {
			items.clear();
			
			int opts[];
			if (invokeType == 7) {
				opts = new int[] {
					R.string.deletecalllog, R.string.clear,
				};
			} else {
				opts = new int[] {
					R.string.callfromlog, R.string.sendsmsfromlog,
					R.string.addcontact, R.string.addcontact_number,
					R.string.calllogingroup, R.string.copy_number, 
					R.string.add_to_blacklist, R.string.deletecalllog, 
					R.string.deleteallfrom, R.string.deleteall 
				};
			}
			
			// Read once and captured by the anonymous items, so their spoken text uses the name as
			// it was when the menu was built.
			final String name = selectedEntry.getDisplayName();
			
			for (int opt : opts) {
				// Add-contact options appear only when showNumber is set, which
				// GroupedCallEntry.setLoadedName does when no contact name was found for the
				// number.
				if (opt == R.string.addcontact || opt == R.string.addcontact_number) {
					if (!selectedEntry.showNumber) {
						continue;
					}
				}

				if (opt == R.string.callfromlog) {
					// A default SIM of -1 means none is chosen. With two active SIMs and no
					// default, two call items are offered, each prefixed with that SIM's info.
					// Otherwise one plain call item is offered.
					int slot = SpeakManager.getInstance().getInt("sim_default", -1);
					if (PhoneUtil.isDualSimActive(CallHistory.this) && slot == -1) {
						items.add(new ActionListItem(R.string.callwithsim1, 
								SimContactManager2.getSimInfo(CallHistory.this, 0) + getString(R.string.callwithsim1_display, name)) {
							@Override
							protected String getSpeakString() {
								String speak = super.getSpeakString();
								
								// When the name is all digits, the spoken text gets the "[n1]"
								// marker in front of it, the same marker the record texts put
								// before raw numbers.
								if (TextUtils.isDigitsOnly(name)) {
									return speak.replace(name, "[n1]" + name);
								} else {
									return speak;
								}
							}
						});
						items.add(new ActionListItem(R.string.callwithsim2, 
								SimContactManager2.getSimInfo(CallHistory.this, 1) + getString(R.string.callwithsim2_display, name)) {
							@Override
							protected String getSpeakString() {
								String speak = super.getSpeakString();
								
								if (TextUtils.isDigitsOnly(name)) {
									return speak.replace(name, "[n1]" + name);
								} else {
									return speak;
								}
							}
						});
						
						continue;
					} else {
						items.add(new ActionListItem(opt, getString(R.string.call_display, name)) {
							@Override
							protected String getSpeakString() {
								String speak = super.getSpeakString();
								
								if (TextUtils.isDigitsOnly(name)) {
									return speak.replace(name, "[n1]" + name);
								} else {
									return speak;
								}
							}
						});
						
						continue;
					}
					
				} 
				
				// The label names the current view's category. Views 2 and 6 get no delete-all
				// item, because no branch matches them.
				if (opt == R.string.deleteall) {
					if (invokeType == 4) {
						items.add(new ActionListItem(opt, getString(opt, getString(R.string.acceptcalls))));
					} else if (invokeType == 5) {
						items.add(new ActionListItem(opt, getString(opt, getString(R.string.dialedcalls))));
					} else if (invokeType == 3) {
						items.add(new ActionListItem(opt, getString(opt, getString(R.string.missingcalls))));
					} else if (invokeType == 1) {
						items.add(new ActionListItem(opt, getString(R.string.delete_allcalls)));
					}
					continue;
				} 

				// The label includes the selected number. Views other than 1, 3, 4 and 5 get no
				// item here.
				if (opt == R.string.deleteallfrom) {
					if (invokeType == 4) {
						title = getString(R.string.remove_accept_calllog_from,
								selectedEntry.number);
						items.add(new ActionListItem(opt, title) {
							@Override
							protected String getSpeakString() {
								String speak = super.getSpeakString();
								
								// Reads selectedEntry at speak time rather than a captured copy,
								// so it follows the current selection.
								if (TextUtils.isDigitsOnly(selectedEntry.number)) {
									return speak.replace(selectedEntry.number, "[n1]" + selectedEntry.number);
								} else {
									return speak;
								}
							}
						});
					} else if (invokeType == 5) {
						title = getString(R.string.delete_calllog_to,
								selectedEntry.number);
						items.add(new ActionListItem(opt, title) {
							@Override
							protected String getSpeakString() {
								String speak = super.getSpeakString();
								
								if (TextUtils.isDigitsOnly(selectedEntry.number)) {
									return speak.replace(selectedEntry.number, "[n1]" + selectedEntry.number);
								} else {
									return speak;
								}
							}
						});
					} else if (invokeType == 3) {
						title = getString(R.string.remove_missed_calllog_from,
								selectedEntry.number);
						items.add(new ActionListItem(opt, title) {
							@Override
							protected String getSpeakString() {
								String speak = super.getSpeakString();
								
								if (TextUtils.isDigitsOnly(selectedEntry.number)) {
									return speak.replace(selectedEntry.number, "[n1]" + selectedEntry.number);
								} else {
									return speak;
								}
							}
						});
					} else if (invokeType == 1) {
						title = getString(R.string.delete_calllog_and,
								selectedEntry.number);
						items.add(new ActionListItem(opt, title) {
							@Override
							protected String getSpeakString() {
								String speak = super.getSpeakString();
								
								if (TextUtils.isDigitsOnly(selectedEntry.number)) {
									return speak.replace(selectedEntry.number, "[n1]" + selectedEntry.number);
								} else {
									return speak;
								}
							}
						});
					}
					continue;
				} 

				if (opt == R.string.sendsmsfromlog) {
					items.add(new ActionListItem(opt, getString(R.string.send_sms_to, name)) {
						@Override
						protected String getSpeakString() {
							String speak = super.getSpeakString();
							
							if (TextUtils.isDigitsOnly(name)) {
								return speak.replace(name, "[n1]" + name);
							} else {
								return speak;
							}
						}
					});
					continue;
				} 

				if (opt == R.string.clearallmissingcall) {
					if (invokeType != 2) {
						continue;
					}
					
					items.add(new ActionListItem(opt, getString(opt)));
					continue;
				} 
				
				// Always offered in the new-missed and blocked views. Elsewhere it is offered only
				// for a grouped entry holding exactly one call, because confirmDelete deletes by
				// the entry's single _id. A group with a count of 3 would otherwise lose just one
				// of its three calls.
				if (opt == R.string.deletecalllog) {
					if (invokeType != 2 && invokeType != 7) {
						if (!(selectedEntry instanceof GroupedCallEntry)
								|| ((GroupedCallEntry) selectedEntry).count != 1) {
							continue;
						}
					}
					
					items.add(new ActionListItem(opt, getString(opt)));
					continue;
				} 
				
				// In group mode it is offered except in the new-missed view. Outside group mode it
				// is offered only for grouped entries, because the per-number listing needs a
				// number and type to query.
				if (opt == R.string.calllogingroup) {
					if (groupMode) {
						if (invokeType == 2) {
							continue;
						}
						items.add(new ActionListItem(opt, getString(opt)));
						continue;
					} else {
						if (invokeType == 2 || !(selectedEntry instanceof GroupedCallEntry)) {
							continue;
						}
						items.add(new ActionListItem(opt, getString(opt)));
						continue;
					}
				} 
				
				if (opt == R.string.viewcalllogfrom) {
					title = getString(R.string.view_all_with,
							selectedEntry.number);
					items.add(new ActionListItem(opt, title));
					continue;
				} 
				
				if (opt == R.string.add_to_blacklist) {
					// contactName is checked against the blacklist with -1 as the second argument.
					// If it is blocked, the menu offers removal instead, showing the current block
					// mode as the description and speaking it after the label.
					if (selectedEntry.contactName != null
							&& BlacklistManager.getInstance(CallHistory.this).isBlocked(selectedEntry.contactName, -1)) {
						String desc = BlacklistManager.getInstance(CallHistory.this).getBlockModeLabel(CallHistory.this, selectedEntry.contactName);
						if (desc != null) {
							items.add(new ActionListItem(R.string.remove_to_blacklist, 
									getString(R.string.remove_to_blacklist), desc) {
								@Override
								protected String getSpeakString() {
									return CallHistory.this.getString(R.string.remove_to_blacklist)
											+ CallHistory.this.getString(R.string.current_selection) + desc;
								}
							});
							
							continue;
						} else {
							items.add(new ActionListItem(R.string.remove_to_blacklist, 
								getString(R.string.remove_to_blacklist)));
							
							continue;
						}
					} else {
						items.add(new ActionListItem(opt, getString(opt)));
						
						continue;
					}
				}

				// Options with no special rule, such as copy_number and clear, use their own
				// string as the label.
				items.add(new ActionListItem(opt, getString(opt)));
			}
		}
	};

	/**
	 * Handles clicks on call records in the top-level lists. Other item types are ignored.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			CommonListItem item = items.get(pos);
			if (item instanceof CallRecordItem) {
				selectedEntry = (CallRecordItem) item;
				
				// 标记为已读
				if (invokeType == 2) {
					markCallRead(selectedEntry.slot);
				}
				
				// In the missed view, every new missed or rejected row from that number is marked
				// read.
				if (invokeType == 3) {
					markMissedRead(selectedEntry.contactName);
				}
				
				// The menu level passes deleteAllCallback in both callback slots, so each reload
				// rebuilds the options from the current selectedEntry.
				Level menuLevel = new Level(null, menuItemClickListener,
						deleteAllCallback, deleteAllCallback);
				menuLevel.setLabels(
						getString(R.string.callhistory_menu_w),
						getString(R.string.callhistory_menu_w));
				enterLevel(CallHistory.this, menuLevel);
			}
		}
	};

	OnItemClickListener menuItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The menu level holds only ActionListItem entries built by deleteAllCallback, and
			// itemId is the string resource id used in the switch.
			int opt = ((ActionListItem) items.get(position)).itemId;
			
			switch (opt) {
			case R.string.sendsmsfromlog:
				// For grouped entries, contactName keeps the raw number while number is replaced
				// by the display name. That is why the SMS, SIM, copy and blacklist actions pass
				// contactName.
				MMSActivity.startMessage(CallHistory.this, selectedEntry.contactName, -1L);
				break;
			case R.string.callwithsim1:
				PhoneUtil.selectSimForCall(CallHistory.this, selectedEntry.contactName, 0);
				break;
			case R.string.callwithsim2:
				PhoneUtil.selectSimForCall(CallHistory.this, selectedEntry.contactName, 1);
				break;
			case R.string.callfromlog:
				PhoneUtil.callNumber(CallHistory.this, selectedEntry.number,
						selectedEntry.contactName);
				break;
			case R.string.addcontact_number:
				// Opens the contact list with InvokeType 12, passing the number as new_num.
				Intent intent = new Intent(getApplication(), ContactList.class);
				intent.putExtra("InvokeType", 12);
				intent.putExtra("new_num", selectedEntry.contactName);		
				startActivity(intent);
				break;
			case R.string.addcontact:
				// Asks for a name, checked by SimContactManager2.inputValidator, then opens
				// ContactCompose with the number, the typed name and AddcontactType 4.
				InputDialog.show(CallHistory.this, getString(R.string.input_contact_name), null, null, 1, SimContactManager2.inputValidator,
						new InputDialog.OnInputListener() {
							@Override
							public void onInput(String text) {
								Intent intent = new Intent(CallHistory.this,
										ContactCompose.class);
								intent.getIntExtra("InvokeType", 0);
								intent.putExtra("PhoneNumber",
										selectedEntry.contactName);
								intent.putExtra("name", text);
								intent.putExtra("AddcontactType", 4);
								startActivity(intent);
							}
						});
				break;
			case R.string.copy_number:		
				EffectPlayer.copyToClipboard(selectedEntry.contactName, CallHistory.this);
				Toast.makeText(CallHistory.this, getString(R.string.number_copied),
						Toast.LENGTH_SHORT).show();
				SpeakManager.getInstance().speak(getString(R.string.number_copied));
				break;
			case R.string.clearallmissingcall:
				// Clears the new flag on every call-log row, then closes the activity.
				markCallsRead();
				SpeakManager.getInstance().queueSpeak(getString(R.string.cleared));
				finish();
				break;
			case R.string.calllogingroup:
			case R.string.viewcalllogfrom:
				// groupAll makes loadGroupEntries list every non-blocked call with this number,
				// whatever its type. In the new level, deleteByNumberListener turns each click
				// into a single-row delete.
				groupMode = true;
				groupAll = true;
				Level groupLevel = new Level(null,
						deleteByNumberListener, groupCallback, groupCallback);
				groupLevel.setLabels(getString(R.string.calllogingroup_w),
						getString(R.string.calllogingroup_w));
				enterLevel(CallHistory.this, groupLevel);
				break;
			case R.string.clear:
				// Deletes all blocked calls. The filter and the delete selection are the same.
				filterClause = "type=" + CallLog.Calls.BLOCKED_TYPE;
				deleteClause = filterClause;
				
				confirmDeletion(getString(R.string.prompt_clear_interception_calllog));
				
				break;
			// The filter also serves as the delete selection, so the whole current view is
			// removed. The missed view includes rejected calls.
			case R.string.deleteall:
				if (invokeType == 4) {
					filterClause = "type=" + CallLog.Calls.INCOMING_TYPE;
					title = getString(R.string.acceptcalls);
				} else if (invokeType == 5) {
					filterClause = "type=" + CallLog.Calls.OUTGOING_TYPE;
					title = getString(R.string.dialedcalls);
				} else if (invokeType == 3) {
					filterClause = MessageFormat.format(
							"{0} = {1} or {0} = {2}", 
							CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE, CallLog.Calls.REJECTED_TYPE);
					title = getString(R.string.missingcalls);
				} else if (invokeType == 1) {
					// The filter here means "all non-blocked calls", so the delete leaves the
					// blocked calls that this view never shows.
					filterClause = "type <> " + CallLog.Calls.BLOCKED_TYPE;
					title = getString(R.string.call_history);
				}
				
				deleteClause = filterClause;
				
				confirmDeletion(getString(R.string.ok_to_delete_all_calllog, title));
				
				break;
			// filterClause covers the whole view, so the recount shows whether other numbers
			// remain. deleteClause adds the quoted number, so only this number's calls in that
			// category are deleted. In the all-calls view the filter is null, which counts every
			// non-blocked call.
			case R.string.deleteallfrom:
				if (invokeType == 4) {
					filterClause = "type=" + CallLog.Calls.INCOMING_TYPE;
					deleteClause = "type=" + CallLog.Calls.INCOMING_TYPE + " AND "
							+ "number=" + sqlQuote(selectedEntry.contactName);
					title = getString(R.string.remove_all_calllog_from_w, 
							selectedEntry.number, getString(R.string.acceptcalls));
				} else if (invokeType == 5) {
					filterClause = "type=" + CallLog.Calls.OUTGOING_TYPE;
					deleteClause = "type=" + CallLog.Calls.OUTGOING_TYPE + " AND "
							+ "number=" + sqlQuote(selectedEntry.contactName);
					title = getString(R.string.remove_all_calllog_to_w, 
							selectedEntry.number, getString(R.string.dialedcalls));
				} else if (invokeType == 3) {
					filterClause = MessageFormat.format(
							"{0} = {1} or {0} = {2}", 
							CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE, CallLog.Calls.REJECTED_TYPE
							);
					deleteClause = MessageFormat.format(
							"({0} = {1} or {0} = {2}) AND {3} = {4}", 
							CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE, CallLog.Calls.REJECTED_TYPE,
							CallLog.Calls.NUMBER, sqlQuote(selectedEntry.contactName));
					title = getString(R.string.remove_all_calllog_from_w, 
							selectedEntry.number, getString(R.string.missingcalls));
				} else if (invokeType == 1) {
					filterClause = null;
					deleteClause = "number=" + sqlQuote(selectedEntry.contactName);
					title = getString(R.string.remove_all_calllog_with_w, 
							selectedEntry.number);
				}
				
				confirmDeletion(title);

				break;
			case R.string.deletecalllog:
				confirmDelete();
				break;
			case R.string.add_to_blacklist:
				// Pushes a level listing the three block types. blacklistItemClickListener handles
				// the choice.
				Level level = new Level(blacklistTypeIds, blacklistItemClickListener, null, null);
				level.setLabels(getString(R.string.blacklist_contacts_type_desc), null);
				enterLevel(CallHistory.this, level);
				
				break;
			case R.string.remove_to_blacklist:
				// A negative result means removal failed. On success, the menu row at the same
				// position turns back into an add item and the list is redrawn.
				if (BlacklistManager.getInstance(CallHistory.this).removeFromBlacklist(selectedEntry.contactName) < 0) {
					SpeakManager.getInstance().speak(getString(R.string.failed_to_remove_bl));
				} else {
					SpeakManager.getInstance().speak(getString(R.string.remove_blacklist_su));

					items.set(position, new ActionListItem(R.string.add_to_blacklist, getString(R.string.add_to_blacklist)));
					adapter.notifyDataSetChanged();
				}
				
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Order matters. The clicked position in this list is passed to addToBlacklist as the chosen
	 * type.
	 */
	private int[] blacklistTypeIds = new int[] {
			R.string.blacklist_contacts_type_tele,
			R.string.blacklist_contacts_type_msg,
			R.string.blacklist_contacts_type_all
	};
	
	OnItemClickListener blacklistItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			String contactName = selectedEntry.contactName;
			// An empty number cannot be blacklisted, so nothing is stored and a notice is spoken.
			if (TextUtils.isEmpty(contactName)) {
				SpeakManager.getInstance().speak(getString(R.string.the_number_is_empty));
				return;
			}
			
			// A non-null result means the number was added. The clicked row becomes a remove item,
			// and goBack returns one level.
			if (BlacklistManager.getInstance(CallHistory.this).addToBlacklist(contactName, selectedEntry.number, position) != null) {
				items.set(position, new ActionListItem(R.string.remove_to_blacklist, getString(R.string.remove_to_blacklist)));
				adapter.notifyDataSetChanged();
				
				SpeakManager.getInstance().speak(getString(R.string.add_blacklist_succe));
				
				goBack((CommonListActivity) CallHistory.this);
			} else {
				SpeakManager.getInstance().speak(getString(R.string.add_failed));
			}
		}
	};

	/**
	 * True while the per-number level is shown. The main level's callback in loadFromIntent sets
	 * it back to false on reload.
	 */
	private boolean groupMode = false;

	/**
	 * Only the menu action shown sets this, always to true. When false, loadGroupEntries would
	 * also filter by the entry's call type.
	 */
	private boolean groupAll = false;

	/**
	 * Loads the per-number level. confirmDeletion also calls it directly to reload that level
	 * after a delete.
	 */
	LevelCallback groupCallback = new LevelCallback() {
		@Override
		public void invoke() {
			loadGroupEntries();
		}
	};

	public boolean isGroupMode() {
		return groupMode;
	}

	// 混合类型的列表（全部、搜索结果、分组）需朗读通话类型
	public boolean isSpeakCallType() {
		// The all-calls view, search results and the per-number level mix call types, so each
		// record's type must be spoken.
		return isSingleMode();
	}

	// 记录朗读顺序：姓名在前或日期在前（读屏设置，默认姓名在前）
	public boolean isNameFirst() {
		// Stored under "CallLogNameFirst" in SpeakManager settings. It defaults to true when the
		// key is unset.
		return SpeakManager.getInstance().getBoolean("CallLogNameFirst", true);
	}

	// 日期在前时是否同时朗读号码（读屏设置）
	public boolean isShowNumber() {
		// Stored under "CallLogShowNumber". It defaults to false.
		return SpeakManager.getInstance().getBoolean("CallLogShowNumber", false);
	}

	/**
	 * Used by the per-number level. confirmDelete and confirmDeletion compare the current listener
	 * with this one to tell whether that level is active.
	 */
	OnItemClickListener deleteByNumberListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			selectedEntry = (CallRecordItem) items.get(pos);
			confirmDelete();
		}
	};

	// 将字符串转为可直接用于SQL语句的带引号文本
	private static String sqlQuote(String value) {
		// Wraps the text in single quotes and doubles any quotes inside, so O'Hara becomes
		// 'O''Hara'. String.valueOf turns a null number into the quoted text 'null', not SQL NULL.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	private void confirmDelete() {
		// The row is always deleted by its _id. filterClause is then set to whatever the current
		// list shows, so the recount in confirmDeletion matches it: the number's calls in the
		// per-number level, new missed and rejected calls in view 2, or the view's type otherwise.
		deleteClause = "_id=" + selectedEntry.slot;
		
		if (getItemClickListener() == deleteByNumberListener) {
			filterClause = "number=" + sqlQuote(selectedEntry.contactName);
		} else if (invokeType == 4) {
			filterClause = "type=" + CallLog.Calls.INCOMING_TYPE;
		} else if (invokeType == 5) {
			filterClause = "type=" + CallLog.Calls.OUTGOING_TYPE;
		} else if (invokeType == 2) {
			filterClause = MessageFormat.format(
					"({0} = {1} or {0} = {2}) AND {3} = 1", 
					CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE, CallLog.Calls.REJECTED_TYPE,
					CallLog.Calls.NEW
					);
		} else if (invokeType == 7) {
			filterClause = "type=" + CallLog.Calls.BLOCKED_TYPE;
		} else if (invokeType == 3) {
			filterClause = MessageFormat.format(
					"{0} = {1} or {0} = {2}", 
					CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE, CallLog.Calls.REJECTED_TYPE);
		} else if (invokeType == 1) {
			filterClause = null;
		} else {
			confirmDeletion(getString(R.string.are_you_sure_you_wa_14));
			
			return;
		}
		
		confirmDeletion(getString(R.string.are_you_sure_you_wa_14));
	}

	/**
	 * One list row for all calls sharing a number and type, with a call count. isDummy stays true
	 * and loaded stays false until the contact-name lookup has run.
	 */
	class GroupedCallEntry extends CallRecordItem {
		private int count = 0;
		boolean loaded = false;

		/**
		 * Looks up the contact name for the raw number. If none is found, it falls back to the
		 * number and flags it as hidden, then posts to refreshHandler so the list is redrawn.
		 */
		Thread loadThread = new Thread() {
			@Override
			public void run() {
				number = DeviceUtil.getContactName(CallHistory.this, contactName);
				
				boolean isHidden = false;
				if (number == null || number.trim().length() == 0) {
					number = contactName;
					isHidden = true;
				}
				
				setLoadedName(number, isHidden);
				
				refreshHandler.sendEmptyMessage(1);
			};
		};

		/**
		 * The query is sorted newest first, so slot, date and duration come from the newest call
		 * for this pair. The increment makes the count start at one.
		 */
		GroupedCallEntry(boolean isDummy, int slot, String number, int callType, long date, long duration, String simInfo) {
			super(CallHistory.this, isDummy);
			
			this.slot = slot;
			this.contactName = this.number = number;

			this.callType = callType;
			this.date = date;
			this.duration = duration;

			count++;
			
			// Placeholder spoken text and description built from the date alone. updateTexts
			// replaces them once the name is loaded.
			speakText = "," + "[n0]" + DeviceUtil.formatDate(CallHistory.this, date, true);
			description = DeviceUtil.formatDate(CallHistory.this, date, false);
			this.simLabel = simInfo;
		}

		@Override
		protected void updateTexts() {
			// The spoken text is: the call type (only in mixed lists), then the number with "[n1]"
			// or the name, then area, SIM label and date, then the count. The short description
			// holds only area, SIM label and date. With a count of 3, both end in calllog_count
			// formatted with 3.
			String phoneArea = PhoneUtil.getPhoneArea(contactName);
			
			StringBuilder des = new StringBuilder();
			StringBuilder desShort = new StringBuilder();

			if (!(activity instanceof CallHistory) || ((CallHistory) activity).isSingleMode()) {
				des.append(CallRecordItem.getCallTypeText(CallHistory.this,
						callType));
				des.append(":");
			}
			
			des.append(",");
			des.append(showNumber? "[n1]" + this.contactName : this.number);
			des.append(",");
			
			if (phoneArea != null) {
				des.append(phoneArea);
				des.append(",");
				
				desShort.append(phoneArea);
				desShort.append(",");
			}
			
			if (simLabel != null) {
				des.append(simLabel);
				des.append(",");
				
				desShort.append(simLabel);
				desShort.append(",");
			}
			
			des.append("[n0]").append(formatDate(activity, date, true));
			desShort.append(formatDate(activity, date, false));

			speakText = 
					des.append(",").append(CallHistory.this.getString(R.string.calllog_count, count)).toString();
			description = 
					desShort.toString();
		}

		/**
		 * Only the count changes. The date and duration arguments are ignored, so the entry keeps
		 * the newest call's details.
		 */
		public void addCall(long date, long duration) {
			count++;
		}

		/**
		 * Stores the looked-up name, rebuilds the texts and marks the entry as filled.
		 */
		public void setLoadedName(String loadedNumber, boolean isHidden) {
			this.number = loadedNumber;
			showNumber = isHidden;
			
			updateTexts();

			isDummy = false;

			loaded = true;
		}

		/**
		 * Starts the background name lookup. loaded is set first so a later loadDummyItems pass
		 * does not start the same Thread again, since starting a Thread twice throws
		 * IllegalThreadStateException.
		 */
		public void formatDuration() {
			loaded = true;

			loadThread.start();
		}

		@Override
		public int compareTo(Object o) {
			// Orders entries by date, oldest first.
			return Long.compare(date, ((CallRecordItem) o).date);
		}

		@Override
		protected String getDescription() {
			// Adds the call count to the short description built by updateTexts.
			return description + "," + CallHistory.this.getString(R.string.calllog_count, count);
		}

		@Override
		protected String getItem() {
			return number;
		}
		
		@Override
		protected String getSpeakString() {
			// If the name has not been loaded yet, the lookup runs on the calling thread, so the
			// spoken text already holds the name. loaded is set first so formatDuration will not
			// start the thread later.
			if (!loaded) {
				loaded = true;
				
				loadThread.run();
			}
			
			return super.getSpeakString();
		}
	}

	// 1 全部记录, 2 新未接来电, 3 未接来电, 4 已接来电, 5 已拨电话, 6 搜索结果, 7 拦截记录
	private int invokeType = 1;

	private final IntentFilter directDialFilter = new IntentFilter(
			"com.elvator.phonepackage.action.directdial");
	/**
	 * When direct dial is enabled, calls the record currently selected in the list view. It does
	 * nothing if the selection is not a call record or has an empty contactName. It is registered
	 * in onResume and unregistered in onPause.
	 */
	private final BroadcastReceiver directDialReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (DeviceUtil.isDirectDialEnabled()) {
				CommonListItem selectedItem = gestureListView.getSelectedListItem();
				String number = null;
				String contactName = null;
				
				if (selectedItem != null && selectedItem instanceof CallRecordItem) {
					CallRecordItem callRecord = (CallRecordItem) selectedItem;
					number = callRecord.number;
					contactName = callRecord.contactName;
				}
				
				
				if (!TextUtils.isEmpty(contactName)) {
					PhoneUtil.callNumber(CallHistory.this, number, contactName);
				}
			}
		}
	};

	/**
	 * Runs the view's query only to test for rows, then closes it. The list loaders query again.
	 */
	private boolean hasRecords() {
		queryCursor();
		if (cursor != null) {
			boolean hasRecords = cursor.getCount() > 0;
			cursor.close();
			return hasRecords;
		}

		return false;
	}

	public boolean isMissedMode() {
		return invokeType == 2;
	}
	
	public boolean isSingleMode() {
		// True for the mixed-type views (all calls, search results) and for the per-number level.
		return invokeType == 1 || invokeType == 6 || groupMode;
	}

	/**
	 * Builds the grouped list in one pass. The first row seen for each number and type becomes the
	 * entry, and later rows only raise its count. For example, three missed calls and one rejected
	 * call from the same number give one missed-type entry with a count of 4.
	 */
	private void loadCallsFromCursor() {
		items.clear();
		entryMap.clear();

		queryCursor();

		int numberCol = cursor.getColumnIndex(CallLog.Calls.NUMBER);
		int typeCol = cursor.getColumnIndex(CallLog.Calls.TYPE);
		int slotCol = cursor.getColumnIndex(CallLog.Calls._ID);
		int dateCol = cursor.getColumnIndex(CallLog.Calls.DATE);
		int durationCol = cursor.getColumnIndex(CallLog.Calls.DURATION);

		while (cursor.moveToNext()) {
			String number = cursor.getString(numberCol);
			int type = cursor.getInt(typeCol);
			long date = cursor.getLong(dateCol);
			long duration = cursor.getLong(durationCol);
			
			// 拒接记录与未接记录归为一组
			if (type == CallLog.Calls.REJECTED_TYPE) {
				type = CallLog.Calls.MISSED_TYPE;
			}

			String key = number + "," + type;
			GroupedCallEntry groupedEntry = entryMap.get(key);
			if (groupedEntry != null) {
				groupedEntry.addCall(date, duration);
				continue;
			}
			
			// The SIM label and _id are taken from the first, newest row only.
			String simInfo = MultipSimAdapter.getInstance().getSlotDes(this, cursor, false, simSlot);
			int slot = cursor.getInt(slotCol);
			groupedEntry = new GroupedCallEntry(true, slot, number, type, date, duration, simInfo);
			entryMap.put(key, groupedEntry);
			items.add(groupedEntry);
		}
		
		cursor.close();
	}

	/**
	 * Lists the selected entry's number with its calls one per row, always excluding blocked
	 * calls. When groupAll is false, it also keeps only the entry's type, matching rejected calls
	 * too for missed. The cursor stays open, and one placeholder item is added per row for
	 * loadDummyItems to fill.
	 */
	private void loadGroupEntries() {
		items.clear();

		CallRecordItem entry = selectedEntry;

		String number = entry.contactName;
		int type = entry.callType;

		StringBuilder selection = new StringBuilder();
		selection.append(CallLog.Calls.NUMBER).append("=").append(sqlQuote(number));

		if (!groupAll) {
			selection.append(" AND ");
			if (type == CallLog.Calls.MISSED_TYPE) {
				selection.append("(").append(CallLog.Calls.TYPE).append("=")
						.append(type).append(" OR ").append(CallLog.Calls.TYPE)
						.append("=").append(CallLog.Calls.REJECTED_TYPE)
						.append(")");
			} else {
				selection.append(CallLog.Calls.TYPE).append("=").append(type);
			}
		}
		
		selection.append(" AND type <> " + CallLog.Calls.BLOCKED_TYPE); // 去除拦截记录
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		
		cursor = queryCallLog(null,
				selection.toString(), null);

		for (int index = 0; index < cursor.getCount(); index++) {
			items.add(new CallRecordItem(CallHistory.this, true));
		}
	}

	/**
	 * Loads every blocked call at once. The name comes from the cached name, then from a contact
	 * lookup, and finally falls back to the number flagged as hidden. A missing ring_times column
	 * gives 0.
	 */
	private void loadInterceptionLog() {
		items.clear();

		Cursor cursor = queryCallLog(null,
				CallLog.Calls.TYPE + "=" + CallLog.Calls.BLOCKED_TYPE, null);
		if (cursor != null && cursor.getCount() > 0) {
			int nameCol = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int slotCol = cursor.getColumnIndex(CallLog.Calls._ID);
			int numberCol = cursor.getColumnIndex(CallLog.Calls.NUMBER);
			int typeCol = cursor.getColumnIndex(CallLog.Calls.TYPE);
			int dateCol = cursor.getColumnIndex(CallLog.Calls.DATE);
			int durationCol = cursor.getColumnIndex(CallLog.Calls.DURATION);
			int ringTimesCol = cursor.getColumnIndex("ring_times");

			while (cursor.moveToNext()) {
				String contactName = cursor.getString(nameCol);
				int slot = cursor.getInt(slotCol);
				String number = cursor.getString(numberCol);
				int type = cursor.getInt(typeCol);
				long date = cursor.getLong(dateCol);
				long duration = cursor.getLong(durationCol);
				long ringTimes = 0;
				if (ringTimesCol != -1) {
					ringTimes = cursor.getLong(ringTimesCol);
				}
				
				if (TextUtils.isEmpty(contactName)) {
					contactName = DeviceUtil.getContactName(this, number);
				}
				
				boolean isHidden = false;
				if (TextUtils.isEmpty(contactName)) {
					contactName = number;
					isHidden = true;
				}
				
				CallRecordItem item = new CallRecordItem(CallHistory.this, false);
				item.setCallInfo(slot, contactName, number, type, isHidden, date, duration, ringTimes, 
						MultipSimAdapter.getInstance().getSlotDes(this, cursor, false, simSlot));
				
				items.add(item);
			}
		}

		if (cursor != null)
			cursor.close();
	}
	
	/**
	 * Same loading as the blocked list, restricted to rows whose new flag is 1 and whose type is
	 * missed or the literal type value in the selection.
	 */
	private void loadMissedCalls() {
		items.clear();

		Cursor cursor = queryCallLog(null,
				MessageFormat.format("({0}={1} or {0}=5) and {2}=1", 
						CallLog.Calls.TYPE,
						CallLog.Calls.MISSED_TYPE,
						CallLog.Calls.NEW
						), null);
		if (cursor != null && cursor.getCount() > 0) {
			int nameCol = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int slotCol = cursor.getColumnIndex(CallLog.Calls._ID);
			int numberCol = cursor.getColumnIndex(CallLog.Calls.NUMBER);
			int typeCol = cursor.getColumnIndex(CallLog.Calls.TYPE);
			int dateCol = cursor.getColumnIndex(CallLog.Calls.DATE);
			int durationCol = cursor.getColumnIndex(CallLog.Calls.DURATION);
			int ringTimesCol = cursor.getColumnIndex("ring_times");

			while (cursor.moveToNext()) {
				String contactName = cursor.getString(nameCol);
				int slot = cursor.getInt(slotCol);
				String number = cursor.getString(numberCol);
				int type = cursor.getInt(typeCol);
				long date = cursor.getLong(dateCol);
				long duration = cursor.getLong(durationCol);
				long ringTimes = 0;
				if (ringTimesCol != -1) {
					ringTimes = cursor.getLong(ringTimesCol);
				}
				
				if (TextUtils.isEmpty(contactName)) {
					contactName = DeviceUtil.getContactName(this, number);
				}
				
				boolean isHidden = false;
				if (TextUtils.isEmpty(contactName)) {
					contactName = number;
					isHidden = true;
				}
				
				CallRecordItem item = new CallRecordItem(CallHistory.this, false);
				item.setCallInfo(slot, contactName, number, type, isHidden, date, duration, ringTimes, 
						MultipSimAdapter.getInstance().getSlotDes(this, cursor, false, simSlot));
				
				items.add(item);
			}
		}

		if (cursor != null)
			cursor.close();
	}

	/**
	 * Builds the where clause for the current view and always adds the blocked-call exclusion.
	 * Views 1 and 2 get no type filter. View 6 uses the search_ids extra as its base clause, and
	 * falls back to the blocked exclusion alone when that extra is missing.
	 */
	private void queryCursor() {
		String where = null;
		
		if (invokeType == 3) {
			where = MessageFormat.format(
					"{0} = {1} or {0} = {2}", 
					CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE, CallLog.Calls.REJECTED_TYPE);
		} else if (invokeType == 7) {
			where = CallLog.Calls.TYPE + "=" + CallLog.Calls.BLOCKED_TYPE;
		} else if (invokeType == 4) {
			where = CallLog.Calls.TYPE + "=" + CallLog.Calls.INCOMING_TYPE;
		} else if (invokeType == 5) {
			where = CallLog.Calls.TYPE + "=" + CallLog.Calls.OUTGOING_TYPE;
		} else if (invokeType == 6) {
			where = searchIds;
		}
		
		if (where != null) {
			where += " AND type <> " + CallLog.Calls.BLOCKED_TYPE; // 去除拦截记录
		} else {
			where = "type <> " + CallLog.Calls.BLOCKED_TYPE; // 去除拦截记录
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = queryCallLog(null, where, null);
	}
	
	/**
	 * Sets the spoken prefix of the top level to the view's label and item count. Search results
	 * announce the count and keyword once, then clear the keyword so reloads stay quiet. An empty
	 * list leaves the prefix as it was.
	 */
	private void updateTitle() {
		if (items.isEmpty()) {
			return;
		}
		
		String prefix;
		Level level = levelStack.get(this.level - 1);
		
		switch (invokeType) {
		case 1:
			prefix = getString(R.string.all_call_log_interf, items.size());
			break;
		case 4:
			prefix = getString(R.string.received_phone_inte, items.size());
			break;
		case 5:
			prefix = getString(R.string.dialed_phone_interf, items.size());
			break;
		case 2:
		case 3:
			prefix = getString(R.string.missed_calls_interf, items.size());
			break;
		case 7:
			prefix = getString(R.string.interception_call_log_interf, items.size());
			break;
		case 6:
			level.speakPrefix = getString(R.string.search_results_inte_1, items.size());
			if (searchKeyword != null) {
				SpeakManager.getInstance().queueSpeak(getString(R.string.search_succeeded_w, items.size(), searchKeyword));
				
				searchKeyword = null;
			}
			return;
		default:
			return;
		}
		
		level.speakPrefix = prefix;
	}

	/**
	 * With a null selection, this clears the new flag on every row in the call log, not only
	 * missed calls. Returns the number of rows updated.
	 */
	private int markCallsRead() {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NEW, 0);
		return getContentResolver().update(CallLog.Calls.CONTENT_URI, values,
				null, null);
	}

	/**
	 * Clears the new flag on the one row with this _id.
	 */
	private int markCallRead(long id) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NEW, 0);
		return getContentResolver().update(CallLog.Calls.CONTENT_URI, values,
				"_id=" + id, null);
	}
	
	/**
	 * 将指定（多个）号码的记录名称更新
	 * 
	 */
	public static int updateNamesForNumbers(Context context, String name, String...numbers) {
		// Writes the cached name onto every row matching each quoted number and returns the total
		// number of rows changed. With no numbers given, it returns 0.
		int updateCount = 0;
		
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues(1);
		values.put(CallLog.Calls.CACHED_NAME, name);
		for (String number : numbers) {
			updateCount += resolver.update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls.NUMBER + "=" + sqlQuote(number), null);
		}
		
		return updateCount;
	}
	
	/**
	 * Always sorts newest first, which the grouping and placeholder loading rely on. The resolver
	 * may return null, which some callers check.
	 */
	private Cursor queryCallLog(String[] projection, String selection, String[] args) {
		ContentResolver resolver = getContentResolver();
		// 限制模式下只获取前10条记录
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && TouchFormActivity.isPhoneAppEvaluation) {
			return resolver.query(CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter("limit", "10").build(), projection, selection, args, "date DESC");
		}
		
		return resolver.query(CallLog.Calls.CONTENT_URI, projection, selection, args, "date" + (TouchFormActivity.isPhoneAppEvaluation ? " DESC LIMIT 10" : " DESC"));
	}
	
	private String searchIds;
	
	private String searchKeyword;
	
	/**
	 * Reads the view mode and the search extras, then pushes the first level. The new-missed and
	 * blocked views load their rows directly. Other views first check for records, and if there
	 * are none they speak a notice and finish without pushing a level.
	 */
	private void loadFromIntent(Intent intent) {
		simSlot = PhoneUtil.getActiveSimCount(this);
		
		invokeType = intent.getIntExtra("InvokeType", 1);
		searchIds = intent.getStringExtra("search_ids");
		searchKeyword = intent.getStringExtra("keyword");
		
		Level itemLevel;
		int labelId;
		
		if (invokeType == 2) {
			LevelCallback callback = () -> {
				loadMissedCalls();
				updateTitle();
			};

			itemLevel = new Level(null, itemClickListener, callback, callback);
			labelId = R.string.missingcall_w;
		} else if (invokeType == 7) {
			LevelCallback callback = () -> {
				loadInterceptionLog();
				updateTitle();
			};
			
			itemLevel = new Level(null, itemClickListener, callback,
					callback);
			labelId = R.string.call_interception_records_s;
		} else {
			if (!hasRecords()) {
				SpeakManager.getInstance().queueSpeak(getString(R.string.no_call_history));
				
				finish();
				return;
			}

			// Resetting groupMode here makes a return from the per-number level reload the grouped
			// list in mixed-type speaking order.
			LevelCallback callback = () -> {
				groupMode = false;
				loadCallsFromCursor();
				updateTitle();
			};

			itemLevel = new Level(null, itemClickListener, callback,
					callback);
			labelId = R.string.callhistory_w;
			
		}
		
		// The same label is used for both label slots of the level.
		itemLevel.setLabels(getString(labelId),
				getString(labelId));
 
		enterLevel(CallHistory.this, itemLevel);
	}
	
	/**
	 * After a confirmed delete, it speaks success if at least one row went, then recounts
	 * filterClause. If rows remain, the per-number level reloads in place, and other levels go
	 * back one. If none remain, the per-number level recounts the whole view and goes back two
	 * levels when the view still has rows. Otherwise the activity closes.
	 */
	private void confirmDeletion(String confirmTxt) {
		ConfirmDialog.show(CallHistory.this, confirmTxt, confirmed -> {
			if (confirmed) {
				int result = deleteCallLog(
						context,
						deleteClause);
				SpeakManager.getInstance().queueSpeak(getString(result >= 1 ? R.string.deleteok : R.string.deletefailed));
				
				if (countCalls(CallHistory.this, filterClause) > 0) {
					if (getItemClickListener() == deleteByNumberListener) {
						groupCallback.invoke();
						adapter.notifyDataSetChanged();
					} else {
						goBack(CallHistory.this);
					}
				} else {
					if (getItemClickListener() == deleteByNumberListener) {
						if (invokeType == 4) {
							filterClause = "type=" + CallLog.Calls.INCOMING_TYPE;
						} else if (invokeType == 5) {
							filterClause = "type=" + CallLog.Calls.OUTGOING_TYPE;
						} else if (invokeType == 3) {
							filterClause = MessageFormat.format(
									"{0} = {1} or {0} = {2}", 
									CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE, CallLog.Calls.REJECTED_TYPE);
						} else if (invokeType == 1) {
							filterClause = null;
						}
						
						// For example, deleting the last call from a number in the received view
						// leaves zero for that number. If five received calls from others remain,
						// this goes back two levels to the grouped list.
						if (countCalls(CallHistory.this, filterClause) > 0) {
							goBack(CallHistory.this, 2);
							return;
						}
					}
					
					finish();
				}
			}
		});
	}
	
	/**
	 * Returns the number of rows the provider deleted.
	 */
	private int deleteCallLog(Context c, String selection) {
		ContentResolver resolver = c.getContentResolver();
		return resolver.delete(CallLog.Calls.CONTENT_URI, selection, null);
	}
	
	/**
	 * The new flag and the number are passed as bound arguments, so the number needs no quoting
	 * here.
	 */
	private int markMissedRead(String number) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NEW, 0);
		
		String where = MessageFormat.format("({0} = {1} or {0} = {2}) and ", 
				CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE, CallLog.Calls.REJECTED_TYPE);
		where += CallLog.Calls.NEW + "=? and " + CallLog.Calls.NUMBER + "=?";
		
		return getContentResolver().update(
				CallLog.Calls.CONTENT_URI, values, where, new String[] {"1", number});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result of OK for request code 2 pops one level before normal handling.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			goBack(this);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		SpeakManager.getInstance().queueSpeak(getString(R.string.back));
		
		// At the top level, the missed views clear every new flag before leaving. Deeper levels
		// pop one level, and the activity closes if the list left behind is empty.
		if (level == 1) {
			if (invokeType == 2 || invokeType == 3) {
				markCallsRead();
			}
			
			super.onBackPressed();
		} else {
			goBack(this);
			if (items.size() == 0) {
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// 该机型使用自定义的通话类型，需转换为标准类型
		if (TextUtils.equals("ElvaTor_DM2018_msm8909", DeviceUtil.getBuildKey())) {
			// Rows using type codes 1000, 1001 and 1002 are rewritten to the standard incoming,
			// outgoing and missed types before any query runs, so type-based filters match them.
			ContentResolver resolver = getContentResolver();
			ContentValues incomingValues = new ContentValues();
			incomingValues.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
			resolver.update(CallLog.Calls.CONTENT_URI, incomingValues, "type=1000", null);
			ContentValues outgoingValues = new ContentValues();
			outgoingValues.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
			resolver.update(CallLog.Calls.CONTENT_URI, outgoingValues, "type=1001", null);
			ContentValues missedValues = new ContentValues();
			missedValues.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
			resolver.update(CallLog.Calls.CONTENT_URI, missedValues, "type=1002", null);
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Copies two Settings.System values into the default preferences only once, when the key
		// is not yet stored. A failure to read them is printed and skipped.
		if(!prefs.contains("DMCheckedSamsungCallLogDB")){
			try{
				int checked = Settings.System.getInt(
						getContentResolver(), "DMCheckedSamsungCallLogDB", 0);
				int isTrue = Settings.System.getInt(
						getContentResolver(), "DMSamsungCallLogDB", 0);
				prefs.edit().putInt("DMCheckedSamsungCallLogDB", checked)
					.putInt("DMSamsungCallLogDB", isTrue).commit();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		GetLocationByNumber.updateAreaDataFile(this);

		loadFromIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// The missed views clear every new flag when the activity is destroyed.
		if (invokeType == 2 || invokeType == 3) {
			markCallsRead();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so later getIntent calls see the new one, then pushes a fresh
		// first level for it.
		setIntent(intent);

		loadFromIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(directDialReceiver);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A restored instance closes instead of rebuilding its level stack.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.registerReceiver(directDialReceiver, directDialFilter);
	}

	public void refreshItem(final CallRecordItem item) {
		// If the item is not in the list, the index is -1, and loadDummyItems fills nothing for a
		// negative start.
		final int pos = items.indexOf(item);

		loadDummyItems(pos, pos);
	}

	/**
	 * 统计指定条件下的匹配记录总数
	 */
	public int countCalls(Context c, String selection) {
		// Every count excludes blocked calls, matching what the list queries show. A null
		// selection counts every non-blocked call.
		String args = (selection == null ? "" : selection + " AND ") + "type <> " + CallLog.Calls.BLOCKED_TYPE;
		// Only the type column is fetched, since only the row count is used. For example, the
		// selection "type=INCOMING" becomes "type=INCOMING AND type <> BLOCKED".
		String[] projection = new String[] { CallLog.Calls.TYPE };
		Cursor cursor = c.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, args, null, "date DESC");
			
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		
		return count;
	}
	
	@Override
	protected void loadDummyItems(int from, int to) {
		if (from >= 0 && items.get(from) instanceof GroupedCallEntry) {
			for (int i = from; i < to; i++) {
				GroupedCallEntry entry = (GroupedCallEntry) items
						.get(i);
				if (!entry.loaded) {
					entry.formatDuration();
				}
			}
		} else {
			// 若程序异常，通话记录已删除，则关闭本窗口
			if (cursor == null || cursor.isClosed()
					|| cursor.getCount() == 0
					|| cursor.getColumnCount() == 0) {
				finish();
				return;
			}

			// The do-while always handles the row at from, even when from equals to.
			if (cursor != null && from >= 0 && from < cursor.getCount()) {
				if (!cursor.moveToPosition(from)) {
					return;
				}
				
				int numberCol = cursor
						.getColumnIndex(CallLog.Calls.NUMBER);
				int typeCol = cursor
						.getColumnIndex(CallLog.Calls.TYPE);
				int slotCol = cursor
						.getColumnIndex(CallLog.Calls._ID);
				int dateCol = cursor
						.getColumnIndex(CallLog.Calls.DATE);
				int durationCol = cursor
						.getColumnIndex(CallLog.Calls.DURATION);
				int ringTimesCol = cursor
						.getColumnIndex("ring_times");

				do {
					CallRecordItem record = (CallRecordItem) items
							.get(from);
					if (!record.isDummy) {
						cursor.moveToNext();
						from++;
						continue;
					}
					
					String number = cursor.getString(numberCol);
					// The name comes from a contact lookup, not the cached name column. If none is
					// found, the number is shown and flagged as hidden.
					String contactName = DeviceUtil.getContactName(this, number);
					
					int type = cursor.getInt(typeCol);
					int slot = cursor.getInt(slotCol);
					long date = cursor.getLong(dateCol);
					long duration = cursor.getLong(durationCol);
					long ringTimes = 0;
					if (ringTimesCol != -1) {
						ringTimes = cursor.getLong(ringTimesCol);
					}

					boolean isHidden = false;
					if (contactName == null
							|| contactName.trim().length() == 0) {
						contactName = number;
						isHidden = true;
					}
					
					record.setCallInfo(slot, contactName, number, type,
							isHidden, date, duration, ringTimes, MultipSimAdapter.getInstance().getSlotDes(this, cursor, false, simSlot));

					cursor.moveToNext();
					from++;
				} while (!cursor.isAfterLast() && from < to);
			}
		}
	}
}

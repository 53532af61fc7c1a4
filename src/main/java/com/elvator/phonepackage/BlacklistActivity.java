/*
 * Manages the blocked-number list as a stack of touch-menu levels entered with enterLevel and left
 * with goBack. The main level lists an add row followed by the stored entries. Picking an entry
 * opens its action menu (edit number, block mode, remark, delete). Picking the add row asks for a
 * block type and then starts BlacklistAddActivity. Number and remark edits come back through
 * onActivityResult as a "word_key" extra under request codes 200 to 202. That result is saved with
 * BlacklistManager and confirmed by speech. selectedEntry and selectedPosition carry the user's
 * choice from one level to the next.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.dialog.ConfirmDialog;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.ActionListItem;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;

import java.util.ArrayList;
import java.util.List;

public class BlacklistActivity extends ListTouchFormActivity {
	
	/**
	 * This static list is shared by all instances. onCreate clears it and refills it from
	 * BlacklistManager, and the row indexes of the main level depend on its order.
	 */
	private static List<BlacklistItem> blacklistEntries = new ArrayList<BlacklistItem>();
	/**
	 * Holds the index chosen in typeOptions while the add form is open. It is later passed to
	 * addToBlacklist as the entry's type.
	 */
	private int selectedPosition = 0;
	private BlacklistItem selectedEntry;

	/**
	 * Rebuilds the main rows each time the level is shown. Row 0 is always the add entry, so entry
	 * n sits at row n+1.
	 */
	LevelCallback mainMenuBuilder = new LevelCallback() {
		@Override
		public void invoke() {
			items.clear();
			items.add(new ActionListItem(R.string.blacklist_contacts_add,
					getString(R.string.blacklist_contacts_add)));
			if (blacklistEntries != null && blacklistEntries.size() > 0) {
				items.addAll(blacklistEntries);
			}
		}
	};
	
	AdapterView.OnItemClickListener mainItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
			Level level = null;
			if (items.get(position) instanceof BlacklistItem) {
				// the first row is the "add" entry, so entries start at position 1
				selectedEntry = blacklistEntries.get(position - 1);
				items.clear();
				// The same builder is passed for both callback slots. The action rows are rebuilt
				// from selectedEntry whenever this level is shown.
				level = new Level(null, entryActionClickListener, entryMenuBuilder, entryMenuBuilder);
				level.setLabels(getString(R.string.blacklist_menu_prompts), null);
			} else if (items.get(position) instanceof ActionListItem) {
				level = new Level(typeOptions, addEntryClickListener, null, null);
				level.setLabels(getString(R.string.blacklist_contacts_type_desc), null);
			} else return;
			enterLevel(BlacklistActivity.this, level);
		}
	};
	/**
	 * The order sets the stored type value. Position 0 is calls, 1 is messages, 2 is both, and
	 * that position is passed straight to setType or addToBlacklist.
	 */
	private int[] typeOptions = {R.string.blacklist_contacts_type_tele, R.string.blacklist_contacts_type_msg, R.string.blacklist_contacts_type_all};
	
	LevelCallback entryMenuBuilder = new LevelCallback() {
		@Override
		public void invoke() {
			items.clear();
			//编辑
			items.add(new ActionListItem(R.string.blacklist_contacts_edit,
					getString(R.string.blacklist_contacts_edit)));
			//拦截方式
			if (selectedEntry != null) {
				// This row only appears when an entry is selected. Its extra text and its spoken
				// string both show the entry's current block mode, so the user hears the value
				// before changing it.
				items.add(new ActionListItem(R.string.blacklist_contact_replace_type,
						getString(R.string.blacklist_contact_replace_type),
						selectedEntry.getBlockMode().getLabel(BlacklistActivity.this)) {

					@Override
					protected String getSpeakString() {
						return getString(R.string.blacklist_contact_replace_type) + getString(R.string.current_selection) +
								selectedEntry.getBlockMode().getLabel(BlacklistActivity.this);
					}
				});
			}
			//备注
			items.add(new ActionListItem(R.string.blacklist_contacts_remark,
					getString(R.string.blacklist_contacts_remark)));
			//删除拦截
			items.add(new ActionListItem(R.string.blacklist_contacts_delete,
					getString(R.string.blacklist_contacts_delete)));
		}
	};	

	AdapterView.OnItemClickListener addEntryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
			selectedPosition = position;
			Intent intent = new Intent(BlacklistActivity.this, BlacklistAddActivity.class);
			// Request code 200 marks a new-number result in onActivityResult. No modeType extra is
			// sent, so the form opens in add mode.
			startActivityForResult(intent, 200);
		}
	};

	AdapterView.OnItemClickListener typeSelectClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
			if(selectedEntry != null) {
				// The clicked position is used directly as the new type, following the order of
				// typeOptions.
				selectedEntry.setType(position);
				if (BlacklistManager.getInstance(BlacklistActivity.this).updateBlacklistEntry(selectedEntry) == -1) {
					SpeakManager.getInstance().speak(BlacklistActivity.this.getString(R.string.failed_to_modify_bl));
				} else {
					SpeakManager.getInstance().speak(BlacklistActivity.this.getString(R.string.the_blacklist_type));
				}
				// Returns to the entry menu whether the update succeeded or failed. The menu is
				// rebuilt there with the new block mode.
				goBack(BlacklistActivity.this);
			}
		}
	};
	
	AdapterView.OnItemClickListener entryActionClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View parent, int position, long id) {
			ActionListItem item = (ActionListItem) items.get(position);
			Intent intent;
			switch (item.itemId) {
			case R.string.blacklist_contacts_edit:
				intent = new Intent(BlacklistActivity.this, BlacklistAddActivity.class);
				intent.putExtra("modeType", 1);
				intent.putExtra("number", selectedEntry != null ? selectedEntry.getNumber(): null);
				// Request 201 with modeType 1 opens the form prefilled with the current number.
				// Request 202 with modeType 2 below does the same for the remark.
				startActivityForResult(intent, 201);
				break;
			case R.string.blacklist_contacts_remark:
				intent = new Intent(BlacklistActivity.this, BlacklistAddActivity.class);
				intent.putExtra("modeType", 2);
				intent.putExtra("remark", selectedEntry != null ? selectedEntry.getRemark(): null);
				startActivityForResult(intent, 202);
				break;
			case R.string.blacklist_contact_replace_type:
				Level level = new Level(typeOptions, typeSelectClickListener, null, null);
				level.setLabels(getString(R.string.blacklist_contacts_type_desc), null);
				enterLevel(BlacklistActivity.this, level);
				break;
			case R.string.blacklist_contacts_delete:
				// Deletion waits for the dialog. The entry is removed from the shared list only
				// when removeById returns zero or more.
				ConfirmDialog.show(BlacklistActivity.this, getString(R.string.are_you_sure_you_wa_18), (isOk) -> {
					if (isOk) {
						if (BlacklistManager.getInstance(BlacklistActivity.this).removeById(selectedEntry.getId()) < 0)
							SpeakManager.getInstance().queueSpeak(getString(R.string.delete_failed));
						else {
							SpeakManager.getInstance().queueSpeak(getString(R.string.deleted_successfull));
							BlacklistActivity.blacklistEntries.remove(selectedEntry);
							// Clearing selectedEntry drops the block-mode row from any later
							// rebuild of the action menu. goBack then returns to the main list
							// without the deleted row.
							selectedEntry = null;
							BlacklistActivity.this.adapter.notifyDataSetChanged();
							goBack(BlacklistActivity.this);
						}
					}
				});
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 200 && resultCode == RESULT_OK) {
			String value = data.getStringExtra("word_key");
			// goBack runs before the duplicate check, so the type level is left on both outcomes.
			// Only a number that is not yet blocked is added to the shared list and to the current
			// rows.
			goBack(this);
			if(BlacklistManager.getInstance(this).isBlocked(value, -1)){
					SpeakManager.getInstance().queueSpeak(getString(R.string.this_number_is_alre));
					return;
			} else {
				BlacklistItem item = BlacklistManager.getInstance(this).addToBlacklist(value, selectedPosition);
				SpeakManager.getInstance().queueSpeak(getString(R.string.add_blacklist_numbe));
				blacklistEntries.add(item);
				items.add(item);
			}
		} else if (requestCode == 201 && resultCode == RESULT_OK) {
			String value = data.getStringExtra("word_key");
			// An edited number that is already blocked is rejected before the entry is changed.
			if(BlacklistManager.getInstance(this).isBlocked(value, -1)) {
					SpeakManager.getInstance().queueSpeak(getString(R.string.this_number_is_alre));
					return;
			} else {
				if(selectedEntry !=null){
					selectedEntry.setNumber(value);
				}
				if (BlacklistManager.getInstance(this).updateBlacklistEntry(selectedEntry) < 0) {
					SpeakManager.getInstance().queueSpeak(getString(R.string.failed_to_edit_numb));
					return;
				} else
					SpeakManager.getInstance().queueSpeak(getString(R.string.edit_number_success));
			}
		} else if (requestCode == 202 && resultCode == RESULT_OK) {
			String value = data.getStringExtra("word_key");
			if(selectedEntry !=null){
				selectedEntry.setRemark(value);
			}
			if (BlacklistManager.getInstance(this).updateBlacklistEntry(selectedEntry) < 0) {
				SpeakManager.getInstance().queueSpeak(getString(R.string.comment_failed));
				return;
			} else
				SpeakManager.getInstance().queueSpeak(getString(R.string.remarks_modified_su));
		} else return;
		// Reached only after a successful add, edit or remark save. Every failure and every other
		// result returns early.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onBackPressed() {
		SpeakManager.getInstance().queueSpeak(getString(R.string.back));
		// Level 1 is the main list, where Back closes the activity. Deeper levels step back one
		// level instead.
		if (level == 1) {
			super.onBackPressed();
		} else {
			goBack(this);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<BlacklistItem> loadAll = BlacklistManager.getInstance(this).getAllEntries();
		// Clearing before addAll keeps entries from a previous launch out of the static list.
		blacklistEntries.clear();
		blacklistEntries.addAll(loadAll);
		
		Level mainLevel = new Level(null, mainItemClickListener, mainMenuBuilder, mainMenuBuilder);
		mainLevel.setLabels(getString(R.string.blacklist_manage_prompts), null);
		enterLevel(this, mainLevel);
	}


}

/*
 * Shows canned reply texts stored as a JSON string array under "hangoffsms_key", falling back to
 * five built-in strings when nothing is stored. When the intent extra of the same name is true,
 * tapping a row opens an input dialog and saves the edited text. Otherwise tapping hands the text
 * to SMSSender for the last incoming number and closes the screen. In send mode, onPause ends the
 * call.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import app.common.AppHelper;
import app.dialog.InputDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.ArrayList;
import java.util.List;

/**
 * 挂断短信列表：编辑模式下修改回复内容，否则直接发送所选短信
 * */
public class HangOffSmsManager extends CommonListActivity {
	private SharedPreferences prefs;
	private List<String> replies;
	private boolean isOnlyEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Any running PhoneCallService has its state reset when the list opens. The service can be
        // null, so it is checked first.
        PhoneCallService service = PhoneCallManager.getInstance().getPhoneCallService();
        if (service != null) {
            service.resetState();
        }
        
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String json = prefs.getString("hangoffsms_key", "");
		if (!TextUtils.isEmpty(json)) {
			replies = com.alibaba.fastjson.JSON.parseArray(json, String.class);
		} else {
			// The defaults are not saved until the first edit, which then writes all five entries,
			// including the edited one.
			replies = new ArrayList<String>();
			replies.add(getString(R.string.the_clock_is_ringin));
			replies.add(getString(R.string.we_are_busy_now_pl));
			replies.add(getString(R.string.this_is_not_a_good));
			replies.add(getString(R.string.sorry_i_m_in_a_mee));
			replies.add(getString(R.string.i_m_on_another_call));
		}
		
		isOnlyEdit = getIntent().getBooleanExtra("hangoffsms_key", false);
		initList();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// onPause runs on every pause, both after finish() in send mode and when the user leaves
		// without choosing, so the call ends in both cases. Edit mode never ends it.
		if (!isOnlyEdit) {
			PhoneUtil.endCallWithSound(HangOffSmsManager.this);
		}
	}
	
		
	private void initList() {
		ListPage listPage = new ListPage(this) {
			@Override
			public String getDefaultTitle() {
				return isOnlyEdit ? HangOffSmsManager.this.getString(R.string.reply_sms_editing_i) : HangOffSmsManager.this.getString(R.string.reply_sms_selection);
			}

			@Override
			public void loadItems(List<CommonListItem> list) {
				for (int i = 0; i < replies.size(); i++) {
					String reply = replies.get(i);
					// The row id is the list index, which onCommonItemClick uses as the position
					// in replies.
					list.add(new ActionListItem(i, reply));
				}
			}

			@Override
			public void onCommonItemClick(ActionListItem item) {
				final String text = item.label;
				final int position = item.itemId;
				if (isOnlyEdit) {
					InputDialog.show(this, HangOffSmsManager.this.getString(R.string.please_enter_the_co), text, 1, InputDialog.defaultValidator, new InputDialog.OnInputListener() {
						@Override
						public void onInput(String inputText) {
							item.label = inputText;
							replies.set(position, inputText);
							// The whole list is re-serialized with fastjson and committed
							// synchronously.
							prefs.edit().putString("hangoffsms_key", com.alibaba.fastjson.JSON.toJSONString(replies)).commit();
							refresh();
							AppHelper.speakIfEnabled(HangOffSmsManager.this.getString(R.string.modified_successful));
						}
					});
				} else {
					Intent intent = new Intent(HangOffSmsManager.this, SMSSender.class);
					intent.putExtra("smsContent", text);
					intent.putExtra("phoneNumber", SubIdStateListener.lastIncomingNumber);
					// lastIncomingSlot counts from zero and sendType from one, so slot 0 is sent
					// as 1.
					intent.putExtra("sendType", SubIdStateListener.lastIncomingSlot + 1);
					HangOffSmsManager.this.startService(intent);
					HangOffSmsManager.this.finish();
				}	
			}
		};
		pushPage(listPage);
	}
}

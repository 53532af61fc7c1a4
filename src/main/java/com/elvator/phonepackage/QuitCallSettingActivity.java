package com.elvator.phonepackage;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import app.common.AppHelper;

import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;
import com.elvator.shortcut.STKeyManager;
import com.elvator.shortcut.bean.KeyListItem;
import com.elvator.shortcut.bean.STFuntions;
import com.elvator.support.ui.CommonListActivity;

/**
 * Quick-call settings: the quick-call keys (QuickCallList); after a key and a card are chosen, a
 * contact is picked in ContactList (InvokeType 4) and the key is set to call its first number,
 * stored the same way ContactCompose stores it.
 */
public class QuitCallSettingActivity extends CommonListActivity {
	private static final int REQUEST_PICK_CONTACT = 1;

	private QuickCallList.KeyConfig pendingKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pushPage(new QuickCallList(this, result -> {
			pendingKey = (QuickCallList.KeyConfig) result;
			Intent intent = new Intent(QuitCallSettingActivity.this, ContactList.class);
			intent.putExtra("InvokeType", 4);
			startActivityForResult(intent, REQUEST_PICK_CONTACT);
		}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_CONTACT && resultCode == RESULT_OK && pendingKey != null) {
			String contactId = data.getStringExtra("contact_id");
			Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, Phone.CONTACT_ID + "=?",
					new String[] { contactId }, null);
			if (cursor != null && cursor.moveToFirst()) {
				STKeyManager keyMgr = new STKeyManager();
				KeyListItem keyItem = new KeyListItem(pendingKey.getKeys(), STFuntions.CALL_SOMEONE);
				keyItem.setData(pendingKey.buildConfigString(cursor.getString(0), cursor.getString(1)));
				SpeakManager.getInstance().putString(keyMgr.getConfigKey(keyItem.getmKeys()),
						JSON.toJSONString(keyItem, KeyListItem.jsonFilter, new SerializerFeature[0]));
				AppHelper.speak(getString(R.string.set_successfully));
				// QuickCallList's own goBack(2) cannot leave its root level, so the card page is left here.
				if (level > 1) {
					goBack(this);
				} else {
					getCurrentPage().reload();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			pendingKey = null;
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

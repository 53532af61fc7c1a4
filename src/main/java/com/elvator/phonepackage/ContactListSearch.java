/*
 * Collects a name, number or similar query and hands it to ContactList as the "Uname" extra, then
 * closes itself. When started with invoke_type 1 it also carries the "smscontent" extra forward
 * and asks ContactList for InvokeType 5.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;

public class ContactListSearch extends InputTouchFormActivity {
	private EditText searchInput = null;
	private String smsContent=null;
	
	/** 自定义搜索回车等键动作 */
	@Override
	protected void onConfirm() {
		// Empty input only speaks a hint and keeps the screen open.
		if (TextUtils.isEmpty(searchInput.getText()))
			SpeakManager.getInstance().speak(
					getString(R.string.number_name_or_pin));
		else {
			// Trimming happens after the emptiness check, so input of only spaces passes it and
			// sends an empty query.
			String query = searchInput.getText().toString().trim();
			Intent intent = new Intent(getApplication(), ContactList.class);
			if(invokeType==1){
				intent.putExtra("InvokeType", 5);
				intent.putExtra("SmsContent", smsContent);
			}
			intent.putExtra("Uname", query);

			startActivity(intent);
			finish();
		}
	}
	/**
	 * Set from the intent in onCreate, before any confirm can run.
	 */
	private int invokeType=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化界面
		invokeType = getIntent().getIntExtra("invoke_type",0);
		if(invokeType==1){
			// Only mode 1 reads the SMS text; otherwise smsContent stays null and is never sent.
			smsContent=getIntent().getStringExtra("smscontent");
		}
		
		setContentView(R.layout.contacts_search_content);
		searchInput = (EditText) findViewById(R.id.search_src_text);

		// 以显示全部搜索内容
		searchInput.setMinLines(3);
		searchInput.setSingleLine(false);
		// 设置为不滚动
		searchInput.setHorizontallyScrolling(false);

		// Keyboard actions reach this activity's listener, which can route them to onConfirm.
		searchInput.setOnEditorActionListener(this);
		
		SpeakManager.getInstance().speak(getString(R.string.contactselector_query_input_prompt));
		registerEditText(searchInput);
		bindConfirmButton(R.id.bt_ok);
	}
}

/*
 * Provides a text form that returns one trimmed, non-empty string to its caller as the "word_key"
 * result. The modeType extra picks the form's purpose. Mode 0 adds a phone number, 1 edits a
 * prefilled number, and 2 edits a prefilled remark as free text. Each mode sets the spoken hint,
 * the title and the input type.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;

public class BlacklistAddActivity extends InputTouchFormActivity {
	private EditText numberInput = null;
	private TextView promptView = null;
	private String inputText = null;

	private void setupMode() {
		// A missing extra defaults to 0, the add mode. Any other value keeps the hint taken from
		// mEnterString in onCreate.
		int modeType = getIntent().getIntExtra("modeType", 0);
		switch (modeType) {
		case 0:
			hintText = getString(R.string.blacklist_contacts_add_desc);
			promptView.setText(getString(R.string.blacklist_contacts_add));
			numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
			break;
		case 1:
			hintText = getString(R.string.blacklist_contacts_edit_desc);
			promptView.setText(getString(R.string.edit_blacklist_numb));
			String number = getIntent().getStringExtra("number");
			numberInput.setInputType(InputType.TYPE_CLASS_PHONE);
			numberInput.setText(number);
			break;
		case 2:
			hintText = getString(R.string.blacklist_contacts_remark_desc);
			promptView.setText(getString(R.string.remarks_blacklist_n));
			String remark = getIntent().getStringExtra("remark");
			numberInput.setInputType(InputType.TYPE_CLASS_TEXT);
			numberInput.setText(remark);
			break;
		default:
			break;
		}
		// This is built after the switch, so the screen prompt uses the mode's hint plus the
		// swipe-to-confirm instruction.
		screenPrompt = hintText + getString(R.string.stroke_right_to_con);
		SpeakManager.getInstance().speak(hintText);
	}

	@Override
	protected void onConfirm() {
		// Surrounding spaces are trimmed, so input made only of spaces counts as empty. Empty
		// input is refused with a spoken message and the form stays open.
		inputText = numberInput.getText().toString().trim();
		if (inputText.length() > 0) {
			Intent intent = new Intent();
			intent.putExtra("word_key", inputText);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			// Every mode except 2 uses the number-cannot-be-empty message. Mode 2 uses the note
			// message.
			if (getIntent().getIntExtra("modeType", 0) != 2)
				SpeakManager.getInstance().speak(getString(R.string.the_number_cannot_b));
			else
				SpeakManager.getInstance().speak(getString(R.string.note_information_ca));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_blacklist);

		hintText = getIntent().getStringExtra("mEnterString");

		numberInput = (EditText) findViewById(R.id.et_searchword);
		// The field allows several wrapping lines, which gives room for longer remarks.
		numberInput.setMinLines(3);
		numberInput.setSingleLine(false);
		numberInput.setHorizontallyScrolling(false);
		promptView = (TextView) findViewById(R.id.search_word);

		// This must run after the views are found, because setupMode writes to numberInput and
		// promptView.
		setupMode();

		registerEditText(numberInput);
		findViewById(R.id.bt_ok).setOnClickListener(this);
	}

}

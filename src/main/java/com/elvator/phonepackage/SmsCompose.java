/*
 * Screen for writing an SMS to one or more numbers, driven by confirm and cancel keys with spoken
 * prompts. onCreate fills the number and body fields from the launching intent, chosen by
 * InvokeType, a SENDTO action or a saved draft. Confirm first moves focus from number to body,
 * then sends: through the system messaging app when NativeSmsSend is set, through a SIM picker
 * when two SIMs are active, or by starting the SMSSender service after a confirm dialog. Back
 * offers to save unsent, changed text as a draft in SmsDraftDbHelper, inserting or updating
 * according to draftId.
 */
package com.elvator.phonepackage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import app.analytics.Analytics;
import app.dialog.ConfirmDialog;

import com.elvator.common.ConfigFile;
import com.elvator.common.DeviceUtil;
import com.elvator.common.InputTouchFormActivity;
import com.elvator.common.SpeakManager;
import com.elvator.phonepackage.kc.R;

public class SmsCompose extends InputTouchFormActivity {
	private String smsContent;

	/**
	 * 电话号码编辑框
	 */
	EditText phoneNumberEdit = null;

	/**
	 * 短信内容编辑框
	 */
	EditText contentEdit = null;

	/**
	 * 调用类型
	 */
	private int invokeType = 0;
	/**
	 * Set from the NativeSmsSend extra; when true, sending goes to the system app through an
	 * ACTION_SENDTO intent instead of SMSSender.
	 */
	private boolean nativeSend = false;

	/**
	 * -1 means no draft row exists yet; after the first save it holds the inserted id, so later
	 * saves update that row.
	 */
	private long draftId = -1;
	/**
	 * Set whenever a send is started; while true, back leaves without offering to save a draft.
	 */
	private boolean sent = false;
	/**
	 * Filled only when opening a draft (InvokeType 6); back compares against it to skip the save
	 * prompt when nothing changed.
	 */
	private String originalPhoneNumber = null;
	private String originalContent = null;
	/**
	 * True only for the first onResume after onCreate, so that pass leaves the screen title out of
	 * its speech.
	 */
	private boolean firstLaunch = false;
	/**
	 * Stops repeated back presses from opening several save dialogs; onResume resets it.
	 */
	private boolean backPressHandled = false;

	/**
	 * @categroy 确定键响应函数
	 */
	@Override
	protected void onConfirm() {
		if (TextUtils.isEmpty(phoneNumberEdit.getText())) {
			Toast.makeText(SmsCompose.this, getString(R.string.sms_number_cannot_b_1),
					Toast.LENGTH_SHORT).show();
			SpeakManager.getInstance().queueSpeak(getString(R.string.sms_number_cannot_b));
			DeviceUtil.showSoftInput(phoneNumberEdit);
			return;
		}
		// Confirm is two-step: with the number field focused it only moves focus to the body and
		// reads the body back or prompts for it.
		if (phoneNumberEdit.hasFocus()) {
			contentEdit.requestFocus();
			DeviceUtil.showSoftInput(contentEdit);
			String text = contentEdit.getText().toString();
			if (text.length() > 0) {
				SpeakManager.getInstance().speak(
						"[n1]" + getString(R.string.continue_input_w,
								DeviceUtil.getDisplayNumber(this, text, false)));
			} else {
				SpeakManager.getInstance().queueSpeak(getString(R.string.please_enter_text_m));
			}
			return;
		}
		
		if (TextUtils.isEmpty(contentEdit.getText())) {
			Toast.makeText(SmsCompose.this, getString(R.string.please_enter_text_m),
					Toast.LENGTH_SHORT).show();
			SpeakManager.getInstance().queueSpeak(getString(R.string.please_enter_text_m));
			DeviceUtil.showSoftInput(contentEdit);
			return;
		}
		
		String phoneNumberStr = phoneNumberEdit.getText().toString();
		String smsContent = contentEdit.getText().toString();
		
		if (nativeSend) {
			// Selected contacts replace the typed number, joined with a trailing ";" each and
			// skipping empty numbers, e.g. "123" and "456" give "123;456;"; the shared selection
			// is then cleared.
			if (ContactList.selectedContacts.size() > 0) {
				phoneNumberStr = "";
				for (ContactItem item : ContactList.selectedContacts) {
					if (item.firstNumber == null || item.firstNumber.length() == 0) {
						continue;
					}
					phoneNumberStr += item.firstNumber + ";";
				}
				ContactList.selectedContacts.clear();
			}
			SpeakManager.getInstance().queueSpeak(getString(R.string.enter_the_system_in));
	        //使用系统发送短信
			Intent intent=new Intent(Intent.ACTION_SENDTO,
					Uri.parse("smsto:" + phoneNumberStr));
			intent.putExtra("sms_body", smsContent);
			startActivity(intent);
			return;
		}
		
		// With two active SIMs the user picks one in SimSelecter, and sending continues in
		// onActivityResult under request code 2.
		if (PhoneUtil.isDualSimActive(this)) {
			Intent intentTmp = new Intent(SmsCompose.this, SimSelecter.class);
			intentTmp.putExtra("select_for", 1);
			startActivityForResult(intentTmp, 2);
		} else {
			if (PhoneUtil.getActiveSimCount(this) > 0) {
				ConfirmDialog.show(this, getString(R.string.are_you_sure_you_wa_7), confirmed -> {
					if (confirmed) {
						sent = true;
						int sendType = 0;
						// sendType stays 0 unless the device supports two SIMs and exactly one is
						// active; then it is 2 when slot 1 is ready, else 1 when slot 0 is ready.
						if (DeviceUtil.isDualSimSupported() && PhoneUtil.getActiveSimCount(SmsCompose.this) == 1) {
							if (SimContactManager2.getSimState2(SmsCompose.this, 1) == TelephonyManager.SIM_STATE_READY) {
								sendType = 2;
							} else if (SimContactManager2.getSimState2(SmsCompose.this, 0) == TelephonyManager.SIM_STATE_READY) {
								sendType = 1;
							}
						}
						Intent intent = new Intent(SmsCompose.this,
								SMSSender.class);
						intent.putExtra("smsContent", contentEdit.getText().toString());
						intent.putExtra("invokeType", invokeType);
						intent.putExtra("phoneNumber", phoneNumberEdit.getText().toString());
						intent.putExtra("sendType", sendType);
						startService(intent);
					}
				});
			} else {
				SpeakManager.getInstance().queueSpeak(getString(R.string.your_phone_does_not));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The intent is built for every result but started only for request 2 with result 1 or 2,
		// which become sendType; other result codes send nothing.
		Intent intent = new Intent(SmsCompose.this, SMSSender.class);
		intent.putExtra("smsContent", contentEdit.getText().toString());
		intent.putExtra("invokeType", invokeType);
		intent.putExtra("phoneNumber", phoneNumberEdit.getText().toString());
		if (requestCode == 2) {//Sim
			if (resultCode == 1) {
				sent = true;
				intent.putExtra("sendType", 1);
				startService(intent);
			} else if (resultCode == 2) {
				sent = true;
				intent.putExtra("sendType", 2);
				startService(intent);
			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				//success
			} else {
				this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {		
		if (backPressHandled) {
			return;
		}
		backPressHandled = true;
		String phoneNumber = phoneNumberEdit.getText().toString();
		final String content = contentEdit.getText().toString();
		// An empty body or a send already started leaves without a prompt.
		if (sent || content.length() <= 0) {
			super.onBackPressed();
			SpeakManager.getInstance().queueSpeak(getString(R.string.back));
			return;
		}
		// For a non-draft screen originalPhoneNumber is null, so this check only passes for an
		// unchanged draft.
		if (phoneNumber.equals(originalPhoneNumber) && content.equals(originalContent)) {
			super.onBackPressed();
			SpeakManager.getInstance().queueSpeak(getString(R.string.back));
			return;
		}
		ConfirmDialog.show(this,
				getString(draftId == -1 ? R.string.do_you_want_to_save : R.string.do_you_want_to_save_1), confirmed -> {
				if (confirmed && content.length() > 0) {
					StringBuilder numberStringBuilder = new StringBuilder();
					StringBuilder numberStringBuilderWithName = new StringBuilder();
					// InvokeType 5 builds both lists from the selected contacts: "name,number"
					// joined by ";" and the bare numbers joined by ";".
					if (invokeType == 5) {
						int i = 0;
						for (ContactItem item : ContactList.selectedContacts) {						
							if (i > 0) {
								numberStringBuilderWithName.append(";"+item.name +","+item.firstNumber);
								numberStringBuilder.append(";"+item.firstNumber);
							} else {
								numberStringBuilderWithName.append(item.name +","+item.firstNumber);
								numberStringBuilder.append(item.firstNumber);
							}
							i++;
						}
					} else {
						// Splits the typed field on ";" and adds a contact name where one is
						// found, e.g. "123;456" with 123 saved as Ann gives "Ann,123;456" and
						// "123;456".
						String originalNumbers = phoneNumberEdit.getText().toString();
						if (originalNumbers.length() > 0) {
							String[] numbers = originalNumbers.split(";");
							for (int i = 0; i < numbers.length; i++) {
								String name = DeviceUtil.getContactName(SmsCompose.this, numbers[i]);
								if (name == null || name.length() <= 0) {
									if (i > 0) {
										numberStringBuilderWithName.append(";"+numbers[i]);								
									} else {
										numberStringBuilderWithName.append(numbers[i]);
									}
								} else {
									if (i > 0) {
										numberStringBuilderWithName.append(";"+name +","+numbers[i]);								
									} else {
										numberStringBuilderWithName.append(name +","+numbers[i]);
									}
								}
								numberStringBuilder.append(i > 0 ? ";" + numbers[i] : numbers[i]);
							}
						}
					}
					String numbersWithName = numberStringBuilderWithName.toString();
					String numbers = numberStringBuilder.toString();
					if (draftId == -1) {
						draftId = SmsDraftDbHelper.insertDraft(SmsCompose.this, numbersWithName, numbers, content);
					} else {
						SmsDraftDbHelper.updateDraft(SmsCompose.this, draftId, numbersWithName, numbers, content);
					}
					SpeakManager.getInstance().queueSpeak(getString(R.string.message_saved));
				}
				// The screen closes whether the user saved or declined.
				finish();
		});
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_compose);

		// Loads the configuration file from the app's private files directory before any other
		// setup.
		ConfigFile.init(getFilesDir().getAbsolutePath() + "/config.data");
		title = getString(R.string.editsms_w);

		phoneNumberEdit = (EditText) findViewById(R.id.phonenumber);
		phoneNumberEdit.setOnEditorActionListener(this);
		contentEdit = (EditText) findViewById(R.id.smscontent);
		contentEdit.setOnEditorActionListener(this);

		Intent intent = getIntent();
		nativeSend = intent.getBooleanExtra("NativeSmsSend", false);
		invokeType = intent.getIntExtra("InvokeType", 0);
		
		// InvokeType 1 keeps the passed body; without a number it prompts for one, otherwise focus
		// goes to the body.
		if (invokeType == 1) {
			smsContent = intent.getStringExtra("SmsContent");
			String phoneNumberList = intent.getStringExtra("PhoneNumber");
			contentEdit.setText(smsContent);
			if (phoneNumberList == null) {
				SpeakManager.getInstance().queueSpeak(
						getString(R.string.please_enter_sms_nu));
			} else {
				phoneNumberEdit.setText(phoneNumberList);
				contentEdit.requestFocus();
			}
			DeviceUtil.showSoftInput(contentEdit);
		} else if (invokeType == 3
				|| invokeType == 2
				|| invokeType == 4 
				|| invokeType == 5) {
			smsContent = intent.getStringExtra("SmsContent");
			String phoneNumberList = intent.getStringExtra("PhoneNumber");
			phoneNumberEdit.setText(phoneNumberList);
			contentEdit.requestFocus();
			contentEdit.setText(smsContent);			
			DeviceUtil.showSoftInput(contentEdit);
			SpeakManager.getInstance().queueSpeak(getString(R.string.please_enter_text_m));
		} else {
			String phoneNumber = intent.getStringExtra("PhoneNumber");
			// For SENDTO the scheme-specific part is the number, e.g. "smsto:123" gives "123";
			// without it focus stays on the number field.
			if ("android.intent.action.SENDTO".equals(intent.getAction())){
				Uri data = intent.getData();
				boolean isPhoneNumberAvaiable = false;
				if (data != null) {
					String scheme = data.getSchemeSpecificPart();
	     	    	if(!TextUtils.isEmpty(scheme)){
	     	    		isPhoneNumberAvaiable = true;
			        	phoneNumberEdit.setText(scheme);
			        	contentEdit.requestFocus();
			        	DeviceUtil.showSoftInput(contentEdit);
			        	SpeakManager.getInstance().queueSpeak(getString(R.string.please_enter_text_m));	
	     	       	}
				}
				
				if(!isPhoneNumberAvaiable){
					phoneNumberEdit.requestFocus();
					SpeakManager.getInstance().speak(getString(R.string.please_enter_sms_nu));
				}
		        if (intent.hasExtra("sms_body")) {
		        	String body = intent.getStringExtra("sms_body");
		        	contentEdit.setText(body);
		        }
			} else if (invokeType == 6) {
				// Opening a draft keeps its id and original text, so back can detect edits and
				// update that draft.
				draftId = intent.getLongExtra("draftid", -1);
				originalPhoneNumber = intent.getStringExtra("tel");
				originalContent = intent.getStringExtra("smscontent");
				if (originalPhoneNumber == null || originalPhoneNumber.length() <= 0) {
					phoneNumberEdit.requestFocus();
					SpeakManager.getInstance().queueSpeak(getString(R.string.please_enter_sms_nu));
					contentEdit.setText(originalContent);
				} else {
					phoneNumberEdit.setText(originalPhoneNumber);
					contentEdit.setText(originalContent);
					contentEdit.requestFocus();
					DeviceUtil.showSoftInput(contentEdit);
				}

			} else {
				if (phoneNumber == null) {
					phoneNumberEdit.requestFocus();
					DeviceUtil.showSoftInput(phoneNumberEdit);
					SpeakManager.getInstance().queueSpeak(getString(R.string.please_enter_sms_nu));
				} else {
					phoneNumberEdit.setText(phoneNumber);
					contentEdit.requestFocus();
				}
			}
		}

		registerEditText(phoneNumberEdit);
		registerEditText(contentEdit);

		bindConfirmButton(R.id.bt_ok);
		firstLaunch = true;
		// From Android Q on, a request to hold the SMS role starts when the app is not the default
		// SMS app; its result arrives under request code 4, and any exception is only printed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			try {
				if (!getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(this))) {
					// 通过反射请求成为默认短信应用
					Intent roleRequestIntent = (Intent) Class.forName("android.app.role.RoleManager").getDeclaredMethod("createRequestRoleIntent", String.class).invoke(getSystemService("role"), "android.app.role.SMS");
					startActivityForResult(roleRequestIntent, 4);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy() {
		SmsSendUtil.setComposeView(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		backPressHandled = false;
		int sdkVersion = Build.VERSION.SDK_INT; 
		// Between KitKat and Q the user is asked on every resume to make this app the default SMS
		// app while it is not.
		if (sdkVersion >= Build.VERSION_CODES.KITKAT && sdkVersion < Build.VERSION_CODES.Q) {
			String myPackageName = getPackageName();
			if (!myPackageName.equals(Telephony.Sms.getDefaultSmsPackage(this))) {
				SpeakManager.getInstance().speak(getString(R.string.please_set_point_me));
				try {
					Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
					intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, myPackageName);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Speaks the title, skipped on first launch, plus the focused field's current text when it
		// is not empty.
		if (phoneNumberEdit.hasFocus()) {
			SpeakManager.getInstance().speak((firstLaunch ? "" :  getString(R.string.editsms_w)) + (TextUtils.isEmpty(phoneNumberEdit.getText()) ? "" :  ",[n1]" + getString(R.string.continue_input_w, phoneNumberEdit.getText().toString())));
		} else if (contentEdit.hasFocus()) {
			SpeakManager.getInstance().speak((firstLaunch ? "" :  getString(R.string.editsms_w)) + (TextUtils.isEmpty(contentEdit.getText()) ? "" : ",[n1]" + getString(R.string.continue_input_w,
					DeviceUtil.getDisplayNumber(this, contentEdit.getText().toString(), false))));
		}
		// Registers this screen with SmsSendUtil while resumed; onDestroy clears it again.
		SmsSendUtil.setComposeView(this);
		firstLaunch = false;
		Analytics.onResume(this);
	}

	/**
	 * @categroy 取消键响应函数
	 */
	@Override
	protected void onCancel() {
		// Cancel steps focus back from the body to the number and reads the number; it does
		// nothing while the number field already has focus.
		if (contentEdit.hasFocus()) {
			phoneNumberEdit.requestFocus();
			String phoneNumber = phoneNumberEdit.getText().toString();
			if (phoneNumber.length() > 0) {
				SpeakManager.getInstance().speak(
						"[n1]" + getString(R.string.continue_input_w, phoneNumber));
			}
		}
	}

	/**
	 * Deletes the saved draft row if one exists, then closes the screen.
	 */
	public void discardDraft() {
		if (draftId != -1) {
			SmsDraftDbHelper.deleteById(this, draftId);	
		}
		finish();
	}
	
	/**
	 * Resets the sent flag so that back will again offer to save the text as a draft.
	 */
	public void clearSent() {
		sent = false;
	}
}

/*
 * Hosts the voice settings screens: onCreate builds one TtsSettings and pushes VoiceSettingList,
 * so pages pushed from there share that settings object.
 */
package com.elvator.support.tts;

import android.os.Bundle;

import com.elvator.support.ui.CommonListActivity;

public class InVoiceSettingActivity extends CommonListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TtsSettings settings = new TtsSettings(this);
		pushPage(new VoiceSettingList(this, settings));
	}

}

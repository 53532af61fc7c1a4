/*
 * Lists the voice modes, each with one string resource id for its name and one for its
 * description, which getName and getDescription resolve through a Context. Declaration order
 * matters, because the ordinals are used as list item ids.
 */
package com.elvator.support.tts;

import android.content.Context;

import app.common.StringIds;

public enum VoiceType {
	NaverClovaVoice(StringIds.use_naverclova_voice, StringIds.naverclova_voice_des),
	/**
	 * Both ids are 0 here; VoiceSettingList never lists this constant, so its texts are not looked
	 * up there.
	 */
	IflytekVoice(0, 0),
	ThirdVoice(StringIds.use_third_party_voi_1, StringIds.use_third_party_voi), 
	FollowDMVoice(StringIds.follow_screen_readi, StringIds.follow_the_voice_of), 
	Off(StringIds.share_screen_readin, StringIds.use_the_same_voice);

	private int nameResId;
	private int descResId;

	VoiceType(int nameResId, int descResId) {
		this.nameResId = nameResId;
		this.descResId = descResId;
	}

	public String getDescription(Context context) {
		return context.getString(descResId);
	}

	public String getName(Context context) {
		return context.getString(nameResId);
	}
}

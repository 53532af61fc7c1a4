/*
 * Top-level page listing voice modes from VoiceType. Picking a mode either stores it at once,
 * opens the installed engine list, or asks for confirmation before storing it and opening
 * KimVoiceSettingList. Row ids are enum ordinals, which onCommonItemClick maps back through
 * values().
 */
package com.elvator.support.tts;

import android.speech.tts.TextToSpeech;

import app.common.AppHelper;
import app.common.StringIds;
import app.dialog.ConfirmDialog;
import com.alibaba.fastjson.annotation.JSONField;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

public class VoiceSettingList extends ListPage {
	private final TtsSettings settings;

	public VoiceSettingList(CommonListActivity activity, TtsSettings settings) {
		super(activity);
		this.settings = settings;
	}

	private void showEngineList() {
		// A short-lived TextToSpeech instance used only to read the installed engines, then shut
		// down straight away.
		TextToSpeech tts = new TextToSpeech(activity, null);
		final List<TextToSpeech.EngineInfo> engines = tts.getEngines();
		tts.shutdown();

		if (AppHelper.isEmptyValue(engines)) {
			AppHelper.speakIfEnabled(activity.getString(StringIds.voice_library_is_no));
		} else {
			activity.pushPage(new TtsSettingsList(activity, settings, engines));
		}
	}

	@Override
	public void onCommonItemClick(ActionListItem item) {
		// loadItems uses the index into values() as the id, so skipped types leave gaps but the
		// ids still map back to the right constant.
		final VoiceType type = VoiceType.values()[item.itemId];
		switch (type) {
		case IflytekVoice:
			break;
		case NaverClovaVoice:
			ConfirmDialog.show(activity, activity.getString(StringIds.naver_tts_valid_w), new ConfirmDialog.ResultListener() {

				@Override
				public void onResult(boolean confirm) {
					// On cancel, nothing is saved and the page stays.
					if (confirm) {
						settings.setEngineType(type);
						activity.pushPage(new KimVoiceSettingList(activity, settings));
					}
				}
			});
			break;
		case ThirdVoice:
			showEngineList();
			break;
		// Both modes are stored directly, confirmed aloud, and the page closes.
		case FollowDMVoice:
		case Off:
			settings.setEngineType(type);
			AppHelper.speak(activity.getString(StringIds.set_successfully));
			activity.goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public void loadItems(List<CommonListItem> items) {
		VoiceType[] types = VoiceType.values();
		for (int i = 0; i < types.length; i++) {
			final VoiceType type = types[i];
			// Off is listed only when settings.isPersistent() is true; IflytekVoice and
			// NaverClovaVoice are always left out of this list.
			if (type == VoiceType.Off && !settings.isPersistent()) {
				continue;
			}
			if (type == VoiceType.IflytekVoice) {
				continue;
			}
			if (type == VoiceType.NaverClovaVoice) {
				continue;
			}
			items.add(new ActionListItem(i, type.getName(activity)) {
				@Override
				@JSONField(serialize = false)
				public String getDetailedIntro() {
					return type.getDescription(VoiceSettingList.this.activity);
				}
			});
		}
	}

	@Override
	public String getDefaultTitle() {
		return activity.getString(StringIds.voice_settings_list);
	}

}

/*
 * A settings page for the engine role, speed, volume and pitch, and for some roles also emotion
 * and emotion strength, all stored through the shared TtsSettings. Tapping a row either pushes a
 * sub-list (role, emotion, strength) or opens a NumberPickerDialog (speed 1 to 25, volume and
 * pitch 1 to 10). Sub-list rows call speakTest when they are spoken, and pickers call it on each
 * value change, so the user hears a preview. Dismissing a picker calls stopPlayback. Saving a
 * value speaks a confirmation and then either reloads this page or goes back to it.
 */
package com.elvator.support.tts;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.common.AppHelper;
import app.common.StringIds;
import app.dialog.NumberPickerDialog;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;
import java.util.regex.Pattern;

public class KimVoiceSettingList extends ListPage {
	private final TtsSettings settings;
	private final String language;

	public KimVoiceSettingList(CommonListActivity activity, TtsSettings settings) {
		super(activity);
		this.settings = settings;
		// Language code of the first configured locale, such as "ko". It chooses the voice table
		// and is the prefix of the stored role.
		this.language = activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
	}

	// Speaks a sample with the given engine parameters; empty ones fall back to the saved settings
	private void speakTest(String role, String speed, String volume,
			String pitch, String emotion, String emotionStrength, String text) {
		SpeakManager.getInstance().speak(" ");
		
		StringBuilder paramsCn = new StringBuilder();
		
		if (TextUtils.isEmpty(role)) {
			role = settings.getEngineRole();
		}

		// speechText ends as the last non-empty argument among speed, volume, pitch, emotion and
		// emotionStrength. For example, speakTest(null, "7", null, null, null, null, null) speaks
		// "7" followed by the test sentence.
		String speechText = "";
		if (TextUtils.isEmpty(speed)) {
			speed = String.valueOf(settings.getEngineSpeed());
		}else{
			speechText = speed;
		}

		if (TextUtils.isEmpty(volume)) {
			volume = String.valueOf(settings.getEngineVolume());
		}else{
			speechText = volume;
		}

		if (TextUtils.isEmpty(pitch)) {
			pitch = String.valueOf(settings.getEnginePitch());
		}else{
			speechText = pitch;
		}

		if (TextUtils.isEmpty(emotion)) {
			emotion = String.valueOf(settings.getEmotion());
		}else{
			speechText = emotion;
		}

		if (TextUtils.isEmpty(emotionStrength)) {
			emotionStrength = String.valueOf(settings.getEmotionStrength());
		}else{
			speechText = emotionStrength;
		}

		// With role R, speed 7, volume 5, pitch 5, emotion 0 and strength 1, this builds
		// "[rR][s7][v5][t5][e0][es1]".
		paramsCn.append("[r").append(role).append("]")
				.append("[s").append(speed).append("]")
				.append("[v").append(volume).append("]")
				.append("[t").append(pitch).append("]")
				.append("[e").append(emotion).append("]")
				.append("[es").append(emotionStrength).append("]");
		
		// A non-empty text is spoken as given; otherwise speechText followed by the sample
		// sentence is spoken.
		SpeakManager.getInstance().queueWithParam(paramsCn.toString(), TextUtils.isEmpty(text)?(speechText + activity.getString(StringIds.speech_test_content)):text, 2, null);
	}

	private boolean hasEmotionVoices() {
		// The alternation is grouped so the anchors apply to every name. Stored roles carry a
		// language prefix, such as "ko_nara", so an optional prefix is allowed before the name.
		String pattern = "^(?:\\w+_)?(?:nara|vara|vmikyung|vdain|vyuna|vgoeun|vdaeseong)$";
		return Pattern.matches(pattern, settings.getEngineRole());
	}

	private void stopPlayback() {
		// Called on every loadItems and whenever a picker is dismissed.
		SpeakManager.getInstance().speakWithParam("", " ", 2, null);
	}
	
	@Override
	public void onCommonItemClick(ActionListItem item) {
		final String[][] voiceList;
		Dialog dialog;
		// The ids match those assigned in loadItems; any other id returns without doing anything.
		switch (item.itemId) {
		case 0:
			// Any language other than zh or ko uses the English voice table.
			if (TextUtils.equals(language, "zh")) {
				voiceList = TtsSettings.zhVoices;
			} else if (TextUtils.equals(language, "ko")) {
				voiceList = TtsSettings.koVoices;
			} else {
				voiceList = TtsSettings.enVoices;
			}
			activity.pushPage(new ListPage(activity) {

				@Override
				public void onCommonItemClick(ActionListItem item) {
					final int index = item.itemId;

					// The role is stored as the language, an underscore and the row's first
					// column, for example "ko_" plus that name; hasEmotionVoices matches this
					// form.
					settings.setEngineRole(language + "_" + voiceList[index][0]);
					AppHelper.speak(activity.getString(StringIds.set_successfully));
					activity.goBack();
				}

				@Override
				public void loadItems(List<CommonListItem> items) {
					for (int i = 0; i < voiceList.length; ++i) {
						final String key = language + "_" + voiceList[i][0];
						items.add(new ActionListItem(i, voiceList[i][1]) {
							@Override
							protected String getSpeakString() {
								speakTest(key, null, null, null, null, null, label);
								return null;
							}
						});
					}
				}

				@Override
				public String getDefaultTitle() {
					return activity.getString(StringIds.speechrole_selection_s);
				}
			});
			break;
		case 1:
			// item.value is the number string that loadItems wrote, so Integer.valueOf parses it
			// as the start value. On confirm, the value is saved and reload() rebuilds the rows so
			// the new number shows.
			dialog = new NumberPickerDialog(activity, activity.getString(StringIds.please_set_the_pron) + item.value, 1, 25, Integer.valueOf(item.value), speed -> {
				settings.setEngineSpeed(speed);
				AppHelper.speak(activity.getString(StringIds.set_successfully));
				reload();
			}) {
				@Override
				protected void onValueChanged(String value) {
					// Each picker move previews with only the speed replaced; the other parameters
					// come from the saved settings.
					speakTest(null, value, null, null, null, null, null);
				}
			};
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					stopPlayback();
				}
			});
			dialog.show();
			break;
		case 2:
			// Same flow as speed, but the range is 1 to 10 and only the volume is previewed.
			dialog = new NumberPickerDialog(activity, activity.getString(StringIds.please_set_the_read) + item.value, 1, 10, Integer.valueOf(item.value),
					volume -> {
						settings.setEngineVolume(volume);
						AppHelper.speak(activity.getString(StringIds.set_successfully));
						reload();
					}) {
				@Override
				protected void onValueChanged(String value) {
					speakTest(null, null, value, null, null, null, null);
				}
			};
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					stopPlayback();
				}
			});
			dialog.show();
			break;
		case 3:
			// Same flow again for pitch, range 1 to 10.
			dialog = new NumberPickerDialog(activity, activity.getString(StringIds.please_set_the_scre) + item.value, 1, 10, Integer.valueOf(item.value),
					pitch -> {
						settings.setEnginePitch(pitch);
						AppHelper.speak(activity.getString(StringIds.set_successfully));
						reload();
					}) {
				@Override
				protected void onValueChanged(String value) {
					speakTest(null, null, null, value, null, null, null);
				}
			};
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					stopPlayback();
				}
			});
			dialog.show();
			break;
		case 4:
			activity.pushPage(new ListPage(activity) {
				@Override
				public void onCommonItemClick(ActionListItem item) {
					final int index = item.itemId;
					// The emotion is stored as the row index into emotionLabels; key is used only
					// for the preview.
					settings.setEmotion(index);
					AppHelper.speak(activity.getString(StringIds.set_successfully));
					activity.goBack();
				}

				@Override
				public void loadItems(List<CommonListItem> items) {
					for (int i = 0; i < TtsSettings.emotionLabels.length; ++i) {
						final String key = TtsSettings.emotionLabels[i][0];
						items.add(new ActionListItem(i, TtsSettings.emotionLabels[i][1]) {
							@Override
							protected String getSpeakString() {
								speakTest(null, null, null, null, key, null, label);
								return null;
							}
						});
					}
				}

				@Override
				public String getDefaultTitle() {
					return activity.getString(StringIds.emotion_selection_s);
				}
			});
			break;
		case 5:
			activity.pushPage(new ListPage(activity) {
				@Override
				public void onCommonItemClick(ActionListItem item) {
					final int index = item.itemId;
					// The strength is likewise stored as the row index into emotionStrengthLabels.
					settings.setEmotionStrength(index);
					AppHelper.speak(activity.getString(StringIds.set_successfully));
					activity.goBack();
				}

				@Override
				public void loadItems(List<CommonListItem> items) {
					for (int i = 0; i < TtsSettings.emotionStrengthLabels.length; ++i) {
						final String key = TtsSettings.emotionStrengthLabels[i][0];
						items.add(new ActionListItem(i, TtsSettings.emotionStrengthLabels[i][1]) {
							@Override
							protected String getSpeakString() {
								speakTest(null, null, null, null, null, key, label);
								return null;
							}
						});
					}
				}

				@Override
				public String getDefaultTitle() {
					return activity.getString(StringIds.emotionstrength_selection_s);
				}
			});
			break;
		default:
			return;
		}
	}

	@Override
	public void loadItems(List<CommonListItem> items) {
		// loadItems also runs when reload() follows a saved picker value, so a preview still
		// playing is stopped here.
		stopPlayback();
		items.add(new ActionListItem(0, activity.getString(StringIds.speechrole), settings.findSpeakerLabel(language)));
		items.add(new ActionListItem(1, activity.getString(StringIds.speechspeed), String.valueOf(settings.getEngineSpeed())));
		items.add(new ActionListItem(2, activity.getString(StringIds.volume), String.valueOf(settings.getEngineVolume())));
		items.add(new ActionListItem(3, activity.getString(StringIds.intonation), String.valueOf(settings.getEnginePitch())));
		// Rows 4 and 5 appear only when the stored role matches hasEmotionVoices, so their ids
		// never reach the switch otherwise.
		if (hasEmotionVoices()) {
			items.add(new ActionListItem(4, activity.getString(StringIds.emotion), settings.getEmotionLabel()));
			items.add(new ActionListItem(5, activity.getString(StringIds.emotionstrength), settings.getEmotionStrengthLabel()));
		}
	}

	@Override
	public String getDefaultTitle() {
		return activity.getString(StringIds.kim_voice_setti);
	}
}

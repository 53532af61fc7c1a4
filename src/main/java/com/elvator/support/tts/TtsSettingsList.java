/*
 * Builds a settings list page for the third-party speech engine with these rows: engine (id 0),
 * voice (id 4, shown only for the "com.google.android.tts" package), speed (1), volume (2) and
 * pitch (3). onCommonItemClick switches on the row id. The engine row opens a page that lists
 * engines. Each numeric row opens a NumberPickerDialog that speaks a preview through speakSample
 * whenever the value changes, then saves through TtsSettings and reloads on confirm. The voice row
 * creates a TextToSpeech bound to the selected engine and shows a voice page once it initializes.
 */
package com.elvator.support.tts;

import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.EngineInfo;
import android.speech.tts.Voice;
import android.text.TextUtils;

import app.common.AppHelper;
import app.common.StringIds;
import app.dialog.NumberPickerDialog;

import com.alibaba.fastjson.annotation.JSONField;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TtsSettingsList extends ListPage {
	/**
	 * Created when the voice row is clicked and shut down in showVoiceList as soon as the voice
	 * set has been read.
	 */
	private TextToSpeech tts;
	private final List<EngineInfo> engines;
	private final TtsSettings settings;

	public TtsSettingsList(CommonListActivity activity, TtsSettings settings, List<EngineInfo> engines) {
		super(activity);
		this.settings = settings;
		this.engines = engines;
	}

	private void speakSampleWithCurrentVoice(String engine, String sampleSpeed, String sampleVolume, String samplePitch, String sampleText) {
		speakSample(engine, null, sampleSpeed, sampleVolume, samplePitch, sampleText);
	}

	/**
	 * Each empty argument falls back to the stored engine, voice, speed, volume or pitch, or to
	 * the test text. changedValue keeps the last value given explicitly, checked in the order
	 * speed, volume, pitch, and that value is spoken before the text. For example, speed "7" with
	 * stored volume 8 and pitch 5 queues "[s7][v8][t5]", then the voice tag, then "7，" and the
	 * text.
	 */
	private void speakSample(String engine, String voiceName, String sampleSpeed, String sampleVolume, String samplePitch, String sampleText) {
		StringBuilder sb = new StringBuilder();
		if(TextUtils.isEmpty(engine)) {
			engine = settings.getEnginePackage();
		}
		if (TextUtils.isEmpty(voiceName)) {
			voiceName = settings.getEngineVoice();
		}
		// the last value given explicitly is spoken before the sample text
		String changedValue;
		if(TextUtils.isEmpty(sampleSpeed)) {
			sampleSpeed = String.valueOf(settings.getSpeed());
			changedValue = null;
		} else changedValue = sampleSpeed;
		if(TextUtils.isEmpty(sampleVolume)) {
			sampleVolume = String.valueOf(settings.getVolume());
		} else changedValue = sampleVolume;
		if(TextUtils.isEmpty(samplePitch)) {
			samplePitch = String.valueOf(settings.getPitch());
		} else changedValue = samplePitch;
		if(TextUtils.isEmpty(sampleText)) {
			sampleText = activity.getString(StringIds.speek_test_text);
		}
		sb.append("[s").append(sampleSpeed).append("]");
		sb.append("[v").append(sampleVolume).append("]");
		sb.append("[t").append(samplePitch).append("]");
		// The voice tag is added only when a voice is given or stored.
		if (!TextUtils.isEmpty(voiceName)) {
			sb.append("[r").append(voiceName).append("]");
		}
		if (changedValue != null) {
			// A full-width comma separates the spoken value from the sample text.
			sb.append(changedValue).append("，");
		}
		sb.append(sampleText);
		SpeakManager.getInstance().queueWithSuffix(engine, sb.toString(), 2, null);
	}

	private void showVoiceList() {
		Locale locale = Locale.getDefault();
		// The voices are captured first because the engine is shut down right after; the page only
		// needs this set.
		Set<Voice> voices = tts.getVoices();
		tts.shutdown();
		activity.pushPage(new ListPage(activity) {

			private String labelOf(String key) {
				if(!TextUtils.isEmpty(key)) {
					switch (key) {
						case "ko-kr-x-kob-local":
							key = "혜련";
							break;

						case "ko-kr-x-ism-local":
							key = "은혜";
							break;

						case "ko-KR-language":
							key = "야니";
							break;

						case "ko-kr-x-koc-local":
							key = "민석";
							break;

						case "ko-kr-x-kod-local":
							key = "성국";
							break;
					}
				}
				return key;
			}

			@Override
			public void loadItems(List<CommonListItem> itemList) {
				if (voices != null) {
					int index = 0;
					for (Voice voice : voices) {
						// Keeps only voices that need no network and whose language matches the
						// device's default locale.
						if ((!voice.isNetworkConnectionRequired()) && locale.getLanguage().equals(voice.getLocale().getLanguage())) {
							String voiceItem = voice.getName();
							String label = labelOf(voiceItem);
							// The voice name passed here is what onCommonItemClick reads back as
							// item.label and stores. getItem shows the mapped label instead.
							itemList.add(new ActionListItem(index++, voiceItem) {

								@Override
								protected String getItem() {
									return label;
								}

								// Excluded from fastjson serialization, so serializing the item
								// does not trigger a preview.
								@JSONField(serialize = false)
								@Override
								protected String getSpeakString() {
									// Speaks a sample with this voice as a side effect and returns
									// "" so nothing else is spoken for the row.
									speakSample(null, voiceItem, null, null, null, label);
									return "";
								}

								@Override
								public boolean isClickable() {
									return false;
								}

							});
						}
					}
				}
			}
			
			@Override
			public void onCommonItemClick(ActionListItem item) {
				settings.setEngineVoice(item.label);
				AppHelper.speak(activity.getString(StringIds.set_successfully));
				activity.goBack();
			}

			@Override
			public String getDefaultTitle() {
				return activity.getString(StringIds.tts_voice_select_w);
			}

		});
	}

	@Override
	public void onCommonItemClick(ActionListItem item) {
		switch (item.itemId) {
			case 0:
				activity.pushPage(new ListPage(activity) {
					@Override
					public void loadItems(List<CommonListItem> itemList) {
						// Each item id equals the engine's index in engines, which the click
						// handler relies on to find the engine again.
						for (int i = 0; i < engines.size(); i++) {
							EngineInfo engine = engines.get(i);
							itemList.add(new ActionListItem(i, engine.label) {
								@JSONField(serialize = false)
								@Override
								protected String getSpeakString() {
									// Previews the engine by speaking its own label with the
									// stored voice and values.
									speakSampleWithCurrentVoice(engine.name, null, null, null, engine.label);
									return "";
								}

								@Override
								public boolean isClickable() {
									return false;
								}
							});
						}
					}

					@Override
					public void onCommonItemClick(ActionListItem item) {
						EngineInfo engine = engines.get(item.itemId);
						// Picking an engine also sets the type to ThirdVoice, in the same commit
						// as the package.
						settings.setEngineType(VoiceType.ThirdVoice, engine.name);
						AppHelper.speak(activity.getString(StringIds.set_successfully));
						activity.goBack();
					}

					@Override
					public String getDefaultTitle() {
						return activity.getString(StringIds.voice_library_selec);
					}
				});
				break;
			case 1:
				// Speed ranges from 0 to getMaxSpeed(), starting from the number shown in the row;
				// the title appends the current value.
				new NumberPickerDialog(activity, activity.getString(StringIds.please_set_the_pron) + item.value, 0, settings.getMaxSpeed(), Integer.valueOf(item.value), new NumberPickerDialog.OnNumberListener() {

					@Override
					public void onSelected(int selectedValue) {
						settings.setSpeed(selectedValue);
						AppHelper.speak(activity.getString(StringIds.set_successfully));
						reload();
					}
				}) {

					@Override
					protected void onValueChanged(String oldValue) {
						// Speaks the value the dialog reports as the speed, so each change is
						// heard while stored settings stay untouched until onSelected.
						speakSampleWithCurrentVoice(null, oldValue, null, null, null);
					}

				}.show();
				break;
			case 2:
				// Volume ranges from 1 to 10.
				new NumberPickerDialog(activity, activity.getString(StringIds.please_set_the_read) + item.value, 1, 10, Integer.valueOf(item.value), new NumberPickerDialog.OnNumberListener() {

					@Override
					public void onSelected(int selectedValue) {
						settings.setVolume(selectedValue);
						AppHelper.speak(activity.getString(StringIds.set_successfully));
						reload();
					}
				}) {

					@Override
					protected void onValueChanged(String oldValue) {
						speakSampleWithCurrentVoice(null, null, oldValue, null, null);
					}

				}.show();
				break;
			case 3:
				// Pitch ranges from 0 to 10.
				new NumberPickerDialog(activity, activity.getString(StringIds.please_set_the_scre) + item.value, 0, 10, Integer.valueOf(item.value), new NumberPickerDialog.OnNumberListener() {

					@Override
					public void onSelected(int selectedValue) {
						settings.setPitch(selectedValue);
						AppHelper.speak(activity.getString(StringIds.set_successfully));
						reload();
					}
				}) {

					@Override
					protected void onValueChanged(String oldValue) {
						speakSampleWithCurrentVoice(null, null, null, oldValue, null);
					}

				}.show();
				break;
			case 4:
				// Binds to the stored engine package. After successful initialization the voice
				// page is opened through a post to the list view, so showVoiceList runs on that
				// view's thread.
				tts = new TextToSpeech(activity, status -> {
                    if (status == TextToSpeech.SUCCESS) {
                        activity.gestureListView.post(() -> showVoiceList());
                    }
                }, settings.getEnginePackage());
				break;
			default:
				break;
		}
	}

	@Override
	public void loadItems(List<CommonListItem> itemList) {
		String selectedEngine = settings.getEnginePackage();
		// Falls back to showing the raw package name when no installed engine matches it.
		String showLabel = selectedEngine;
		for (int i = 0; i < engines.size(); i++) {
			EngineInfo engine = engines.get(i);
			if (TextUtils.equals(engine.name, selectedEngine)) {
				showLabel = engine.label;
				break;
			}
		}
		itemList.add(new ActionListItem(0, activity.getString(StringIds.pronunciation_role), showLabel));
		// The voice row is added only for this one engine package.
		if (TextUtils.equals("com.google.android.tts", selectedEngine)) {
			itemList.add(new ActionListItem(4, activity.getString(StringIds.pronunciation_voice), settings.getVoiceLabel()));
		}
		itemList.add(new ActionListItem(1, activity.getString(StringIds.pronunciation_speed), String.valueOf(settings.getSpeed())));
		itemList.add(new ActionListItem(2, activity.getString(StringIds.read_screen_volume), String.valueOf(settings.getVolume())));
		itemList.add(new ActionListItem(3, activity.getString(StringIds.read_screen_tone), String.valueOf(settings.getPitch())));
	}

	@Override
	public String getDefaultTitle() {
		return activity.getString(StringIds.voice_settings_inte);
	}

}

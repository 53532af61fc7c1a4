/*
 * Settings screens for the editor, built as list pages pushed onto this activity. onCreate first
 * creates the SplitManager that holds the preferences, then opens either the teleprompter page or
 * the main page, depending on the "TeleprompterSettings" extra that start sets. The main page
 * routes clicks through onItemSelected to the split scheme list, the skip-empty-lines toggle, the
 * teleprompter page or the text size page. Each change is written through prefs and announced by
 * speech.
 */
package com.elvator.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.common.AppHelper;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.SelectorWidget;
import com.elvator.support.tts.VoiceSettingList;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

public class DMEditorSettings extends CommonListActivity {
	/**
	 * Created in onCreate before any page is pushed; every page reads and writes its settings
	 * through it.
	 */
	protected SplitManager prefs;

	private void showTeleprompterSettings() {
		this.pushPage(new ListPage(this) {
			// Kept as a field so that each refresh recomputes its description from prefs, showing
			// the level name of the current delay.
			public ActionListItem teleprompterItem = new ActionListItem(
					R.string.teleprompter_delay_setting,
					getString(R.string.teleprompter_delay_setting)) {

				@Override
				protected String getDescription() {
					return prefs.getLevelName(prefs.getDelay());
				}

			};

			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				// Request code 1 is the delay selector started from onCommonItemClick; other codes
				// are ignored.
				switch (requestCode) {
				case 1: {
					if (resultCode == Activity.RESULT_OK) {
						// -1 is the fallback when the selector sent back no value; the stored
						// delay then stays as it was, while success is still spoken.
						int selectResult = data.getIntExtra("SelectResult1", -1);
						if (selectResult != -1) {
							prefs.setDelay(selectResult);
						}
						AppHelper.speak(getString(R.string.set_successfully));
						// The refresh redraws teleprompterItem so that its description shows the
						// new delay.
						this.refresh();
					} else {
						AppHelper.speak(getString(R.string.unset));
					}
					break;
				}
				}
			}

			@Override
			public void onCommonItemClick(ActionListItem item) {
				int id = item.itemId;
				if (id == R.string.voice_vol_settings) {
					DMEditorSettings.this.pushPage(new VoiceSettingList(
							this.activity, SplitManager.speechSettings));
				} else if (id == R.string.teleprompter_delay_setting) {
					Intent selector = new Intent(getApplication(),
							SelectorWidget.class);
					// Asks the selector for one counter ranging from 0 to 30 that starts at the
					// stored delay; the "1" suffix on each key refers to that first counter.
					selector.putExtra("Selectors", 1);
					selector.putExtra("StartValue1", 0);
					selector.putExtra("EndValue1", 30);
					selector.putExtra("CurrentValue1", prefs.getDelay());
					selector.putExtra("CounterPrompt1",
							getString(R.string.please_set_the_foll));
					// The result comes back to this page's onActivityResult with request code 1.
					startActivityForResult(selector, 1);
				}
			}

			@Override
			public void loadItems(List<CommonListItem> items) {
				items.add(new ActionListItem(R.string.voice_vol_settings,
						this.activity.getString(R.string.voice_vol_settings),
						SplitManager.speechSettings.getEngineType().getName(this.activity)) {

					// Returns false so this row is not presented as an on/off switch.
					@Override
					public boolean isSwitchOnOff() {
						return false;
					}

				});
				items.add(teleprompterItem);
			}

			@Override
			public String getDefaultTitle() {
				return getString(R.string.prompter_settings_i);
			}

		});
	}

	private void showTextSizeSettings() {
		this.pushPage(new ListPage(this) {

			@Override
			public void onCommonItemClick(ActionListItem item) {
				int id = item.itemId;
				// On this page each item id is the point size itself, so the id is stored directly
				// as the text size.
				prefs.setTextSize(id);
				AppHelper.speak(getString(R.string.set_successfully));
				this.activity.goBack();
			}

			@Override
			public void loadItems(List<CommonListItem> items) {
				// The three sizes on offer; getFontName maps each one to its label.
				int tempSizes[] = { 14, 32, 48 };
				for (int i = 0; i < tempSizes.length; i++) {
					int tempSize = tempSizes[i];
					items.add(new ActionListItem(tempSize,
							getFontName(tempSize)));
				}
			}

			@Override
			public String getDefaultTitle() {
				return getString(R.string.font_settings_inter);
			}

		});
	}

	/**
	 * Passing true opens directly on the teleprompter page instead of the main settings page.
	 */
	public static void start(Activity activity, boolean jumpToTeleprompter) {
		Intent intent = new Intent(activity, DMEditorSettings.class);
		intent.putExtra("TeleprompterSettings", jumpToTeleprompter);
		activity.startActivity(intent);
	}

	private void showSplitSettings() {
		this.pushPage(new SplitSchemeList(this, this));
	}

	protected void onItemSelected(ListPage menu, ActionListItem item) {
		int id = item.itemId;
		if (id == R.string.split_settings) {
			showSplitSettings();
		} else if (id == R.string.hide_empty_lines) {
			prefs.toggleSkipEmptyLine();
			// The toggle runs first, so both the row label and the speech report the new state;
			// menu.refresh then redraws the row.
			item.value = getString(prefs.isSkipEmptyLine() ? R.string.switch_on
					: R.string.close);
			AppHelper.speak(
					getString(prefs.isSkipEmptyLine() ? R.string.value_switch_on
							: R.string.value_switch_off));
			menu.refresh();
		} else if (id == R.string.teleprompter_settings) {
			showTeleprompterSettings();
		} else if (id == R.string.text_size_settings) {
			showTextSizeSettings();
		}
	}

	/**
	 * Any size other than 32 or 48 is labelled standard, so a stored size outside the three
	 * choices still gets a name.
	 */
	protected String getFontName(int textsize) {
		int strResource;
		switch (textsize) {
		case 14:
			strResource = R.string.standard;
			break;
		case 32:
			strResource = R.string.large_font;
			break;
		case 48:
			strResource = R.string.extra_large_font;
			break;
		default:
			strResource = R.string.standard;
		}
		return getString(strResource);
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new SplitManager(this, true);
		// The page pushed here sits at the bottom of this activity's page stack.
		if (getIntent().getBooleanExtra("TeleprompterSettings", false)) {
			showTeleprompterSettings();
		} else {
			showMainSettings();
		}
	};

	protected void showMainSettings() {
		pushPage(new ListPage(this) {

			@Override
			public void onCommonItemClick(ActionListItem item) {
				onItemSelected(this, item);
			}

			@Override
			public void loadItems(List<CommonListItem> items) {
				String temp = getString(R.string.split_settings);
				items.add(new ActionListItem(R.string.split_settings, temp));
				temp = getString(R.string.hide_empty_lines);
				// The third argument is the row's value, which shows whether empty lines are
				// currently skipped.
				items.add(new ActionListItem(R.string.hide_empty_lines, temp,
						prefs.isSkipEmptyLine() ? getString(R.string.switch_on)
								: getString(R.string.close)));
				items.add(new ActionListItem(R.string.teleprompter_settings,
						getString(R.string.teleprompter_settings)));
				items.add(new ActionListItem(R.string.text_size_settings,
						getString(R.string.text_size_settings),
						getFontName(prefs.getTextSize())));
			}

			@Override
			public String getDefaultTitle() {
				return getString(R.string.super_editor_settin);
			}

		});
	}
}

package com.elvator.phonepackage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;

import com.elvator.common.DialogActivity;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.kc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenReaderEntriesTest {

	/** The intent the screen reader sends: this app's package and the class, nothing more. */
	private static Intent fromScreenReader(Context context, String className) {
		return new Intent().setComponent(new ComponentName(context.getPackageName(), className));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void screensAndServiceThatTheScreenReaderStartsOpenFromItsIntent() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ScreenReaderHost.install();
		PackageManager pm = context.getPackageManager();
		String[] screens = { "com.elvator.phonepackage.DirectDialActivity", "com.elvator.phonepackage.HangOffSmsManager",
				"com.elvator.editor.MainActivity", "com.elvator.editor.DMEditorHelps",
				"com.elvator.support.tts.InVoiceSettingActivity", "com.elvator.settings.contactmanager.ContactSelector",
				"com.elvator.settings.appsmanager.DMAliasEditActivity", "com.elvator.support.ui.PrivacyPolicyActivity",
				"com.elvator.common.DialogActivity" };
		for (String screen : screens) {
			Intent intent = fromScreenReader(context, screen);
			assertTrue(screen, pm.resolveActivity(intent, 0).activityInfo.exported);
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen);
			assertFalse(screen, Robolectric.buildActivity(type, intent).setup().get().isFinishing());
		}

		Intent imei = fromScreenReader(context, ImeiService.class.getName());
		assertTrue(pm.resolveService(imei, 0).serviceInfo.exported);
		assertNotNull(Robolectric.buildService(ImeiService.class, imei).create().get().onBind(imei));
	}

	@Test
	public void theDialogOpenedFirstSpeaksItsPromptAndOk() {
		Context context = RuntimeEnvironment.getApplication();
		// a new process: no screen speaks through a bound service yet
		SpeakManager.getInstance().onServiceConnected(null, null, null);
		ScreenReaderHost.install();
		DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class,
				fromScreenReader(context, DialogActivity.class.getName()).putExtra("PromptString", "Delete the note?"))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));

		String spoken = String.join("|", SpeakRecord.spoken);
		assertTrue(spoken, spoken.contains("Delete the note?") && SpeakRecord.spoken.contains(context.getString(R.string.ok)));
	}
}

package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import app.dialog.ConfirmDialog;

import com.android.providers.TelephonyProviderHost;
import com.elvator.common.SpeakManager;
import com.elvator.phoneapp.ISpeakService;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.kc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsComposeTest {

	@Before
	public void setUp() {
		TelephonyProviderHost.install();
		ScreenReaderHost.install();
		final Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimState(0, TelephonyManager.SIM_STATE_READY);
		// The screen-reader connection the app's earlier screens make.
		SpeakManager.bindSpeakService(app, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				SpeakManager.getInstance().onServiceConnected(ISpeakService.Stub.asInterface(service), app, this);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The radio reports the last text message as sent. */
	private static void reportSent(ShadowSmsManager sms) throws Exception {
		sms.getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anSmsTypedToTwoNumbersIsSentToBothAndSpokenAsSent() throws Exception {
		SmsCompose compose = Robolectric.buildActivity(SmsCompose.class).setup().get();
		compose.phoneNumberEdit.setText("10086;10010");
		compose.contentEdit.setText("hello");
		compose.contentEdit.requestFocus();
		compose.onConfirm();
		((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();

		Intent request;
		do {
			request = shadowOf(compose).getNextStartedService();
			assertNotNull("SMSSender was not started", request);
		} while (request.getComponent() == null || !SMSSender.class.getName().equals(request.getComponent().getClassName()));
		Robolectric.buildService(SMSSender.class, request).create().startCommand(0, 1);

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("10086", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("hello", sms.getLastSentTextMessageParams().getText());
		reportSent(sms);
		assertEquals("10010", sms.getLastSentTextMessageParams().getDestinationAddress());
		reportSent(sms);

		assertTrue(SpeakRecord.spoken.toString(),
				SpeakRecord.spoken.contains(compose.getString(R.string.message_sent_comple)));
		assertTrue(compose.isFinishing());
	}
}

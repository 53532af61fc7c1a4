package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EmptyActivityTest {

	@Test
	public void speakerToggleTurnsTheSpeakerOnAndFinishes() {
		Application app = RuntimeEnvironment.getApplication();
		AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		am.setSpeakerphoneOn(false);

		EmptyActivity.toggleSpeaker(app, true);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(EmptyActivity.class.getName(), started.getComponent().getClassName());
		ActivityController<EmptyActivity> controller = Robolectric.buildActivity(EmptyActivity.class, started).setup();
		EmptyActivity activity = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		assertTrue(am.isSpeakerphoneOn());
		assertTrue(activity.isFinishing());
		// The system destroys a finished activity; so does this test, or isAlive() stays true.
		controller.destroy();
	}
}

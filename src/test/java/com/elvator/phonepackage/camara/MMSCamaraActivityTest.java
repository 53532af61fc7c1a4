package com.elvator.phonepackage.camara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phonepackage.AttachmentItem;
import com.elvator.phonepackage.ComposeScreen;
import com.elvator.phonepackage.MMSActivity;
import com.elvator.phonepackage.kc.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MMSCamaraActivityTest {

	@Test
	public void aPhotoComesBackAsAnImageAttachment() throws InterruptedException {
		ScreenReaderHost.install();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

		MMSActivity compose = ComposeScreen.open();
		ShadowActivity.IntentForResult request = ComposeScreen.chooseAttachment(compose, R.string.mms_type_take_pic);
		assertEquals(MMSCamaraActivity.class.getName(), request.intent.getComponent().getClassName());

		MMSCamaraActivity camera = Robolectric.buildActivity(MMSCamaraActivity.class, request.intent).setup().get();
		// the system creates the preview surface: the camera opens and previews
		CameraSurfaceView preview = camera.findViewById(R.id.camera_surfaceview);
		preview.surfaceCreated(preview.getHolder());
		camera.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));

		// the picture is saved off the main thread
		for (long end = SystemClock.uptimeMillis() + 10000; !camera.isFinishing() && SystemClock.uptimeMillis() < end; ) {
			Thread.sleep(50);
		}
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent result = shadowOf(camera).getResultIntent();

		ComposeScreen.returnResult(compose, request, Activity.RESULT_OK, result);
		List<AttachmentItem> parts = ComposeScreen.attachments(compose);
		assertEquals(1, parts.size());
		assertEquals("image/jpeg", parts.get(0).contentType);
	}
}

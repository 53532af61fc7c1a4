package com.elvator.phonepackage.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import app.dialog.ConfirmDialog;

import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.AttachmentItem;
import com.elvator.phonepackage.ComposeScreen;
import com.elvator.phonepackage.MMSActivity;
import com.elvator.phonepackage.kc.R;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordActivityTest {

    private static void press(Activity activity, int keyCode) {
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // the prompt tone plays before the recorder starts or resumes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aRecordingComesBackAsAnAudioAttachment() {
        ScreenReaderHost.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));

        MMSActivity compose = ComposeScreen.open();
        ShadowActivity.IntentForResult request = ComposeScreen.chooseAttachment(compose, R.string.mms_type_record_audio);
        assertEquals(AudioRecordActivity.class.getName(), request.intent.getComponent().getClassName());

        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class, request.intent).setup().get();
        press(recorder, KeyEvent.KEYCODE_DPAD_CENTER);  // start
        press(recorder, KeyEvent.KEYCODE_DPAD_CENTER);  // pause
        assertTrue(SpeakRecord.spoken.contains(recorder.getString(R.string.pause_recording)));
        press(recorder, KeyEvent.KEYCODE_DPAD_RIGHT);   // finish
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();

        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(recorder.getPackageName() + ".fileprovider", result.getData().getAuthority());

        ComposeScreen.returnResult(compose, request, Activity.RESULT_OK, result);
        List<AttachmentItem> parts = ComposeScreen.attachments(compose);
        assertEquals(1, parts.size());
        assertEquals(result.getData(), parts.get(0).uri);
        assertTrue(parts.get(0).contentType.startsWith("audio/"));
    }

    @Test
    public void refusingTheMicrophoneOffersTheSettingsAndCloses() {
        ScreenReaderHost.install();
        AudioRecordActivity recorder = Robolectric.buildActivity(AudioRecordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AudioRecordActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the system's answer to the request: all refused
        Fragment request = recorder.getFragmentManager().findFragmentByTag("base.permission.request");
        String[] asked = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        request.onRequestPermissionsResult(110, asked, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).confirm();

        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(recorder).getNextStartedActivity().getAction());
        assertTrue(recorder.isFinishing());
    }
}

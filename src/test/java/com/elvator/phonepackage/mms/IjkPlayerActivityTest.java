package com.elvator.phonepackage.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.dl7.player.media.IjkPlayerView;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.ComposeScreen;
import com.elvator.phonepackage.MMSActivity;
import com.elvator.phonepackage.kc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class IjkPlayerActivityTest {

    @Test
    public void anAudioAttachmentPlaysAndPausingSpeaksThePosition() throws IOException {
        ScreenReaderHost.install();
        File sound = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.aac");
        try (FileOutputStream out = new FileOutputStream(sound)) {
            out.write(new byte[64]);
        }
        // the media framework reads it as 65 seconds of sound
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));

        MMSActivity compose = ComposeScreen.openWith(Uri.fromFile(sound), "audio/aac");
        Intent player = ComposeScreen.viewAttachment(compose, ComposeScreen.attachments(compose).get(0));
        assertEquals(IjkPlayerActivity.class.getName(), player.getComponent().getClassName());

        IjkPlayerActivity activity = Robolectric.buildActivity(IjkPlayerActivity.class, player).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        IjkPlayerView view = activity.findViewById(R.id.player_view);
        assertTrue(view.isPlaying());

        long down = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        activity.dispatchKeyEvent(new KeyEvent(down, down + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(view.isPlaying());
        String position = activity.getString(R.string.string_ijk_player_tip_20) + "1"
                + activity.getString(R.string.string_ijk_player_tip_2);
        assertTrue(SpeakRecord.spoken.toString(), SpeakRecord.spoken.stream().anyMatch(s -> s.startsWith(position)));
    }
}

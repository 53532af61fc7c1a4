package com.elvator.phonepackage.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.elvator.editor.ListNavDialog;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.ComposeScreen;
import com.elvator.phonepackage.MMSActivity;
import com.elvator.phonepackage.kc.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    @Test
    public void anImageAttachmentOpensInTheImageViewerAndSavesToDownloads() throws IOException {
        ScreenReaderHost.install();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);

        MMSActivity compose = ComposeScreen.openWith(Uri.fromFile(picture), "image/png");
        Intent viewer = ComposeScreen.viewAttachment(compose, ComposeScreen.attachments(compose).get(0));
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());

        ImageViewActivity activity = Robolectric.buildActivity(ImageViewActivity.class, viewer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SpeakRecord.spoken.contains(activity.getString(R.string.string_image_activity_tips)));
        HackyViewPager pager = activity.findViewById(R.id.iv_photo);
        assertEquals(1, pager.getChildCount());
        assertNotNull(((PhotoView) pager.getChildAt(0)).getDrawable());

        // a long press on Enter, then "save to downloads": a copy named by its type lands in Downloads
        long down = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ListNavDialog menu = (ListNavDialog) ShadowDialog.getLatestDialog();
        menu.listView.getOnItemClickListener().onItemClick(menu.listView, null, 0, 0);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        for (long end = SystemClock.uptimeMillis() + 10000; SystemClock.uptimeMillis() < end
                && !SpeakRecord.spoken.toString().contains(downloads.getPath()); ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        File[] saved = downloads.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName(), saved[0].getName().matches("IMG_\\d{8}_\\d{6}_\\d{3}\\.png"));
        assertEquals(picture.length(), saved[0].length());
    }
}

package com.elvator.phonepackage.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phoneapp.kc.SpeakRecord;
import com.elvator.phonepackage.ComposeScreen;
import com.elvator.phonepackage.MMSActivity;
import com.elvator.phonepackage.kc.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ImageViewActivityTest {

    @Test
    public void anImageAttachmentOpensInTheImageViewer() throws IOException {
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
    }
}

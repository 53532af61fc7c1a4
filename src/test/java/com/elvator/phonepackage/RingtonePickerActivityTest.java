package com.elvator.phonepackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.elvator.phoneapp.ScreenReaderHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RingtonePickerActivityTest {

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		ScreenReaderHost.install();
	}

	private static void click(RingtonePickerActivity activity, int position) {
		activity.gestureListView.getOnItemClickListener().onItemClick(activity.gestureListView, null, position, position);
	}

	@Test
	public void aSystemRingtoneIsPickedAndReturned() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, "Bell");
		values.put(MediaStore.Audio.Media.TITLE_KEY, "bell");
		values.put(MediaStore.Audio.Media.DATA, "/system/media/audio/ringtones/Bell.ogg");
		values.put(MediaStore.Audio.Media.IS_RINGTONE, 1);
		Uri bell = RuntimeEnvironment.getApplication().getContentResolver()
				.insert(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, values);

		RingtonePickerActivity activity = Robolectric.buildActivity(RingtonePickerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, activity.getItems().size());

		// The third entry lists the system ringtones; picking one returns its URI.
		click(activity, 2);
		assertEquals(1, activity.getItems().size());
		click(activity, 0);

		ShadowActivity shadow = shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(ContentUris.parseId(bell), ContentUris.parseId(
				shadow.getResultIntent().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)));
	}
}

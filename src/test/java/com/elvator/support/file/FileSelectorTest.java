package com.elvator.support.file;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elvator.phoneapp.ScreenReaderHost;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fileWithTheSuffixIsChosen() throws Exception {
		ScreenReaderHost.install();
		File cards = folder.newFolder("cards");
		new File(cards, "friends.vcf").createNewFile();
		new File(cards, "readme.txt").createNewFile();

		Intent intent = new Intent().putExtra("dir", cards.getAbsolutePath()).putExtra("suffix", ".vcf");
		FileSelector selector = Robolectric.buildActivity(FileSelector.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, selector.getItems().size());
		selector.gestureListView.getOnItemClickListener().onItemClick(selector.gestureListView, null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
		assertEquals(new File(cards, "friends.vcf").getAbsolutePath(),
				shadowOf(selector).getResultIntent().getStringExtra("file"));
	}
}

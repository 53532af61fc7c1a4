package com.elvator.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvator.common.ActionListItem;
import com.elvator.phoneapp.ScreenReaderHost;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void recentDocumentOpensInTheEditor() throws Exception {
		ScreenReaderHost.install();
		File document = folder.newFile("shopping.txt");
		Files.write(document.toPath(), "bread\nmilk".getBytes(StandardCharsets.UTF_8));

		// a first visit connects the screen reader, which keeps the history
		Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		new EditorHistory().addToHistory(document.getAbsolutePath());

		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("shopping.txt", ((ActionListItem) main.getItems().get(1)).label);
		main.gestureListView.getOnItemClickListener().onItemClick(main.gestureListView, null, 1, 1);
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals(ContentDetailEditor.class.getName(), editor.getComponent().getClassName());
		assertEquals(document.getAbsolutePath(), editor.getStringExtra("ContentFile"));
	}
}

package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elvator.phoneapp.ScreenReaderHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.keys.StorageHelper;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

	@Test
	public void bookFileIsPickedFromTheTargetFolder() throws Exception {
		ScreenReaderHost.install();
		Activity editor = Robolectric.setupActivity(Activity.class);
		File books = new File(StorageHelper.getExternalStoragePaths(editor, false)[0], "Books");
		books.mkdirs();
		new File(books, "notes.txt").createNewFile();
		new File(books, "song.mp3").createNewFile();

		Intent intent = new Intent(editor, FileExplorer.class).putExtra("TargetPath", books.getAbsolutePath())
				.putExtra("InvokeType", 2);
		FileExplorer explorer = Robolectric.buildActivity(FileExplorer.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, explorer.items.size());
		explorer.gestureListView.getOnItemClickListener().onItemClick(explorer.gestureListView, null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
		assertEquals(new File(books, "notes.txt").getAbsolutePath(),
				shadowOf(explorer).getResultIntent().getStringExtra("FilePathName"));
	}
}

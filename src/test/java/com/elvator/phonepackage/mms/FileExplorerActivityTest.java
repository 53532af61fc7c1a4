package com.elvator.phonepackage.mms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;
import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.phoneapp.ScreenReaderHost;
import com.elvator.phonepackage.AttachmentItem;
import com.elvator.phonepackage.ComposeScreen;
import com.elvator.phonepackage.MMSActivity;
import com.elvator.phonepackage.kc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerActivityTest {

    /** Clicks the row showing the given file. */
    private static void clickFile(FileExplorerActivity explorer, File file) {
        for (int i = 0; i < explorer.items.size(); i++) {
            CommonListItem item = explorer.items.get(i);
            if (item instanceof FileItem && ((FileItem) item).getFile().equals(file)) {
                explorer.gestureListView.getOnItemClickListener().onItemClick(explorer.gestureListView, null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + file);
    }

    @Before
    public void setUp() {
        ScreenReaderHost.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the first storage the picker finds is, as on a device, the external storage
        StorageUtils.loadStorageRoots(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageDirectory(StorageUtils.storageRoots[0].toPath());
    }

    @Test
    public void recentFilesAreListedWithTheirDates() throws IOException {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("notes".getBytes());
        }
        Calendar modified = Calendar.getInstance();
        modified.set(2020, Calendar.JANUARY, 2, 9, 30);
        file.setLastModified(modified.getTimeInMillis());
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);

        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                new Intent().putExtra("fileType", MediaType.FILE.name())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ComposeScreen.click(explorer, R.string.recently);

        String shown = explorer.items.get(0).getCommonSpeakString(explorer);
        assertTrue(shown, shown.contains("notes.txt") && shown.contains("2020-01-02 09:30"));
    }

    @Test
    public void aChosenFileComesBackAsAnAttachment() throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        folder.mkdirs();
        File chosen = new File(folder, "notes.txt");
        try (FileOutputStream out = new FileOutputStream(chosen)) {
            out.write("notes".getBytes());
        }

        MMSActivity compose = ComposeScreen.open();
        ShadowActivity.IntentForResult request = ComposeScreen.chooseAttachment(compose, R.string.mms_type_other);
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // first storage, then its folder, then the file
        ComposeScreen.click(explorer, R.string.sdcard_1);
        clickFile(explorer, folder);
        clickFile(explorer, chosen);

        assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
        Intent result = shadowOf(explorer).getResultIntent();
        ComposeScreen.returnResult(compose, request, Activity.RESULT_OK, result);
        List<AttachmentItem> parts = ComposeScreen.attachments(compose);
        assertEquals(1, parts.size());
        assertEquals("text/plain", parts.get(0).contentType);
        assertEquals(result.getData(), parts.get(0).uri);
        // a text file has no text of the message's own: its row names its kind
        assertEquals(compose.getString(R.string.mms_type_other), parts.get(0).getCommonSpeakString(compose));
    }

    @Test
    public void aStorageSpeaksItsFreeAndTotalSpace() {
        FileExplorerActivity explorer = Robolectric.buildActivity(FileExplorerActivity.class,
                new Intent().putExtra("fileType", MediaType.FILE.name())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        for (CommonListItem item : explorer.items) {
            if (item instanceof ActionListItem && ((ActionListItem) item).itemId == R.string.sdcard_1) {
                String spoken = item.getCommonSpeakString(explorer);
                assertTrue(spoken, spoken.matches(".*,\\d+\\.\\d\\d [GMK]B free of \\d+\\.\\d\\d [GMK]B"));
                return;
            }
        }
        throw new AssertionError("no storage row");
    }
}

/*
 * Lists the help documents packed in a bundled zip resource and shows the chosen one as text in
 * ContentDetailEditor. onCreate scans the archive once and keeps each non-directory entry in
 * helpEntries, then pushes a list page whose item ids are indexes into that list. A click reopens
 * the archive and scans it again for the entry with the same name, reading its bytes into a
 * string. If opening or scanning throws, the activity finishes.
 */
package com.elvator.editor;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DMEditorHelps extends CommonListActivity {
	/**
	 * Filled in archive order by onCreate; an entry's position in this list is its item id on the
	 * help page.
	 */
	private final List<ZipEntry> helpEntries = new ArrayList<ZipEntry>();

	/**
	 * Returns null when no file entry has the given name; reading stops at the first matching
	 * entry.
	 */
	private String readHelpEntry(String helpFile) {
		ZipInputStream zis = null;
		try {
			InputStream is = getResources().openRawResource(
					R.raw.dmeditor_helps);
			zis = new ZipInputStream(is);
			ZipEntry ze = null;
			// A zip stream only reads forward, so each call reopens the resource and scans from
			// the first entry.
			while ((ze = zis.getNextEntry()) != null) {
				if (!ze.isDirectory()
						&& TextUtils.equals(helpFile, ze.getName())) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					try {
						byte buffer[] = new byte[512];
						int count;
						// read reports the end of the current entry, not of the archive, so this
						// loop copies only the matched entry's bytes.
						while ((count = zis.read(buffer)) > 0) {
							bos.write(buffer, 0, count);
						}
						// The bytes are decoded with the platform default charset.
						return bos.toString();
					} finally {
						bos.close();
					}
				}
			}
		} catch (Exception e) {
			finish();
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}

	private void showHelpList() {
		this.pushPage(new ListPage(this) {

			@Override
			public void onCommonItemClick(ActionListItem item) {
				// loadItems set each itemId to the list index, so it maps straight back to the
				// entry.
				ZipEntry helpFile = helpEntries.get(item.itemId);
				String help = readHelpEntry(helpFile.getName());
				ContentDetailEditor.start(this.activity, help, "");
			}

			@Override
			public void loadItems(List<CommonListItem> items) {
				for (int i = 0; i < helpEntries.size(); ++i) {
					ZipEntry helpFile = helpEntries.get(i);
					String fileName = helpFile.getName();
					items.add(new ActionListItem(i, fileName));
				}
			}

			@Override
			public String getDefaultTitle() {
				return getString(R.string.super_editor_help_i);
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ZipInputStream zis = null;
		try {
			InputStream is = getResources().openRawResource(
					R.raw.dmeditor_helps);
			zis = new ZipInputStream(is);
			ZipEntry ze = null;
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.isDirectory()) {
					continue;
				}
				helpEntries.add(ze);
			}
			// Reached only when the whole archive was scanned without an exception.
			showHelpList();
		} catch (Exception e) {
			finish();
		} finally {
			if (zis != null) {
				try {
					zis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		helpEntries.clear();
		super.onDestroy();
	}

}

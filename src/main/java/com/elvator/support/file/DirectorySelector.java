/*
 * Lets the user browse folders on external storage and returns the chosen folder's absolute path
 * as the activity result. onCreate pushes a root page that lists the storage volumes. Choosing a
 * volume pushes a DirectoryPage, and choosing any subfolder pushes another DirectoryPage onto the
 * same activity page stack. Each DirectoryPage starts with an entry that sets RESULT_OK with the
 * path in the "FilePathName" extra and then finishes the activity.
 */
package com.elvator.support.file;

import android.content.Intent;
import android.os.Bundle;

import app.common.AppHelper;
import app.common.StringIds;
import app.keys.StorageHelper;

import com.elvator.common.CommonListItem;
import com.elvator.support.ui.CallbackItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DirectorySelector extends CommonListActivity {
	/**
	 * Keeps only entries that are visible, are directories and can be written, so plain files and
	 * read-only or hidden folders are never offered.
	 */
	private final FilenameFilter directoryFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			File file = new File(dir.getAbsolutePath() + File.separator + name);
			return !file.isHidden() && file.isDirectory() && file.canWrite();
		}
	};

	private List<File> listSubdirectories(File baseDir) {
		// listFiles returns null when baseDir cannot be listed, for example when it is not a
		// directory or an I/O error occurs; callers then get null rather than an empty list.
		if (baseDir.listFiles(directoryFilter) == null) {
			return null;
		}

		// Arrays.asList gives a fixed-size list that can still be sorted in place. The final name
		// comparison is case-sensitive String order, so "Zip" sorts before "apps" because
		// uppercase letters come first.
		List<File> subdirs = Arrays.asList(baseDir.listFiles(directoryFilter));
		Collections.sort(subdirs, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				// Directories sort before files; entries of the same kind fall through to the name
				// comparison.
				if (lhs.isDirectory() && rhs.isFile()) {
					return -1;
				} else if (lhs.isFile() && rhs.isDirectory()) {
					return 1;
				}

				return lhs.getName().compareTo(rhs.getName());
			}
		});

		return subdirs;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getString(StringIds.select_directory_in);

		String[] storagePaths = StorageHelper.getExternalStoragePaths(this, false);

		// The root page is the first page on the stack, so going back from it leaves the selector.
		pushPage(new StorageRootPage(this, storagePaths));
	}
	public class StorageRootPage extends ListPage {

		final String[] storagePaths;

		public StorageRootPage(CommonListActivity activity, String[] storagePaths) {
			super(activity);

			this.storagePaths = storagePaths;
		}

		@Override
		public void loadItems(List<CommonListItem> items) {
			// Labels are numbered only by usable volumes, so if the second of three paths is
			// skipped, the remaining two read as card 1 and card 2.
			int i = 1;
			for (String spath : storagePaths) {
				final File root = new File(spath);
				// Skips paths that do not exist or report zero total space, such as an empty card
				// slot.
				if (root.exists() && root.getTotalSpace() > 0) {
					items.add(new CallbackItem(DirectorySelector.this.getString(StringIds.memory_card) + i, new CallbackItem.ItemCallback() {

						@Override
						public void onSelected(CallbackItem item) {
							// root is a fresh final local on each pass of the loop, so each
							// callback opens its own volume.
							DirectorySelector.this.pushPage(DirectorySelector.this.new DirectoryPage(activity, root));
						}
					}));
					i++;
				}
			}
		}

		@Override
		public String getTitle() {
			return super.getTitle();
		}

		@Override
		public String getDefaultTitle() {
			return DirectorySelector.this.getString(StringIds.please_select_an_ex);
		}
	}

	public class DirectoryPage extends ListPage {
		final File directory;

		public DirectoryPage(CommonListActivity activity, File directory) {
			super(activity);
			this.directory = directory;
		}

		@Override
		public void loadItems(List<CommonListItem> items) {
			// May be null when the directory cannot be listed; the list is walked only when
			// AppHelper.isEmptyValue reports it non-empty.
			final List<File> subdirs = listSubdirectories(directory);

			// This entry always comes first, so a folder with no writable subfolders can still be
			// chosen.
			items.add(new CallbackItem(DirectorySelector.this.getString(StringIds.select_this_directo), new CallbackItem.ItemCallback() {
				@Override
				public void onSelected(CallbackItem item) {
					Intent intent = new Intent();
					// Callers read the chosen path from the "FilePathName" extra.
					intent.putExtra("FilePathName", directory.getAbsolutePath());
					DirectorySelector.this.setResult(RESULT_OK, intent);

					DirectorySelector.this.finish();
				}
			}));
			if (!AppHelper.isEmptyValue(subdirs)) {
				for (int i = 0; i < subdirs.size(); ++i) {
					final File subdir = subdirs.get(i);
					items.add(new CallbackItem(subdir.getName(), new CallbackItem.ItemCallback() {
						@Override
						public void onSelected(CallbackItem item) {
							DirectorySelector.this.pushPage(DirectorySelector.this.new DirectoryPage(activity, subdir));
						}
					}));
				}
			}

		}

		@Override
		public String getDefaultTitle() {
			// Only the last path segment is shown, not the full path.
			return DirectorySelector.this.getString(StringIds.current_directory) + directory.getName();
		}
	}
}

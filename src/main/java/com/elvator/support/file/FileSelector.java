/*
 * Lets the user pick a file under a start folder taken from the "dir" extra, optionally limited to
 * names ending in the "suffix" extra, and returns its absolute path in the "file" extra. onCreate
 * checks the folder, builds fileFilter and pushes a FileListPage of the sorted entries. Tapping a
 * folder pushes another page, and tapping a file sets RESULT_OK and finishes. Failures also finish
 * with RESULT_OK but put a message in "result" instead of "file". fileFilter must be assigned
 * before listSortedFiles runs.
 */
package com.elvator.support.file;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import app.common.AppHelper;
import app.common.DebugLog;
import app.common.StringIds;

import com.elvator.common.ActionListItem;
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

public class FileSelector extends CommonListActivity {
	File baseDir;
	
	private List<File> listSortedFiles(File baseDir) {
		// Folders sort before files, then by case-sensitive name; for example, folder "b" comes
		// before file "a.txt".
		List<File> ds = Arrays.asList(baseDir.listFiles(fileFilter));
		Collections.sort(ds, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				if (lhs.isDirectory() && rhs.isFile()) {
					return -1;
				} else if (lhs.isFile() && rhs.isDirectory()) {
					return 1;
				}
				
				return lhs.getName().compareTo(rhs.getName());
			}
		});
		return ds;
	}
	
	public class FileListPage extends ListPage {
		List<File> files;
		public FileListPage(CommonListActivity activity, List<File> files) {
			super(activity);
			this.files = files;
		}

		@Override
		public void onCommonItemClick(ActionListItem item) {
			// itemId is the index into files that loadItems assigned, so the item order and the
			// list order must stay aligned.
			final File file = files.get(item.itemId);
			if (file.isFile()) {
				Intent intent = new Intent();
				intent.putExtra("file", file.getAbsolutePath());
				FileSelector.this.setResult(RESULT_OK, intent);
				FileSelector.this.finish();
			} else {
				// An empty folder only speaks a notice, and the current page stays shown.
				List<File> ds = listSortedFiles(file);
				if (!AppHelper.isEmptyValue(ds)) {
					FileSelector.this.pushPage(FileSelector.this.new FileListPage(activity, ds));
				} else {
					AppHelper.speak(FileSelector.this.getString(StringIds.no_files_in_in_the));
				}
			}
		}

		@Override
		public void loadItems(List<CommonListItem> items) {
			for (int i = 0; i < files.size(); i++) {
				File f = files.get(i);
				items.add(new CallbackItem(i, f.getName()));
			}
		}
		
		@Override
		public String getDefaultTitle() {
			// The first entry's parent is the folder being shown. files is never empty here,
			// because both places that create a page check the list with AppHelper.isEmptyValue
			// first.
			return FileSelector.this.getString(StringIds.current_directory) + files.get(0).getParentFile().getName();
		}
	}
	private FilenameFilter fileFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getString(StringIds.select_file_interfa);

		Intent intent = getIntent();
		String filePath = intent.getStringExtra("dir");
		String suffix = intent.getStringExtra("suffix");

		if (AppHelper.isEmptyValue(filePath)) {
			// With no "dir" extra, browsing starts at the primary external storage root.
			filePath = Environment.getExternalStorageDirectory().getPath();
		}
		DebugLog.logDebug(filePath);

		baseDir = new File(filePath);
		// If any of the three checks fails, the activity finishes at once with a message, and the
		// return skips the rest of onCreate.
		if (!baseDir.exists() || !baseDir.isDirectory() || !baseDir.canRead()) {
			DebugLog.logDebug(getString(StringIds.unable_to_access));

			Intent data = new Intent();
			data.putExtra("result", getString(StringIds.unable_to_access) + filePath + getString(StringIds.the_directory_does));

			setResult(RESULT_OK, data);
			finish();
			return;
		}

		// Hidden or unreadable entries are always dropped. With no suffix, every other entry
		// passes. With suffix ".txt", folders still pass so the user can open them, and
		// "notes.txt" passes while "notes.TXT" does not, because endsWith is case-sensitive.
		fileFilter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				File file = new File(dir.getAbsolutePath() + File.separator + name);
				if (!file.isHidden() && file.canRead()) {
					if (AppHelper.isEmptyValue(suffix)) {
						return true;
					}
					if (file.isDirectory()) {
						return true;
					}

					return name.endsWith(suffix);
				}
				return false;
			}
		};

		List<File> ds = listSortedFiles(baseDir);
		if (!AppHelper.isEmptyValue(ds)) {
			pushPage(new FileListPage(this, ds));
		} else {
			// A start folder with no visible entries finishes with its own message instead of
			// showing an empty page.
			Intent data = new Intent();
			data.putExtra("result", getString(StringIds.no_files_in_the_dir));

			setResult(RESULT_OK, data);
			finish();
		}
	}
}

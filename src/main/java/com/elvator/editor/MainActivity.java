/*
 * Lets the user pick a document to open in the editor. onCreate starts on the recent documents
 * list when EditorHistory has entries, and otherwise on the list of storage cards. Choosing a card
 * or a folder pushes a sorted folder listing filtered by documentFilter, and subfolders open the
 * same way. Files open through EditorHistory.open. From a folder listing, this activity finishes
 * only when open succeeds; from the recent list, it finishes whenever the file still exists.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.common.AppHelper;
import app.keys.StorageHelper;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class MainActivity extends CommonListActivity {
	/**
	 * Compares names using Chinese-locale collation; used to order entries within a folder
	 * listing.
	 */
	final Comparator<Object> collator = Collator.getInstance(Locale.CHINA);
	private EditorHistory recentDocuments;

	/**
	 * One row in a folder or storage card list; isFolder and the size read the disk on each call,
	 * so they reflect the file as it is at that moment.
	 */
	private class FileEntry extends CommonListItem {
		final File file;
		final String name;
		final String description;

		/**
		 * Used for folder listings: the row shows the file name together with a directory or
		 * document label.
		 */
		public FileEntry(File folder) {
			file = folder;
			name = folder.getName();
			description = getString(folder.isDirectory() ? R.string.directory
					: R.string.document);
		}

		/**
		 * Used for storage cards: the row shows the given name and has no description.
		 */
		public FileEntry(File file2, String name2) {
			this.file = file2;
			this.name = name2;
			this.description = null;
		}

		boolean isFolder() {
			return file.isDirectory();
		}

		/**
		 * Folders rank 1 and files rank 2, so folders come first; within each group, names are
		 * ordered by the collator. For example, a folder "b" sorts before a file "a.txt".
		 */
		@Override
		public int compareTo(Object object) {
			FileEntry rhs = (FileEntry) object;
			boolean fd1 = file.isDirectory();
			int ft1 = fd1 ? 1 : 2;
			boolean fd2 = rhs.file.isDirectory();
			int ft2 = fd2 ? 1 : 2;
			if (ft1 != ft2) {
				return ft1 - ft2;
			} else {
				return collator.compare(file.getName(), rhs.file.getName());
			}
		}

		@Override
		protected String getDescription() {
			return description;
		}

		@Override
		protected int getIconResourceId() {
			return isFolder() ? R.drawable.ic_launcher_folder
					: R.drawable.icon_book;
		}

		@Override
		protected String getItem() {
			return name;
		}

		/**
		 * A folder is spoken as its name and label; a file as its name, a size label and its
		 * length formatted by DeviceUtil.formatSize.
		 */
		@Override
		protected String getSpeakString() {
			StringBuilder sb = new StringBuilder();
			if (isFolder()) {
				sb.append(name);
				sb.append(",");
				if (description != null) {
					sb.append(description);
				}
			} else {
				sb.append(name);
				sb.append(",");
				sb.append(getString(R.string.size));
				sb.append(DeviceUtil.formatSize(MainActivity.this, file.length()));
			}
			return sb.toString();
		}

	}

	/**
	 * Drops hidden files and LOST.DIR, keeps every folder, and keeps files whose lowercased name
	 * ends in .txt, .pdf, .doc or .docx after at least one other character. For example,
	 * "Notes.TXT" passes, while a bare ".txt" does not.
	 */
	private final FilenameFilter documentFilter = new FilenameFilter() {

		@Override
		public boolean accept(File fileDir, String filename) {
			File file = new File(fileDir, filename);
			if (file.isHidden()) {
				return false;
			}
			if ("LOST.DIR".equals(filename)) {
				return false;
			}
			if (file.isDirectory()) {
				return true;
			} else {
				return Pattern.matches("^.+\\.(txt|pdf|doc|docx)$",
						filename.toLowerCase(Locale.ENGLISH));
			}
		}
	};

	private void showDirectory(File folder) {
		File[] files = folder.listFiles(documentFilter);
		// listFiles gives null when the folder can't be listed; that case and an empty result both
		// just speak a message and push no page.
		if (files == null || files.length == 0) {
			AppHelper.speak(getString(R.string.no_documents_in_thi));
			return;
		}
		final List<CommonListItem> entries = new ArrayList<CommonListItem>();
		// The title reports the total number of entries and how many of them are files; the folder
		// count is the difference.
		int fileCount = 0;
		for (File file : files) {
			if (file.isFile()) {
				fileCount++;
			}
			FileEntry fileEntry = new FileEntry(file);
			entries.add(fileEntry);
		}
		// Sorting uses FileEntry.compareTo, which casts the other element to FileEntry; every
		// element added here is one.
		Collections.sort(entries);
		final String title = getString(R.string.directory_file_list,
				files.length, fileCount);
		// The page holds the entries already sorted above, so reloading it does not reread the
		// folder from disk.
		pushPage(new ListPage(this) {

			@Override
			public void onItemClicked(CommonListItem item) {
				FileEntry fileEntry = (FileEntry) item;
				File file = fileEntry.file;
				if (fileEntry.isFolder()) {
					showDirectory(file);
				} else {
					if (recentDocuments.open(activity, file.getAbsolutePath())) {
						MainActivity.this.finish();
					}
				}
			}

			@Override
			public String getDefaultTitle() {
				return title;
			}

			@Override
			public void loadItems(List<CommonListItem> inits) {
				inits.addAll(entries);
			}

		});
	}

	private void showRecentDocuments() {
		pushPage(new ListPage(this) {

			// Read once when the page is created, so the indexes used as ids in loadItems stay
			// valid for clicks.
			private List<String> recentPaths = recentDocuments
					.getHistory();

			@Override
			public void onCommonItemClick(ActionListItem item) {
				int id = item.itemId;
				// -1 is the fixed first row, which opens the storage card list; every other id
				// indexes recentPaths.
				if (id == -1) {
					showStorageCards();
				} else {
					String path = recentPaths.get(id);
					File file = new File(path);
					if (file.exists()) {
						recentDocuments.open(this.activity, path);
						MainActivity.this.finish();
					} else {
						AppHelper.speakIfEnabled(getString(R.string.file_has_been_delet));
					}
				}

			}

			@Override
			public void loadItems(List<CommonListItem> items) {
				items.add(new ActionListItem(-1, getString(R.string.open)));
				for (int i = 0; i < recentPaths.size(); i++) {
					String path = recentPaths.get(i);
					File file = new File(path);
					items.add(new ActionListItem(i, file.getName(), path));
				}
			}

			@Override
			public String getDefaultTitle() {
				return getString(R.string.document_selection);
			}

		});
	}

	private void showStorageCards() {
		pushPage(new ListPage(this) {

			@Override
			public void onItemClicked(CommonListItem item) {
				FileEntry fileEntry = (FileEntry) item;
				showDirectory(fileEntry.file);
			}

			@SuppressLint("NewApi")
			@Override
			public void loadItems(List<CommonListItem> items) {
				String[] paths = StorageHelper.getExternalStoragePaths(activity, false);
				int order = 1;
				for (String path : paths) {
					File file = new File(path);
					// Paths that don't exist or that report zero total space are skipped. order
					// counts only the cards that are kept, so the labels are numbered 1, 2, …
					// without gaps.
					if (file.exists() && file.getTotalSpace() > 0) {
						items.add(new FileEntry(file, getString(R.string.memory_card) + (order ++)));
					}
				}
			}

			@Override
			public String getDefaultTitle() {
				return getString(R.string.memory_card_interfa);
			}

		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		recentDocuments = new EditorHistory();
		if (recentDocuments.isHistoryEmpty()) {
			showStorageCards();
		} else {
			showRecentDocuments();
		}
	}
}

/*
 * Lets the user browse storage folders level by level and pick one file, or several when
 * multi-select is enabled, and returns the absolute path or paths to the caller as the activity
 * result. onCreate reads the invoke type, an optional suffix and a start path, builds pathStack
 * from a storage root down to that path, and pushes one Level per stack entry so back navigation
 * can climb upward. The bottom level lists the external storage roots through
 * storageRootsCallback. Deeper levels are filled by refreshCallback from currentFiles, or from the
 * pathStack folder at level - 1, filtered by ExplorerFileFilter. Multi-select mode, toggled by
 * long press, backspace or gesture, puts a select-all action at index 0 and returns the paths as a
 * JSON array.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.gesture.GestureController;
import com.elvator.common.gesture.GestureData;

import com.alibaba.fastjson.JSON;
import app.keys.StorageHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Pattern;

public class FileExplorer extends ListTouchFormActivity {
	/**
	 * Used by FileItem.compareTo, so names sort by Chinese-locale collation rather than by raw
	 * char codes.
	 */
	static final Comparator<Object> COLLATOR = Collator.getInstance(Locale.CHINA); 

	/**
	 * Folders from the bottom (index 0) up to the current one; refreshCallback treats the entry at
	 * level - 1 as the folder to list.
	 */
	ArrayList<File> pathStack = new ArrayList<File>();
	/**
	 * Rebuilds items for a folder level: it leaves multi-select, reuses currentFiles when a click
	 * has already listed the folder, and otherwise lists the pathStack folder.
	 */
	LevelCallback refreshCallback = new LevelCallback() {

		@Override
		public void invoke() {
			items.clear();
			//刷新后不再处于多选模式,选中计数清零
			multiSelectMode = false;
			selectedCount = 0;
			File curFolder = pathStack.get(level - 1);
			// currentFiles is null after a back press, which forces a fresh listing of the folder
			// now on top.
			if (currentFiles == null) {
				currentFiles = curFolder.listFiles(new ExplorerFileFilter());
			}
			// listFiles yields null on an I/O error or a non-directory; the level then stays
			// empty.
			if (currentFiles == null || currentFiles.length <= 0)
				return;
			for (int i = 0; i < currentFiles.length; ++i) {
				File file = currentFiles[i];
				items.add(new FileItem(file));
			}
			// Folders (fileType 1) come before files (fileType 2), and each group is in collator
			// order.
			Collections.sort(items);
		}
	};

	/**
	 * 1 music, 2 books, 3 caller suffix, 4 vcf; 0 or a missing extra makes onCreate cancel, and
	 * any other value lets the filter pass folders only.
	 */
	int invokeType;
	/**
	 * Drops hidden entries and LOST.DIR, keeps every other folder whatever it holds, and keeps a
	 * file only if it matches invokeType.
	 */
	class ExplorerFileFilter implements FilenameFilter {

		@Override
		public boolean accept(File dir, String name) {
			final File file = new File(dir, name);
			if (file.isHidden())
				return false;
			if ("LOST.DIR".equals(name))
				return false;
			if (file.isDirectory())
				return true;
			switch (invokeType) {
			case 1:
				return isMusicFile(name);
			case 2:
				return isBookFile(name);
			case 3:
				// Only the name is lowercased, so the suffix must be lowercase to match: ".pdf"
				// matches "A.PDF", but ".PDF" matches nothing.
				return name.toLowerCase(Locale.ENGLISH).endsWith(suffix);
			case 4:
				return isVcfFile(name);
			}
			return false;
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			CommonListItem item = items.get(position);
			if (item instanceof ActionListItem) {
				int resid = ((ActionListItem) item).itemId;
				// Only files are marked, and index 0 is replaced on the assumption that the action
				// item sits there, as toggleMultiSelect inserts it.
				if (resid == ResourceIds.select_all) {
					for (CommonListItem listItem : items) {
						if (listItem instanceof FileItem) {
							FileItem fileItem = (FileItem) listItem;
							if (fileItem.file.isFile()) {
								fileItem.selected = true;
							}
						}
					}
					// 替换动作:全选->取消全选
					items.set(0, new ActionListItem(ResourceIds.quit_select_all, getString(ResourceIds.quit_select_all)));
					// 语音提示操作
					SpeakManager.getInstance().queueSpeak(getString(ResourceIds.all_selected));
				}
				else if (resid == ResourceIds.quit_select_all) {
					for (CommonListItem listItem : items) {
						if (listItem instanceof FileItem) {
							((FileItem) listItem).selected = false;
						}
					}
					// 替换动作:取消全选->全选
					items.set(0, new ActionListItem(ResourceIds.select_all, getString(ResourceIds.select_all)));
					// 语音提示操作
					SpeakManager.getInstance().queueSpeak(getString(ResourceIds.deselected));
				}
				adapter.notifyDataSetChanged();
				return;
			}
			FileItem fileItem = (FileItem)items.get(position);
			if (fileItem.file.isDirectory()) {
				// Stored in currentFiles so the new level's refreshCallback uses this listing
				// instead of listing the folder again.
				currentFiles = fileItem.file.listFiles(new ExplorerFileFilter());
				// Empty or unreadable folders are only announced, never entered, so pathStack and
				// the level stay unchanged.
				if (currentFiles != null && currentFiles.length > 0) {
					//如果路径堆栈大于level说明前进还未结束,只需更改前进路径即可
					if (pathStack.size() > level) {
						pathStack.set(level - 1, fileItem.file);
					} else {
						pathStack.add(fileItem.file);
					}
					SpeakManager.getInstance().queueSpeak(getString(ResourceIds.enter));
					// Labels are set only for types 1, 2 and 4; type 3 keeps the Level defaults.
					Level subLevel = new Level(null, itemClickListener, refreshCallback, refreshCallback);
					switch (invokeType) {
					case 1:
						subLevel.setLabels("", getString(ResourceIds.musicfilelist_w));
						break;
					case 2:
						subLevel.setLabels("", getString(ResourceIds.bookfilelist_w));
						break;
					case 4:
						subLevel.setLabels(
								getString(ResourceIds.vcf_file_search_w),
								getString(ResourceIds.vcf_file_search_w));
						break;
					}
					enterLevel(FileExplorer.this, subLevel);
					announceList();
				} else {
					SpeakManager.getInstance().queueSpeak(getString(ResourceIds.no_files_in_this_di));
				}
			} else {
				// 多选模式则选中该项;单选模式则返回结果
				if (multiSelectMode) {
					fileItem.toggleSelect();
					adapter.notifyDataSetChanged();
				} else {
					// Single-file mode returns one absolute path under "FilePathName" and closes
					// the picker.
					Intent intent = new Intent();
					intent.putExtra("FilePathName", fileItem.file.getAbsolutePath());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	};
	/**
	 * Hands a folder listing from the click handler to refreshCallback; null means the pathStack
	 * folder must be listed.
	 */
	File[] currentFiles = null;
	String suffix = null;

	public boolean isBookFile(String name) {
		// The pattern needs at least one character before the dot: "a.TXT" matches after
		// lowercasing, ".txt" alone does not.
		return Pattern.matches("^.+\\.(txt|pdf|doc)$", name.toLowerCase(Locale.ENGLISH));
	}

	public boolean isMusicFile(String name) {
		String lowerName = name.toLowerCase(Locale.ENGLISH); 
		return lowerName.endsWith(".mp3") || lowerName.endsWith(".wav") || lowerName.endsWith(".m4a") || lowerName.endsWith(".3gp") || lowerName.endsWith(".amr");
	}

	public boolean isVcfFile(String name) {
		return name.toLowerCase(Locale.ENGLISH).endsWith(".vcf");
	}

	/**
	 * Wraps a File with an optional alias used as the storage-root label; fileType 1 marks a
	 * folder and 2 anything else, and it drives the sort.
	 */
	class FileItem extends CommonListItem {
		File file;
		String alias;
		int fileType;
		boolean selected = false;
		
		/**
		 * Acts only in multi-select mode: it flips the flag, keeps the static selectedCount in
		 * step and speaks the new state with the running count.
		 */
		public void toggleSelect() {
			if (!file.isFile()) { // 只有文件可选,目录不可选
				return;
			}
			if (multiSelectMode) {
				this.selected = !this.selected;
				// 被选中则选中计数加一,否则减一
				if (!this.selected) {
					--selectedCount;
				} else {
					++selectedCount;
				}
				SpeakManager.getInstance().speak(getString(ResourceIds.item_setselected_w, 
						getString(selected ? ResourceIds.select : ResourceIds.unselect),
						file.getName(), selectedCount));
			}
		}
		
		public FileItem(File file) {
			this.file = file;
			alias = null;
			// Folder status is read once at construction, so a later change on disk does not move
			// the item in the sort.
			fileType = file.isDirectory() ? 1 : 2;
		}

		public FileItem(File file, String name) {
			this.file = file;
			alias = name;
			fileType = file.isDirectory() ? 1 : 2;
		}

		@Override
		protected String getItem() {
			// The alias wins over the file name, for display and also for the icon and type checks
			// that call getItem.
			return alias != null ? alias : file.getName();
		}

		@Override
		protected int getIconResourceId() {
			if (file.isDirectory()) 
				return DrawableIds.ic_launcher_folder;
			final String fileName = getItem();
			if (isBookFile(fileName)) {
				return DrawableIds.icon_book;
			} else if (isMusicFile(fileName)) {
				return DrawableIds.ic_mp_song_playback;
			}
			return 0;
		}

		@Override
		protected String getDescription() {
			if (file.isDirectory()) {
				//如果是目录且存在别名则说明是一级目录下的目录,则显示其全目录,否则则显示"目录"
				if(alias != null) {
					return file.getAbsolutePath();
				} else {
					return getString(ResourceIds.directory);
				}
			} else {
				//取得文件名
				final String fileName = getItem();
				if (isMusicFile(fileName)) {
					return getString(ResourceIds.music_file);
				} else if (isBookFile(fileName)) {
					StringBuilder desc = new StringBuilder(getString(ResourceIds.bibliographic_file));
					// Only book files show the selection state in the description; getSpeakString
					// adds it for every file.
					if (multiSelectMode) {
						desc.append("  ");
						desc.append(selected ? getString(ResourceIds.selected) : getString(ResourceIds.not_selected));
					}
					return desc.toString();
				} else {
					// Files that are neither music nor books show their last-modified date instead
					// of a type label.
					return getString(ResourceIds.other_files) + DeviceUtil.formatDate(FileExplorer.this, file.lastModified(), false);
				}
			}
		}

		@Override
		protected String getSpeakString() {
			StringBuilder nameBuilder = new StringBuilder();
			if(file.isDirectory()) {
				//如果该子目录带有别名(如"内存卡1")则直接朗读别名,否则在前面拼接"目录+目录名"
				nameBuilder.append(alias == null ? getString(ResourceIds.directory) + file.getName() : alias);
			} else {
				nameBuilder.append(file.getName());
				nameBuilder.append(",");
				nameBuilder.append(getString(ResourceIds.size));
				nameBuilder.append(DeviceUtil.formatSize(FileExplorer.this, file.length()));
				if (multiSelectMode) {
					nameBuilder.append("  ");
					nameBuilder.append(selected ? getString(ResourceIds.selected) : getString(ResourceIds.not_selected));
				}
			}
			return nameBuilder.toString();
		}

		@Override
		public int compareTo(Object another) {
			// The cast requires every sorted item to be a FileItem, as refreshCallback ensures;
			// e.g. folder 1 against file 2 gives -1, so the folder sorts first.
			FileItem anotherFileItem = (FileItem) another;
			if (fileType != anotherFileItem.fileType) {
				return fileType - anotherFileItem.fileType ;
			} else {
				return COLLATOR.compare(file.getName(), anotherFileItem.file.getName());
			}
		}
	}

	@Override
	protected void speakCurrentItem(int count, int level, int size
			) {
		// Ignores the parameters; for music and book lists it speaks the item count and the file
		// count, e.g. 3 folders and 5 files give 8 and 5; other types say nothing here.
		if (invokeType == 2
				|| invokeType == 1) {
			//记下列表大小和所有的文件个数
			int lists = items.size();
			int fileCount = 0;
			for (CommonListItem item : items) {
				if (item instanceof FileItem) {
					if (((FileItem)item).file.isFile()) {
						++fileCount;
					}
				}
			}
			SpeakManager.getInstance().speakNow(this, getString(ResourceIds.directory_file_list, lists, fileCount));
		}
	}

	@Override
	public void onBackPressed() {
		// At the bottom level a back press cancels the picker instead of climbing.
		if (level == 1) {
			setResult(RESULT_CANCELED);
			SpeakManager.getInstance().queueSpeak(getString(ResourceIds.back));
			finish();
		} else {
			announceList();
			// Cleared so the parent level lists from pathStack instead of reusing the child's
			// files.
			currentFiles = null;
			pathStack.remove(pathStack.size() - 1);
			goBack(this);
			announceList();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra("TargetPath");
		invokeType = intent.getIntExtra("InvokeType", 0);
		// Type 3 cannot filter without a Suffix extra, so the picker cancels at once.
		if (invokeType == 3) {
			suffix = intent.getStringExtra("Suffix");
			if (suffix == null) {
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}
		if (invokeType != 0) {
			pathStack.clear();
			if (path != null) {
				File file = new File(path);
				// A missing or non-directory path leaves pathStack empty, and the next step falls
				// back to "/".
				if (file.exists() && file.isDirectory()) {
					// 路径前推
					buildPathStack(path);
				}
			}
			if (pathStack.size() == 0) 
				pathStack.add(new File("/"));
			// Multi-select exists only when the caller opts in; toggleMultiSelect checks this flag
			// too.
			this.multipleModeSupport = intent.getBooleanExtra("multipleModeSupport", false);
			if (multipleModeSupport) {
				//添加长按事件,激活多选模式
				this.gestureListView.setLongClickable(true);
				this.gestureListView.setGestureHandler(23,
						new GestureController.GestureAction() {
					@Override
					public void onGesture(MotionEvent event, GestureData.GestureEvent ge) {
						toggleMultiSelect();
					}
				});
				//添加返回操作,多选模式下该手势确认并返回多选结果
				this.gestureListView.setGestureHandler(4,
						new GestureController.GestureAction() {
					@Override
					public void onGesture(MotionEvent event, GestureData.GestureEvent ge) {
						// Outside multi-select this gesture does nothing here.
						if (multiSelectMode) {
							confirmSelection();
						}
					}
				});
			}
			level = pathStack.size() - 1;
			// The bottom level shows the storage roots, not the contents of "/".
			Level targetDirLevel = new Level(null, itemClickListener, storageRootsCallback, storageRootsCallback);
			switch (invokeType) {
			case 1:
				targetDirLevel.setLabels(getString(ResourceIds.musicfilelist_w), getString(ResourceIds.musicfilelist_w));
				break;
			case 2:
				targetDirLevel.setLabels(getString(ResourceIds.bookfilelist_w), getString(ResourceIds.bookfilelist_w));
				break;
			case 4:
				targetDirLevel.setLabels(getString(ResourceIds.vcf_file_search_w), getString(ResourceIds.vcf_file_search_w));
				break;
			}
			// Example: stack ["/", "/sdcard", "/sdcard/Music"] gives level 2; the roots level is
			// pushed first, then one refresh Level object is pushed and entered, and that same
			// object serves both upper levels. With only "/" the loop is skipped and the roots
			// level is entered directly.
			for (int i = 0; i < pathStack.size() - 1; ++i) {
				levelStack.add(targetDirLevel);
				if (i == 0) {
					targetDirLevel = new Level(null, itemClickListener, refreshCallback, refreshCallback);
				}
			}
			enterLevel(this, targetDirLevel);
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	//获取存储根目录
	LevelCallback storageRootsCallback = new LevelCallback() {
		@SuppressLint("NewApi")
		@Override
		public void invoke() {
			items.clear();
			//获取根目录
			String[] paths = StorageHelper.getExternalStoragePaths(FileExplorer.this, false);
			//内存卡序号
			int memoryCardOrdinal = 1;
			for(String path : paths) {
				File file = new File(path);
				// Roots that are missing or report zero total space are skipped, and the ordinal
				// advances only for kept roots, so labels stay consecutive.
				if(file.exists() && file.getTotalSpace() > 0) {
					// The alias makes the description show the full path and speech read the
					// label.
					items.add(new FileItem(file, getString(ResourceIds.memory_card) + memoryCardOrdinal++));
				}
			}
		}
	};

	/**
	 * Counts repeated key-down events while prev or next is held; every key-up resets it.
	 */
	int keyPressCount = 0;
	boolean longPressTriggered = false;
	//多选上下按键按下状态下是否做了选择
	boolean hasSelection = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == getPrevKeyCode()
				|| keyCode == getNextKeyCode()) {
			++keyPressCount;
			// The tenth repeat fires the long press only once per hold, because longPressTriggered
			// blocks further ones until key-up.
			if (keyPressCount >= 10 && !longPressTriggered) {
				/*长按时使用多选模式*/
				longPressTriggered = true;
				EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_NAV_RIGHT);
				
				// In multi-select a long press reports the count and, if it is non-zero, arms
				// hasSelection so the release confirms; outside it switches into multi-select.
				if (multiSelectMode) {
					int selCount = countSelected();
					if (selCount == 0) {
						SpeakManager.getInstance().speak(getString(ResourceIds.you_have_not_select_1));
					} else {
						SpeakManager.getInstance().speak("[n2]"+getString(ResourceIds.files_selected_count_w, selCount));
						hasSelection = true;
					}
				}else {
					//如果在浏览文件列表状态长按则应该激活多选模式
					toggleMultiSelect();
				}
				// Consumed without calling super for that event.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == getPrevKeyCode() || keyCode == getNextKeyCode()) {
			// A release after a long press is consumed; it confirms only when the hold found a
			// selection.
			if (longPressTriggered) {
				/*只有上下键的长按操作需要执行多选结束不做选择的处理*/
				if (hasSelection) {
					confirmSelection();
				}
				keyPressCount = 0;
				longPressTriggered = false;
				hasSelection = false;
				return true;
			} else {
				keyPressCount = 0;
				longPressTriggered = false;
				hasSelection = false;
				return super.onKeyUp(keyCode, event);
			}
		} else if(keyCode == KeyEvent.KEYCODE_DEL) {//退格键
			//退格键切换多选模式
			toggleMultiSelect();
			keyPressCount = 0;
			longPressTriggered = false;
			hasSelection = false;
			return super.onKeyUp(keyCode, event);
		} else {
			keyPressCount = 0;
			longPressTriggered = false;
			hasSelection = false;
			return super.onKeyUp(keyCode, event);
		}
	}
	
	/**
	 * 建立当前项之前一系列需要压栈的列表,以保证操作链的连续性,达到能够返回上级目录的效果.
	 * @param targetDir 目标目录
	 */
	private void buildPathStack(String targetDir) {
		//获取系统根目录集合
		String[] paths = StorageHelper.getExternalStoragePaths(this, false);
		
		File location = new File(targetDir);
		//location至少有一个列表项,如果指定的目录列表为空,或者根目录列表为空则直接返回
		File[] files = location.listFiles(new ExplorerFileFilter());
		// Requires a readable target with at least one matching entry and known storage roots;
		// otherwise pathStack stays empty.
		if(files == null || files.length == 0
				|| paths == null || paths.length == 0
				|| !location.isDirectory()) {
			return;
		}
		
		// Walks upward, prepending each folder; on reaching a storage root it also prepends "/".
		// Example: roots ["/sdcard"], target "/sdcard/Music" gives ["/", "/sdcard",
		// "/sdcard/Music"].
		do {
			pathStack.add(0, location);
			boolean isRoot = false;
			for(String path : paths) {
				//如果已经处于根目录则需要再进入一次导航到/
				if(path.equals(location.getAbsolutePath())) {
					isRoot = true;
					pathStack.add(0, new File("/"));
					break;
				}
			}
			if(isRoot) {
				break;
			} else {
				location = location.getParentFile();
				String parentPath = null;
				if(location != null) {
					parentPath = location.getAbsolutePath();
				}
				
				// Reaching /mnt or the filesystem top without a root stops the walk with no "/"
				// entry, e.g. "/mnt/x" gives ["/mnt/x"].
				if(parentPath == null || parentPath.equals("/mnt")) {
					break;
				}
			}
		} while(true);
	}
	
	//多选模式
	private static boolean multiSelectMode = false;
	/**
	 * Both multi-select fields are static, so every FileExplorer instance shares them until
	 * refreshCallback resets them.
	 */
	private static int selectedCount = 0;
	//是否支持多选模式,默认不支持
	private boolean multipleModeSupport = false;
	//选中的文件路径集合
	private ArrayList<String> selectedPaths = new ArrayList<>();
	//切换多选模式
	private void toggleMultiSelect() {
		//如果调用时不支持多选模式则不切换
		if(!multipleModeSupport) {
			return;
		}
		// Folders sort first, so the last item is a file only if the level holds any file; an
		// empty level or the roots level refuses the switch.
		if (items.size() > 0 && items.get(items.size() - 1) instanceof FileItem) {
			/*如果最后一项是文件且非目录则允许切换到多选模式*/
			if (!((FileItem)items.get(items.size() - 1)).file.isFile()) {
				/*最后一项不是文件*/
				return;
			}
			multiSelectMode = !multiSelectMode;
			SpeakManager.getInstance().queueSpeak(getString(multiSelectMode ? ResourceIds.switch_to_multi_sel : ResourceIds.exit_multi_select_m));
			//在第一个位置增加一个操作:全选
			if (multiSelectMode) {
				// Entering multi-select inserts the action at index 0, and leaving removes that
				// same slot.
				items.add(0, new ActionListItem(ResourceIds.select_all, getString(ResourceIds.select_all)));
			} else {
				items.remove(0);
			}
			// 切换后均需要取消之前选中的项
			for (CommonListItem listItem : items) {
				if (listItem instanceof FileItem) {
					FileItem fileItem = (FileItem) listItem;
					fileItem.selected = false;
				}
			}
			adapter.notifyDataSetChanged();
		} 
	}
	
	/**
	 * 统计选择的项数
	 */
	private int countSelected() {
		// Rebuilt from scratch on each call, so selectedPaths always matches the current flags
		// that confirmSelection sends back.
		selectedPaths.clear();
        int selectCount = 0;
        for (CommonListItem file : items) {
			if (file instanceof FileItem && ((FileItem) file).selected) {
				++selectCount;
				selectedPaths.add(((FileItem) file).file.getAbsolutePath());
			}
		}
		return selectCount;
	}
	
	/**
	 *多选模式下确认选择结束
	 */
	private void confirmSelection() {
		// With nothing selected the picker stays open and only a spoken hint is given.
		int selCount = countSelected();
		if (selCount == 0) {
			SpeakManager.getInstance().speak(getString(ResourceIds.you_have_not_select_1));
		} else {
			Intent intent = new Intent();
			// The selected absolute paths go back under "FilePathNames", packed into one value as a
			// JSON array.
			intent.putExtra("FilePathNames", JSON.toJSONString(selectedPaths));
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}

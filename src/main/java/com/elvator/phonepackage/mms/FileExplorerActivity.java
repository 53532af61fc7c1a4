/*
 * Shows a start page for choosing media of one MediaType, launched by start3, which passes the
 * type name as an extra. onCreate parses that name, stores it in StorageUtils.filterType and, once
 * storage permissions are granted, loads the storage roots and pushes the page, or finishes if no
 * root is visible. The page lists search, one entry per storage root with its space information,
 * the recent-files entry and, for audio, video or photo, an "all" entry whose description shows a
 * MediaStore count. That count is computed on a background thread, written to a field, and shown
 * after a message to refreshHandler makes the adapter redraw. Storage entries push a
 * FileBrowserList page, and the other entries go to FileListOpener.
 */
package com.elvator.phonepackage.mms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;

import app.dialog.ConfirmDialog;
import app.dialog.InputDialog;
import base.permission.request.PermissionCallback;
import base.permission.request.PermissionRequest;
import base.permission.request.PermissionResult;
import base.permission.request.Permissions;

import com.elvator.common.ActionListItem;
import com.elvator.common.CommonListItem;
import com.elvator.common.DeviceUtil;
import com.elvator.common.EffectPlayer;
import com.elvator.common.KeyConfig;
import com.elvator.common.WeakHandler;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;
import com.elvator.support.ui.PageEntry;

import java.io.File;
import java.util.List;

public class FileExplorerActivity extends CommonListActivity {
    /**
     * Keeps the activity only through WeakHandler and reacts only to what == 0, redrawing the list
     * so that each item's description re-reads its count.
     */
    private static class RefreshHandler extends WeakHandler<FileExplorerActivity> {
        public RefreshHandler(FileExplorerActivity activity) {
            super(activity);
        }

        @Override
        protected void handleMessage(Message msg, FileExplorerActivity activity) {
            if (msg.what == 0) {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores fileType.name(); onCreate turns it back with MediaType.valueOf, so the extra must be
     * the name of an existing constant.
     */
    public static void start3(Activity activity, MediaType fileType, int requestCode) {
        Intent intent = new Intent(activity, FileExplorerActivity.class);
        intent.putExtra("fileType", fileType.name());
        activity.startActivityForResult(intent, requestCode);
    }

    private MediaType fileType;
    /**
     * The three counts stay -1 until the background count for the current type finishes, so "-1"
     * is the value shown until then.
     */
    private int audioCount = -1;
    private int videoCount = -1;
    private int photoCount = -1;
    /**
     * Static, so it lives as long as the process: only the first title request after the process
     * starts gets select_a_directory, and every later one, in any instance, gets the file manager
     * title.
     */
    private static boolean firstLaunch = true;

    /**
     * Shared by refreshCounts and the StorageItems set up in loadDummyItems.
     */
    private final RefreshHandler refreshHandler = new RefreshHandler(this);

    private final ListPage fileList = new ListPage(this) {
        // Index i pairs with StorageUtils.storageRoots[i], both when building the entries and when
        // handling a click.
        private final int[] sdcardIds = {R.string.sdcard_1, R.string.sdcard_2, R.string.sdcard_3};

        @Override
        public void loadItems(List<CommonListItem> items) {
            // 基础项
            int[] defIds = {R.string.recently, R.string.allmusic, R.string.allphoto, R.string.allvideo};
            // Recently is always added. Of the three "all" entries, only the one matching fileType
            // is kept and the others are skipped with continue.
            for (int resId : defIds) {
                ActionListItem item = null;
                if (resId == R.string.allmusic) {
                    if (fileType == MediaType.AUDIO_MUSIC) {
                        item = new ActionListItem(resId, activity.getString(resId)) {
                            @Override
                            protected String getDescription() {
                                // value is reassigned on every getDescription call, so a redraw
                                // after the count thread finishes shows the new number.
                                this.value = String.valueOf(audioCount);
                                return super.getDescription();
                            }
                        };
                    } else {
                        continue;
                    }
                } else if (resId == R.string.allvideo) {
                    if (fileType == MediaType.VIDEO) {
                        item = new ActionListItem(resId, activity.getString(resId)) {
                            @Override
                            protected String getDescription() {
                                this.value = String.valueOf(videoCount);
                                return super.getDescription();
                            }
                        };
                    } else {
                        continue;
                    }
                } else if (resId == R.string.allphoto) {
                    if (fileType == MediaType.PHOTO) {
                        item = new ActionListItem(resId, activity.getString(resId)) {
                            @Override
                            protected String getDescription() {
                                this.value = String.valueOf(photoCount);
                                return super.getDescription();
                            }
                        };
                    } else {
                        continue;
                    }
                } else {
                    item = new ActionListItem(resId, activity.getString(resId));
                }
                items.add(item);
            }

            // SD 卡
            for (int i = StorageUtils.rootCount - 1; i >= 0; i--) {
                int resId = sdcardIds[i];
                items.add(0, new ActionListItem(
                        resId,
                        activity.getString(resId),
                        StorageUtils.getSpaceInfo(StorageUtils.storageRoots[i])
                ));
            }

            // 搜索
            items.add(0, new ActionListItem(R.string.search, FileExplorerActivity.this.getString(R.string.search)));

            // Runs on every load. For types other than audio, video and photo, no count is
            // computed, but a redraw message is still sent.
            refreshCounts(fileType);
        }

        @Override
        public void onCommonItemClick(ActionListItem item) {
            int resId = item.itemId;

            // The clicked id is mapped back to its index so the matching storage root opens in
            // SDROOT mode with the current file type.
            if (resId == R.string.sdcard_1 || resId == R.string.sdcard_2 || resId == R.string.sdcard_3) {
                for (int i = 0; i < sdcardIds.length; i++) {
                    if (item.itemId == sdcardIds[i]) {
                        StorageItem sdCard = new StorageItem(StorageUtils.storageRoots[i]);
                        FileExplorerActivity.this.pushPage(new FileBrowserList(
                                activity, sdCard, FileBrowserList.OpenMode.SDROOT, fileType));
                        break;
                    }
                }
                return;
            }

            if (resId == R.string.allmusic) {
                FileListOpener.open(activity, MediaType.AUDIO_MUSIC);
            } else if (resId == R.string.allvideo) {
                FileListOpener.open(activity, MediaType.VIDEO);
            } else if (resId == R.string.allphoto) {
                FileListOpener.open(activity, MediaType.PHOTO);
            } else if (resId == R.string.search) {
                // The keyword entered in the dialog opens a FILE listing filtered by that text.
                InputDialog.show(
                        activity,
                        FileExplorerActivity.this.getString(R.string.input_search_keyword),
                        null,
                        null,
                        1,
                        InputDialog.defaultValidator,
                        text -> FileListOpener.open(activity, MediaType.FILE, text)
                );
            } else if (resId == R.string.recently) {
                FileListOpener.open(activity, MediaType.RECENTLY_FILE);
            }
        }

        @Override
        public String getDefaultTitle() {
            // Clears the static flag as a side effect, so calling this twice gives two different
            // titles.
            if (firstLaunch) {
                firstLaunch = false;
                return FileExplorerActivity.this.getString(R.string.select_a_directory);
            } else {
                return FileExplorerActivity.this.getString(R.string.file_manager_main_i);
            }
        }

        @Override
        public void onMenuPressed() {
            // A negative position means nothing is selected and nothing happens; otherwise the
            // menu key acts like a click on the selected action item.
            int position = activity.getGestureListView().getSelectedPosition();
            if (position >= 0) {
                CommonListItem item = (CommonListItem) getItems().get(position);
                if (item instanceof ActionListItem) {
                    onCommonItemClick((ActionListItem) item);
                }
            }
        }
    };

    /**
     * The count field is written from the new thread, and message 0 then makes RefreshHandler
     * redraw the list so the new value appears.
     */
    private void refreshCounts(MediaType fileType) {
        new Thread() {
            @Override
            public void run() {
                switch (fileType) {
                    case AUDIO_MUSIC:
                        audioCount = countMedia(MediaType.AUDIO_MUSIC);
                        break;
                    case VIDEO:
                        videoCount = countMedia(MediaType.VIDEO);
                        break;
                    case PHOTO:
                        photoCount = countMedia(MediaType.PHOTO);
                        break;
                }
                refreshHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    @SuppressLint("NewApi")
    private int countMedia(MediaType fileType) {
        int count = 0;
        String[] columns = new String[]{"_data"};
        String selection = fileType.getSelection();
        Cursor cursor;
        if (fileType == MediaType.AUDIO_MUSIC) {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            cursor = getContentResolver().query(uri, columns, selection, null, null);
        } else if (fileType == MediaType.PHOTO) {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            cursor = getContentResolver().query(uri, columns, selection, null, null);
        } else if (fileType == MediaType.VIDEO) {
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            cursor = getContentResolver().query(uri, columns, selection, null, null);
        } else {
            Uri uri = MediaStore.Files.getContentUri("external");
            cursor = getContentResolver().query(uri, columns, selection, null, null);
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            File file = new File(path);
            if (file.isFile() && StorageUtils.matchesFilter(file)) {
                count++;
            }
        }
        cursor.close();
        return count;
    }


    @Override
    protected void loadDummyItems(int start, int count) {
        // Visits items from start up to, but not including, min(count + 20, size), and stops at
        // the first item that is not a StorageItem. Example: start 0, count 10, 50 items, so items
        // 0 to 29 are checked.
        int last = Math.min(count + 20, items.size());
        for (int i = start; i < last; i++) {
            CommonListItem item = items.get(i);
            if (item instanceof StorageItem) {
                ((StorageItem) item).setRefreshHandler(refreshHandler);
            } else {
                break;
            }
        }
    }

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra or an unknown name makes valueOf throw here, before any UI is set up.
        fileType = MediaType.valueOf(getIntent().getStringExtra("fileType"));
        // Static and shared, so the filter used by StorageUtils.matchesFilter is whichever type
        // was opened last.
        StorageUtils.filterType = fileType;

        PermissionRequest.Builder permissionRequest = Permissions.with(this);
        permissionRequest.permissions(
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE");
        permissionRequest.request(110, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // The page is pushed only when at least one storage root is visible; with
                        // none, the activity closes.
                        int visibleCount = StorageUtils.loadStorageRoots(FileExplorerActivity.this);
                        if (visibleCount > 0) {
                            FileExplorerActivity.this.pushPage(fileList);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onDenied(PermissionResult res) {
                        // Unlike onGranted, this path neither finishes nor pushes a page, so the
                        // activity stays open without the file list.
                        ConfirmDialog.showCustom(
                                FileExplorerActivity.this,
                                FileExplorerActivity.this.getString(R.string.detected_incorrectl),
                                FileExplorerActivity.this.getString(R.string.deset),
                                isOK -> {
                                    if (isOK) {
                                        DeviceUtil.openAppSettings(FileExplorerActivity.this);
                                    }
                                });
                    }
                });

        gestureListView.setLongClickableMode(true, 1300);
        // When KeyConfig's mode is non-zero and the horizontal distance is at least the vertical
        // one, the gesture is ignored; otherwise the list scrolls to the gesture's distances.
        gestureListView.setGestureHandler(26, (view, e) -> {
            int mode = KeyConfig.getInstance().getMode();
            if (mode != 0 && e.getDistanceX() >= e.getDistanceY())
                return;
            gestureListView.scrollTo((int) e.getDistanceX(), (int) e.getDistanceY());
        });
    }

    /**
     * Counts control-key down events since the last key up, so key repeat while the key is held
     * raises it each time.
     */
    int keyPressCount = 0;
    boolean secretUnlocked = false;
    boolean secretPending = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: holding a control key until the tenth down event sets secretUnlocked, plays the
        // effect and consumes that event; later repeats fall through to the superclass.
        if ((keyCode == getPrimaryControlKey() || keyCode == getSecondaryControlKey())) { //control
            keyPressCount++;
            if (keyPressCount >= 10 && !secretUnlocked) {
                secretUnlocked = true;
                EffectPlayer.play(EffectPlayer.EffectType.EFFECT_TYPE_NAV_RIGHT);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The finally block resets all three flags on every key up, including when a control key
        // up returns early.
        try {
            if (keyCode == getPrimaryControlKey() || keyCode == getSecondaryControlKey()) { //control
                if (secretUnlocked) {
                    return true;
                }
            } else if (keyCode == KeyEvent.KEYCODE_STAR) {
                PageEntry entry = getCurrentEntry();
                if (entry != null && entry.getPage() != null) {
                    entry.getPage().onMenuPressed();
                }
            }else if (keyCode == KeyEvent.KEYCODE_DEL) {
                PageEntry entry = getCurrentEntry();
                if (entry != null && entry.getPage() != null) {
                    entry.getPage().onMenuPressed();
                }
            }
        } finally {
            keyPressCount = 0;
            secretUnlocked = false;
            secretPending = false;
        }

        return super.onKeyUp(keyCode, event);
    }
}

package com.elvator.phonepackage.mms;

import android.database.Cursor;
import android.provider.MediaStore;

import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Opens a page listing the files the media store knows of, of one kind (or whose names contain a
 * search keyword), keeping those that exist and pass the picker's filter, each with its size and date,
 * newest first; a click returns the file.
 */
public class FileListOpener {

    public static void open(CommonListActivity activity, MediaType type) {
        open(activity, type, null);
    }

    public static void open(CommonListActivity activity, MediaType type, String keyword) {
        activity.pushPage(new MediaFileList(activity, type, keyword));
    }

    private static class MediaFileList extends ListPage {
        private final MediaType type;
        private final String keyword;

        MediaFileList(CommonListActivity activity, MediaType type, String keyword) {
            super(activity);
            this.type = type;
            this.keyword = keyword == null ? null : keyword.toLowerCase(Locale.getDefault());
        }

        @Override
        public void loadItems(List<CommonListItem> items) {
            Cursor cursor = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{"_data"}, type.getSelection(), null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path == null) {
                        continue;
                    }
                    File file = new File(path);
                    if (!file.isFile() || !StorageUtils.matchesFilter(file)) {
                        continue;
                    }
                    if (keyword != null && !file.getName().toLowerCase(Locale.getDefault()).contains(keyword)) {
                        continue;
                    }
                    items.add(new FileEntry(file));
                }
                cursor.close();
            }
            // FileEntry: newest first.
            Collections.sort(items);
        }

        @Override
        public void onItemClicked(CommonListItem item) {
            if (item instanceof FileItem) {
                StorageUtils.returnFileResult(activity, ((FileItem) item).getFile());
            }
        }

        @Override
        public String getDefaultTitle() {
            if (keyword != null) {
                return activity.getString(R.string.search);
            }
            switch (type) {
                case AUDIO_MUSIC:
                    return activity.getString(R.string.allmusic);
                case VIDEO:
                    return activity.getString(R.string.allvideo);
                case PHOTO:
                    return activity.getString(R.string.allphoto);
                case RECENTLY_FILE:
                    return activity.getString(R.string.recently);
                default:
                    return activity.getString(R.string.filemanager_w);
            }
        }
    }
}

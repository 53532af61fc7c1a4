/*
 * Shows the visible entries of one directory as a list page, with the directory's own item pinned
 * at the top as a header. Entries come from StorageUtils.visibleFilter and are narrowed again by
 * this page's optional MediaType filter, keeping folders so browsing can continue. Clicking a
 * folder pushes a new page for it with the same filter; clicking any other file hands it back
 * through StorageUtils.returnFileResult, which finishes the activity.
 */
package com.elvator.phonepackage.mms;

import com.elvator.common.CommonListItem;
import com.elvator.phonepackage.kc.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * 文件系统浏览
 *
 */
public class FileBrowserList extends ListPage {
    public enum OpenMode {
        NORMAL,
        SDROOT,
        SEARCH
    }

    private final FileItem root;
    private final MediaType filter;
    private boolean skipLoad = false;

    /**
     * 文件浏览器
     *
     * @param parent 上级页面
     * @param root   起始目录
     * @param mode   模式
     * @param filter 过滤器(null: 不过滤)
     */
    public FileBrowserList(CommonListActivity parent, FileItem root, OpenMode mode, MediaType filter) {
        super(parent);

        // The root item's relative-path setting is switched off while this page shows it as the
        // header; hasUnsavedChanges switches it back on.
        root.setRelativePath(false);

        this.root = root;
        this.filter = filter;
    }

    @Override
    public void onItemClicked(CommonListItem item) {
        // The pinned header item is not a selectable entry, so clicking it does nothing.
        if (item == root) {
            return;
        }
        if (item instanceof FileItem) {
            FileItem cur = (FileItem) item;
            if (cur.getType() != MediaType.FOLDER) {
                StorageUtils.returnFileResult(activity, cur.getFile());
            } else {
                activity.pushPage(new FileBrowserList(activity, cur, OpenMode.NORMAL, filter));
            }
        }
    }

    @Override
    public void loadItems(List<CommonListItem> items) {
        if (skipLoad) {
            skipLoad = false;
            return;
        }

        File files[] = root.getFile().listFiles(StorageUtils.visibleFilter);
        if (files != null) {
            for (File file : files) {
                FileItem item = new FileItem(file);
                MediaType t = item.getType();
                // A null filter keeps every entry; otherwise only entries of the filter type are
                // kept, plus all folders so the user can descend into them.
                if (filter == null || t == filter || t == MediaType.FOLDER) {
                    items.add(item);
                }
            }
        }
        // Sorting happens before the root is inserted, so the header stays at index 0 whatever its
        // own sort order would be.
        Collections.sort(items);

        items.add(0, root);
    }

    @Override
    public String getDefaultTitle() {
        return activity.getString(R.string.filemanager_w);
    }

    @Override
    public boolean hasUnsavedChanges() {
        // Restores the relative-path setting the constructor turned off, then defers to the base
        // class for the answer.
        root.setRelativePath(true);
        return super.hasUnsavedChanges();
    }
}

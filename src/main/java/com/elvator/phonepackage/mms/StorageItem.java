package com.elvator.phonepackage.mms;

import android.os.Handler;

import java.io.File;

/**
 * A storage root: described by its free and total space, which is read in the background once a
 * refresh handler is set; message 0 then tells the list to redraw.
 */
public class StorageItem extends FileItem {
    private Handler refreshHandler;

    public StorageItem(File root) {
        super(root);
    }

    public void setRefreshHandler(Handler handler) {
        if (refreshHandler == handler) {
            return;
        }
        refreshHandler = handler;
        new Thread() {
            @Override
            public void run() {
                summary = StorageUtils.getSpaceInfo(getFile());
                handler.sendEmptyMessage(0);
            }
        }.start();
    }
}

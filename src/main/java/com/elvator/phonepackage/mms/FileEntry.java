/*
 * A FileItem whose description and spoken text add the last-modified date for regular files, and
 * whose ordering puts entries by sort rank first and then newest first.
 */
package com.elvator.phonepackage.mms;

import java.io.File;

public class FileEntry extends FileItem {
    public FileEntry(File file) {
        super(file);
    }

    @Override
    protected String getSortKey(boolean tts) {
        StringBuilder builder = new StringBuilder();
        builder.append(summary);

        File file = getFile();
        if (file.isFile()) {
            builder.append(',');
            builder.append(StorageUtils.formatDate(file.lastModified(), tts));
        }
        return builder.toString();
    }

    @Override
    public int compareTo(Object another) {
        // The cast means the other item must also be a FileEntry, otherwise a ClassCastException
        // is thrown.
        FileEntry t = (FileEntry) another;
        int c1 = getSortRank();
        int c2 = t.getSortRank();
        if (c1 != c2) {
            return c1 - c2;
        }
        // The other file's time minus this one's, reduced to its sign rather than cast to int, so
        // a newer file sorts first: this at 2000 and the other at 1000 gives -1000, hence -1.
        long dd = t.getFile().lastModified() - getFile().lastModified();
        return dd > 0 ? 1 : dd < 0 ? -1 : 0;
    }

    @Override
    protected String getDescription() {
        return getSortKey(false);
    }

    @Override
    protected String getSpeakString() {
        return getItem() + ",[n2]" + getSortKey(true);
    }
}

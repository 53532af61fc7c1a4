package com.elvator.phonepackage.mms;

import com.elvator.common.CommonListItem;

import java.io.File;

/**
 * A file or folder in the picker: shown by name (or by full path while it heads its own page),
 * described by its size; folders sort before files, then by name.
 */
public class FileItem extends CommonListItem {
    private final File file;
    private final MediaType type;
    private boolean relativePath = true;
    /** The size of a file; empty for a folder. */
    protected String summary;

    public FileItem(File file) {
        this.file = file;
        this.type = MediaType.fromFile(file);
        this.summary = file.isFile() ? StorageUtils.formatSize(file.length()) : "";
    }

    public File getFile() {
        return file;
    }

    public MediaType getType() {
        return type;
    }

    /** True shows the name only, false the full path. */
    public void setRelativePath(boolean relativePath) {
        this.relativePath = relativePath;
    }

    /** 0 for a folder, 1 for a file. */
    protected int getSortRank() {
        return type == MediaType.FOLDER ? 0 : 1;
    }

    /** The description, shown (tts false) or spoken (tts true). */
    protected String getSortKey(boolean tts) {
        return summary;
    }

    @Override
    protected String getItem() {
        return relativePath ? file.getName() : file.getAbsolutePath();
    }

    @Override
    protected String getDescription() {
        return getSortKey(false);
    }

    @Override
    protected String getSpeakString() {
        String key = getSortKey(true);
        return key == null || key.length() == 0 ? getItem() : getItem() + "," + key;
    }

    @Override
    public int compareTo(Object another) {
        FileItem other = (FileItem) another;
        int rank = getSortRank() - other.getSortRank();
        if (rank != 0) {
            return rank;
        }
        return file.getName().compareToIgnoreCase(other.file.getName());
    }
}

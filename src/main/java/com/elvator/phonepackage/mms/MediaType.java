package com.elvator.phonepackage.mms;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * What the file picker is asked for, and what kind a file on disk is: the picker shows folders and
 * the files whose kind equals the requested one.
 */
public enum MediaType {
    FOLDER(null),
    AUDIO_MUSIC("mime_type LIKE 'audio/%'"),
    VIDEO("mime_type LIKE 'video/%'"),
    PHOTO("mime_type LIKE 'image/%'"),
    /** Any file that is no picture, sound or video. */
    FILE(null),
    /** The recently changed files; never the kind of a file. */
    RECENTLY_FILE(null);

    private final String selection;

    MediaType(String selection) {
        this.selection = selection;
    }

    /** The MediaStore selection for this kind, null for no restriction. */
    public String getSelection() {
        return selection;
    }

    /** FOLDER for a directory, else the kind its extension's mime type names. */
    public static MediaType fromFile(File file) {
        if (file.isDirectory()) {
            return FOLDER;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mimeType = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        if (mimeType == null) {
            return FILE;
        } else if (mimeType.startsWith("image/")) {
            return PHOTO;
        } else if (mimeType.startsWith("audio/")) {
            return AUDIO_MUSIC;
        } else if (mimeType.startsWith("video/")) {
            return VIDEO;
        }
        return FILE;
    }
}

package com.elvator.phonepackage.mms;

import android.webkit.MimeTypeMap;

/**
 * Mime type lookup by file extension.
 */
public class MimeUtil {

    /**
     * Returns the mime type for the extension of the url or path, or null when it has none or the
     * extension is unknown.
     */
    public static String getMimeType(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        if (ext == null || ext.length() == 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    /** The extension with its dot (".jpg") for the mime type, or "" when none is known. */
    public static String getExtension(String mimeType) {
        String ext = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return ext == null ? "" : "." + ext;
    }
}

package com.elvator.phonepackage.mms;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an attachment into the public Downloads folder.
 */
public class DownloadSaver {

    /**
     * Saves what uri holds under fileName (a typed, time-stamped name when null), its extension
     * matched to mimeType. Returns the saved file's path, or null when it could not be saved.
     */
    public String saveToDownloads(Context context, Uri uri, String fileName, String mimeType) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File target = new File(dir, FileNameHelper.buildFileName(fileName, mimeType));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
            return null;
        }
        return target.getAbsolutePath();
    }
}

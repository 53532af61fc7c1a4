/*
 * Builds a file name for saved content from its MIME type. A given name keeps its base and gets
 * the extension from MimeUtil, unless it already has that extension or the jpg/jpeg twin. With no
 * name, one is composed from a short type label, a millisecond timestamp and the extension.
 */
package com.elvator.phonepackage.mms;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件名辅助类
 */
public class FileNameHelper {
    
    /**
     * 获取媒体类型标签
     */
    private static String getTypeLabel(String contentType) {
        // MimeUtil decides image, video and audio first; the later branches guard against null
        // themselves and match by substring, so "application/pdf" gives "PDF" and an unmatched or
        // null type gives "FILE".
        if (MimeUtil.isImage(contentType)) {
            return "IMG";
        } else if (MimeUtil.isVideo(contentType)) {
            return "VID";
        } else if (MimeUtil.isAudio(contentType)) {
            return "AUD";
        } else if (contentType != null && contentType.startsWith("text/")) {
            return "TXT";
        } else if (contentType != null && contentType.contains("pdf")) {
            return "PDF";
        } else if (contentType != null && contentType.contains("word")) {
            return "DOC";
        } else if (contentType != null && contentType.contains("excel")) {
            return "XLS";
        } else if (contentType != null && contentType.contains("powerpoint")) {
            return "PPT";
        } else if (contentType != null && contentType.contains("zip")) {
            return "ZIP";
        } else {
            return "FILE";
        }
    }
    
    private static String replaceExtension(String original, String newExt) {
        // Lower-casing does not shift indexes, so extPos is also the dot's position in the
        // original name.
        int extPos = original.toLowerCase().lastIndexOf('.');
        String base;
        // A leading dot (".profile") or a trailing dot ("name.") does not count as an extension,
        // so the new one is appended to the whole name instead.
        if (extPos > 0 && extPos < original.length() - 1) {
            String extFromOriginal = original.substring(extPos).toLowerCase();
            String lowerExt = newExt.toLowerCase();
            // The comparison includes the dot, so "photo.PNG" with ".png" is returned as is, while
            // "report.txt" with ".pdf" becomes "report.pdf".
            if (extFromOriginal.equals(lowerExt)) {
                return original;
            }
            // jpg/jpeg 相同格式不替换
            if (extFromOriginal.equals(".jpeg") && lowerExt.equals(".jpg")) {
                return original;
            }
            if (extFromOriginal.equals(".jpg") && lowerExt.equals(".jpeg")) {
                return original;
            }
            // 文件名中间有点
            base = original.substring(0, extPos);
        } else {
            // 文件名无后缀或者文件名为.文件， 直接添加
            base = original;
        }
        return base + newExt;
    }

    public static String buildFileName(String originalFileName, String contentType) {
        String ext = MimeUtil.getExtension(contentType);
        // A null or empty name falls back to a generated one.
        if (originalFileName == null || originalFileName.isEmpty()) {
            return buildDefaultName(contentType, ext);
        }
        return replaceExtension(originalFileName, ext);
    }
    
    /**
     * 生成默认文件名（带时间戳）
     */
    private static String buildDefaultName(String contentType, String ext) {
        // Milliseconds in the timestamp keep names built within the same second apart, giving
        // names such as the type label, an underscore, the timestamp, then the extension.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.getDefault()).format(new Date());
        String type = getTypeLabel(contentType);
        return type + "_" + timestamp + ext;
    }
}

/*
 * Static storage helpers: a fixed table of storage roots loaded from StorageHelper, a file filter
 * limited to those roots and to a shared media type, size, date and free-space text, and returning
 * a chosen file as an activity result through FileProvider. The filter depends on the root table,
 * so loadStorageRoots must run before it can accept any file.
 */
package com.elvator.phonepackage.mms;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.FileProvider;

import app.keys.StorageHelper;

import com.elvator.common.DeviceUtil;
import com.elvator.phonepackage.kc.R;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class StorageUtils {
    /**
     * Read by visibleFilter: files whose MediaType differs from this are hidden, while directories
     * are always shown.
     */
    public static MediaType filterType;
    /**
     * 存储路径下的所有根目录
     */
    public static int rootCount;
    /**
     * Fixed capacity of 16; only the first rootCount entries are valid.
     */
    public static File storageRoots[] = new File[16];

    /**
     * 获取存储路径下的根目录列表
     */
    @SuppressLint("NewApi")
    public static int loadStorageRoots(Context context) {
        // Resetting the count discards earlier roots; stale entries past the new count are ignored
        // by findStorageRoot.
        rootCount = 0;

        String paths[] = StorageHelper.getExternalStoragePaths(context, false);
        if (paths != null) {
            for (String path : paths) {
                File root = new File(path);
                // A path counts as a root only if it is a directory, reports nonzero total space
                // and can be listed.
                if (root.isDirectory()
                        && root.getTotalSpace() > 0
                        && root.listFiles() != null) {
                    storageRoots[rootCount++] = root;
                }
            }
        }

        return rootCount;
    }

    /**
     * 文件过滤器，只显示目录和指定类型文件
     */
    public static FileFilter visibleFilter = file -> !file.isHidden()
            && isInStorageRoot(file)
            && (file.isDirectory()
            || MediaType.fromFile(file) == filterType);

    @SuppressLint("DefaultLocale")
    public static String formatSize(long num) {
        Context context = DeviceUtil.appContext;
        // Binary thresholds: 900 gives 900 plus the bytes label, 1536 gives "1.50K".
        if (num < 1024) {
            return num + context.getString(R.string.bytes);
        } else if (num < 1024 * 1024) {
            return String.format("%.2fK", (float) (num / 1024.0));
        } else if (num < 1024 * 1024 * 1024) {
            // The first division by 1024 is on integers, so 1572864 becomes 1536 and then 1.5 in
            // the megabyte format.
            return String.format(context.getString(R.string.f_megabytes), (float) (num / 1024 / 1024.0));
        } else {
            return String.format("%.2fG", (float) (num / 1024 / 1024 / 1024.0));
        }
    }

    /**
     * 转换unix时间戳到时间日期
     *
     * @param timestampString 时间戳(毫秒)
     * @return 日期时间
     */
    public static String formatDate(long timestampString, boolean tts) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(timestampString);

        Context context = DeviceUtil.appContext;
        SimpleDateFormat ft1 = new SimpleDateFormat(context.getString(R.string.mm_month_dd_hh_poin));
        SimpleDateFormat ft0 = new SimpleDateFormat(context.getString(R.string.yyyy_mm_dd_hh_point));

        // Dates in the current year use the format without the year; others use the full format,
        // both patterns taken from string resources.
        if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) {
            return ft1.format(c2.getTime());
        } else {
            return ft0.format(c2.getTime());
        }
    }

    public static void returnFileResult(Activity activity, File file) {
        Intent data = new Intent();
        // The content URI uses the authority of the package name plus ".fileprovider"; the
        // activity is then finished with RESULT_OK.
        data.setData(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    public static boolean matchesFilter(File file) {
        return visibleFilter.accept(file);
    }

    @SuppressLint("NewApi")
    public static String getSpaceInfo(File dir) {
        String remaining = null;
        // Returns null below SDK level 9.
        if (Build.VERSION.SDK_INT >= 9) {
            Context context = DeviceUtil.appContext;
            long size = dir.getFreeSpace();
            long totalSize = dir.getTotalSpace();
            // Whole gibibytes pick the GB text, e.g. 34359738368 bytes gives 32.0; below 1 GiB the
            // remainder in MiB is used, and below 1 MiB the remainder in KiB.
            double totalGB = totalSize / (1024 * 1024 * 1024D);//GB
            double totalMB = (totalSize % (1024 * 1024 * 1024D)) / (1024 * 1024);//MB
            String totalInfo = (totalGB >= 1 ? String.format(Locale.ENGLISH, context.getString(R.string.fg_of), totalGB) :
                    (totalMB >= 1 ? String.format(Locale.ENGLISH, context.getString(R.string.f_of_megabytes), totalMB) :
                            String.format(Locale.ENGLISH, context.getString(R.string.fk_of), (totalSize % (1024 * 1024D)) / 1024)));
            double GB = size / (1024 * 1024 * 1024D);
            double MB = (size % (1024 * 1024 * 1024D)) / (1024 * 1024);
            remaining = (GB >= 1 ? String.format(Locale.ENGLISH, context.getString(R.string.fg_remaining), GB) :
                    (MB >= 1 ? String.format(Locale.ENGLISH, context.getString(R.string.f_megabytes_rem), MB) :
                            String.format(Locale.ENGLISH, context.getString(R.string.fk_remaining), (size % (1024 * 1024D)) / 1024)));
            // The result is the remaining-space text followed by the total-space text.
            remaining += totalInfo;
        }
        return remaining;
    }

    /**
     * 查找File从属于哪个存储路径
     */
    public static File findStorageRoot(File file) {
        String src = file.getAbsolutePath();
        for (int i = 0; i < rootCount; i++) {
            // Plain string-prefix match; the first loaded root whose path prefixes the file's path
            // is returned.
            if (src.startsWith(storageRoots[i].getAbsolutePath())) {
                return storageRoots[i];
            }
        }
        return null;
    }

    /**
     * 判断File是否从属于某个存储路径
     */
    public static boolean isInStorageRoot(File file) {
        return findStorageRoot(file) != null;
    }
}

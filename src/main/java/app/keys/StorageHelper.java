/*
 * Finds device storage locations, and also offers a telephony device id and an in-call check.
 * getExternalStoragePaths tries its sources in order: StorageManager volumes read by reflection in
 * getVolumes, then fixed mount points that exist, then the volume roots of the app's external
 * files dirs, and last the primary external storage directory. The first source that yields
 * anything wins, so the returned array always has at least one entry, and getPrimaryStoragePath
 * takes the first of them.
 */
package app.keys;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageHelper {


    /**
     * Returns the TelephonyManager device id, or null if the service lookup or the call throws, as
     * a SecurityException does when phone-state permission is missing.
     */
    public static String getDeviceId2(Context context){
        String deviceId = null;
        try {
            TelephonyManager telephonyMgr ;
            if (Build.VERSION.SDK_INT >  Build.VERSION_CODES.KITKAT) {
                telephonyMgr = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
            }else {
                telephonyMgr = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
            }

            deviceId =  telephonyMgr.getDeviceId();
        } catch (Exception x) {
            return null;
        }
        return deviceId;
    }

    public static String[] getExternalStoragePaths(Context context, boolean isRemovable) {
        List<VolumeInfo> volumes = getVolumes(context, isRemovable);

        if (volumes != null) {
            // getVolumes returns null rather than an empty list, so reaching here means at least
            // one volume path exists on disk.
            String[] paths = new String[volumes.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = volumes.get(i).path;
            }
            return paths;
        }
        List<String> tPaths = new ArrayList<String>();



        // Keeps each known mount point that currently exists, in list order.
        for (String path : knownSdPaths) {

            File dir = new File(path);
            if (dir.exists()) {

                tPaths.add(path);
            }
        }
        if (tPaths.size() > 0) {
            String[] paths = new String[tPaths.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = tPaths.get(i);
            }
            return paths;
        }

        tPaths.clear();



        File list[] = ContextCompat.getExternalFilesDirs(context,null);
        for (File file : list) {
            if (file!= null) {

                // Null entries are skipped; the rest lose the app-specific suffix, e.g.
                // /storage/emulated/0/Android/data/<package>/files becomes /storage/emulated/0/.
                tPaths.add(file.getAbsolutePath().replace("Android/data/"+context.getPackageName()+"/files",""));
            }
        }
        if (tPaths.size() > 0) {
            String[] paths = new String[tPaths.size()];
            for (int i = 0; i < paths.length; i++) {
                paths[i] = tPaths.get(i);
            }
            return paths;
        }


        // Last resort, reached only when every earlier source produced nothing.
        return new String[]{Environment.getExternalStorageDirectory().getAbsolutePath()};
    }
    public static class VolumeInfo {
        public VolumeInfo(String volumePath, String path, String label) {
            this.path = path;
        }

        /**
         * Mount point as reported by StorageVolume.getPath.
         */
        String path;
    }
    public static File getPrimaryStoragePath(Context context) {
        String strings[] = getExternalStoragePaths(context, true);
        if (strings != null)
        {

            // getExternalStoragePaths returns at least one element in each of its branches, so
            // index 0 exists.
            return new File(strings[0]);
        }
        return Environment.getExternalStorageDirectory();
    }
    /**
     * Lists mounted volumes through the hidden StorageManager methods getVolumePaths and
     * getVolumeList, pairing their entries by index. Returns null on a reflective failure outside
     * the loop, when either list is empty, or when no path exists on disk.
     */
    static List<VolumeInfo> getVolumes(Context context, boolean includeInternal) {
        if (context == null) {
            return null;
        }
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm == null) {
            return null;
        }
        try {
            List<VolumeInfo> volumes = null;
            String[] volumePaths = null;
            Object[] externalVolumes = null;
            // getMethod throws NoSuchMethodException rather than returning null, so a missing
            // hidden method lands in the outer catch and yields null.
            Method methodGetPaths = sm.getClass().getMethod("getVolumePaths", new Class[0]);
            if (methodGetPaths != null) {
                volumePaths = (String[]) methodGetPaths.invoke(sm, new Object[0]);
            }
            Method methodGetVolume = sm.getClass().getMethod("getVolumeList", new Class[0]);
            if (methodGetVolume != null) {
                externalVolumes = (Object[]) methodGetVolume.invoke(sm, new Object[0]);
            }
            if (!(externalVolumes == null || externalVolumes.length <= 0 || volumePaths == null || volumePaths.length <= 0)) {
                Method methodGetDescription;
                Method methodGetPath;
                // The description and path getters are looked up separately, so a missing one
                // leaves only its value null instead of aborting.
                Class<?> clz = Class.forName("android.os.storage.StorageVolume");
                try {
                    methodGetDescription = clz.getMethod("getDescription", new Class[0]);
                } catch (Exception e) {
                    methodGetDescription = null;
                }
                try {
                    methodGetPath = clz.getMethod("getPath", new Class[0]);
                } catch (Exception e2) {
                    methodGetPath = null;
                }
                // Both arrays are walked only up to the shorter length, e.g. 3 volumes and 2 paths
                // give 2 iterations.
                int count = Math.min(externalVolumes.length, volumePaths.length);
                // volumes found before a failure are still returned
                try {
                    for (int i = 0; i < count; i++) {
                        if (volumes == null) {
                            volumes = new ArrayList<>();
                        }
                        Object item = externalVolumes[i];
                        String label = null;
                        if (methodGetDescription != null) {
                            label = (String) methodGetDescription.invoke(item, new Object[0]);
                        }
                        String path = null;
                        if (methodGetPath != null) {
                            path = (String) methodGetPath.invoke(item, new Object[0]);
                        }


                        // Volumes whose path is null or not present on disk are left out.
                        if (path != null && new File(path).exists()) {
                            volumes.add(new VolumeInfo(volumePaths[i], path, label));
                        }
                    }
                } catch (Exception e4) {
                    e4.printStackTrace();
                }
                if (volumes == null || volumes.size() <= 0) {
                    return null;
                }
                return volumes;
            }
            return null;
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }
    private static final String[] knownSdPaths = new String[] {
            "/mnt/sdcard",
            "/mnt/sdcard/sdcard2",
            "/mnt/sdcard2",
            "/mnt/extrasd_bind",
            "/mnt/sdcard/external_sd",
            "/mnt/extSdCard",
            "/mnt/extsd",
            "/mnt/usbhost1",
            "/storage/sdcard1"
    };

    /**
     * Reports a call when the audio mode is in-call or ringtone, or the telephony call state is
     * not idle. One specific device build identity also counts the raw audio mode 4.
     */
    public static boolean isInCall(Context context) {
        AudioManager am = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int amMode = am.getMode();

        if ((Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.PRODUCT)
                .equals("HUAWEI_HUAWEI G610-T00_G610-T00")) {
            if (amMode == 4)
                return true;
        }

        if (amMode == AudioManager.MODE_IN_CALL
                || amMode == AudioManager.MODE_RINGTONE
                || tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            return true;
        }
        return false;
    }

}

/*
 * Downloads an APK for a package, installs it and announces each stage by speech. The static
 * execute entry point keeps one task at a time through INSTANCE. The background work first asks a
 * market service for a download URL (requestDownloadUrl), then streams the file to external
 * storage with resumable retries (downloadApk), then fetches an install task. onPostExecute runs
 * on the UI thread, reports the result and calls install. install either hands the file to a
 * helper service or opens the platform installer, which installTask may drive while an
 * accessibility service runs. For listed packages, a confirmation dialog can then lead to
 * onResult.
 */
package com.elvator.tools.tasks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import app.dialog.ConfirmDialog;
import app.dialog.FlingDialog;
import com.github.kevinsawicki.http.HttpRequest;

import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Acts as the ResultListener for the dialog shown after an automated install, so onResult receives
 * the user's answer.
 */
public class AppDownloadAndInstallTask1 extends AsyncTask<Void, Void, Boolean> implements FlingDialog.ResultListener
{
    private final String packageName;
    private final String appName;
    /**
     * Shared by downloadApk, install and the failure cleanup in onPostExecute; a later task with
     * the same appName reuses and overwrites the same file.
     */
    private final File localFile;
    /**
     * Cached after the first successful lookup; requestDownloadUrl stops retrying as soon as this
     * is non-empty.
     */
    private String mDownloadUrl;
    /**
     * Assigned only after a successful download and may still be null, in which case install skips
     * all automation.
     */
    private IndependentTask installTask;
    private final Activity context;
    private final GetTaskDescRequest getTaskDescRequest;

    /**
     * Packages that get a permission-configuration prompt after an automated install; only the
     * keys are consulted.
     */
    private static final HashMap<String,String> AUTOCONFIGPACKAGES = new HashMap<String,String>();
    static
    {
        AUTOCONFIGPACKAGES.put("com.elvator.inputmethod","点明输入法");
        AUTOCONFIGPACKAGES.put("com.elvator.desktop","点明桌面");
        AUTOCONFIGPACKAGES.put("com.elvator.phonepackage","点明通讯");
        AUTOCONFIGPACKAGES.put("com.elvator.lockscreen","点明锁屏");
        AUTOCONFIGPACKAGES.put("com.elvator.dmvoice","点明语音");
        AUTOCONFIGPACKAGES.put("com.elvator.clock","点明时钟");
        AUTOCONFIGPACKAGES.put("com.elvator.market","点明市场");
    }

    public AppDownloadAndInstallTask1(Activity context, String packageName, String appName) {
        super();
        this.packageName = packageName;
        this.appName = appName;
        this.localFile = new File(Environment.getExternalStorageDirectory(), "/下载/" + appName + ".apk");
        this.context = context;
        this.getTaskDescRequest = new GetTaskDescRequest(context);
    }

    /**
     * Makes up to 5 attempts, sleeping 2 s after each non-200/206 response or exception, and
     * returns true only once a whole response body has been copied.
     */
    private boolean downloadApk(String strUrl) {
        boolean bcallback = false;
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream os = null;
        int count = 0;
        byte[] buffer = new byte[8192];
        int len = 0;
        // Starts from an empty file, so the first request asks for bytes=0-.
        if (localFile.exists()) {
            localFile.delete();
        }

        while (count < 5) {
            try {
                URL url = new URL(strUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setUseCaches(false);
                // Resumes from what earlier attempts wrote: if an exception hit after 300000
                // bytes, the next attempt sends bytes=300000-.
                conn.setRequestProperty("Range", String.format("bytes=%d-", localFile.length()));
                final int responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {
                    if (!localFile.getParentFile().exists()) {
                        localFile.getParentFile().mkdirs();
                    }
                    is = conn.getInputStream();
                    // Appends only on 206; a 200 carries the whole body, so the file is truncated
                    // and rewritten from the start.
                    os = new FileOutputStream(localFile, responseCode == HttpURLConnection.HTTP_PARTIAL);
                    while ((len = is.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }

                    os.flush();
                    bcallback = true;
                    break;
                } else {
                    Thread.sleep(2000);
                    count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                count++;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return bcallback;
    }

    /**
     * Must be called on the UI thread, as AsyncTask requires; returns false and speaks a busy
     * message while the previous task is unfinished.
     */
    @SuppressLint("NewApi")
    public static boolean execute(Activity context, String packageName, String appName) {
        if (INSTANCE != null && INSTANCE.getStatus() != Status.FINISHED) {
            SpeakManager.getInstance().queueSpeak(INSTANCE.appName + "下载中，请稍后！");
            return false;
        } else {
            SpeakManager.getInstance().queueSpeak("开始下载");
            INSTANCE = new AppDownloadAndInstallTask1(context,packageName, appName);
            // On API 14+ the task runs on its own pool, so it is not queued behind other
            // AsyncTasks on the default serial executor.
            if(android.os.Build.VERSION.SDK_INT >= 14) {
                INSTANCE.executeOnExecutor(Executors.newCachedThreadPool());
            } else {
                INSTANCE.execute();
            }
        }
        return true;
    }

    @SuppressLint("NewApi")
    private void install() {
        if (DeviceUtil.isCustomDialer()) {
            // Stays 0 when the helper package is missing, which sends control to the normal
            // installer below.
            int code = 0;
            try {
                code = context.getPackageManager().getPackageInfo("com.elvator.dmoption",0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Helper versions 1113 and above install silently from the file path; the receiver
            // below only announces success.
            if(code >= 1113) {
                SpeakManager.getInstance().queueSpeak("开始自动安装");
                Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
                intent.setPackage("com.elvator.dmoption");
                intent.putExtra("so", "installApp");
                intent.putExtra("path", localFile.getAbsolutePath());
                context.startService(intent);
                // PACKAGE_ADDED/CHANGED data strings have the form package:<name>, so the receiver
                // matches by substring and unregisters itself only after seeing this package.
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PACKAGE_ADDED");
                filter.addAction("android.intent.action.PACKAGE_CHANGED");
                filter.addDataScheme("package");
                context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if(intent.getDataString() != null && intent.getDataString().contains(packageName)) {
                            SpeakManager.getInstance().queueSpeak("安装成功");
                            context.unregisterReceiver(this);
                        }
                    }
                },filter);
                // Returning here keeps the platform installer from also opening.
                return;
            }
            DeviceUtil.installApk(context,localFile);
        } else {
            DeviceUtil.installApk(context,localFile);
            // The installer screen is already shown; automation is added only when an install task
            // exists and the accessibility service is on.
            if (installTask != null && Conditions.isAccessibilityServiceEnabled(context)) {
                KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService("keyguard");
                PowerManager powerManager = (PowerManager) context.getSystemService("power");
                final boolean keyguardLock = keyguardManager.inKeyguardRestrictedInputMode();
                final boolean screenOn = powerManager.isScreenOn();
                String packetName = SpeakManager.getInstance().getString("com.elvator.phoneapp.lastscreen.packagename", (String) null);
                // A locked or dark screen, or the lock screen app recorded as last shown, means
                // nothing is driven, and the user must finish the install by hand.
                if (keyguardLock || !screenOn || TextUtils.equals("com.elvator.lockscreen", packetName)) {
                   return;
                }
                // Runs installTask off the UI thread after a spoken warning and a 1 s pause,
                // restarting its loop at id 0.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        SpeakManager.getInstance().queueSpeak("开始自动安装，请勿触摸屏幕");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        installTask.setLoopId(0);
                        return installTask.execute(SpeakManager.getInstance());
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        // The configuration check runs only after the result message has finished
                        // playing.
                        SpeakManager.getInstance().speakThen(result ? "安装成功" : "安装失败，请手动安装", new Runnable() {
                            @Override
                            public void run() {
                                // Requires the package to be present now and listed in
                                // AUTOCONFIGPACKAGES; the version stays -1 when the phone app is
                                // missing, so no dialog appears.
                                if(DeviceUtil.isPackageAvailable(context,packageName) && AUTOCONFIGPACKAGES.containsKey(packageName)) {
                                    int code = -1;
                                    try {
                                        code = context.getPackageManager().getPackageInfo("com.elvator.phoneapp",0).versionCode;
                                    } catch (PackageManager.NameNotFoundException e) {
                                    }
                                    if(code >= 4278) {
                                        // Passing this task as the listener routes the user's
                                        // answer to onResult.
                                        ConfirmDialog.show(context, "您刚安装了" + appName + "，请先配置权限，否则会影响正常使用，右滑开始自动化配置", AppDownloadAndInstallTask1.this);
                                    }
                                }
                            }
                        });
                    }
                }.executeOnExecutor(Executors.newCachedThreadPool());
            }
        }
    }

    /**
     * True from creation until the most recent task reaches FINISHED; false when no task has ever
     * started.
     */
    public static boolean isAppDownloading() {

        return INSTANCE != null && INSTANCE.getStatus() != Status.FINISHED;
    }

    private String requestDownloadUrl()
    {
        int count = 3;
        while(count > 0 && TextUtils.isEmpty(mDownloadUrl))
        {
            try {
                HttpRequest request =
                        HttpRequest.get((CharSequence) "http://www.appmarket.example:8080/DMMarketSite/getfullurl.do");
                request.form((Object) "from", (Object) "desktop");
                request.form((Object) "package", (Object) packageName);
                if(request.ok() && request.code() == 200)
                {
                    JSONObject response = com.alibaba.fastjson.JSON.parseObject(request.body());
                    String filePath = response.getString("filePath");
                    String url = response.getString("mirror");
                    if(filePath != null && filePath.length() > 0)
                    {
                        mDownloadUrl =  url + URLEncoder.encode(filePath, "utf-8");
                    }
                    else
                    {
                        Thread.sleep(3000);
                        count--;
                    }
                }
                else
                {
                    Thread.sleep(3000);
                    count--;
                }
            } catch (Exception e) {
                e.printStackTrace();
                count--;
            }
        }
        return mDownloadUrl;
    }

    @Override
    protected Boolean doInBackground(Void... unused) {

        String url = requestDownloadUrl();
        // Short-circuits, so no download is attempted when the lookup failed.
        boolean bsuccess = !TextUtils.isEmpty(url) && downloadApk(url);
        if(bsuccess) {
            // Fetched only after a successful download, so install sees null after any failure.
            installTask = getTaskDescRequest.getInstallTask();
        }
        return bsuccess;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        SpeakManager.getInstance().queueSpeak(appName + (result ? "下载成功" : "下载失败！"));
        if(result) {
            install();
        } else {
            // Removes a partial file so a failed download leaves nothing behind.
            if(localFile.exists()) {
                localFile.delete();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResult(boolean result) {

        if(result)
        {
            ComponentName comp = new ComponentName("com.elvator.phoneapp","com.elvator.settings.SystemSettingActivity");
            Intent buidIntent = new Intent("android.intent.action.MAIN");
            buidIntent.addCategory("android.intent.category.LAUNCHER");
            buidIntent.setComponent(comp);
            buidIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            buidIntent.putExtra("LaunchMode", 7);
            buidIntent.putExtra("LaunchParams",appName);
            context.startActivity(buidIntent);
        }
    }

    /**
     * Most recently started task, replaced by execute only after the previous one finished.
     */
    private static AppDownloadAndInstallTask1 INSTANCE = null;
}

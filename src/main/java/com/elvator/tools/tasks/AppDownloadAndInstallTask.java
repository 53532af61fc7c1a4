package com.elvator.tools.tasks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.dialog.FlingDialog;
import com.github.kevinsawicki.http.HttpRequest;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;

import com.elvator.automationtools.StringResourceIds;
import com.elvator.common.DeviceUtil;
import com.elvator.common.SpeakManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executors;

public class AppDownloadAndInstallTask extends AsyncTask<Void, Void, Boolean> implements FlingDialog.ResultListener
{
	private final Activity context;
	private final String packageName;
	private final String appName;
	private String mDownloadUrl;
	private final File localFile;
	
	public AppDownloadAndInstallTask(Activity context, String packageName, String appName)
	{
		this.packageName = packageName;
		this.appName = appName;
		this.localFile = new File(Environment.getExternalStorageDirectory(), 
				context.getString(StringResourceIds.download_path) + appName + ".apk");

		this.context = context;
	}
	
    private boolean downloadApk(String downloadUrl)
    {
        boolean downloadSucceeded = false;
        byte[] readBuf = new byte[8192];
        
        if (localFile.exists())
        {
        	localFile.delete();
        }

        for (int retryTimes = 5; retryTimes > 0; retryTimes--)
        {
            HttpURLConnection httpConn = null;
            InputStream is = null;
            FileOutputStream fos = null;

            try
            {
                int bytesDownloaded;
                URL url = new URL(downloadUrl);

            	httpConn = (HttpURLConnection) url.openConnection();
            	httpConn.setConnectTimeout(5000);
            	httpConn.setUseCaches(false);
                // Resume from the bytes already written by an earlier attempt
                long localLength = localFile.length();
                httpConn.setRequestProperty("Range", String.format("bytes=%d-", localLength));
                int responseCode = httpConn.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK &&
                    responseCode != HttpURLConnection.HTTP_PARTIAL)
                {
                    Thread.sleep(2000);
                    continue;
                }
                
                if (!localFile.getParentFile().exists())
                {
                	localFile.getParentFile().mkdirs();
                }
                
                is = httpConn.getInputStream();
                fos = new FileOutputStream(localFile, responseCode == HttpURLConnection.HTTP_PARTIAL);
                while ((bytesDownloaded = is.read(readBuf)) > 0)
                {
                    fos.write(readBuf, 0, bytesDownloaded);
                }
                fos.flush();
                    
                downloadSucceeded = true;
                break;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                try
                {
					Thread.sleep(2000);
				} 
                catch (InterruptedException e)
                {
                	e.printStackTrace();
				}
            }
            finally
            {
            	if (is != null)
            	{
            		try 
            		{
						is.close();
					} 
            		catch (IOException e) 
					{
						e.printStackTrace();
					}
            	}
            	if (fos != null)
            	{
            		try 
            		{
						fos.close();
					} 
            		catch (IOException e) 
					{
						e.printStackTrace();
					}
            	}
            	if (httpConn != null)
            	{
            		httpConn.disconnect();
            	}
            }
        }
        
        return downloadSucceeded;
    }

	@SuppressLint("NewApi")
	public static boolean execute(Activity context, String packageName, String appName)
	{
		if (INSTANCE != null && INSTANCE.getStatus() != Status.FINISHED)
		{
			SpeakManager.getInstance().queueSpeak(INSTANCE.appName + context.getString(StringResourceIds.downloading_please));
			
			return false;
		}

		SpeakManager.getInstance().queueSpeak(context.getString(StringResourceIds.start_download));
		
		INSTANCE = new AppDownloadAndInstallTask(context, packageName, appName);
		if (Build.VERSION.SDK_INT >= 14)
		{
			INSTANCE.executeOnExecutor(Executors.newCachedThreadPool());
		}
		else
		{
			INSTANCE.execute();
		}
		
		return true;
	}
	
    public static String getApkPackageName(Context context, String filePath)
    {
        String packageName = null;
        try
        {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
            if (info != null)
            {
                ApplicationInfo appInfo = info.applicationInfo;
                packageName = appInfo.packageName;
                appInfo.sourceDir = filePath;
                appInfo.publicSourceDir = filePath;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return packageName;
    }

	private static AppDownloadAndInstallTask INSTANCE;
	
	@SuppressLint("NewApi")
	private void install()
	{
	    int versionCode = 0;

	    try
	    {
	        PackageInfo info =  context.getPackageManager().getPackageInfo("com.elvator.dmoption", 0);
	        if (info != null)
	        {
	            versionCode  = info.versionCode;
	        }
	    }
	    catch(Exception ex)
	    {
	        ex.printStackTrace();
	    }

	    if (versionCode >= 1113)
	    {
	        SpeakManager.getInstance().queueSpeak(context.getString(StringResourceIds.start_automatic_ins));

	        Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
	        intent.setPackage("com.elvator.dmoption");
	        intent.putExtra("so", "installApp");
	        intent.putExtra("path", localFile.getAbsolutePath());
	        context.startService(intent);

	        IntentFilter filter = new IntentFilter();
	        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
	        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
	        filter.addDataScheme("package");

	        context.registerReceiver(new BroadcastReceiver() 
	        {
				@Override
				public void onReceive(Context context, Intent intent)
				{
			        if (intent.getDataString() != null && intent.getDataString().contains(packageName))
			        {
			            SpeakManager.getInstance().queueSpeak(context.getString(StringResourceIds.setup_succeeded));
			            context.unregisterReceiver(this);
			        }
				}
			}, filter);
	    }
	    else
	    {
			DeviceUtil.installApk(context, localFile);
	    }
	}
	
	public static boolean isAppDownloading() {
		return INSTANCE != null && INSTANCE.getStatus() != Status.FINISHED;
	}
	
	private String requestDownloadUrl() 
	{
		for (int i = 3; i > 0 && TextUtils.isEmpty(mDownloadUrl); i--) 
		{
			HttpRequest request = null;
			try 
			{
				request = HttpRequest.get("http://apps.example/market/getfullurl.do");
				request.form("from", "desktop");
				request.form("package", packageName);
				
				if (request.ok() && request.code() == 200) 
				{
					JSONObject object = JSON.parseObject(request.body());
					String url = object.getString("filePath");
					String host = object.getString("mirror");
					if (url != null && url.length() > 0) 
					{
						mDownloadUrl = host + URLEncoder.encode(url, "utf-8");
						break;
					}
				}

				Thread.sleep(3000);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return mDownloadUrl;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		String url = requestDownloadUrl();
		
		if (!TextUtils.isEmpty(url)) 
		{
			return downloadApk(url);
		}

		return false;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		SpeakManager.getInstance().queueSpeak(appName + (result ? context.getString(StringResourceIds.download_succeeded) : context.getString(StringResourceIds.download_failed_2)));
		if (result) 
		{
			install();
		}
		else if (localFile.exists()) 
		{
			localFile.delete();
		}
	}

	@TargetApi(11)
	@Override
	public void onResult(boolean result) 
	{
		if (result)
		{
			ComponentName target = new ComponentName("com.elvator.phoneapp.kc", "com.elvator.settings.SystemSettingActivity");
			Intent intent = new Intent(Intent.ACTION_MAIN);            
			intent.addCategory(Intent.CATEGORY_LAUNCHER);           
			intent.setComponent(target);           
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);    
			intent.putExtra("LaunchMode", 7);       
			intent.putExtra("LaunchParams", appName);
			context.startActivity(intent);
		}
	}
}

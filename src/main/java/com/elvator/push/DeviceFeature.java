/*
 * Collects one snapshot of device details, serialized to pretty-printed JSON through fastjson.
 * init fills the shared singleton once and gathers the identifiers, build fields, a root check, an
 * installed package's version and the last passive location. Later calls to init do nothing, and
 * the setters let callers override any field afterwards.
 */
package com.elvator.push;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import app.keys.StorageHelper;
import com.util.permission.PermissionUtil;

import com.elvator.common.EffectPlayer;

import java.io.File;

public class DeviceFeature {
	private int api;
	private String brand;
	/**
	 * Version of the package passed to EffectPlayer.getPackageVersion in init.
	 */
	private int elvatorCode;
	private String imei;
	private double latitude;
	private double longitude;
	private String mac;
	private String model;
	private boolean root;
	private String vendor;
	/**
	 * init never sets this, so it stays 0 unless setVersionCode is called.
	 */
	private int versionCode;
	/**
	 * Makes init run once; nothing in the code shown resets it.
	 */
	private boolean inited = false;
	
	public String toJSON() {
		return JSON.toJSONString(this, new SerializerFeature[] { SerializerFeature.PrettyFormat });
	}
	
	/**
	 * Returns 0 when coarse-location permission is missing, when there is no last known passive
	 * fix, or when any exception occurs. A result of 0 therefore can't be told apart from a real
	 * equator reading.
	 */
	public static double getGPSLatitude(Context context) {
		try {
			if (PermissionUtil.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
				LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (location != null) {
					return location.getLatitude();
				}
			}
		} catch(Exception e) {
		}
		return 0;
	}
	
	/**
	 * Same fallbacks as getGPSLatitude, but reads the longitude. The two methods each query the
	 * location separately.
	 */
	public static double getGPSLongitude(Context context) {
		try {
			if (PermissionUtil.hasPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
				LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				Location location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (location != null) {
					return location.getLongitude();
				}
			}
		} catch(Exception e) {	
		}
		return 0;
	}

	public static String getIMEI(Context context) {
		return StorageHelper.getDeviceId2(context);
	}
	
	public static DeviceFeature getInstance() {
		return instance;
	}
	
	/**
	 * Returns the fixed string "ffffffffffff" when the Wi-Fi service or connection info is
	 * unavailable.
	 */
	public static String getMAC(Context context) {
		WifiManager wm = (WifiManager) context.getSystemService("wifi");
		WifiInfo wi = ((wm == null) ? null : wm.getConnectionInfo());
		return ((wi != null) ? wi.getMacAddress() : "ffffffffffff");
	}
	
	public int getApi() {
		return api;
	}
	
	public String getBrand() {
		return brand;
	}
	
	public int getElvatorCode() {
		return elvatorCode;
	}
	
	public String getImei() {
		return imei;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public String getMac() {
		return mac;
	}
	
	public String getModel() {
		return model;
	}
	
	public String getVendor() {
		return vendor;
	}
	
	public int getVersionCode() {
		return versionCode;
	}
	
	/**
	 * Runs only the first time on a given instance. The location calls already catch their own
	 * exceptions, so the try here only covers anything else they might throw.
	 */
	public void init(Context context) {
		if (inited) {
			return;
		}
		imei = getIMEI(context);
		mac = getMAC(context);
		vendor = Build.MANUFACTURER;
		brand = Build.BRAND;
		model = Build.MODEL;
		root = isRooted();
		api = Build.VERSION.SDK_INT;
		elvatorCode = EffectPlayer.getPackageVersion(context, "com.elvator.phoneapp.kc");
		try {
			longitude = getGPSLongitude(context);
			latitude = getGPSLatitude(context);
		} catch(Exception e) {
		}
		inited = true;
	}
	
	public boolean isRoot() {
		return root;
	}
	
	/**
	 * Reports root when a su binary exists at any of these fixed paths. It stops at the first
	 * match and returns false if none exist.
	 */
	public boolean isRooted() {
		String[] paths = { "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su",
				"/data/local/bin/su", "/system/sd/xbin/su" };
		for (String path : paths) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}
	
	public void setApi(int api) {
		this.api = api;
	}
	
	public void setBrand(String brand) {
		this.brand = brand;
	}
	
	public void setElvatorCode(int elvatorCode) {
		this.elvatorCode = elvatorCode;
	}
	
	public void setImei(String imei) {
		this.imei = imei;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public void setMac(String mac) {
		this.mac = mac;
	}
	
	public void setModel(String model) {
		this.model = model;
	}
	
	public void setRoot(boolean root) {
		this.root = root;
	}
	
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}
	
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static DeviceFeature instance = new DeviceFeature();
}

/*
 * Captures a device fingerprint as an immutable value: a manufacturer label, the product name, and
 * version numbers of the package installer, the settings app and a vendor system manager package.
 * newInstance reads the versions through EffectPlayer.getPackageVersion. Build.MANUFACTURER
 * decides which system manager package to query and which installer packages to fall back to, and
 * it may rewrite the label. toString joins all five values with underscores.
 */
package com.elvator.tools.tasks;

import android.content.Context;
import android.os.Build;

import com.elvator.common.EffectPlayer;

/*
 *
 * 常用参数
 * */
public class TaskDescCommParam {

    //制造商
    private final String mManufacture;
    //产品名
    private final String mProduct;

    private final int mInstallerVersion;
    private final int mSettingsVersion;
    private final int mSystemManagerVersion;

    public TaskDescCommParam(String manufacture, String product, int installerVersion, int settingsVersion, int systemManagerVersion) {
        mManufacture = manufacture;
        mProduct = product;
        mInstallerVersion = installerVersion;
        mSettingsVersion = settingsVersion;
        mSystemManagerVersion = systemManagerVersion;
    }

    public static TaskDescCommParam newInstance(Context context) {
        //安装器版本(com.android.packageinstaller)
        int iv = EffectPlayer.getPackageVersion(context, "com.android.packageinstaller");
        //系统设置版本(com.android.settings)
        int sv = EffectPlayer.getPackageVersion(context, "com.android.settings");

        String manufacture = Build.MANUFACTURER;
        int systemManagerVersion;
        if ("HUAWEI".equals(manufacture) || "Tianyi".equals(Build.MANUFACTURER)) {
            //各种华为
            if (iv == 0) {//处理com.android.packageinstaller的com.google.android.packageinstaller版本
                // A version of 0 is treated as the default installer not being found, so an
                // alternative installer package is queried instead.
                iv = EffectPlayer.getPackageVersion(context, "com.google.android.packageinstaller");
            }
            //安全管家版本(com.huawei.systemmanager)
            systemManagerVersion = EffectPlayer.getPackageVersion(context, "com.huawei.systemmanager");

            // Both manufacturer strings accepted by this branch end up under this one label.
            manufacture = "HUAWEI";
        } else if ("HONOR".equals(Build.MANUFACTURER)) {
            //系统管家版本(com.hihonor.systemmanager)
            systemManagerVersion = EffectPlayer.getPackageVersion(context, "com.hihonor.systemmanager");
        } else if ("Xiaomi".equals(Build.MANUFACTURER)) {
            // Fallbacks are tried in order and stop at the first nonzero version; if every lookup
            // returns 0, the installer version stays 0.
            if (iv == 0) {//处理com.android.packageinstaller的com.google.android.packageinstaller版本
                iv = EffectPlayer.getPackageVersion(context, "com.google.android.packageinstaller");
            }
            if (iv == 0) {//处理com.android.packageinstaller的com.miui.packageinstaller版本
                iv = EffectPlayer.getPackageVersion(context, "com.miui.packageinstaller");
            }
            //小米手机安全管家(com.miui.securitycenter)
            systemManagerVersion = EffectPlayer.getPackageVersion(context, "com.miui.securitycenter");
        } else if ("OPPO".equals(Build.MANUFACTURER)) {
            //OPPO系统管家(com.coloros.securitypermission)
            systemManagerVersion = EffectPlayer.getPackageVersion(context, "com.coloros.securitypermission");
        } else {
            // Any other manufacturer still probes the first branch's system manager package. A
            // nonzero version relabels the device with that branch's label, while 0 keeps
            // Build.MANUFACTURER.
            systemManagerVersion = EffectPlayer.getPackageVersion(context, "com.huawei.systemmanager");
            if (systemManagerVersion > 0) {
                manufacture = "HUAWEI";
            }
        }

        // The settings version has no fallback, and the product always comes straight from
        // Build.PRODUCT.
        return new TaskDescCommParam(manufacture, Build.PRODUCT, iv, sv, systemManagerVersion);
    }

    public int getInstallerVersion() {
        return mInstallerVersion;
    }

    public String getManufacture() {
        return mManufacture;
    }

    public String getProduct() {
        return mProduct;
    }

    public int getSettingsVersion() {
        return mSettingsVersion;
    }

    public int getSystemManagerVersion() {
        return mSystemManagerVersion;
    }

    @Override
    public String toString() {
        // Example: label M, product P, installer 30, settings 29, system manager 0 gives
        // M_P_30_29_0.
        return mManufacture + '_' +
                mProduct + '_' +
                mInstallerVersion + '_' +
                mSettingsVersion + '_' +
                mSystemManagerVersion;
    }
}

/*
 * Gathers device and app facts into static fields when initConfig runs with a Context; until then
 * every String field is null. url, biState and debug can also be set directly, without initConfig.
 */
package com.valtaren.rekoobisdk.mode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * BI上报用的设备与应用信息
 */
public class Config {
    public static String packageName;
    public static String appVersionCode;
    public static String systemVersion;
    public static String systemName;
    public static String systemLanguage;
    public static String mac;
    public static String gpid;
    public static String platform;
    /** BI服务器地址, 取自AndroidManifest的meta-data "bi_url" */
    public static String url;
    /** 是否上传 (resume时打开, pause时关闭) */
    public static boolean biState = false;
    public static boolean debug = false;

    public static void initConfig(Context context) {
        PackageManager pm = context.getPackageManager();
        packageName = context.getPackageName();
        try {
            // versionCode is stored as a string; if a package lookup throws, the catch leaves
            // appVersionCode and url unset, and the method still fills the Build and Settings
            // fields below.
            appVersionCode = String.valueOf(pm.getPackageInfo(packageName, 0).versionCode);
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // Without any meta-data, url keeps its previous value instead of being cleared.
            if (info.metaData != null) {
                url = info.metaData.getString("bi_url");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        systemVersion = Build.VERSION.RELEASE;
        systemName = Build.MODEL;
        systemLanguage = Locale.getDefault().toString();
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mac = wifi.getConnectionInfo().getMacAddress();
        // ANDROID_ID from secure settings becomes gpid.
        gpid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        platform = "android";
    }
}

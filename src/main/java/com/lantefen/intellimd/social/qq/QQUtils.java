/*
 * Reports whether the QQ package is present by asking PackageManager for its ApplicationInfo; a
 * NameNotFoundException leaves info null, so the method returns false.
 */
package com.lantefen.intellimd.social.qq;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class QQUtils {
    public static boolean isInstalled(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo("com.tencent.mobileqq", PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info != null;
    }
}

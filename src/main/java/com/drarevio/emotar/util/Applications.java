/*
 * Static helpers that answer fixed build-flavor questions, check through PackageManager whether a
 * package is installed, and open a Play Store page for a package. Every per-app check delegates to
 * isInstalled with a fixed package name.
 */
package com.drarevio.emotar.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import timber.log.Timber;

public class Applications {

    private Applications() {
    }

    /**
     * Each flavor check compares two fixed literals: this one and isForChina return true, and
     * isForGlobal returns false.
     */
    public static boolean isForProductionRelease() {
        return "release".equals("release");
    }

    public static boolean isForChina() {
        return TextUtils.equals("china", "china");
    }

    public static boolean isForGlobal() {
        return TextUtils.equals("china", "global");
    }

    public static boolean isGooglePlusInstalled(PackageManager packageManager) {
        return isInstalled(packageManager, "com.google.android.apps.plus");
    }

    public static boolean isOmletInstalled(PackageManager packageManager) {
        return isInstalled(packageManager, "mobisocial.omlet");
    }

    public static boolean isInstagramInstalled(PackageManager packageManager) {
        return isInstalled(packageManager, "com.instagram.android");
    }

    public static boolean isQQInstalled(PackageManager packageManager) {
        return isInstalled(packageManager, "com.tencent.mobileqq");
    }

    public static boolean isWeChatInstalled(PackageManager packageManager) {
        return isInstalled(packageManager, "com.tencent.mm");
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an absent package, which maps to false;
     * any other runtime failure of the lookup is also logged and reported as not installed instead
     * of propagating.
     */
    public static boolean isInstalled(PackageManager packageManager, String applicationPackage) {
        boolean installed = false;
        try {
            packageManager.getApplicationInfo(applicationPackage, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Timber.d(e, "Application %s not installed", applicationPackage);
            installed = false;
        } catch (RuntimeException e) {
            Timber.w(e, "Fail to get application info");
            installed = false;
        }

        return installed;
    }

    public static void gotoGooglePlay(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details")
                            .buildUpon()
                            .appendQueryParameter("id", packageName)
                            .build()));
        } catch (Exception e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details")
                            .buildUpon()
                            .appendQueryParameter("id", packageName)
                            .build()));
        }
    }
}

/*
 * Static helpers that the menu calls with the current Activity. They open a web link through
 * ACTION_VIEW and show an about dialog with the app's name and version.
 */
package com.renrelin.musicplayer.mediamusicplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The menu's links and the about dialog.
 */
public class AppUtils {

    public static void moreAppClicked(Activity activity) {
        launchUrl(activity, activity.getString(R.string.more_apps_url));
    }

    public static void launchUrl(Activity activity, String url) {
        // If no installed app handles ACTION_VIEW for this URI, startActivity throws
        // ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** A dialog with the app's name and version. */
    public static void showAbout(Activity activity) {
        // The version starts empty, so a failed lookup still shows the dialog with only the app
        // name and a trailing space.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A null listener on the positive button means a tap simply closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_about)
                .setMessage(activity.getString(R.string.app_name) + " " + version)
                .setPositiveButton(R.string.comfirm, null)
                .show();
    }
}

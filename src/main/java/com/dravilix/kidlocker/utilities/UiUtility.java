/*
 * Builds the app list that the lock screen shows and puts up its two password dialogs. getApps
 * joins the stored packages with the launcher query so that the entries come back already ticked.
 */
package com.dravilix.kidlocker.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.dravilix.kidlocker.R;
import com.dravilix.kidlocker.db.AppInfo;
import com.dravilix.kidlocker.db.DatabaseHandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UiUtility {

    /**
     * One AppInfo per launcher activity, ticked when its package is stored, sorted by label.
     */
    public static ArrayList<AppInfo> getApps(Context context) {
        // Read into a set first so the check for each launcher entry is a hash lookup rather than
        // another database query.
        Set<String> storedPackages = new HashSet<String>();
        for (AppInfo appInfo : DatabaseHandler.getInstance(context).getSelectedAppInfo()) {
            storedPackages.add(appInfo.getPackageName());
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
        // Flags 0 is a plain query; only activities matching MAIN with the LAUNCHER category are
        // returned.
        for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
            // Ticking goes by package, so two launcher activities of one package give two entries
            // that are both ticked or both not.
            String packageName = resolveInfo.activityInfo.packageName;
            appInfos.add(new AppInfo(packageName, resolveInfo, storedPackages.contains(packageName)));
        }
        // The list is sorted in SortUtils and the sorted list is what the adapter shows.
        return SortUtils.sortByName(appInfos, context);
    }

    /**
     * Asks whether to save the new password. Both buttons call the listener with their id.
     */
    public static void passwordMsgDialog(Context context, DialogInterface.OnClickListener listener) {
        // The listener gets DialogInterface.BUTTON_POSITIVE for Save and BUTTON_NEGATIVE for Start
        // over, so one handler must branch on that value.
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage("Save this password?")
                .setPositiveButton("Save", listener)
                .setNegativeButton("Start over", listener)
                .show();
    }

    /**
     * The button has a null listener, so OK only dismisses the dialog and leaves the entered
     * digits to the caller.
     */
    public static void wrongPasswordMsgDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.warn))
                .setMessage("The two passwords do not match.")
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }
}

/*
 * Sorts an AppInfo list in place by each activity's displayed label, ignoring case, and returns
 * the same list object.
 */
package com.dravilix.kidlocker.utilities;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dravilix.kidlocker.db.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortUtils {
    public static ArrayList<AppInfo> sortByName(ArrayList<AppInfo> appInfo, Context context) {
        Collections.sort(appInfo, new LexicographicComparator(context.getPackageManager()));
        return appInfo;
    }

    static class LexicographicComparator implements Comparator<AppInfo> {
        private PackageManager pm;

        public LexicographicComparator(PackageManager pm) {
            this.pm = pm;
        }

        @Override
        public int compare(final AppInfo a, final AppInfo b) {
            // Labels are loaded through PackageManager on every comparison, not cached. Example:
            // "camera" sorts before "Clock" because 'a' precedes 'l' once case is ignored.
            return a.getResolveInfo().activityInfo.loadLabel(pm).toString()
                    .compareToIgnoreCase(b.getResolveInfo().activityInfo.loadLabel(pm).toString());
        }
    }
}

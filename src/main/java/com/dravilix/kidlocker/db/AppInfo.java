/*
 * Holds one app entry as a plain mutable record shared by the list, the adapter and the database
 * handler.
 */
package com.dravilix.kidlocker.db;

import android.content.pm.ResolveInfo;

/**
 * One app of the list: its package name, the launcher entry it was found by (null for an app read
 * back from the database) and whether it is selected to be locked.
 */
public class AppInfo {

    private String packageName;
    /**
     * Used for the icon and label; entries made from stored rows leave it null.
     */
    private ResolveInfo resolveInfo;
    private boolean selected;

    public AppInfo(String packageName, ResolveInfo resolveInfo, boolean selected) {
        this.packageName = packageName;
        this.resolveInfo = resolveInfo;
        this.selected = selected;
    }

    public String getPackageName() {
        return packageName;
    }

    public ResolveInfo getResolveInfo() {
        return resolveInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only changes the value in memory; DatabaseHandler.saveAppInfo must be called for the change
     * to be stored.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

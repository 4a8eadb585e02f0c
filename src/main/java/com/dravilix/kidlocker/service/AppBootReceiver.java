/*
 * On the boot-completed broadcast, starts ProtectorService if any app stored as selected in the
 * database is flagged selected. onReceive sets the database field before calling
 * getSelectedAppList, which reads it.
 */
package com.dravilix.kidlocker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravilix.kidlocker.db.AppInfo;
import com.dravilix.kidlocker.db.DatabaseHandler;

import java.util.ArrayList;

public class AppBootReceiver extends BroadcastReceiver {
    private String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
    private DatabaseHandler databaseHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BOOT_ACTION.equals(intent.getAction())) {
            databaseHandler = DatabaseHandler.getInstance(context);

            ArrayList<AppInfo> appInfos = getSelectedAppList();
            if (appInfos != null && appInfos.size() > 0) {
                for (AppInfo appInfo : appInfos) {
                    // The break stops the loop at the first match, so the service gets one start
                    // request however many apps are locked.
                    if (appInfo.isSelected()) {
                        context.startService(new Intent(context, ProtectorService.class));
                        break;
                    }
                }
            }
        }
    }

    private ArrayList<AppInfo> getSelectedAppList() {
        return databaseHandler.getSelectedAppInfo();
    }

}

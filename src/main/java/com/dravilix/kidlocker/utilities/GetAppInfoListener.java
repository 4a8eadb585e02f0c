/*
 * Callback that receives the app list loaded by GetAppInfos.
 */
package com.dravilix.kidlocker.utilities;

import com.dravilix.kidlocker.db.AppInfo;

import java.util.List;

public interface GetAppInfoListener {
    void onGetAppListener(List<AppInfo> appInfoList);
}

/*
 * Locks selected apps by polling the foreground task. A repeating alarm fires a PendingIntent at
 * this service every TRIGGER_INTERVAL ms, and each onStartCommand runs handleCommand. That method
 * matches the top package against the database's selected apps; on a hit it sends the user home
 * and adds the lock overlay through WindowManager. Screen broadcasts start and cancel the alarm,
 * and package broadcasts purge entries for uninstalled apps. lastPackageName, shared by these
 * paths, limits checks to changes of foreground app.
 */
package com.dravilix.kidlocker.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dravilix.kidlocker.LoginScreen;
import com.dravilix.kidlocker.R;
import com.dravilix.kidlocker.db.AppInfo;
import com.dravilix.kidlocker.db.DatabaseHandler;
import com.dravilix.kidlocker.utilities.AppConstants;

import java.util.ArrayList;

public class ProtectorService extends Service {

    /**
     * Package seen on the last poll that acted; reset to empty on screen-on so the app in front is
     * checked again.
     */
    public String lastPackageName = "";

    private static final String TAG = ProtectorService.class.getSimpleName();
    private ActivityManager activityManager;
    private WindowManager windowManager;
    private LayoutInflater inflater;
    private View view;
    private Button mButtonParentUnlock;
    /**
     * Set after addView and cleared by a successful removeView; onConfigurationChanged rebuilds
     * the overlay only when it is set.
     */
    private boolean isViewAttached;
    private ScreenStatusReceiver mScreenStatusReceiver;
    private PackageStateReceiver mPkgStateReceiver;

    @Override
    public void onCreate() {
        Log.d(TAG, "ProtectorService created");
        getRequiredServices();
        mScreenStatusReceiver = new ScreenStatusReceiver();
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenStatusReceiver, screenStateFilter);


        mPkgStateReceiver = new PackageStateReceiver();
        IntentFilter pkgFilter = new IntentFilter();
        pkgFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        pkgFilter.addDataScheme("package");
        registerReceiver(mPkgStateReceiver, pkgFilter);

        startAlarm(this);

        super.onCreate();
    }

    /**
     * Also called from handleCommand's NullPointerException handler, and from showLockerWindow
     * when a handle is null, to reacquire the services.
     */
    private void getRequiredServices() {
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Inflated views take the service as their context, so the layout's onClick="setCancel"
        // reaches this service's handler.
        inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).cloneInContext(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand();
        // START_STICKY asks the system to recreate the service if it is killed, so onCreate
        // reschedules the alarm.
        return START_STICKY;
    }

    private void handleCommand() {
        try {
            String topPackageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
            // Acts only when the top package differs from the last poll and doesn't start with
            // this app's package, so the overlay and LoginScreen never lock themselves. Example:
            // polls seeing A, A, B act on the first A and on B.
            if (!lastPackageName.equals(topPackageName) && !topPackageName.startsWith(getPackageName())) {
                lastPackageName = topPackageName;
                DatabaseHandler databaseHandler = DatabaseHandler.getInstance(ProtectorService.this);
                // Read on each change of foreground app, so new selections apply without
                // restarting the service.
                final ArrayList<AppInfo> selectedAppLists = databaseHandler.getSelectedAppInfo();
                for (int i = 0; i < selectedAppLists.size(); i++) {
                    AppInfo appInfo = selectedAppLists.get(i);
                    String selectedPkgName = appInfo.getPackageName();
                    if (topPackageName.equals(selectedPkgName)) {
                        showLockerWindow();
                        break;
                    } else if (topPackageName.equals(AppConstants.DOCUMENTS_UI) && selectedPkgName.equals(AppConstants.DOWNLOADS_UI)) {
                        // a locked downloads UI also locks the documents UI
                        showLockerWindow();
                        break;
                    }
                }

            }
        } catch (NullPointerException npe) {
            // Reacquires the system-service handles in case one was the null, then logs; the next
            // alarm-driven poll retries.
            getRequiredServices();
            Log.d(TAG, "ProtectorService crashed .");
            npe.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "ProtectorService crashed .");
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancelling the alarm stops it from restarting the service after teardown.
        removeView();
        stopAlarm(this);
        unregisterReceiver(mScreenStatusReceiver);
        unregisterReceiver(mPkgStateReceiver);
        Log.d(TAG, "ProtectorService stopped.");
    }

    /**
     * getPackageInfo throwing NameNotFoundException is the not-installed answer;
     * PackageStateReceiver uses this to spot removed apps.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * setting up a view in a window manager form home screen..
     */
    private void showLockerWindow() {
        // Launching home first moves the locked app out of the foreground behind the overlay.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        // Clears any earlier overlay so repeated matches never stack two views.
        removeView();

        if (windowManager == null || inflater == null) {
            getRequiredServices();
        }
        view = inflater.inflate(R.layout.continue_dialog, null);

        mButtonParentUnlock = view.findViewById(R.id.buttonParentUnlock);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

        // Width is 90% of the screen, e.g. 1080 px gives (int)(1080 * 0.9) = 972; height wraps the
        // content.
        params.width = (int) (displaymetrics.widthPixels * 0.9);
        params.gravity = Gravity.CENTER;

        windowManager.addView(view, params);
        isViewAttached = true;

        mButtonParentUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlock path: remove the overlay, go home, then open LoginScreen.
                // FLAG_ACTIVITY_NEW_TASK is needed because a service has no task to start an
                // activity into.
                removeView();
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_HOME)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                Intent loginScreenIntent = new Intent(getApplicationContext(), LoginScreen.class);
                loginScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginScreenIntent);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only a change to portrait rebuilds an attached overlay, recomputing its width;
        // showLockerWindow also sends the user home again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isViewAttached) {
                removeView();
                showLockerWindow();
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Dismisses the overlay and goes home without opening LoginScreen, so the locked app stays
     * closed.
     */
    public void setCancel(View view) {
        removeView();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Does nothing when no view was inflated. view isn't cleared after removal, so a repeat call
     * reaches removeView again and its IllegalArgumentException is caught.
     */
    public void removeView() {
        if (view != null && windowManager != null) {
            try {
                windowManager.removeView(view);
                isViewAttached = false;
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
    }

    private final class ScreenStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-on clears the overlay and lastPackageName so the next poll rechecks the app
            // in front, then restarts polling.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.d(TAG, "Screen ON");
                removeView();
                lastPackageName = "";
                startAlarm(ProtectorService.this);
            }

            // Screen-off removes the overlay and cancels the alarm, pausing polls until screen-on.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.d(TAG, "Screen OFF");
                removeView();
                stopAlarm(ProtectorService.this);
            }
        }
    }

    private final class PackageStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            // Any package add, change, removal or replacement rescans every selected entry and
            // deletes those whose package no longer resolves.
            DatabaseHandler databaseHandler = DatabaseHandler.getInstance(ProtectorService.this);
            final ArrayList<AppInfo> selectedAppInfoList = databaseHandler.getSelectedAppInfo();
            if (selectedAppInfoList != null && selectedAppInfoList.size() > 0) {
                for (AppInfo appInfo : selectedAppInfoList) {
                    if (!isPackageInstalled(appInfo.getPackageName())) {
                        // The delete matches the code column against the package name's
                        // String.hashCode as a decimal string.
                        DatabaseHandler.getInstance(ProtectorService.this).delete("appsLockerTable", "code=?",
                                new String[]{String.valueOf(appInfo.getPackageName().hashCode())});
                    }
                }
            }
        }
    }

    private static int REQUEST_CODE = 1539;
    private static PendingIntent service_intent;

    private static final void startAlarm(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pi = getServiceIntent(c);
        long interval = AppConstants.TRIGGER_INTERVAL;
        Log.d(TAG, "Scheduling alarm (interval=" + interval + ")");
        long startTime = SystemClock.elapsedRealtime();

        // First firing is now, then every TRIGGER_INTERVAL ms, e.g. 500 ms gives two polls a
        // second. ELAPSED_REALTIME doesn't wake a sleeping device, and rescheduling with the same
        // PendingIntent replaces the earlier alarm.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, startTime, interval, pi);
    }

    /**
     * Built once and cached statically, so startAlarm and stopAlarm use the same PendingIntent and
     * cancel hits the alarm that was set.
     */
    private static final PendingIntent getServiceIntent(Context c) {
        if (service_intent == null) {
            Intent i = new Intent(c, ProtectorService.class);

            service_intent = PendingIntent.getService(c, REQUEST_CODE, i, 0);
        }
        return service_intent;
    }

    private static final void stopAlarm(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getServiceIntent(c));
    }

}

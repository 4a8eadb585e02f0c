/*
 * Tests ProtectorService under Robolectric with the ActivityManager, WindowManager and
 * AlarmManager shadows. Each test stores packages, builds the service and feeds it commands with a
 * chosen top task, then checks the overlay windows, the home intents, the alarm and the stored
 * rows. The handler singleton is reset first so that every test reads its own database.
 */
package com.dravilix.kidlocker.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.dravilix.kidlocker.LoginScreen;
import com.dravilix.kidlocker.R;
import com.dravilix.kidlocker.db.AppInfo;
import com.dravilix.kidlocker.db.DatabaseHandler;
import com.dravilix.kidlocker.utilities.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtectorServiceTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private ServiceController<ProtectorService> controller;

    @Before
    public void setUp() throws Exception {
        // Each test has a new application, so the handler is made again to open that one's database.
        Field instance = DatabaseHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The name "instance" must match the private field in DatabaseHandler, or this throws
        // NoSuchFieldException.
        instance.set(null, null);
    }

    private void store(String packageName) {
        DatabaseHandler.getInstance(application).saveAppInfo(new AppInfo(packageName, null, true));
    }

    /** Puts the package on top, as the ActivityManager reports it, and lets the alarm deliver a command. */
    private void onTop(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // Stands in for an alarm tick: the service reads the top task on each command.
        controller.startCommand(0, 1);
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        // The views currently added to the window manager; the overlay is the only one the service
        // adds.
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private boolean wentHome() {
        // Consumes the next started activity; true when it is a home intent.
        return shadowOf(application).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME);
    }

    /**
     * Leaves the game stored, on top and covered, with the home intent already consumed.
     */
    private void lockGame() {
        store("com.example.game");
        controller = Robolectric.buildService(ProtectorService.class).create();
        onTop("com.example.game");
        assertTrue(wentHome());
    }

    @Test
    public void storedAppOnTopIsCoveredOnce() {
        lockGame();
        assertEquals(AppConstants.TRIGGER_INTERVAL, alarms().get(0).interval);
        assertEquals(1, windows().size());
        int width = application.getResources().getDisplayMetrics().widthPixels;
        // The overlay is 90% of the display width, cut to an int; for example 1080 px gives 972.
        assertEquals((int) (width * 0.9), windows().get(0).getLayoutParams().width);
        // Reporting the same top package again adds no second window and sends nobody home.
        onTop("com.example.game");
        assertEquals(1, windows().size());
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void onlyStoredAppsAndTheDocumentsUiOfStoredDownloadsAreCovered() {
        // Here the stored package is the downloads UI, not the documents UI that is then put on
        // top.
        store("com.android.providers.downloads.ui");
        controller = Robolectric.buildService(ProtectorService.class).create();
        // A package that is not stored gets no window.
        onTop("com.example.other");
        assertEquals(0, windows().size());
        onTop("com.android.documentsui");
        assertEquals(1, windows().size());
    }

    @Test
    public void parentUnlockRemovesTheWindowAndOpensLoginScreen() {
        lockGame();
        windows().get(0).findViewById(R.id.buttonParentUnlock).performClick();
        assertEquals(0, windows().size());
        Intent login = shadowOf(application).getNextStartedActivity();
        assertEquals(LoginScreen.class.getName(), login.getComponent().getClassName());
        // The login screen is started from the service with NEW_TASK set, and the home intent
        // comes after it in the queue.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(wentHome());
    }

    @Test
    public void cancelRemovesTheWindowAndGoesHome() {
        lockGame();
        ArrayList<View> cancel = new ArrayList<View>();
        // Finds the cancel button of the overlay by its text.
        windows().get(0).findViewsWithText(cancel, "Cancel", View.FIND_VIEWS_WITH_TEXT);
        cancel.get(0).performClick();
        assertEquals(0, windows().size());
        assertTrue(wentHome());
    }

    @Test
    public void backToPortraitRebuildsTheWindow() {
        lockGame();
        View before = windows().get(0);
        Configuration portrait = new Configuration(application.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Calls the handler directly with a portrait configuration; the window count stays 1 but
        // the view is a new one.
        controller.get().onConfigurationChanged(portrait);
        assertEquals(1, windows().size());
        assertNotSame(before, windows().get(0));
    }

    @Test
    public void screenOffStopsPollingAndScreenOnRestartsIt() {
        lockGame();
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts reach the registered receivers only when the main looper runs.
        shadowOf(getMainLooper()).idle();
        assertEquals(0, windows().size());
        assertEquals(0, alarms().size());
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        assertEquals(1, alarms().size());
        // Screen-on resets lastPackageName to empty as well as scheduling the alarm again.
        assertEquals("", controller.get().lastPackageName);
    }

    @Test
    public void destroyRemovesTheWindowTheAlarmAndTheReceivers() {
        lockGame();
        controller.destroy();
        assertEquals(0, windows().size());
        assertEquals(0, alarms().size());
        // With no alarm scheduled after this broadcast, the receivers are shown to be unregistered
        // on destroy.
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();
        assertEquals(0, alarms().size());
    }

    @Test
    public void packageChangeDeletesStoredAppsThatAreGone() {
        store("com.example.gone");
        store("com.example.kept");
        PackageInfo kept = new PackageInfo();
        kept.packageName = "com.example.kept";
        // Only kept is installed, so the removal broadcast must delete the gone entry and leave
        // kept.
        shadowOf(application.getPackageManager()).installPackage(kept);
        controller = Robolectric.buildService(ProtectorService.class).create();
        application.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        shadowOf(getMainLooper()).idle();
        List<AppInfo> stored = DatabaseHandler.getInstance(application).getSelectedAppInfo();
        assertEquals(1, stored.size());
        assertEquals("com.example.kept", stored.get(0).getPackageName());
    }

    @Test
    public void bootStartsTheServiceOnlyWithAStoredApp() {
        // No service is built in this test, so the boot broadcasts reach a receiver declared in
        // the manifest; with nothing stored, nothing starts.
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(application).getNextStartedService());
        store("com.example.game");
        // The locked-boot action starts nothing, even with an app stored.
        application.sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(application).getNextStartedService());
        // The plain boot action with an app stored starts the service.
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(getMainLooper()).idle();
        assertEquals(ProtectorService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());
    }
}

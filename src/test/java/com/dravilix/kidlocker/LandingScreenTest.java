/*
 * Runs the landing screen under Robolectric with ProtectorService faked as running or not. It
 * checks the text of the enable button, the visibility of the control button, the service start
 * and stop, which screen opens next, and whether back leaves through the ad wall.
 */
package com.dravilix.kidlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.dexati.adclient.Dexati;
import com.dexati.adclient.EndWall;
import com.dravilix.kidlocker.service.ProtectorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

    /**
     * The shadow records the services that were started and stopped, read below with
     * getNextStartedService and getNextStoppedService.
     */
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    @After
    public void endAdOff() {
        // A static flag outlives the test, so it is reset to keep one test's value from reaching
        // the next.
        Dexati.endAd = false;
    }

    /**
     * With serviceRunning true, the ActivityManager reports ProtectorService as running before the
     * screen is built, which gives the disable state.
     */
    private LandingScreen start(boolean serviceRunning) {
        if (serviceRunning) {
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(RuntimeEnvironment.getApplication(), ProtectorService.class);
            ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            shadowOf(activityManager).setServices(Collections.singletonList(running));
        }
        return Robolectric.buildActivity(LandingScreen.class).setup().get();
    }

    @Test
    public void enableStartsTheServiceAndOpensTheAppList() {
        LandingScreen activity = start(false);
        Button enable = activity.findViewById(R.id.button_Enable);
        assertEquals("Enable Kid Lock", enable.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.button_Control).getVisibility());
        // Enabling both starts the service and moves on to the app list, closing this screen.
        enable.performClick();
        assertEquals(ProtectorService.class.getName(), application.getNextStartedService().getComponent().getClassName());
        assertEquals(InstalledAppsScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disableStopsTheRunningServiceAndHidesTheControl() {
        LandingScreen activity = start(true);
        Button enable = activity.findViewById(R.id.button_Enable);
        assertEquals("Disable Kid Lock", enable.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_Control).getVisibility());
        enable.performClick();
        assertEquals(ProtectorService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.button_Control).getVisibility());
        // Disabling stays on this screen: no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void controlButtonOpensTheAppList() {
        LandingScreen activity = start(true);
        activity.findViewById(R.id.button_Control).performClick();
        assertEquals(InstalledAppsScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOpensTheEndWallOnlyWhenTheEndAdIsOn() {
        LandingScreen activity = start(false);
        // With the flag off, back starts nothing.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Turned on between the two presses so the same activity shows both outcomes.
        Dexati.endAd = true;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(EndWall.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Runs the app list screen under Robolectric against three fake launcher apps. It checks the order
 * and ticks of the rows, that clicks on single boxes and on select-all reach the database, and
 * that leaving the screen starts or stops ProtectorService depending on whether any app is stored.
 * Helpers build fresh rows from the adapter and read the stored packages straight from the
 * handler, so each assertion sees the database and not the row state.
 */
package com.dravilix.kidlocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravilix.kidlocker.db.AppInfo;
import com.dravilix.kidlocker.db.DatabaseHandler;
import com.dravilix.kidlocker.service.ProtectorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InstalledAppsScreenTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private InstalledAppsScreen activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Each test has a new application, so the handler is made again to open that one's database.
        Field instance = DatabaseHandler.class.getDeclaredField("instance");
        // The name "instance" must match the private field in DatabaseHandler, or this throws
        // NoSuchFieldException.
        instance.setAccessible(true);
        instance.set(null, null);
        // Makes any AsyncTask that the screen starts run its work inline, so the list is filled by
        // the time setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Installed out of label order so that the sorting shows in the listed order.
        install("com.example.zeta", "zeta");
        install("com.example.alpha", "Alpha");
        install("com.example.beta", "beta");
    }

    /**
     * Registers an activity and a MAIN/LAUNCHER filter for it, which is what the launcher query in
     * UiUtility.getApps matches.
     */
    private void install(String packageName, String label) throws Exception {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activityInfo = new ActivityInfo();
        activityInfo.packageName = packageName;
        activityInfo.name = component.getClassName();
        activityInfo.nonLocalizedLabel = label;
        shadowOf(application.getPackageManager()).addOrUpdateActivity(activityInfo);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(component, launcher);
    }

    private void open() {
        activity = Robolectric.buildActivity(InstalledAppsScreen.class).setup().get();
        list = activity.findViewById(R.id.listViewApps);
    }

    /**
     * Passing a null convertView makes every call inflate and bind a new row, so a row's box
     * reflects the entry as it is now.
     */
    private ArrayList<View> rows() {
        ArrayList<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.textViewLabel)).getText().toString();
    }

    private View row(String label) {
        for (View row : rows()) {
            if (label.equals(label(row))) {
                return row;
            }
        }
        // Fails the test with the missing label as its message.
        throw new AssertionError(label);
    }

    private ArrayList<String> stored() {
        ArrayList<String> packageNames = new ArrayList<String>();
        for (AppInfo appInfo : DatabaseHandler.getInstance(application).getSelectedAppInfo()) {
            packageNames.add(appInfo.getPackageName());
        }
        return packageNames;
    }

    /**
     * Takes one item off both the started and the stopped queues; whichever is present must name
     * ProtectorService, and a started intent wins when there are both.
     */
    private String serviceChange() {
        Intent started = shadowOf(application).getNextStartedService();
        Intent stopped = shadowOf(application).getNextStoppedService();
        assertEquals(ProtectorService.class.getName(), (started != null ? started : stopped).getComponent().getClassName());
        return started != null ? "started" : "stopped";
    }

    @Test
    public void listsLauncherAppsByLabelWithStoredOnesTicked() {
        // Stored before the screen opens, so beta must come up ticked from the database.
        DatabaseHandler.getInstance(application).saveAppInfo(new AppInfo("com.example.beta", null, true));
        open();
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(loading).getMessage().toString());
        // The loading dialog was shown and then dismissed once loading ended.
        assertFalse(loading.isShowing());
        ArrayList<String> labels = new ArrayList<String>();
        for (View row : rows()) {
            labels.add(label(row));
        }
        // The app under test is also a launcher activity and is listed under its own label, so it
        // is dropped before comparing.
        labels.remove("Kid Lock");
        assertEquals("[Alpha, beta, zeta]", labels.toString());
        assertNotNull(((ImageView) row("Alpha").findViewById(R.id.imageViewIcon)).getDrawable());
        assertFalse(((CheckBox) row("Alpha").findViewById(R.id.checkBoxSelected)).isChecked());
        assertTrue(((CheckBox) row("beta").findViewById(R.id.checkBoxSelected)).isChecked());
    }

    @Test
    public void tickingARowStoresItAndUntickingRemovesIt() {
        open();
        CheckBox tick = row("beta").findViewById(R.id.checkBoxSelected);
        // First click ticks and stores, the second unticks and deletes; stored() shows the package
        // names.
        tick.performClick();
        assertEquals("[com.example.beta]", stored().toString());
        tick.performClick();
        assertEquals("[]", stored().toString());
    }

    @Test
    public void selectAllStoresEveryRow() {
        open();
        CheckBox selectAll = activity.findViewById(R.id.checkbox_selectall);
        selectAll.performClick();
        // Every row counts, the app's own row included, so the stored count equals the adapter
        // count.
        assertEquals(list.getAdapter().getCount(), stored().size());
        assertTrue(((CheckBox) row("zeta").findViewById(R.id.checkBoxSelected)).isChecked());
        selectAll.performClick();
        assertEquals(0, stored().size());
    }

    @Test
    public void saveAndBackStartTheServiceOnlyWithAStoredApp() {
        open();
        // Beta starts unticked here, so this click stores it and saving must start the service.
        row("beta").findViewById(R.id.checkBoxSelected).performClick();
        activity.findViewById(R.id.save_selected_button).performClick();
        assertEquals("started", serviceChange());
        assertTrue(activity.isFinishing());

        open();
        // Beta is stored from the first half, so this click unticks it; with nothing stored, back
        // stops the service.
        row("beta").findViewById(R.id.checkBoxSelected).performClick();
        activity.onBackPressed();
        assertEquals("stopped", serviceChange());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Shows each launcher app as a list row with its icon, its label and a tick box. The box state
 * comes from the app entry, and a click writes it through the shared database handler. The click
 * both updates the entry in memory and adds or removes its row in the table, so what the list
 * shows and what is stored stay the same.
 */
package com.dravilix.kidlocker.adapters;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.kidlocker.R;
import com.dravilix.kidlocker.db.AppInfo;
import com.dravilix.kidlocker.db.DatabaseHandler;

import java.util.ArrayList;

/**
 * A row per app with its icon, its label and a tick. Ticking or unticking a row stores or removes
 * the app at once.
 */
public class InstalledAdapter extends ArrayAdapter<AppInfo> {

    private PackageManager packageManager;
    private DatabaseHandler databaseHandler;

    public InstalledAdapter(Context context, ArrayList<AppInfo> appInfos, PackageManager packageManager) {
        super(context, R.layout.installed_app_row, appInfos);
        this.packageManager = packageManager;
        // Every adapter shares the one app-wide handler, so rows written here are the rows that
        // the other screens and the service read.
        databaseHandler = DatabaseHandler.getInstance(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is only re-bound here, not inflated again; every view that the row shows
        // has to be set below, or it would keep the values of the app shown in it before.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.installed_app_row, parent, false);
        }
        final AppInfo appInfo = getItem(position);
        // Needs an entry built from a launcher query, as UiUtility.getApps builds them; entries
        // read back from the database carry a null ResolveInfo.
        ActivityInfo activityInfo = appInfo.getResolveInfo().activityInfo;
        ((ImageView) convertView.findViewById(R.id.imageViewIcon)).setImageDrawable(activityInfo.loadIcon(packageManager));
        ((TextView) convertView.findViewById(R.id.textViewLabel)).setText(activityInfo.loadLabel(packageManager));

        final CheckBox checkBox = convertView.findViewById(R.id.checkBoxSelected);
        // Set on every bind because a recycled box still shows the tick of its previous row.
        checkBox.setChecked(appInfo.isSelected());
        // A click listener, not a checked-change one, so the setChecked call above never fires a
        // save; each bind replaces the listener that the recycled box had.
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // By the time onClick runs the box has already toggled, so its new state is the
                // one to store.
                appInfo.setSelected(checkBox.isChecked());
                databaseHandler.saveAppInfo(appInfo);
            }
        });
        return convertView;
    }
}

/*
 * Lets the user choose which installed apps to lock, and starts or stops ProtectorService
 * depending on whether any app ends up selected. GetAppInfos loads the app list in the background
 * and hands it to onGetAppListener, which builds the InstalledAdapter. The select-all checkbox
 * writes every item's new state to the database through DatabaseHandler. Leaving by the save
 * button or by back reads the selected set back from the database to decide whether the service
 * should run. The ad banner is paused, resumed and destroyed along with the activity.
 */
package com.dravilix.kidlocker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dravilix.kidlocker.adapters.InstalledAdapter;
import com.dravilix.kidlocker.db.AppInfo;
import com.dravilix.kidlocker.db.DatabaseHandler;
import com.dravilix.kidlocker.service.ProtectorService;
import com.dravilix.kidlocker.utilities.GetAppInfoListener;
import com.dravilix.kidlocker.utilities.GetAppInfos;
import com.dravilix.kidlocker.utilities.TypeFaceUtil;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppsScreen extends Activity implements
		GetAppInfoListener, CompoundButton.OnCheckedChangeListener {

	private DatabaseHandler databaseHandler;
	private LinearLayout mLinearLayout;
	private Button mButtonSelectedApp;
	private CheckBox mCheckBoxSelectAll;
	private InstalledAdapter installedAdapter;
	private ArrayList<AppInfo> appInfos;

	AdView adView = null;

	/**
	 * Public and static, so it holds the list view from the most recent setAdapter call for code
	 * outside this activity instance.
	 */
	public static ListView listViewApps = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.installed_apps_layout);
		adView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		mLinearLayout = findViewById(R.id.installedApps);
		TypeFaceUtil.setViewGroupTypeFace(this, mLinearLayout,
				"fonts/COMIC.TTF");

		databaseHandler = DatabaseHandler.getInstance(this);
		mButtonSelectedApp = findViewById(R.id.save_selected_button);
		mButtonSelectedApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection is read back from the database rather than the adapter, so only
				// choices already saved through DatabaseHandler decide whether the service runs.
				ArrayList<AppInfo> appInfos = getSelectedAppList();
				if (appInfos != null && appInfos.size() > 0) {
					startAppService();
				} else {
					stopAppService();
				}
				finish();
			}
		});

		mCheckBoxSelectAll = findViewById(R.id.checkbox_selectall);
		mCheckBoxSelectAll.setOnCheckedChangeListener(this);

		// On a newly created activity the field is still null, so onCreate always loads the list
		// through GetAppInfos.
		if (appInfos != null && appInfos.size() > 0) {
			setAdapter(appInfos);
		} else {
			new GetAppInfos(this, InstalledAppsScreen.this, true).execute();

		}
	}

	public void setAdapter(ArrayList<AppInfo> applist) {
		listViewApps = findViewById(R.id.listViewApps);
		installedAdapter = new InstalledAdapter(InstalledAppsScreen.this,
				applist, getPackageManager());
		listViewApps.setAdapter(installedAdapter);

	}

	@Override
	public void onGetAppListener(List<AppInfo> applist) {
		// The cast assumes the loader delivers an ArrayList; any other List type would throw
		// ClassCastException here.
		appInfos = (ArrayList<AppInfo>) applist;
		setAdapter(appInfos);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Applies the checkbox state to every loaded app and saves each one, so the database and
		// the redrawn rows agree.
		for (AppInfo info : appInfos) {
			info.setSelected(isChecked);
			databaseHandler.saveAppInfo(info);
		}

		installedAdapter.notifyDataSetChanged();
	}

	private void startAppService() {
		Intent intent = new Intent(this, ProtectorService.class);
		startService(intent);

	}

	private void stopAppService() {
		Intent intent = new Intent(this, ProtectorService.class);
		stopService(intent);
	}

	@Override
	public void onBackPressed() {
		ArrayList<AppInfo> appInfos = getSelectedAppList();
		if (appInfos != null && appInfos.size() > 0) {
			startAppService();
		} else {
			stopAppService();
		}
		// The service is started or stopped before the default back handling finishes the
		// activity.
		super.onBackPressed();
	}

	// Get List of selected Apps
	private ArrayList<AppInfo> getSelectedAppList() {
		return databaseHandler.getSelectedAppInfo();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

}

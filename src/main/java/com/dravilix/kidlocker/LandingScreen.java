/*
 * Home screen that turns ProtectorService on and off, and offers the app-selection screen only
 * while the service runs. isMyServiceRunning matches running services against ProtectorService's
 * class name. Its result sets the toggle label and the control button's visibility at creation and
 * on every tap. Enabling the service also opens InstalledAppsScreen and closes this screen.
 */
package com.dravilix.kidlocker;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dexati.adclient.Dexati;
import com.dexati.adclient.EndWall;
import com.dravilix.kidlocker.service.ProtectorService;
import com.dravilix.kidlocker.utilities.TypeFaceUtil;

public class LandingScreen extends Activity {

	private Button mButtonService;
	private Button mButtonControlApp;
	private LinearLayout mLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing_screen);
		Dexati.initialize(this);

		mButtonService = findViewById(R.id.button_Enable);
		mButtonControlApp = findViewById(R.id.button_Control);
		mLinearLayout = findViewById(R.id.landingScreen);
		TypeFaceUtil.setViewGroupTypeFace(this, mLinearLayout,
				"fonts/COMIC.TTF");

		if (isMyServiceRunning()) {
			mButtonService.setText("Disable Kid Lock");
			mButtonControlApp.setVisibility(View.VISIBLE);
		} else {
			mButtonService.setText("Enable Kid Lock");
			mButtonControlApp.setVisibility(View.GONE);
		}
		mButtonService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The running state is checked again on each tap instead of being cached, so a
				// service stopped elsewhere is still detected here.
				if (isMyServiceRunning()) {
					stopService(new Intent(LandingScreen.this,
							ProtectorService.class));
					mButtonService.setText("Enable Kid Lock");
					mButtonControlApp.setVisibility(View.GONE);
				} else {
					startService(new Intent(LandingScreen.this,
							ProtectorService.class));
					mButtonService.setText("Disable Kid Lock");
					mButtonControlApp.setVisibility(View.VISIBLE);

					// Open the app list screen
					Intent intent = new Intent(LandingScreen.this,
							InstalledAppsScreen.class);
					startActivity(intent);
					finish();
				}
			}
		});

		mButtonControlApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LandingScreen.this,
						InstalledAppsScreen.class);
				startActivity(intent);
				finish();

			}
		});

	}

	/**
	 * Shows the end wall ad when back is pressed and the ad is enabled
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the default handling does not also run;
			// when the flag is off, back behaves normally.
			if (Dexati.endAd) {
				startActivity(new Intent(this, EndWall.class));
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isMyServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so no count limit can hide
		// ProtectorService from the scan.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (ProtectorService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}

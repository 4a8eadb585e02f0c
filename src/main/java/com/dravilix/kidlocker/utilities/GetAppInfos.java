/*
 * Loads the app list off the main thread. onPreExecute optionally shows a non-cancelable spinner,
 * and doInBackground fills appInfos from UiUtility.getApps. Back on the main thread, onPostExecute
 * hands the list to the listener and dismisses the spinner.
 */
package com.dravilix.kidlocker.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dravilix.kidlocker.db.AppInfo;

import java.util.ArrayList;

public class GetAppInfos extends AsyncTask<String, Void, String> {

    private Context mContext;
    private ProgressDialog pd;
    private GetAppInfoListener getAppInfoListener;
    private ArrayList<AppInfo> appInfos;
    private boolean isProgressRequired;

    public GetAppInfos(Activity mActivity, GetAppInfoListener tempGetAppInfoListener, boolean progressRequired) {
        mContext = mActivity;
        getAppInfoListener = tempGetAppInfoListener;
        isProgressRequired = progressRequired;
    }

    @Override
    protected void onPreExecute() {
        if (isProgressRequired) {
            pd = new ProgressDialog(mContext);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }
    }

    @Override
    protected String doInBackground(String... urls) {
        appInfos = UiUtility.getApps(mContext);
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        // A null or empty list never reaches the listener, so callers get no callback at all in
        // that case.
        if (appInfos != null && appInfos.size() > 0) {
            getAppInfoListener.onGetAppListener(appInfos);
        }
        if (isProgressRequired) {
            // pd exists only when isProgressRequired is true, so the dismiss uses the same guard
            // as onPreExecute.
            pd.dismiss();
        }
    }

}

// Stand-in for the ad client's end wall: it shows no ad and closes at once.
package com.dexati.adclient;

import android.app.Activity;
import android.os.Bundle;

public class EndWall extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

// Stand-in for the ad client: initialize does nothing, and endAd stays false unless set.
package com.dexati.adclient;

import android.content.Context;

public class Dexati {

    public static boolean endAd = false;

    public static void initialize(Context context) {
    }
}

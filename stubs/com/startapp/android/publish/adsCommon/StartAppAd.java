// Stand-in for the StartApp ad SDK: shows no splash or back-press ad.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.os.Bundle;

public class StartAppAd {
    public static void showSplash(Activity activity, Bundle savedInstanceState) {
    }

    public static void onBackPressed(Activity activity) {
    }
}

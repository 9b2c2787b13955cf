/*
 * Stand-in for the ads service's MobileAds. The ads service is not rebuilt here: initialize
 * does nothing and calls nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}

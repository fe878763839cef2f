/*
 * Static slots, shared app-wide, for the running activity and its store activity.
 */
package com.galsadex.tatsuouya;

import android.app.Activity;

class ActivityHolder {
    public static Activity activity;
    public static StoreActivity storeActivity;
}

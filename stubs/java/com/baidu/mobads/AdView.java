/*
 * Stand-in for the Baidu ad SDK's banner view (the ad network is not rebuilt here).
 * An empty view that fetches nothing; the network's callbacks are made by whoever drives it.
 */
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class AdView extends View {

    AdViewListener listener;

    public AdView(Activity activity) {
        super(activity);
    }

    public static void setAppSid(Context context, String sid) {
    }

    public static void setAppSec(Context context, String sec) {
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }
}

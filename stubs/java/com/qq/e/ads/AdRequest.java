/* Stand-in for the GDT ad SDK's ad request (the ad network is not rebuilt here). */
package com.qq.e.ads;

public class AdRequest {

    public void setRefresh(int seconds) {
    }
}

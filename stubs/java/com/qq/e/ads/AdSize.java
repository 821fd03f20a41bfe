/* Stand-in for the GDT ad SDK's ad sizes (the ad network is not rebuilt here). */
package com.qq.e.ads;

public enum AdSize {
    BANNER
}

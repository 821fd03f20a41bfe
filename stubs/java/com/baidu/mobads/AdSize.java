/* Stand-in for the Baidu ad SDK's ad sizes (the ad network is not rebuilt here). */
package com.baidu.mobads;

public enum AdSize {
    VideoSwitch
}

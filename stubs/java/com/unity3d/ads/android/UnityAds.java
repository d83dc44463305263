// Stand-in for the Unity Ads SDK (not served): never has a video to show, credits no reward.
package com.unity3d.ads.android;

public class UnityAds {

    public static boolean canShow() {
        return false;
    }

    public static boolean show() {
        return false;
    }
}

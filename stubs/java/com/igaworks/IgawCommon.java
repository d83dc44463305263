// Stand-in for the IGAWorks SDK (not served): tracks nothing, credits no reward.
package com.igaworks;

import android.content.Context;

import com.igaworks.interfaces.IgawRewardItemEventListener;

public class IgawCommon {

    public static void startApplication(Context context) {
    }

    public static void startSession(Context context) {
    }

    public static void setUserId(String userId) {
    }

    // No reward is ever offered, so the listener is never called.
    public static void setClientRewardEventListener(IgawRewardItemEventListener listener) {
    }
}

// Stand-in for the IGAWorks Adpopcorn extension (not served): no pending reward, the listener is never called.
package com.igaworks.adpopcorn;

import android.content.Context;

import com.igaworks.adpopcorn.interfaces.IAPClientRewardCallbackListener;

public class IgawAdpopcornExtension {

    public static void setClientRewardCallbackListener(Context context, IAPClientRewardCallbackListener listener) {
    }

    public static void getClientPendingRewardItems(Context context) {
    }
}

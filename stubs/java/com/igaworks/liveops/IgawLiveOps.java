// Stand-in for IGAWorks LiveOps (not served): records no targeting data.
package com.igaworks.liveops;

import android.content.Context;

public class IgawLiveOps {

    public static void setTargetingData(Context context, String key, int value) {
    }

    public static void resume(Context context) {
    }
}

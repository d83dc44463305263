// Stand-in for the IGAWorks display-ad logger (not served): writes to the Android debug log.
package com.igaworks.displayad.common;

import android.util.Log;

public class Logger {

    public static void log(String tag, String message, int level, boolean always) {
        Log.d(tag, message);
    }
}

// Stand-in for the OneSignal push SDK (push service, not served): no push is received; the
// tags the app sends are kept in the "OneSignal" preferences.
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

public class OneSignal {
    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    private static SharedPreferences tags;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void sendTag(String key, String value) {
        tags.edit().putString(key, value).apply();
    }

    public static class Builder {
        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public void init() {
            tags = context.getSharedPreferences("OneSignal", Context.MODE_PRIVATE);
        }
    }
}

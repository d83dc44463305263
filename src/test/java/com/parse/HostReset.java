package com.parse;

import android.support.v4.content.FileProvider;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host gives every test a new application in the same process, where a phone starts a new
 * process: what lives once per process is reset first. Parse, which MainApplication.onCreate
 * initializes (this class is in com.parse to reach Parse.destroy), and FileProvider's cached
 * roots, since each test has its own external storage directory.
 */
public class HostReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        if (Parse.isInitialized()) {
            try {
                Parse.destroy();
            } catch (NullPointerException e) {
                // the old command cache had no connectivity notifier to leave: finish the reset
                ParseCorePlugins.getInstance().reset();
                ParsePlugins.reset();
            }
        }
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

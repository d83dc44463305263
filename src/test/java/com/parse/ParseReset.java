package com.parse;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * The host gives every test a new application in the same process, where a phone starts a new
 * process: Parse, which MainApplication.onCreate initializes once per process, is reset first.
 */
public class ParseReset implements TestEnvironmentLifecyclePlugin {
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
    }
}

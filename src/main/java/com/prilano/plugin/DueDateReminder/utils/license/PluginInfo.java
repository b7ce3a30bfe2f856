package com.prilano.plugin.DueDateReminder.utils.license;

import com.prilano.plugin.DueDateReminder.license.LicenseServiceImpl;

/**
 * Which edition this is, read from atlassian-licensing-enabled in the packaged descriptor.
 */
public class PluginInfo {

    // the descriptor is packaged with the plug-in, so it is read once
    private static final boolean ONLINE = new LicenseServiceImpl(null, null, null).isOnlineLicense();

    public static boolean isOnline() {
        return ONLINE;
    }

    public static boolean isOffline() {
        return !isOnline();
    }
}

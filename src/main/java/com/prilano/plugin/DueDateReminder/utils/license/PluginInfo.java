package com.prilano.plugin.DueDateReminder.utils.license;

import com.prilano.plugin.DueDateReminder.license.LicenseServiceImpl;

/**
 * Which edition this is, read from atlassian-licensing-enabled in the packaged descriptor.
 */
public class PluginInfo {

    public static boolean isOnline() {
        return new LicenseServiceImpl(null, null, null).isOnlineLicense();
    }

    public static boolean isOffline() {
        return !isOnline();
    }
}

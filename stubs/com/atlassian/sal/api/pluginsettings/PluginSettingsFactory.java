package com.atlassian.sal.api.pluginsettings;

/**
 * Stand-in for the host's plug-in settings factory: only the member the plug-in calls.
 */
public interface PluginSettingsFactory {

    PluginSettings createGlobalSettings();
}

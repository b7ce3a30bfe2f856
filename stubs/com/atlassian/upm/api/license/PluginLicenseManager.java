package com.atlassian.upm.api.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

/**
 * Stand-in for the host's (UPM) plug-in licence manager: only the member the plug-in calls.
 */
public interface PluginLicenseManager {

    Option<PluginLicense> getLicense();
}

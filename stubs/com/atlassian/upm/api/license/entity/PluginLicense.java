package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;

/**
 * Stand-in for the host's (UPM) plug-in licence: only the members the plug-in calls.
 */
public interface PluginLicense {

    Option<LicenseError> getError();

    LicenseType getLicenseType();

    Option<DateTime> getExpiryDate();

    boolean isEvaluation();

    DateTime getCreationDate();
}

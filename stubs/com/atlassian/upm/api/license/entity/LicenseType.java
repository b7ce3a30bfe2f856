package com.atlassian.upm.api.license.entity;

/**
 * Stand-in for the host's (UPM) licence types.
 */
public enum LicenseType {
    COMMERCIAL
}

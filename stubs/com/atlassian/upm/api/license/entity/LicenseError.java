package com.atlassian.upm.api.license.entity;

/**
 * Stand-in for the host's (UPM) licence errors.
 */
public enum LicenseError {
    EXPIRED
}

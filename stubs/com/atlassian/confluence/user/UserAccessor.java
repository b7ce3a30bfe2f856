package com.atlassian.confluence.user;

/**
 * Stand-in for Confluence's user accessor (the host is not on any registry): only the member the
 * plug-in calls.
 */
public interface UserAccessor {

    int countLicenseConsumingUsers();
}

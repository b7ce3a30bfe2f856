/*
 * Defines license checks that split into an online marketplace path and an offline path, which
 * checks product, user count, license end and service end, plus storing and loading the offline
 * code.
 */
package com.prilano.plugin.DueDateReminder.license;

import com.prilano.common.license.data.LicenseData;

public interface LicenseService {

    boolean hasValidLicense();

    boolean isOnlineLicense();

    boolean hasValidOnlineLicense();

    boolean hasValidOfflineLicense();

    OfflineLicenseEntity createOrUpdate(String content);

    boolean isProductValid();

    boolean isNumOfUsersValid();

    boolean isLicEndDateValid();

    boolean isServiceEndDateValid();

    LicenseData getOfflineLicFromDB();
}

/*
 * Tests LicenseServiceImpl: the edition read from the descriptor, the storing and reading of
 * licence rows, and the offline and online validity rules. The stored helper replaces the database
 * read with given data. The validity tests therefore exercise only the checks on product, user
 * limit, service end and expiry, against five host users.
 */
package com.prilano.plugin.DueDateReminder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.prilano.common.license.data.LicenseData;
import com.prilano.plugin.DueDateReminder.license.LicenseServiceImpl;
import com.prilano.plugin.DueDateReminder.license.OfflineLicenseEntity;
import com.prilano.plugin.DueDateReminder.utils.license.PluginInfo;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class LicenseServiceImplTest {

    /** The service with the given data as its stored, verified row. */
    private static LicenseServiceImpl stored(String product, int userLimit, String expiry, String serviceEnd) {
        AnnotationConfigApplicationContext context = TestHost.start(null);
        LicenseData data = TestHost.licenseData(product, userLimit, expiry, serviceEnd);
        // The anonymous subclass overrides getOfflineLicFromDB, so the checks see the data without
        // a row or signature.
        return new LicenseServiceImpl(context.getBean(UserAccessor.class), context.getBean(PluginLicenseManager.class), context.getBean(ActiveObjects.class)) {
            @Override
            public LicenseData getOfflineLicFromDB() {
                return data;
            }
        };
    }

    @Test
    void editionIsReadFromThePackagedDescriptor() {
        boolean online = TestHost.start(null).getBean(LicenseServiceImpl.class).isOnlineLicense();
        // In test runs the edition must match the licensing.enabled system property, and
        // PluginInfo must agree with the service.
        assertEquals(Boolean.getBoolean("licensing.enabled"), online);
        assertEquals(online, PluginInfo.isOnline());
        assertEquals(!online, PluginInfo.isOffline());
    }

    @Test
    void onlyVerifiedTextIsStoredAndTheFirstRowIsRead() {
        AnnotationConfigApplicationContext context = TestHost.start(null);
        LicenseServiceImpl service = context.getBean(LicenseServiceImpl.class);
        ActiveObjects ao = context.getBean(ActiveObjects.class);
        // Text that does not verify is rejected with null, no row is created, and reading back
        // gives null.
        assertNull(service.createOrUpdate("bm90IGEgbGljZW5jZQ=="));
        assertEquals(0, ao.find(OfflineLicenseEntity.class).length);
        assertNull(service.getOfflineLicFromDB());

        // A 2000-character row is saved directly. It round-trips through the CLOB column, but it
        // does not verify, so reading it gives null and no valid licence.
        String longText = "x".repeat(2000);
        OfflineLicenseEntity row = ao.create(OfflineLicenseEntity.class);
        row.setContent(longText);
        row.save();
        assertEquals(longText, ao.find(OfflineLicenseEntity.class)[0].getContent());
        assertNull(service.getOfflineLicFromDB());
        assertFalse(service.hasValidOfflineLicense());
    }

    @Test
    void storedLicenceNeedsProductUsersServiceEndAndEndDate() {
        // five users; the pom's release date is 2026/08/01
        assertTrue(stored(TestHost.PRODUCT, 5, "2999-12-31", "2026-08-01").hasValidOfflineLicense());
        // Unlike LicenseManager, the service accepts this second product name; any other name
        // fails.
        assertTrue(stored("Handy Date Reminder for Confluence", -1, "2999-12-31", "2999-12-31").hasValidOfflineLicense());
        assertFalse(stored("Other", -1, "2999-12-31", "2999-12-31").hasValidOfflineLicense());
        // Four allowed users against five host users fails.
        assertFalse(stored(TestHost.PRODUCT, 4, "2999-12-31", "2999-12-31").hasValidOfflineLicense());
        // A service end of 2026-07-31, one day before the passing 2026-08-01, fails.
        assertFalse(stored(TestHost.PRODUCT, -1, "2999-12-31", "2026-07-31").hasValidOfflineLicense());
        // A past expiry fails even with an open service end.
        assertFalse(stored(TestHost.PRODUCT, -1, "2000-01-01", "2999-12-31").hasValidOfflineLicense());
    }

    @Test
    void onlineLicenceAndEditionDecide() {
        // A missing UPM licence or one with an error fails; paid passes, and overall validity
        // follows the edition.
        assertFalse(TestHost.start(null).getBean(LicenseServiceImpl.class).hasValidOnlineLicense());
        assertFalse(TestHost.start(TestHost.upmLicense(false, DateTime.now(), null, LicenseError.EXPIRED)).getBean(LicenseServiceImpl.class).hasValidOnlineLicense());
        LicenseServiceImpl paid = TestHost.start(TestHost.paid()).getBean(LicenseServiceImpl.class);
        assertTrue(paid.hasValidOnlineLicense());
        assertEquals(PluginInfo.isOnline(), paid.hasValidLicense());
    }
}

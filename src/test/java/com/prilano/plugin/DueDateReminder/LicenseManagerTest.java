/*
 * Tests LicenseManager's offline checks, display labels and online checks. The stored helper gives
 * a manager whose offline data is set directly. The host always reports five users, so user limits
 * are judged against 5. Tests that depend on the edition branch on PluginInfo.
 */
package com.prilano.plugin.DueDateReminder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.upm.api.license.entity.LicenseError;
import com.prilano.plugin.DueDateReminder.license.LicenseManager;
import com.prilano.plugin.DueDateReminder.license.OfflineLicenseData;
import com.prilano.plugin.DueDateReminder.utils.license.EvaluationLicenseUtil;
import com.prilano.plugin.DueDateReminder.utils.license.PluginInfo;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class LicenseManagerTest {

    /**
     * Uses the expiry for both the licence expiry and the service end.
     */
    private static LicenseManager stored(int userLimit, String product, String expiry) {
        return TestHost.storedLicence(TestHost.start(null), TestHost.licenseData(product, userLimit, expiry, expiry));
    }

    @Test
    void pastedLicenceIsStoredOnlyByTheOfflineEdition() {
        LicenseManager licenseManager = TestHost.start(null).getBean(LicenseManager.class);
        if (PluginInfo.isOffline()) {
            // Text that does not verify is rejected with null, and nothing is written to the
            // content setting.
            assertNull(licenseManager.updateLicenseInfo("bm90IGEgbGljZW5jZQ=="));
            assertNull(EvaluationLicenseUtil.getPluginSettings().get("content"));
        } else {
            // The online edition refuses a pasted licence outright with IllegalStateException.
            assertThrows(IllegalStateException.class, () -> licenseManager.updateLicenseInfo("bm90IGEgbGljZW5jZQ=="));
        }
    }

    @Test
    void offlineLicenceNeedsProductUsersAndEndDate() {
        // five users consume a Confluence licence
        assertTrue(stored(-1, TestHost.PRODUCT, "2999-12-31").isValidOffline());
        // With five users, a limit of 5 passes and 4 fails; -1 passes as well.
        assertTrue(stored(5, TestHost.PRODUCT, "2999-12-31").isValidOffline());
        assertFalse(stored(4, TestHost.PRODUCT, "2999-12-31").isValidOffline());
        // This manager refuses the other product name, although LicenseServiceImpl accepts it.
        assertFalse(stored(-1, "Handy Date Reminder for Confluence", "2999-12-31").isValidOffline());
        assertFalse(stored(-1, TestHost.PRODUCT, "2000-01-01").isValidOffline());
        // No stored data is never valid.
        assertFalse(TestHost.start(null).getBean(LicenseManager.class).isValidOffline());
        // The end date must be yyyy-MM-dd text; dd.MM.yyyy is refused.
        assertFalse(stored(-1, TestHost.PRODUCT, "2999-12-31").isLicEndDateValid("31.12.2999"));
    }

    @Test
    void offlineLicenceIsLabelledForDisplay() {
        // A -1 limit and the 9999-12-31 dates are shown as fixed labels instead of their values.
        OfflineLicenseData unlimited = stored(-1, TestHost.PRODUCT, "9999-12-31").convertLicenseData();
        assertEquals("ACME", unlimited.getCompanyName());
        assertEquals("不限", unlimited.getUserLimit());
        assertEquals("永久", unlimited.getExpiry());
        assertEquals("永久", unlimited.getServiceEndTime());

        OfflineLicenseData failing = stored(4, TestHost.PRODUCT, "2000-01-01").convertLicenseData();
        // A failing value keeps its number or date and gets the reason appended in brackets.
        assertEquals("4（Confluence 用户数超出许可用户数）", failing.getUserLimit());
        assertEquals("2000-01-01（许可已到期）", failing.getExpiry());
        assertNull(TestHost.start(null).getBean(LicenseManager.class).convertLicenseData());
    }

    @Test
    void onlineLicenceIsValidWhenPresentWithoutError() {
        // No UPM licence, or one carrying an error such as EXPIRED, is invalid; a paid licence
        // without error is valid.
        assertFalse(TestHost.start(null).getBean(LicenseManager.class).isValidOnline());
        assertFalse(TestHost.start(TestHost.upmLicense(false, DateTime.now(), null, LicenseError.EXPIRED)).getBean(LicenseManager.class).isValidOnline());
        AnnotationConfigApplicationContext paid = TestHost.start(TestHost.paid());
        assertTrue(paid.getBean(LicenseManager.class).isValidOnline());
        // With no stored offline data, overall validity equals the edition flag.
        assertEquals(PluginInfo.isOnline(), paid.getBean(LicenseManager.class).isValidLicense());
    }
}

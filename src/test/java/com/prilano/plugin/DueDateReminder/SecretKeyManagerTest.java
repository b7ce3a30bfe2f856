/*
 * Tests SecretKeyManager: the refusal of authorization codes, the licence-used flag, the
 * evaluation limit on online licences, and validity and expiry alerts in each edition. Each case
 * builds a fresh context. The licence-used flag lives in global plug-in settings, so a value set
 * through EvaluationLicenseUtil is read by the manager at call time.
 */
package com.prilano.plugin.DueDateReminder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.prilano.common.license.data.LicenseData;
import com.prilano.plugin.DueDateReminder.license.SecretKeyManager;
import com.prilano.plugin.DueDateReminder.utils.license.EvaluationLicenseUtil;
import com.prilano.plugin.DueDateReminder.utils.license.PluginInfo;

import java.time.LocalDate;
import java.util.Map;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class SecretKeyManagerTest {

    /**
     * Joins a context holding the given UPM licence with a LicenseManager whose offline data is
     * the given data; either may be null.
     */
    private static SecretKeyManager secretKeyManager(PluginLicense upm, LicenseData stored) {
        AnnotationConfigApplicationContext context = TestHost.start(upm);
        return new SecretKeyManager(TestHost.storedLicence(context, stored), context.getBean(PluginLicenseManager.class));
    }

    private static PluginLicense evaluation(int daysOld, DateTime expiry) {
        // An evaluation licence created daysOld days ago, with an optional expiry and no error.
        return TestHost.upmLicense(true, DateTime.now().minusDays(daysOld), expiry, null);
    }

    @Test
    void emptyOrInvalidAuthorizationCodeIsRefused() {
        SecretKeyManager secretKeyManager = TestHost.start(null).getBean(SecretKeyManager.class);

        // An empty code gives status 500 with a prompt to enter one.
        Map<String, Object> empty = secretKeyManager.createOrUpdateKey("");
        assertEquals(500, empty.get("status"));
        assertEquals("Please enter an authorization code.", empty.get("result"));

        // Base64 text that is not a code gives status 500 and leaves the licence-used flag unset,
        // so the key-value map stays empty.
        Map<String, Object> invalid = secretKeyManager.createOrUpdateKey("bm19XKOcX33wAX==");
        assertEquals(500, invalid.get("status"));
        assertEquals("The authorization code is invalid, has expired or is for another product.", invalid.get("result"));
        assertTrue(secretKeyManager.getIsLicenseKeyValue().isEmpty());
    }

    @Test
    void licenceUsedFlagIsReadBack() {
        SecretKeyManager secretKeyManager = TestHost.start(null).getBean(SecretKeyManager.class);
        EvaluationLicenseUtil.updateIsLicenseUsed("1");
        // Once the flag is set to 1, it comes back under isLicenseUsedKeyValue.
        assertEquals(Map.of("isLicenseUsedKeyValue", "1"), secretKeyManager.getIsLicenseKeyValue());
    }

    @Test
    void onlineLicenceIsHeldToTheEvaluationLimit() {
        assertTrue(TestHost.start(TestHost.paid()).getBean(SecretKeyManager.class).isOnLineValidLicense());
        // A one-day-old evaluation is within three days and passes.
        assertTrue(TestHost.start(evaluation(1, null)).getBean(SecretKeyManager.class).isOnLineValidLicense());

        SecretKeyManager overThreeDays = TestHost.start(evaluation(4, null)).getBean(SecretKeyManager.class);
        // Four days old without the flag is over the limit. Setting the flag to 1 afterwards makes
        // the same manager pass, because the flag is read on each call.
        assertFalse(overThreeDays.isOnLineValidLicense());
        EvaluationLicenseUtil.updateIsLicenseUsed("1");
        assertTrue(overThreeDays.isOnLineValidLicense());

        SecretKeyManager expired = TestHost.start(evaluation(1, DateTime.now().minusMinutes(1))).getBean(SecretKeyManager.class);
        EvaluationLicenseUtil.updateIsLicenseUsed("1");
        // An expired evaluation fails even with the flag set.
        assertFalse(expired.isOnLineValidLicense());
    }

    @Test
    void validityAndExpiryAlertFollowTheEdition() {
        LicenseData valid = TestHost.licenseData(TestHost.PRODUCT, -1, "2999-12-31", "2999-12-31");
        // With neither licence, the alert value is 2.
        assertEquals(2, secretKeyManager(null, null).isShowLicExpireAlert());
        if (PluginInfo.isOnline()) {
            // The online edition ignores stored data. A paid licence with no expiry gives alert 0,
            // an expiry 3 days away gives 1, and one 30 days away gives 0.
            assertFalse(secretKeyManager(null, valid).isValidLicense());
            assertTrue(secretKeyManager(TestHost.paid(), null).isValidLicense());
            assertEquals(0, secretKeyManager(TestHost.paid(), null).isShowLicExpireAlert());
            assertEquals(1, secretKeyManager(TestHost.upmLicense(false, DateTime.now(), DateTime.now().plusDays(3), null), null).isShowLicExpireAlert());
            assertEquals(0, secretKeyManager(TestHost.upmLicense(false, DateTime.now(), DateTime.now().plusDays(30), null), null).isShowLicExpireAlert());
        } else {
            // The offline edition ignores UPM and uses the stored expiry: 3 days away gives 1, and
            // 30 days away gives 0.
            assertFalse(secretKeyManager(TestHost.paid(), null).isValidLicense());
            assertTrue(secretKeyManager(null, valid).isValidLicense());
            assertEquals(0, secretKeyManager(null, valid).isShowLicExpireAlert());
            assertEquals(1, secretKeyManager(null, TestHost.licenseData(TestHost.PRODUCT, -1, LocalDate.now().plusDays(3).toString(), "2999-12-31")).isShowLicExpireAlert());
            assertEquals(0, secretKeyManager(null, TestHost.licenseData(TestHost.PRODUCT, -1, LocalDate.now().plusDays(30).toString(), "2999-12-31")).isShowLicExpireAlert());
        }
    }
}

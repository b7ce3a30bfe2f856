/*
 * Sets up host contexts for the plug-in tests through HostExample. Each context reports five users
 * and holds the chosen UPM licence, if any. The class also makes PluginLicense objects with a
 * chosen evaluation flag, dates and error, and it turns plain fields into LicenseData.
 * storedLicence lets a test put that data behind a LicenseManager, so the validity rules run
 * without storing or signing anything.
 */
package com.prilano.plugin.DueDateReminder;

import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.prilano.common.license.data.LicenseData;
import com.prilano.common.parseAuthCode.util.DsdDateUtil;
import com.prilano.plugin.DueDateReminder.license.LicenseManager;

import example.HostExample;

import javax0.license3j.Feature;
import javax0.license3j.License;

import org.joda.time.DateTime;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Test code only: hands in UPM licences (paid ones among them) and licence data from a License
 * built in memory, which stands just behind the signature check.
 */
public final class TestHost {

    /**
     * The product name that the offline checks accept.
     */
    public static final String PRODUCT = "com.prilano.plugin.DueDateReminder";

    /** The plug-in as HostExample joins it, with five users and the given UPM licence. */
    public static AnnotationConfigApplicationContext start(PluginLicense license) {
        // The user count is fixed at 5, and a null licence becomes an empty Option, which stands
        // for no UPM licence.
        return HostExample.start(() -> 5, () -> license == null ? Option.none() : Option.some(license));
    }

    public static PluginLicense upmLicense(boolean evaluation, DateTime created, DateTime expiry, LicenseError error) {
        return new PluginLicense() {
            public Option<LicenseError> getError() {
                return error == null ? Option.none() : Option.some(error);
            }

            public LicenseType getLicenseType() {
                // Always COMMERCIAL; whether a licence is an evaluation comes only from the
                // evaluation flag.
                return LicenseType.COMMERCIAL;
            }

            public Option<DateTime> getExpiryDate() {
                // A null expiry becomes an empty Option, the case for licences without an end.
                return expiry == null ? Option.none() : Option.some(expiry);
            }

            public boolean isEvaluation() {
                return evaluation;
            }

            public DateTime getCreationDate() {
                return created;
            }
        };
    }

    public static PluginLicense paid() {
        // Not an evaluation, created a year ago, with no expiry and no error.
        return upmLicense(false, DateTime.now().minusYears(1), null, null);
    }

    public static LicenseData licenseData(String product, int userLimit, String expiry, String serviceEnd) {
        License license = new License();
        license.add(Feature.Create.stringFeature("companyName", "ACME"));
        license.add(Feature.Create.stringFeature("productName", product));
        license.add(Feature.Create.intFeature("userLimit", userLimit));
        // parseDate accepts a date or a full timestamp, so tests may pass either. setExpiry
        // supplies the date that LicenseData reads as expiryDate.
        license.setExpiry(DsdDateUtil.parseDate(expiry));
        license.add(Feature.Create.dateFeature("serviceEndTime", DsdDateUtil.parseDate(serviceEnd)));
        // The License is never signed; LicenseData only reads its fields.
        return LicenseData.getDataFromLicense(license);
    }

    /** The context's LicenseManager, as if the given data had been stored and verified. */
    public static LicenseManager storedLicence(AnnotationConfigApplicationContext context, LicenseData data) {
        // Overrides getOfflineLicenseData so the manager sees the given data without a row or
        // verification. Null data acts as no licence.
        return new LicenseManager(context.getBean(PluginSettingsFactory.class), context.getBean(UserAccessor.class), context.getBean(PluginLicenseManager.class)) {
            @Override
            public LicenseData getOfflineLicenseData() {
                return data;
            }
        };
    }
}

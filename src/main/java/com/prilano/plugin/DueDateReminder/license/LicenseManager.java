/*
 * Decides whether the plugin is licensed. PluginInfo.isOffline chooses between an offline
 * authorization code kept in plugin settings under content and the marketplace license from
 * PluginLicenseManager. An offline code is decoded by AuthorizationCodeParse and mapped by
 * LicenseData.getDataFromLicense, then checked for product key, user count and expiry.
 * convertLicenseData turns the same data into display text, adding fixed labels and warning notes.
 * The stored code is read and parsed again on every call, so a newly saved code takes effect at
 * once.
 */
package com.prilano.plugin.DueDateReminder.license;

import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.prilano.common.license.data.LicenseData;
import com.prilano.common.parseAuthCode.manager.AuthorizationCodeParse;
import com.prilano.plugin.DueDateReminder.utils.license.EvaluationLicenseUtil;
import com.prilano.plugin.DueDateReminder.utils.license.PluginInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import javax.inject.Inject;
import javax.inject.Named;

import javax0.license3j.License;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class LicenseManager {
    private static final Logger log = LoggerFactory.getLogger(LicenseManager.class);
    @ComponentImport
    private final PluginSettingsFactory pluginSettingsFactory;
    private final UserAccessor userAccessor;
    @ComponentImport
    private final PluginLicenseManager pluginLicenseManager;
    /**
     * parse reads only the leading yyyy-MM-dd part, and the resulting Date is local midnight of
     * that day.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Inject
    public LicenseManager(PluginSettingsFactory pluginSettingsFactory, UserAccessor userAccessor, PluginLicenseManager pluginLicenseManager) {
        this.pluginSettingsFactory = pluginSettingsFactory;
        this.userAccessor = userAccessor;
        this.pluginLicenseManager = pluginLicenseManager;
    }

    /**
     * A stored code that fails to parse still reaches LicenseData.getDataFromLicense, as a null
     * License.
     */
    public LicenseData getOfflineLicenseData() {
        PluginSettings pluginSettings = EvaluationLicenseUtil.getPluginSettings();
        Object content = pluginSettings.get("content");
        if (Objects.nonNull(content)) {
            // Each space becomes one '+', so "a  b" turns into "a++b". This restores Base64 whose
            // '+' characters became spaces in form decoding.
            License license = AuthorizationCodeParse.parseAuthCode(content.toString().replace(" ", "+"));
            return LicenseData.getDataFromLicense(license);
        } else {
            return null;
        }
    }

    /**
     * Throws IllegalStateException unless the plugin runs in offline mode. The new code is saved
     * only after its signature verifies, so a bad code leaves the previous one in place.
     */
    public LicenseData updateLicenseInfo(String licenseContent) {
        PluginSettings pluginSettings = EvaluationLicenseUtil.getPluginSettings();

        if (!PluginInfo.isOffline()) {
            throw new IllegalStateException("线上版插件，请在MarketPlace申请License。");
        }

        License license = AuthorizationCodeParse.parseAuthCode(licenseContent.replace(" ", "+"));

        if (Objects.nonNull(license)) {
            // The raw text, spaces included, is what gets saved. getOfflineLicenseData applies the
            // same space-to-plus replacement when reading, so saved and checked text decode the
            // same way.
            pluginSettings.put("content", licenseContent);
            return LicenseData.getDataFromLicense(license);
        } else {
            return null;
        }
    }

    public boolean isValidOffline() {
        LicenseData licenseData = getOfflineLicenseData();
        if (Objects.nonNull(licenseData)) {
            // The checks short-circuit, so the user count is queried only for the right product,
            // and the expiry is parsed only when the user limit holds.
            return isProductValid(licenseData.getProductName()) && isNumOfUsersValid(licenseData.getUserLimit()) && isLicEndDateValid(licenseData.getExpiry());
        } else {
            return false;
        }
    }

    public boolean isProductValid(String productName) {
        return "com.prilano.plugin.DueDateReminder".equals(productName);
    }

    public boolean isNumOfUsersValid(Integer userLimit) {
        int confluenceTotalUserCount = this.userAccessor.countLicenseConsumingUsers();
        // -1 means no limit. With a limit of 10, ten license-consuming users pass and eleven fail.
        return userLimit == -1 || confluenceTotalUserCount <= userLimit;
    }

    public boolean isLicEndDateValid(String expiry) {
        Date licEndDate = null;

        try {
            licEndDate = sdf.parse(expiry);
            Date today = new Date();
            // An expiry of today parses to midnight, which is already past, so it fails. For
            // example, a check at 09:00 on the expiry day returns false, and the license holds
            // only through the day before.
            return licEndDate.compareTo(today) >= 0;
        } catch (ParseException e) {
            return false;
        }
    }

    public OfflineLicenseData convertLicenseData() {
        LicenseData licenseData = getOfflineLicenseData();
        if (Objects.nonNull(licenseData)) {
            OfflineLicenseData offlineLicenseData = new OfflineLicenseData();
            offlineLicenseData.setCompanyName(licenseData.getCompanyName());
            // -1 becomes a fixed unlimited label. The over-limit note is appended only when the
            // current user count exceeds the limit.
            String userLimit = licenseData.getUserLimit() == -1 ? "不限" : licenseData.getUserLimit().toString();
            if (!isNumOfUsersValid(licenseData.getUserLimit())) {
                userLimit = userLimit + "（Confluence 用户数超出许可用户数）";
            }
            offlineLicenseData.setUserLimit(userLimit);

            // The 9999-12-31 sentinel is shown as a permanent label, for both the service end and
            // the expiry.
            String serviceEndTime = "9999-12-31".equals(licenseData.getServiceEndTime()) ? "永久" : licenseData.getServiceEndTime();
            offlineLicenseData.setServiceEndTime(serviceEndTime);

            String expiry = "9999-12-31".equals(licenseData.getExpiry()) ? "永久" : licenseData.getExpiry();
            // The validity check uses the raw expiry, not the label, so the sentinel date passes
            // and gets no expired note.
            if (!isLicEndDateValid(licenseData.getExpiry())) {
                expiry = expiry + "（许可已到期）";
            }
            offlineLicenseData.setExpiry(expiry);
            return offlineLicenseData;
        }else{
            return null;
        }
    }

    public boolean isValidOnline() {
        Option<PluginLicense> license = this.pluginLicenseManager.getLicense();
        if (license.isDefined()) {
            PluginLicense pluginLicense = license.get();
            // A license that UPM reports with any error is treated the same as no license.
            if (pluginLicense.getError().isDefined()) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The mode is read again on each call, so every check follows the current PluginInfo setting.
     */
    public boolean isValidLicense() {
        if (PluginInfo.isOffline()) {
            return isValidOffline();
        } else {
            return isValidOnline();
        }
    }
}

/*
 * Handles the plugin's license state. createOrUpdateKey checks a submitted authorization code
 * through AuthorizationCodeParse and, if the code is accepted, records the license as used in
 * plugin settings; it reports the outcome as a status/result map. Validity checks branch on
 * PluginInfo.isOnline() and delegate to LicenseManager's online or offline check.
 * isShowLicExpireAlert reuses those checks before it measures the time to expiry, taken from
 * either the plugin license or the offline license data. The class has only final fields, and the
 * flags it persists live in the settings reached through EvaluationLicenseUtil.
 */
package com.prilano.plugin.DueDateReminder.license;

import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.prilano.common.license.data.LicenseData;
import com.prilano.common.parseAuthCode.manager.AuthorizationCodeParse;
import com.prilano.plugin.DueDateReminder.utils.DsdHelper;
import com.prilano.plugin.DueDateReminder.utils.license.EvaluationLicenseUtil;
import com.prilano.plugin.DueDateReminder.utils.license.PluginInfo;
import com.prilano.plugin.DueDateReminder.utils.license.SpecialFieldUtil;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SecretKeyManager {
    private static final Logger log = LoggerFactory.getLogger(SecretKeyManager.class);
    private final LicenseManager licenseManager;
    private final PluginLicenseManager pluginLicenseManager;
    /**
     * Parses offline expiry strings written as year-month-day with zero-padded month and day;
     * DateTimeFormatter is immutable, so one instance serves every call.
     */
    private final DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    public HashMap<String, Object> createOrUpdateKey(String content) {
        HashMap<String, Object> map = new HashMap<>();
        // Status starts at 500 and becomes 200 only for an accepted code, so a rejection, an
        // exception or empty input all leave it at 500.
        map.put("status", 500);
        if (StringUtils.isNotEmpty(content)) {
            try {
                // Returns 0 for an accepted code and 1 otherwise; an exception, including a
                // missing entry in the parse result, reaches the catch and gives the same reply as
                // a rejection.
                int isCorrectAuthCode = this.createOrUpdateAuthCode(content);
                if (isCorrectAuthCode == 0) {
                    map.put("result", DsdHelper.getI18nText("com.prilano.plugin.dueDateReminder.license.createOrUpdateKey.TIP-1"));
                    map.put("status", 200);
                } else if (isCorrectAuthCode == 1) {
                    map.put("result", DsdHelper.getI18nText("com.prilano.plugin.dueDateReminder.license.createOrUpdateKey.TIP-2"));
                }
            } catch (Exception e) {
                map.put("result", DsdHelper.getI18nText("com.prilano.plugin.dueDateReminder.license.createOrUpdateKey.TIP-2"));
            }
        } else {
            // Null and empty content both take this branch through StringUtils.isNotEmpty.
            map.put("result", DsdHelper.getI18nText("com.prilano.plugin.dueDateReminder.license.createOrUpdateKey.TIP-3"));
        }

        return map;
    }

    public HashMap<String, String> getIsLicenseKeyValue() {
        HashMap<String, String> map = new HashMap<>();
        PluginSettings pluginSettings = EvaluationLicenseUtil.getPluginSettings();
        String isLicenseUsedKey = EvaluationLicenseUtil.getIsLicenseUsedKey();
        // When the setting is absent the key is left out, so callers get an empty map rather than
        // a null value.
        if (Objects.nonNull(pluginSettings.get(isLicenseUsedKey))) {
            String isLicenseUsedKeyValue = (String) pluginSettings.get(isLicenseUsedKey);
            map.put("isLicenseUsedKeyValue", isLicenseUsedKeyValue);
        }
        return map;
    }

    /**
     * @return boolean
     * @description 是否为合法的许可证
     */
    public boolean isValidLicense() {
        if (PluginInfo.isOnline()) {
            return this.isOnLineValidLicense();
        } else {
            return this.licenseManager.isValidOffline();
        }
    }

    public boolean isOnLineValidLicense() {
        // When IS_LIMIT_USE_NUMBER is 0, the online license must also fail
        // EvaluationLicenseUtil.isOverThreeOrExpired(); any other value relies on the online check
        // alone.
        if (SpecialFieldUtil.IS_LIMIT_USE_NUMBER == 0) {
            return this.licenseManager.isValidOnline() && !EvaluationLicenseUtil.isOverThreeOrExpired();
        } else {
            return this.licenseManager.isValidOnline();
        }
    }

    /**
     * @param content
     * @return int
     * @description 创建或更新授权码
     */
    private int createOrUpdateAuthCode(String content) {
        //否正确的授权码标识（0：是，1：不是）
        int isCorrectAuthCode = 0;
        Map<String, Object> map = AuthorizationCodeParse.authCodeIsExpired(content);
        int authCodeExpired = (int) map.get("authCodeExpired");
        String productNameMap = (String) map.get("productNameMap");
        // Acceptance needs both an unexpired code and a product string that contains either
        // identifier; contains() lets other text surround them.
        if (authCodeExpired == 0 && (productNameMap.contains("Date Reminder for Confluence") || productNameMap.contains("com.prilano.plugin.DueDateReminder"))) {
            EvaluationLicenseUtil.updateIsLicenseUsed("1");
        } else {
            isCorrectAuthCode = 1;
        }
        return isCorrectAuthCode;
    }

    /**
     * 1：警告提示
     * 2：许可证过期提示
     * 0：不提示
     *
     * @return java.lang.Integer
     */
    public Integer isShowLicExpireAlert() {
        // Both branches map to 0, 1 or 2 by the same rule, and an invalid license gives 2 without
        // any date being read.
        if (PluginInfo.isOnline()) {
            if (this.isOnLineValidLicense()) {
                //在线许可证
                Option<PluginLicense> license = pluginLicenseManager.getLicense();
                Option<DateTime> expiryDate = license.get().getExpiryDate();
                // A license with no expiry date never raises an alert and falls through to 0.
                if (expiryDate.isDefined()) {
                    DateTime expiryDateTime = expiryDate.get();
                    long nowMs = System.currentTimeMillis();
                    Date expiryDates = expiryDateTime.toDate();
                    long expiryDateMs = expiryDates.getTime();
                    // 5 × 86,400,000 = 432,000,000 ms, which fits in an int before it is widened
                    // to long.
                    long msOf5Days = 5 * 24 * 60 * 60 * 1000;//5天对应的毫秒数

                    //许可证
                    if (expiryDateMs > nowMs) {//未来的日期
                        // Example: an expiry 3 days ahead leaves about 259,200,000 ms, which is at
                        // most 432,000,000, so the result is 1; an expiry 6 days ahead gives 0. An
                        // expiry equal to now counts as past and gives 2.
                        if (expiryDateMs - nowMs <= msOf5Days) {
                            //证明在5天内
                            return 1;
                        }

                        return 0;

                    } else {
                        //过去的日期
                        return 2;
                    }
                }

                return 0;
            } else {
                return 2;
            }
        } else {
            if (this.licenseManager.isValidOffline()) {
                //离线许可证
                LicenseData licenseData = licenseManager.getOfflineLicenseData();
                try {
                    // The expiry is taken as midnight at the start of that day in the system zone,
                    // so an offline license reports 2 from the start of its expiry day.
                    long expiryDateMs = LocalDate.from(dtf.parse(licenseData.getExpiry())).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
                    long nowMs = System.currentTimeMillis();
                    if (expiryDateMs > nowMs) {  // 未来的日期
                        long msOf5Days = 5 * 24 * 60 * 60 * 1000;//5天对应的毫秒数
                        if (expiryDateMs - nowMs <= msOf5Days) {
                            //证明在5天内
                            return 1;
                        }
                        return 0;
                    } else {
                        //过去的日期
                        return 2;
                    }
                } catch (Exception e) {
                    // A parse failure is logged and falls through to return 2, the same result as
                    // an invalid license.
                    log.error("isShowLicExpireAlert error ......", e);
                }
            }
            return 2;
        }
    }

    public SecretKeyManager(LicenseManager licenseManager, PluginLicenseManager pluginLicenseManager) {
        this.licenseManager = licenseManager;
        this.pluginLicenseManager = pluginLicenseManager;
    }
}

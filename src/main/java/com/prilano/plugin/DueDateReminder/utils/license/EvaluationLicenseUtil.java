package com.prilano.plugin.DueDateReminder.utils.license;

import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import javax.inject.Inject;
import javax.inject.Named;

import org.joda.time.DateTime;

/**
 * The evaluation state of the UPM licence and the "licence used" flag in the global plug-in
 * settings. The host hands in its services when it creates this component.
 */
@Named
public class EvaluationLicenseUtil {
    @ComponentImport
    private static PluginSettingsFactory pluginSettingsFactory;
    @ComponentImport
    private static PluginLicenseManager pluginLicenseManager;

    @Inject
    public EvaluationLicenseUtil(PluginSettingsFactory pluginSettingsFactory, PluginLicenseManager pluginLicenseManager) {
        EvaluationLicenseUtil.pluginSettingsFactory = pluginSettingsFactory;
        EvaluationLicenseUtil.pluginLicenseManager = pluginLicenseManager;
    }

    public static PluginSettings getPluginSettings() {
        return pluginSettingsFactory.createGlobalSettings();
    }

    public static String getIsLicenseUsedKey() {
        return "com.prilano.plugin.DueDateReminder.isLicenseUsed";
    }

    public static void updateIsLicenseUsed(String isLicenseUsed) {
        getPluginSettings().put(getIsLicenseUsedKey(), isLicenseUsed);
    }

    /**
     * True for an evaluation licence that has expired, or that was created more than three days
     * ago while no authorization code has been accepted. False with no licence or another type.
     */
    public static boolean isOverThreeOrExpired() {
        Option<PluginLicense> license = pluginLicenseManager.getLicense();
        if (license.isDefined() && license.get().isEvaluation()) {
            PluginLicense pluginLicense = license.get();
            Option<DateTime> expiryDate = pluginLicense.getExpiryDate();
            boolean expired = expiryDate.isDefined() && expiryDate.get().isBeforeNow();
            boolean overThree = pluginLicense.getCreationDate().plusDays(3).isBeforeNow();
            return expired || (overThree && !"1".equals(getPluginSettings().get(getIsLicenseUsedKey())));
        }
        return false;
    }
}

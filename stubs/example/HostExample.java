package example;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettings;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.util.Option;
import com.prilano.common.license.data.LicenseData;
import com.prilano.plugin.DueDateReminder.filter.LicenseFilter;
import com.prilano.plugin.DueDateReminder.license.LicenseManager;
import com.prilano.plugin.DueDateReminder.license.LicenseServiceImpl;
import com.prilano.plugin.DueDateReminder.license.SecretKeyManager;

import java.util.UUID;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * Plays Confluence's part, which is not to be had here: creates the host's stand-ins and the
 * plug-in's components as atlassian-plugin.xml and their annotations say, then sends the command
 * line through them. Arguments: request paths (starting with /), code=AUTHORIZATION_CODE and
 * licence=LICENCE_TEXT. The UPM licence manager answers unpaid (no licence).
 */
public class HostExample {

    /**
     * The host's services as beans, and the plug-in's annotated components scanned from its package.
     */
    public static AnnotationConfigApplicationContext start(UserAccessor userAccessor, PluginLicenseManager pluginLicenseManager) {
        PluginSettings globalSettings = new PluginSettings();
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // Every createGlobalSettings call returns this one in-memory object, so settings last only
        // for this run, whereas SAL global settings are stored persistently by the host
        // application.
        context.registerBean(PluginSettingsFactory.class, () -> () -> globalSettings);
        context.registerBean(UserAccessor.class, () -> userAccessor);
        context.registerBean(PluginLicenseManager.class, () -> pluginLicenseManager);
        context.registerBean(ActiveObjects.class, () -> new ActiveObjects("jdbc:hsqldb:mem:" + UUID.randomUUID()));
        context.scan("com.prilano.plugin.DueDateReminder");
        context.refresh();
        return context;
    }

    public static void main(String[] args) throws Exception {
        // ten users consume a Confluence licence
        AnnotationConfigApplicationContext context = start(() -> 10, Option::none);
        // the descriptor's servlet-filter, created by the host with its constructor's components
        LicenseFilter filter = context.getAutowireCapableBeanFactory().createBean(LicenseFilter.class);
        SecretKeyManager secretKeyManager = context.getBean(SecretKeyManager.class);
        for (String arg : args) {
            if (arg.startsWith("/")) {
                MockHttpServletRequest request = new MockHttpServletRequest("GET", arg);
                MockHttpServletResponse response = new MockHttpServletResponse();
                MockFilterChain chain = new MockFilterChain();
                filter.doFilter(request, response, chain);
                System.out.println("GET " + arg + " -> " + (chain.getRequest() != null ? "passed on to the plug-in" : "client got: " + response.getContentAsString()));
            } else if (arg.startsWith("code=")) {
                System.out.println("createOrUpdateKey -> " + secretKeyManager.createOrUpdateKey(arg.substring(5)));
            } else if (arg.startsWith("licence=")) {
                String text = arg.substring(8);
                try {
                    LicenseData data = context.getBean(LicenseManager.class).updateLicenseInfo(text);
                    System.out.println("updateLicenseInfo -> " + (data == null ? "refused: not a valid licence" : "stored for " + data.getCompanyName()));
                } catch (IllegalStateException e) {
                    System.out.println("updateLicenseInfo -> " + e.getMessage());
                }
                boolean stored = context.getBean(LicenseServiceImpl.class).createOrUpdate(text) != null;
                System.out.println("createOrUpdate -> " + (stored ? "stored" : "refused: not a valid licence"));
            }
        }
        System.out.println("isValidLicense -> " + secretKeyManager.isValidLicense());
        System.out.println("isShowLicExpireAlert -> " + secretKeyManager.isShowLicExpireAlert());
        System.out.println("getIsLicenseKeyValue -> " + secretKeyManager.getIsLicenseKeyValue());
        context.close();
    }
}

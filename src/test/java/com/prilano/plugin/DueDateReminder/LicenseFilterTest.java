/*
 * Drives LicenseFilter with mock requests and checks whether the chain received each request. A
 * non-null chain request means the filter passed it on; null means it answered itself.
 */
package com.prilano.plugin.DueDateReminder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.atlassian.upm.api.license.PluginLicenseManager;
import com.prilano.plugin.DueDateReminder.filter.LicenseFilter;
import com.prilano.plugin.DueDateReminder.license.SecretKeyManager;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

class LicenseFilterTest {

    @Test
    void licenceEndpointPassesAndOtherRequestsNeedAValidLicence() throws Exception {
        AnnotationConfigApplicationContext context = TestHost.start(null);
        // Created through the bean factory so its dependencies come from a context with no UPM
        // licence.
        LicenseFilter filter = context.getAutowireCapableBeanFactory().createBean(LicenseFilter.class);

        MockFilterChain chain = new MockFilterChain();
        // The licence endpoint passes even though no licence exists, so a licence can still be
        // viewed or entered.
        filter.doFilter(new MockHttpServletRequest("GET", "/rest/reminder/latest/license"), new MockHttpServletResponse(), chain);
        assertNotNull(chain.getRequest());

        chain = new MockFilterChain();
        MockHttpServletResponse response = new MockHttpServletResponse();
        filter.doFilter(new MockHttpServletRequest("GET", "/rest/reminder/latest/reminders"), response, chain);
        // Any other path is stopped, and the body carries the invalid-licence message.
        assertNull(chain.getRequest());
        assertEquals("The licence of this plug-in is invalid or has expired.", response.getContentAsString());

        context = TestHost.start(TestHost.paid());
        // A paid UPM licence plus stored data with user limit -1 and dates in 2999, so the filter
        // sees a valid licence in either edition.
        SecretKeyManager valid = new SecretKeyManager(TestHost.storedLicence(context, TestHost.licenseData(TestHost.PRODUCT, -1, "2999-12-31", "2999-12-31")), context.getBean(PluginLicenseManager.class));
        chain = new MockFilterChain();
        new LicenseFilter(valid).doFilter(new MockHttpServletRequest("GET", "/rest/reminder/latest/reminders"), new MockHttpServletResponse(), chain);
        assertNotNull(chain.getRequest());
    }
}

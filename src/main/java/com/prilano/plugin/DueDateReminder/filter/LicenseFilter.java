/*
 * A servlet filter that passes requests down the chain only while SecretKeyManager reports a valid
 * license. Otherwise it writes a localized invalid-license message as the whole response and does
 * not call the chain. The license REST path is exempt, so that endpoint stays reachable while the
 * license is invalid.
 */
package com.prilano.plugin.DueDateReminder.filter;

import com.prilano.plugin.DueDateReminder.license.SecretKeyManager;
import com.prilano.plugin.DueDateReminder.utils.DsdHelper;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(LicenseFilter.class);
    private final SecretKeyManager secretKeyManager;

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest)servletRequest;
        HttpServletResponse response = (HttpServletResponse)servletResponse;

        String requestURI = request.getRequestURI();
        // contains is used, not an exact match, so any URI that includes this text anywhere, such
        // as a deeper subpath, skips the license check.
        if (requestURI.contains("/rest/reminder/latest/license")) {
            chain.doFilter(request, response);
        } else {
            // The license is evaluated again on every filtered request; nothing is cached here.
            boolean validLicense = this.secretKeyManager.isValidLicense();
            if (validLicense) {
                chain.doFilter(request, response);
            } else {
                // The response status and content type are left as they were; only the message
                // text is written.
                response.getWriter().write(DsdHelper.getI18nText("com.prilano.plugin.dueDateReminder.license.isInvalidLicense"));
            }
        }

    }

    @Override
    public void destroy() {
    }

    public LicenseFilter(SecretKeyManager secretKeyManager) {
        this.secretKeyManager = secretKeyManager;
    }

}

/*
 * Holds the company, product, expiry and key-version values of an authorization code and copies
 * them into or out of a license3j License as named features. setDataToAuthorizationCode writes the
 * fields and sets the license expiry, which license3j stores as the expiryDate feature.
 * getDataFromAuthorizationLicense reads those same feature names back into a new instance and
 * turns the expiry date into text with seconds precision. A round trip therefore changes only the
 * form of the expiry string.
 */
package com.prilano.common.parseAuthCode.data;

import com.prilano.common.parseAuthCode.util.DsdDateUtil;

import javax0.license3j.Feature;
import javax0.license3j.License;

public class AuthorizationCodeData {

    private String companyName;
    private String productName;
    private String expiryDate;
    private String keyVersion;

    /**
     * Company, product and expiry must be non-empty; otherwise IllegalArgumentException stops the
     * write part-way, after the earlier features were already added. keyVersion is written without
     * a check.
     */
    public void setDataToAuthorizationCode(final License license) {
        license.add(Feature.Create.stringFeature("companyName", checkNotEmpty(companyName)));
        license.add(Feature.Create.stringFeature("productName", checkNotEmpty(productName)));
        license.add(Feature.Create.stringFeature("keyVersion", keyVersion));
        license.setExpiry(DsdDateUtil.parseDate(checkNotEmpty(expiryDate)));
    }

    /**
     * The expiry read back here has the form yyyy-MM-dd HH:mm:ss, whatever form was set before
     * writing.
     */
    public static AuthorizationCodeData getDataFromAuthorizationLicense(final License license) {
        final AuthorizationCodeData data = new AuthorizationCodeData();
        data.setCompanyName(license.get("companyName").getString());
        data.setProductName(license.get("productName").getString());
        data.setKeyVersion(license.get("keyVersion").getString());
        data.setExpiryDate(DsdDateUtil.format(license.get("expiryDate").getDate(), "yyyy-MM-dd HH:mm:ss"));
        return data;
    }

    /**
     * Null and the empty string are both rejected, but whitespace-only text passes.
     */
    private String checkNotEmpty(final String property) {
        if (null == property || "".equals(property)) {
            throw new IllegalArgumentException("Please configure the AuthorizationCodeData parameters completely");
        }
        return property;
    }

    // setter and getter

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(final String companyName) {
        this.companyName = companyName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(final String productName) {
        this.productName = productName;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(final String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getKeyVersion() {
        return keyVersion;
    }

    public void setKeyVersion(final String keyVersion) {
        this.keyVersion = keyVersion;
    }

}

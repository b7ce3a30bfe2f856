package com.prilano.common.license.data;

import com.prilano.common.parseAuthCode.util.DsdDateUtil;

import javax0.license3j.License;

/**
 * Licence fields read from a verified License3j license. Dates are yyyy-MM-dd text.
 */
public class LicenseData {

    private String companyName;
    private String productName;
    private Integer userLimit;
    private String expiry;
    private String serviceEndTime;

    /**
     * Returns null for a null license, which is what parsing gives for text that did not verify.
     */
    public static LicenseData getDataFromLicense(final License license) {
        if (null == license) {
            return null;
        }
        final LicenseData data = new LicenseData();
        data.companyName = license.get("companyName").getString();
        data.productName = license.get("productName").getString();
        data.userLimit = license.get("userLimit").getInt();
        data.expiry = DsdDateUtil.format(license.get("expiryDate").getDate(), "yyyy-MM-dd");
        data.serviceEndTime = DsdDateUtil.format(license.get("serviceEndTime").getDate(), "yyyy-MM-dd");
        return data;
    }

    // getter

    public String getCompanyName() {
        return companyName;
    }

    public String getProductName() {
        return productName;
    }

    public Integer getUserLimit() {
        return userLimit;
    }

    public String getExpiry() {
        return expiry;
    }

    public String getServiceEndTime() {
        return serviceEndTime;
    }

}

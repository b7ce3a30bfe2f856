/*
 * Holds the values of a PJV-style authorization code: company, product, server IP, Helix server
 * count, expiry and key version. It moves them into or out of a license3j License under fixed
 * feature names. setDataToPJVAuthorizationCode must be called with the company, product, server IP
 * and expiry set, and it adds features in declaration order. getDataFromPJVAuthorizationCode
 * builds a fresh instance from a license that carries every one of those features. It reads the
 * expiry date that setExpiry stored and turns it into text with seconds precision.
 */
package com.prilano.common.parseAuthCode.data;

import com.prilano.common.parseAuthCode.util.DsdDateUtil;

import javax0.license3j.Feature;
import javax0.license3j.License;

public class PJVAuthorizationCodeData {

    private String companyName;
    private String productName;
    private String pjvServerIp;
    private Integer numOfHelixServers;
    private String expiryDate;
    private String keyVersion;

    /**
     * Each checked field throws IllegalArgumentException when it is null or empty. Features added
     * before the failing field stay on the license, so a failed call can leave a partly filled
     * License.
     */
    public void setDataToPJVAuthorizationCode(final License license) {
        license.add(Feature.Create.stringFeature("companyName", checkNotEmpty(companyName)));
        license.add(Feature.Create.stringFeature("productName", checkNotEmpty(productName)));
        license.add(Feature.Create.stringFeature("pjvServerIp", checkNotEmpty(pjvServerIp)));
        // numOfHelixServers and keyVersion bypass checkNotEmpty and are written exactly as they
        // are held.
        license.add(Feature.Create.intFeature("numOfHelixServers", numOfHelixServers));
        license.add(Feature.Create.stringFeature("keyVersion", keyVersion));
        license.setExpiry(DsdDateUtil.parseDate(checkNotEmpty(expiryDate)));
    }

    /**
     * Each feature name must match the name used when writing. The expiry is taken from
     * expiryDate, the feature that setExpiry fills.
     */
    public static PJVAuthorizationCodeData getDataFromPJVAuthorizationCode(final License license) {
        final PJVAuthorizationCodeData data = new PJVAuthorizationCodeData();
        data.setCompanyName(license.get("companyName").getString());
        data.setProductName(license.get("productName").getString());
        data.setPjvServerIp(license.get("pjvServerIp").getString());
        // The stored int comes back through getInt and is boxed into the Integer field.
        data.setNumOfHelixServers(license.get("numOfHelixServers").getInt());
        data.setKeyVersion(license.get("keyVersion").getString());
        data.setExpiryDate(DsdDateUtil.format(license.get("expiryDate").getDate(), "yyyy-MM-dd HH:mm:ss"));
        return data;
    }

    /**
     * The same rule applies as in AuthorizationCodeData: only null and the empty string are
     * rejected.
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

    public String getPjvServerIp() {
        return pjvServerIp;
    }

    public void setPjvServerIp(final String pjvServerIp) {
        this.pjvServerIp = pjvServerIp;
    }

    public Integer getNumOfHelixServers() {
        return numOfHelixServers;
    }

    public void setNumOfHelixServers(final Integer numOfHelixServers) {
        this.numOfHelixServers = numOfHelixServers;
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

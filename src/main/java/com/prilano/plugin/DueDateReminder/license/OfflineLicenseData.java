/*
 * A plain bean that carries offline-license details as display text.
 * LicenseManager.convertLicenseData fills in the company, user limit, expiry and service end,
 * already turned into labels and with any warning notes appended. The offline, valid and result
 * fields have setters, but that method does not set them.
 */
package com.prilano.plugin.DueDateReminder.license;

import javax.xml.bind.annotation.XmlAccessorType;

/**
 * With no value given, JAXB's default access type binds public getter/setter pairs and public
 * fields.
 */
@XmlAccessorType
public class OfflineLicenseData {
    private boolean offline;
    private boolean valid;
    private String companyName;
    /**
     * Stored as text rather than a number because it may hold the unlimited label or an over-limit
     * note.
     */
    private String userLimit;
    private String expiry;
    private String serviceEndTime;
    private String result;

    public OfflineLicenseData() {
    }

    public boolean isOffline() {
        return this.offline;
    }

    public boolean isValid() {
        return this.valid;
    }

    public String getCompanyName() {
        return this.companyName;
    }

    public String getUserLimit() {
        return this.userLimit;
    }

    public String getExpiry() {
        return this.expiry;
    }

    public String getServiceEndTime() {
        return this.serviceEndTime;
    }

    public String getResult() {
        return this.result;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setUserLimit(String userLimit) {
        this.userLimit = userLimit;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public void setServiceEndTime(String serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    public void setResult(String result) {
        this.result = result;
    }
}

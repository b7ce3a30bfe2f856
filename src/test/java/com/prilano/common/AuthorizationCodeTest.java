/*
 * Tests the authorization code and licence data types. It covers signature checks on pasted text,
 * the field round trips through a License3j License, the refusal of empty or unparsable fields,
 * and how LicenseData reads a licence. Licences are built in memory, and only the signature test
 * signs one. Each test builds its own data, so the tests share no state beyond the cached public
 * key properties.
 */
package com.prilano.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilano.common.license.data.LicenseData;
import com.prilano.common.parseAuthCode.data.AuthPublicKeyProperties;
import com.prilano.common.parseAuthCode.data.AuthorizationCodeData;
import com.prilano.common.parseAuthCode.data.PJVAuthorizationCodeData;
import com.prilano.common.parseAuthCode.manager.AuthorizationCodeParse;
import com.prilano.plugin.DueDateReminder.TestHost;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax0.license3j.License;
import javax0.license3j.crypto.LicenseKeyPair;

import org.junit.jupiter.api.Test;

class AuthorizationCodeTest {

    /**
     * Builds code data with the key version fixed at v1. Only company, product and expiry vary, so
     * each refusal test changes one field.
     */
    private static AuthorizationCodeData authorizationCode(String company, String product, String expiry) {
        AuthorizationCodeData data = new AuthorizationCodeData();
        data.setCompanyName(company);
        data.setProductName(product);
        data.setKeyVersion("v1");
        data.setExpiryDate(expiry);
        return data;
    }

    /**
     * Encodes the License's text form as UTF-8 and then Base64, the form this test passes to the
     * parser.
     */
    private static String base64(License license) {
        return Base64.getEncoder().encodeToString(license.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void publicKeyIsLoadedOnceAndCached() throws Exception {
        // Runs main first. After that the properties hold exactly one entry, and repeated calls
        // return the same object rather than reloading.
        AuthPublicKeyProperties.main(new String[0]);
        assertEquals(1, AuthPublicKeyProperties.getProperties().size());
        assertSame(AuthPublicKeyProperties.getProperties(), AuthPublicKeyProperties.getProperties());
    }

    @Test
    void onlyTextSignedByTheConfiguredKeyParses() throws Exception {
        // Left unsigned, so it carries valid fields but no signature.
        License unsigned = new License();
        authorizationCode("ACME", "com.prilano.plugin.DueDateReminder", "2999-12-31").setDataToAuthorizationCode(unsigned);
        License foreign = new License();
        authorizationCode("ACME", "com.prilano.plugin.DueDateReminder", "2999-12-31").setDataToAuthorizationCode(foreign);
        // Signed with a fresh 1024-bit RSA key, not the configured one, so the signature is
        // present but does not verify.
        foreign.sign(LicenseKeyPair.Create.from("RSA", 1024).getPair().getPrivate(), "SHA-512");

        // Three failures: text that is not Base64, an unsigned licence and one with a foreign
        // signature. Each gives null from parseAuthCode and an empty result from
        // authCodeIsExpired.
        for (String text : new String[]{"not base64!", base64(unsigned), base64(foreign)}) {
            assertNull(AuthorizationCodeParse.parseAuthCode(text));
            assertTrue(AuthorizationCodeParse.authCodeIsExpired(text).isEmpty());
        }
    }

    @Test
    void authorizationCodeFieldsRoundTrip() {
        License license = new License();
        authorizationCode("ACME", "com.prilano.plugin.DueDateReminder", "2030-05-06").setDataToAuthorizationCode(license);

        AuthorizationCodeData read = AuthorizationCodeData.getDataFromAuthorizationLicense(license);
        assertEquals("ACME", read.getCompanyName());
        assertEquals("com.prilano.plugin.DueDateReminder", read.getProductName());
        assertEquals("v1", read.getKeyVersion());
        // A date-only expiry reads back with 00:00:00 appended, so the stored form is always a
        // full timestamp.
        assertEquals("2030-05-06 00:00:00", read.getExpiryDate());
    }

    @Test
    void emptyOrUnreadableAuthorizationCodeFieldsAreRefused() {
        // Empty company, null product, empty expiry and an expiry written as dd.MM.yyyy are each
        // refused with IllegalArgumentException when written.
        assertThrows(IllegalArgumentException.class, () -> authorizationCode("", "p", "2030-05-06").setDataToAuthorizationCode(new License()));
        assertThrows(IllegalArgumentException.class, () -> authorizationCode("c", null, "2030-05-06").setDataToAuthorizationCode(new License()));
        assertThrows(IllegalArgumentException.class, () -> authorizationCode("c", "p", "").setDataToAuthorizationCode(new License()));
        assertThrows(IllegalArgumentException.class, () -> authorizationCode("c", "p", "06.05.2030").setDataToAuthorizationCode(new License()));
    }

    @Test
    void pjvAuthorizationCodeFieldsRoundTripAndEmptyIpIsRefused() {
        PJVAuthorizationCodeData data = new PJVAuthorizationCodeData();
        data.setCompanyName("ACME");
        data.setProductName("com.prilano.plugin.DueDateReminder");
        data.setNumOfHelixServers(3);
        data.setKeyVersion("v1");
        data.setExpiryDate("2030-05-06 07:08:09");
        // With no server IP set, the write is refused before any field of a usable code exists.
        assertThrows(IllegalArgumentException.class, () -> data.setDataToPJVAuthorizationCode(new License()));

        data.setPjvServerIp("127.0.0.1");
        License license = new License();
        data.setDataToPJVAuthorizationCode(license);
        PJVAuthorizationCodeData read = PJVAuthorizationCodeData.getDataFromPJVAuthorizationCode(license);
        assertEquals("ACME", read.getCompanyName());
        assertEquals("com.prilano.plugin.DueDateReminder", read.getProductName());
        assertEquals("127.0.0.1", read.getPjvServerIp());
        assertEquals(3, read.getNumOfHelixServers());
        assertEquals("v1", read.getKeyVersion());
        // A full timestamp expiry reads back unchanged.
        assertEquals("2030-05-06 07:08:09", read.getExpiryDate());
    }

    @Test
    void licenseDataReadsLicenceFieldsAndNullForNoLicence() {
        LicenseData data = TestHost.licenseData("com.prilano.plugin.DueDateReminder", -1, "2030-05-06 07:08:09", "2031-01-02");
        assertEquals("ACME", data.getCompanyName());
        assertEquals("com.prilano.plugin.DueDateReminder", data.getProductName());
        assertEquals(-1, data.getUserLimit());
        // The stored expiry keeps its time of day, but LicenseData formats it as yyyy-MM-dd, which
        // drops the time.
        assertEquals("2030-05-06", data.getExpiry());
        assertEquals("2031-01-02", data.getServiceEndTime());
        assertNull(LicenseData.getDataFromLicense(null));
    }
}

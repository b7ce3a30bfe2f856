/*
 * Decodes Base64 license text, parses it as a license3j License and accepts it only if its
 * signature checks out against the public key from AuthPublicKeyProperties. parseAuthCode never
 * throws. Any decoding, parsing, key or verification failure gives null. authCodeIsExpired builds
 * a small status map from that result for callers that want expiry and product name without
 * handling the License themselves.
 */
package com.prilano.common.parseAuthCode.manager;

import com.prilano.common.parseAuthCode.data.AuthPublicKeyProperties;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax0.license3j.License;
import javax0.license3j.crypto.LicenseKeyPair;

public class AuthorizationCodeParse {

    public static License parseAuthCode(final String licenseText) {
        try {
            final Properties properties = AuthPublicKeyProperties.getProperties();
            // The input must be Base64 of the UTF-8 license text. Any character outside the Base64
            // alphabet, such as a space, makes decode throw, and the method then returns null.
            final String fileText = new String(Base64.getDecoder().decode(licenseText), StandardCharsets.UTF_8);
            final License license = License.Create.from(fileText);
            // only the first configured public key is used
            final Iterator<Object> iterator = properties.values().iterator();
            // With no configured key, no license can be accepted.
            if (!iterator.hasNext()) {
                return null;
            }
            final Object value = iterator.next();
            final LicenseKeyPair keyPair = LicenseKeyPair.Create
                    .from(Base64.getDecoder().decode((String) value), 1);
            // A license that parses but fails signature verification falls through to the final
            // null, just like a failed parse.
            if (license.isOK(keyPair.getPair().getPublic())) {
                return license;
            }
        } catch (final Exception e) {
            System.out.println("---------------parseAuthCode failed !!!");
        }
        return null;
    }

    public static Map<String, Object> authCodeIsExpired(final String licenseText) {
        final Map<String, Object> map = new HashMap<String, Object>();
        // 1 means expired and 0 means still valid. When parsing fails, the map is returned empty
        // instead of holding 1, so callers must also treat a missing key as invalid.
        int authCodeExpired = 1;
        final License license = parseAuthCode(licenseText);
        if (null != license) {

            final long expiryDate = license.get("expiryDate").getDate().getTime();
            final long currentTimeMillis = System.currentTimeMillis();
            // Milliseconds are compared, so an expiry exactly equal to the current time counts as
            // expired.
            if (expiryDate > currentTimeMillis) {
                authCodeExpired = 0;
            }
            final String productNameMap = license.get("productName").toString();
            map.put("authCodeExpired", authCodeExpired);
            map.put("productNameMap", productNameMap);

        }
        return map;
    }

}

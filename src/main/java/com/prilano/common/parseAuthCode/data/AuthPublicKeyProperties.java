/*
 * Lazily loads the classpath resource authpublickey.properties on the first call and keeps it in a
 * static field, so later calls return that same Properties object; main only triggers the load.
 */
package com.prilano.common.parseAuthCode.data;

import java.io.IOException;
import java.util.Properties;

public class AuthPublicKeyProperties {

    private static Properties properties;

    public static Properties getProperties() throws IOException {
        if (null == properties) {
            properties = new Properties();
            properties.load(AuthPublicKeyProperties.class.getResourceAsStream("/authpublickey.properties"));
        }
        return properties;
    }

    public static void main(String[] args) throws IOException {
        AuthPublicKeyProperties.getProperties();
    }

}

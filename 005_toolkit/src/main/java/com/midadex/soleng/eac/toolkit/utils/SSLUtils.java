/*
 * Checks the javax.net.ssl trust store and key store system properties and fills in a missing
 * password from a credential store through CSFManager. configureSSL is the entry point: it calls
 * setPassphraseSysProperty once per store whose path and type are both set, then calls
 * clearSSLProps when either store is left half configured. It returns true when each store is
 * either fully configured or has none of its three properties set.
 */
package com.midadex.soleng.eac.toolkit.utils;

import com.midadex.soleng.eac.toolkit.util.CSFManager;

import java.util.logging.Logger;

public class SSLUtils {

    private static Logger           log               = Logger.getLogger(SSLUtils.class.getName());
    private static final String TRUST_STORE = "javax.net.ssl.trustStore";
    private static final String TRUST_STORE_TYPE = "javax.net.ssl.trustStoreType";
    private static final String TRUST_STORE_PASSWORD = "javax.net.ssl.trustStorePassword";
    private static final String KEY_STORE = "javax.net.ssl.keyStore";
    private static final String KEY_STORE_TYPE = "javax.net.ssl.keyStoreType";
    private static final String KEY_STORE_PASSWORD = "javax.net.ssl.keyStorePassword";
    private static final String JPS_CONFIG_PATH = "com.midadex.ssl.jpsConfigPath";
    private static final String STORE_MAP_NAME = "com.midadex.ssl.storeMapName";
    private static final String TRUST_STORE_KEY_NAME = "com.midadex.ssl.trustStoreKeyName";
    private static final String KEY_STORE_KEY_NAME = "com.midadex.ssl.keyStoreKeyName";

    public static boolean configureSSL(){
        boolean retVal = false;
        // Determine if SSL-OCS properties are properly configured for SSL
        boolean trustStoreSSL = false;
        boolean keyStoreSSL = false;
        String trustStoreVal = System.getProperty(TRUST_STORE);
        String trustStoreTypeVal = System.getProperty(TRUST_STORE_TYPE);
        String keyStoreVal = System.getProperty(KEY_STORE);
        String keyStoreTypeVal = System.getProperty(KEY_STORE_TYPE);

        // A store counts only when both its path and its type are set; the password then comes
        // from its system property or from the credential store.
        if (trustStoreVal != null && trustStoreTypeVal != null) {

            // Look up the password in the credential store if it is not set
            if (System.getProperty(TRUST_STORE_PASSWORD) == null) {
                trustStoreSSL = setPassphraseSysProperty(TRUST_STORE_KEY_NAME, TRUST_STORE_PASSWORD);
            } else {
                trustStoreSSL = true;
            }
        }

        if (keyStoreVal != null && keyStoreTypeVal != null){
            // Look up the password in the credential store if it is not set
            if (System.getProperty(KEY_STORE_PASSWORD) == null) {
                keyStoreSSL = setPassphraseSysProperty(KEY_STORE_KEY_NAME, KEY_STORE_PASSWORD);
            } else {
                keyStoreSSL = true;
            }
        }

        // If in a partial state, wipe out settings for safety.
        if (!trustStoreSSL && (trustStoreVal != null || trustStoreTypeVal != null || System.getProperty(TRUST_STORE_PASSWORD) != null)) {
            clearSSLProps();
        } else if (!keyStoreSSL && (keyStoreVal != null || keyStoreTypeVal != null || System.getProperty(KEY_STORE_PASSWORD) != null )) {
            clearSSLProps();
        } else {
            // This branch is also reached when no SSL property is set at all, so true does not
            // mean SSL is in use.
            retVal = true;
        }

        return retVal;
    }

    /**
     * Needs three system properties: the JPS config path, the map name, and the key name read from
     * `property`. It returns true only when a credential is found and copied into
     * `systemProperty`; otherwise it logs a warning and leaves that property unset.
     */
    private static boolean setPassphraseSysProperty(String property, String systemProperty) {
        boolean retVal = false;
        String jpsConfigPath = System.getProperty(JPS_CONFIG_PATH);
        log.fine("SSL-OCS configuration property '" + JPS_CONFIG_PATH + "' value : " + jpsConfigPath);
        String storeMapName = System.getProperty(STORE_MAP_NAME);
        log.fine("SSL-OCS configuration property '" + STORE_MAP_NAME + "' value : " + storeMapName);
        String keyName = System.getProperty(property);
        log.fine("SSL-OCS configuration property '" + property + "' value : " + keyName);

        if (jpsConfigPath != null && storeMapName != null && keyName != null) {
                // retrieve credentials from credential store and update SSL sys properties.
                CSFManager csfMgr = new CSFManager();
                csfMgr.setJpsConfigPath(jpsConfigPath);
                csfMgr.setMapName(storeMapName);
                char[] passphrase = csfMgr.getGenericCredential(keyName);
                if (passphrase != null) {
                    System.setProperty(systemProperty, String.valueOf(passphrase));
                    retVal = true;
                } else {

                    log.warning(property + " credential of type 'Generic' not found at <mapName, keyname> : <" +
                        storeMapName + ", " + keyName + ">");
                }

        } else {
            log.warning("Failed to retrieve " + property + " from credential store. " +
                        "Missing complete OCS configuration.");
        }

        return retVal;
    }

    /**
     * Both stores are wiped together, including a password that setPassphraseSysProperty may have
     * set earlier in the same configureSSL call.
     */
    private static void clearSSLProps() {
        System.clearProperty(TRUST_STORE);
        System.clearProperty(TRUST_STORE_TYPE);
        System.clearProperty(TRUST_STORE_PASSWORD);
        System.clearProperty(KEY_STORE);
        System.clearProperty(KEY_STORE_TYPE);
        System.clearProperty(KEY_STORE_PASSWORD);
    }
}

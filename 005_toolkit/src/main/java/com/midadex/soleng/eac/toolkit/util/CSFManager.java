package com.midadex.soleng.eac.toolkit.util;

import java.util.logging.Logger;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsException;
import oracle.security.jps.service.credstore.Credential;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.GenericCredential;
import oracle.security.jps.service.credstore.PasswordCredential;

/**
 * Wrapper class for the oracle CSF library
 * This class is here because there are dependencies on oracle libraries
 * If these libraries are not in the classpath, the class is never loaded
 * so the level of coupling is manageable.
 */
public class CSFManager {

    /**
     * All lookups go through the JPS context factory, and nothing is cached in this class, so each
     * call reads the credential store again.
     */
    private static final Logger log = Logger.getLogger(CSFManager.class.getName());

    private static final String SECURITY_JPS_CONFIG = "oracle.security.jps.config";
    private static final String DEFAULT_MAP_NAME = "midadexToolsAndFrameworks";
    private static final String DEFAULT_CREDENTIALS_KEY = "ifcr";

    private String mapName;
    private String jpsConfigPath;

    /**
     * THE CALLER IS RESPONSIBLE FOR CLEARING THE CHAR ARRAY
     * THIS CAN HELP PREVENT MEMORY DUMP FORENSICS, ALSO THERE
     * IS NO WAY TO CLEAR A STRING WHICH IS BEING HELD IN A POOL
     * NEVER EVER USE GET CREDENTIALS WITH A STRING
     *
     * @param credentialsKey the key of the credential in the map
     * @return the secret, or null if it could not be retrieved
     */
    public char[] getGenericCredential(String credentialsKey) {

        // Stays null when the key is absent, when the entry is not a generic credential, or when
        // the store lookup throws.
        char[] returnValue = null;

        try {
            Credential credential = retrieveCredential(credentialsKey);
            // A password credential stored under the same key also gives null here; getCredentials
            // handles that type.
            if (credential != null && credential instanceof GenericCredential) {
                GenericCredential gc = (GenericCredential)credential;
                // The payload is assumed to be a char[]. Any other payload type throws
                // ClassCastException, which is not caught because only JpsException is handled.
                returnValue = (char[])gc.getCredential();
            }
        } catch (JpsException e) {
            // The message names the map and key but never the secret itself.
            log.severe("Unable to retrieve password/secret from credential store at <mapname, keyname> : " + "<" + mapName + ", " + credentialsKey + "> : " + e);
        }

        return returnValue;
    }

    public AccessCredentials getCredentials(String credentialsKey) {

        AccessCredentials accessCredentials = null;

        try {
            Credential credential = retrieveCredential(credentialsKey);
            // Null when the entry is missing or is not a PasswordCredential, just as it is on a
            // store failure.
            accessCredentials = toAccessCredentials(credential);
        } catch (JpsException e) {
            log.severe("Unable to retrieve the credentials from the store : " + e);
        }

        return accessCredentials;
    }


    private Credential retrieveCredential(String credentialsKey) throws JpsException {

        JpsContextFactory ctxFactory = JpsContextFactory.getContextFactory();
        JpsContext ctx = ctxFactory.getContext();
        CredentialStore store = ctx.getServiceInstance(CredentialStore.class);
        // No default map is applied here, so setMapName must be called before any lookup.
        return store.getCredential(mapName, credentialsKey);
    }

    private AccessCredentials toAccessCredentials(Credential credential) {

        AccessCredentials accessCredential = null;

        if (credential != null && credential instanceof PasswordCredential) {
            PasswordCredential pc = (PasswordCredential)credential;
            // The password ends up in an immutable String, so callers of this path cannot wipe it
            // the way getGenericCredential callers can.
            accessCredential = new AccessCredentials(pc.getName(), new String(pc.getPassword()));
        }

        return accessCredential;
    }

    public String getMapName() {
        return mapName;
    }

    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getJpsConfigPath() {
        return jpsConfigPath;
    }

    public void setJpsConfigPath(String jpsConfigPath) {
        // This sets a JVM-wide system property that every JPS user in the process sees. A null
        // path makes System.setProperty throw before the field is assigned.
        System.setProperty(SECURITY_JPS_CONFIG, jpsConfigPath);
        this.jpsConfigPath = jpsConfigPath;
    }
}

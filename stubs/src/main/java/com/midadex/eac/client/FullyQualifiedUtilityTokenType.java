// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Names a utility run of an application.
 */
public class FullyQualifiedUtilityTokenType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String applicationID;
    private String token;

    /**
     * @return the application ID
     */
    public String getApplicationID() {
        return applicationID;
    }

    /**
     * @param applicationID the application ID
     */
    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @param token the token
     */
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " applicationID=" + applicationID + " token=" + token;
    }
}

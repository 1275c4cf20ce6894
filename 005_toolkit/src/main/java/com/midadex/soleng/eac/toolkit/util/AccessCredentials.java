package com.midadex.soleng.eac.toolkit.util;

/**
 * A user name and password read from the credential store. Instances cannot be changed once
 * built.
 */
public class AccessCredentials {

    private final String username;
    private final String password;

    /**
     * @param username the user name
     * @param password the password
     */
    public AccessCredentials(String username, String password) {
        // Neither value is checked, so null or empty strings are kept and returned exactly as
        // given.
        this.username = username;
        this.password = password;
    }

    /**
     * @return the user name
     */
    public String getUsername() {
        return username;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }
}

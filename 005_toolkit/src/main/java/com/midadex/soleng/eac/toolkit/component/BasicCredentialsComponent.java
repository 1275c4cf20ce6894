/*
 * Supplies HTTP Basic authentication for outgoing requests. The username and password are looked
 * up in a credential store under a configured key each time they are applied, then installed both
 * as the client builder's default credentials provider and as a preemptive Authorization header on
 * the request. clearCredentials removes that header and the provider again.
 */
package com.midadex.soleng.eac.toolkit.component;

import com.midadex.soleng.eac.toolkit.base.EacElement;
import com.midadex.soleng.eac.toolkit.util.AccessCredentials;
import com.midadex.soleng.eac.toolkit.util.CSFManager;
import com.midadex.soleng.eac.toolkit.util.http.Credentials;

import org.apache.http.Header;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;

public class BasicCredentialsComponent extends EacElement implements Credentials {

    private static final String AUTHORIZATION_HEADER = "Authorization";
    private CSFManager credentialStore;
    private String credentialsKey;

    public CSFManager getCredentialStore() {
        return credentialStore;
    }

    public void setCredentialStore(CSFManager credentialStore) {
        this.credentialStore = credentialStore;
    }

    public String getCredentialsKey() {
        return credentialsKey;
    }

    public void setCredentialsKey(String credentialsKey) {
        this.credentialsKey = credentialsKey;
    }

    /**
     * Reads from the store on every call, so credentialStore must be set first; applyCredentials
     * treats a null result as an unknown key.
     */
    public AccessCredentials getAccessCredentials() {
        return credentialStore.getCredentials(credentialsKey);
    }

    /**
     * Sets up the credentials with the httpClient
     * @param httpClientBuilder
     * @param httpRequest
     * @throws AuthenticationException
     */
    @Override
    public void applyCredentials(HttpClientBuilder httpClientBuilder, HttpRequestBase httpRequest) throws AuthenticationException {
        // Call this before the builder is built, since a client that is already built does not see
        // a provider set later.
        AccessCredentials accessCredentials = getAccessCredentials();
        if (accessCredentials == null) {
            throw new AuthenticationException("Provided credentialsKey: " + credentialsKey + " is invalid.");
        }
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
        UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(accessCredentials.getUsername(), accessCredentials.getPassword());
        // AuthScope.ANY lets this provider answer a challenge from any host, port or realm.
        credentialsProvider.setCredentials(AuthScope.ANY, credentials);
        httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
        // BasicScheme turns the same credentials into an Authorization header, so the first
        // request already carries them without waiting for a 401 challenge.
        Header header = new BasicScheme().authenticate(credentials, httpRequest);
        httpRequest.setHeader(header);
    }

    /**
     * Clear out the creds from the httpClient / header
     * @param httpClientBuilder
     * @param httpRequest
     */
    @Override
    public void clearCredentials(HttpClientBuilder httpClientBuilder, HttpRequestBase httpRequest) {
        // Removes the preemptive header; setting a null provider affects only clients built after
        // this call.
        httpRequest.removeHeaders(AUTHORIZATION_HEADER);
        httpClientBuilder.setDefaultCredentialsProvider(null);
    }
}

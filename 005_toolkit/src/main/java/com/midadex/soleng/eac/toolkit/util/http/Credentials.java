package com.midadex.soleng.eac.toolkit.util.http;

import org.apache.http.auth.AuthenticationException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * This interface describes the minimal methods that a class must implement if it is to be
 * used to manage authentication for HTTP requests.  Such a class may extend this interfaces, resulting
 * in a possible "Strategy" pattern implementation for managing one or more authentication
 * schemes.<br />
 * This interface takes a general approach, with two methods,
 * {@code applyCredentials(HttpClientBuilder,HttpRequestBase)} and {@code clearCredentials
 * (HttpClientBuilder,HttpRequestBase)} with the understanding that some authentication methods
 * require that the underlying HttpClientBuilder be tampered with, while others apply to the
 * request which is about to be sent.
 */
public interface Credentials {

    /**
     * Injects authentication credentials into a {@code HttpClientBuilder} and/or a
     * {@code HttpRequestBase},
     * based on a plugin implementation.
     *
     * @param builder     The {@code HttpClientBuilder} implementation being used.
     * @param httpRequest The {@code HttpRequestBase} to which credentials are being applied.
     * @throws AuthenticationException if credentials cannot be applied to the HttpRequest.
     */
    void applyCredentials(final HttpClientBuilder builder,
                          final HttpRequestBase httpRequest) throws AuthenticationException;

    /**
     * Removes authentication credentials from a {@code HttpClientBuilder} and/or a
     * {@code HttpRequestBase}, based on a plugin implementation.
     *
     * @param builder     The {@code HttpClientBuilder} to which credential are being cleared.
     * @param httpRequest The {@code HttpRequestBase} to which credentials are being cleared.
     */
    void clearCredentials(final HttpClientBuilder builder,
                          final HttpRequestBase httpRequest);
}

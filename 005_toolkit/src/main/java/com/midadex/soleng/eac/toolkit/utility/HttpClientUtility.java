package com.midadex.soleng.eac.toolkit.utility;

import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Creates HTTP client builders for the toolkit's direct HTTP calls (IFCR, assemblers, service
 * discovery). The builder is returned unbuilt, so callers can add credentials first.
 */
public final class HttpClientUtility {

    private static final Logger log = Logger.getLogger(HttpClientUtility.class.getName());

    private HttpClientUtility() {
    }

    /**
     * Returns a client builder for requests to the given URI. Proxy and connection settings come
     * from the JVM's system properties. For an https URI the socket factory is built here from the
     * JVM's default SSL context, so the key and trust stores set through the
     * {@code javax.net.ssl.*} properties (see SSLUtils) are used.
     *
     * @param uri the URI the client will call
     * @return an unbuilt client builder
     * @throws NoSuchAlgorithmException if the JVM's default SSL context cannot be created
     */
    public static HttpClientBuilder getHttpClient(URI uri) throws NoSuchAlgorithmException {
        HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties();
        // The scheme test ignores case. A null URI or any other scheme leaves the socket factory
        // to the builder's own defaults.
        if (uri != null && "https".equalsIgnoreCase(uri.getScheme())) {
            log.fine("Using the JVM default SSL context for " + uri.getHost());
            SSLContext sslContext = SSLContext.getDefault();
            // This factory serves every https connection the built client opens, not only this
            // host. The default verifier rejects certificates whose names do not match the host.
            builder.setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext,
                    SSLConnectionSocketFactory.getDefaultHostnameVerifier()));
        }
        return builder;
    }
}

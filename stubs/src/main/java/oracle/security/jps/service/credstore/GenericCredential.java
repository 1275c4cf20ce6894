// Stands in for the OPSS credential store API (GenericCredential); written from the toolkit's calls.
package oracle.security.jps.service.credstore;

/**
 * A secret with no user name, such as a key store pass phrase. Its value is a {@code char[]}.
 */
public class GenericCredential implements Credential {

    private final char[] secret;

    /**
     * @param secret the secret
     */
    public GenericCredential(char[] secret) {
        this.secret = secret.clone();
    }

    /**
     * @return a copy of the secret, as a {@code char[]}
     */
    public Object getCredential() {
        return secret.clone();
    }
}

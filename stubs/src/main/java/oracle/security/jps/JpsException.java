// Stands in for the OPSS credential store API (JpsException); written from the toolkit's calls.
package oracle.security.jps;

/**
 * Raised when the security context or the credential store cannot be read.
 */
public class JpsException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param message what went wrong
     */
    public JpsException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause the underlying failure
     */
    public JpsException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stands in for the OPSS credential store API (Credential); written from the toolkit's calls.
package oracle.security.jps.service.credstore;

/**
 * A secret held in the credential store.
 */
public interface Credential {
}

// Stands in for the OPSS credential store API (PasswordCredential); written from the toolkit's calls.
package oracle.security.jps.service.credstore;

/**
 * A user name with its password.
 */
public class PasswordCredential implements Credential {

    private final String name;
    private final char[] password;

    /**
     * @param name the user name
     * @param password the password
     */
    public PasswordCredential(String name, char[] password) {
        this.name = name;
        this.password = password.clone();
    }

    /**
     * @return the user name
     */
    public String getName() {
        return name;
    }

    /**
     * @return a copy of the password
     */
    public char[] getPassword() {
        return password.clone();
    }
}

// Stands in for the OPSS credential store API (CredentialStore); written from the toolkit's calls.
package oracle.security.jps.service.credstore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import oracle.security.jps.JpsException;

/**
 * A credential store kept in a properties file. Each credential is found by map name and key:
 * <pre>
 * &lt;map&gt;.&lt;key&gt;.user=name
 * &lt;map&gt;.&lt;key&gt;.password=secret     (a password credential)
 * &lt;map&gt;.&lt;key&gt;.secret=secret       (a generic credential)
 * </pre>
 * The file is looked up as a path first, then as a resource on the class path.
 */
public class CredentialStore {

    private final Properties entries;

    private CredentialStore(Properties entries) {
        this.entries = entries;
    }

    /**
     * Reads the store file.
     *
     * @param configPath file path or class path resource name
     * @return the store
     * @throws JpsException if the file cannot be found or read
     */
    public static CredentialStore open(String configPath) throws JpsException {
        Properties props = new Properties();
        File file = new File(configPath);
        InputStream in = null;
        try {
            if (file.isFile()) {
                in = new FileInputStream(file);
            } else {
                in = CredentialStore.class.getClassLoader().getResourceAsStream(configPath);
            }
            if (in == null) {
                throw new JpsException("Credential store not found: " + configPath);
            }
            props.load(in);
        } catch (IOException e) {
            throw new JpsException("Unable to read credential store " + configPath, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // the store has been read
                }
            }
        }
        return new CredentialStore(props);
    }

    /**
     * Looks up one credential.
     *
     * @param mapName the map the key belongs to
     * @param key the key within the map
     * @return a {@link PasswordCredential} if a password is stored, a {@link GenericCredential} if a
     *         secret is stored, or null if the store holds neither for this map and key
     * @throws JpsException if the map name or key is missing
     */
    public Credential getCredential(String mapName, String key) throws JpsException {
        if (mapName == null || key == null) {
            throw new JpsException("A map name and a key are required.");
        }
        String prefix = mapName + "." + key + ".";
        String password = entries.getProperty(prefix + "password");
        if (password != null) {
            return new PasswordCredential(entries.getProperty(prefix + "user"), password.toCharArray());
        }
        String secret = entries.getProperty(prefix + "secret");
        if (secret != null) {
            return new GenericCredential(secret.toCharArray());
        }
        return null;
    }
}

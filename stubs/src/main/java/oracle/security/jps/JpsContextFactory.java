// Stands in for the OPSS credential store API (JpsContextFactory); written from the toolkit's calls.
package oracle.security.jps;

/**
 * Creates the security context. The context reads its store from the file named by the system
 * property {@value #CONFIG_PROPERTY}, which is read anew for every context.
 */
public class JpsContextFactory {

    /** System property naming the credential store file. */
    public static final String CONFIG_PROPERTY = "oracle.security.jps.config";

    private JpsContextFactory() {
    }

    /**
     * @return a context factory
     * @throws JpsException never in this form; kept so callers handle store failures in one place
     */
    public static JpsContextFactory getContextFactory() throws JpsException {
        return new JpsContextFactory();
    }

    /**
     * @return the context for the store named by {@value #CONFIG_PROPERTY}
     * @throws JpsException if the property is not set
     */
    public JpsContext getContext() throws JpsException {
        // Here the property names the store file itself; in OPSS it names jps-config.xml instead.
        String config = System.getProperty(CONFIG_PROPERTY);
        if (config == null || config.trim().isEmpty()) {
            throw new JpsException("System property " + CONFIG_PROPERTY + " is not set.");
        }
        return new JpsContext(config.trim());
    }
}

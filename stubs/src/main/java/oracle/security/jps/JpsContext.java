// Stands in for the OPSS credential store API (JpsContext); written from the toolkit's calls.
package oracle.security.jps;

import oracle.security.jps.service.credstore.CredentialStore;

/**
 * A security context bound to one credential store file.
 */
public class JpsContext {

    private final String configPath;

    JpsContext(String configPath) {
        this.configPath = configPath;
    }

    /**
     * Returns the service of the given kind. Only the credential store is offered.
     *
     * @param serviceClass the service interface, {@code CredentialStore.class}
     * @return the service
     * @throws JpsException if no such service exists or the store cannot be read
     */
    public <T> T getServiceInstance(Class<T> serviceClass) throws JpsException {
        if (serviceClass != CredentialStore.class) {
            throw new JpsException("No service of type " + serviceClass.getName() + ".");
        }
        return serviceClass.cast(CredentialStore.open(configPath));
    }
}

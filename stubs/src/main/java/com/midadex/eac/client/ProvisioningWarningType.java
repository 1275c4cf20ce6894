// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * A warning returned by a provisioning operation.
 */
public class ProvisioningWarningType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private String message;

    /**
     * @return the warning text
     */
    public String getMessage() {
        return message;
    }

    /**
     * @param message the warning text
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " message=" + message;
    }
}

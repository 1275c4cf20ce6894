// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * A fault returned by the EAC central server, or raised when it cannot be reached.
 */
public class EACFault extends Exception {

    private static final long serialVersionUID = 1L;

    private final String faultInfo;

    /**
     * @param message the fault message
     * @param faultInfo the fault detail ("404" when the server or agent cannot be reached)
     */
    public EACFault(String message, String faultInfo) {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * @param message the fault message
     * @param faultInfo the fault detail
     * @param cause the cause
     */
    public EACFault(String message, String faultInfo, Throwable cause) {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * @return the fault detail, or null
     */
    public String getFaultInfo() {
        return faultInfo;
    }
}

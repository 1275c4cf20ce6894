package com.midadex.soleng.eac.indexconfig;

/**
 * Thrown when a tool tries to access a config repository node via HTTP and that node is not found.  
 */
public class NodeNotFoundException extends Exception {

    private static final long serialVersionUID = 2724788748425709187L;

    /**
     * Carries only a message with no cause, since it is raised in place of the HTTP 404 error.
     */
    public NodeNotFoundException(final String message) {
        super(message);
    }
}

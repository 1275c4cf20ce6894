// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * The status of a component or script.
 */
public class StatusType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private StateType state;

    /**
     * @return the state
     */
    public StateType getState() {
        return state;
    }

    /**
     * @param state the state
     */
    public void setState(StateType state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " state=" + state;
    }
}

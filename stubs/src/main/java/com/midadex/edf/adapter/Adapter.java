// Stand-in for Forge's Java adapter API: the interface a Java manipulator implements.
package com.midadex.edf.adapter;

/**
 * A record manipulator that Forge loads by class name and runs once per pipeline run.
 */
public interface Adapter {

    /**
     * Reads records from the handler, works on them and emits the results through the handler.
     *
     * @param config the pass-through settings of this adapter
     * @param handler the source of input records and the sink for emitted records
     * @throws AdapterException if the adapter cannot do its work
     */
    void execute(AdapterConfig config, AdapterHandler handler) throws AdapterException;
}

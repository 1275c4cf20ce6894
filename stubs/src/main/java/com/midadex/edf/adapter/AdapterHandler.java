// Stand-in for Forge's Java adapter API: the handler through which an adapter reads and emits
// records.
package com.midadex.edf.adapter;

/**
 * Gives an adapter its input records, one input source after another, and takes the records it
 * emits.
 */
public abstract class AdapterHandler {

    /** The input that {@link #getRecord()} reads next. */
    private int currentInput = 0;

    /**
     * @return the number of input sources
     */
    public abstract int getNumInputs();

    /**
     * Returns the next record of one input, first in first out.
     *
     * @param inputIdx the input, from 0
     * @return the next record, or null once that input is finished
     * @throws AdapterException if the record cannot be read
     */
    public abstract Record getRecord(int inputIdx) throws AdapterException;

    /**
     * Passes a record on to the next stage.
     *
     * @param record the record to emit
     * @throws AdapterException if the record cannot be emitted
     */
    public abstract void emit(Record record) throws AdapterException;

    /**
     * Returns the next record of all inputs taken together: input 0 to its end, then input 1, and
     * so on.
     *
     * @return the next record, or null once every input is finished
     * @throws AdapterException if the record cannot be read
     */
    public Record getRecord() throws AdapterException {
        while (currentInput < getNumInputs()) {
            Record r = getRecord(currentInput);
            if (r != null) {
                return r;
            }
            currentInput++;
        }
        return null;
    }
}

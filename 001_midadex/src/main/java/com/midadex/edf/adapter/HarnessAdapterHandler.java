package com.midadex.edf.adapter;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * An <code>AdapterHandler</code> implementation useful for unit testing.
 * <p>
 * Getting common records in and out of the adapter is painful. Use this "mock" implementation of AdapterHandler to make that a little easier.
 * <p>
 * It provides methods to feed records to the adapter (returned by the <b>getRecord</b> methods), collects the records the adapter passes to
 * <b>emit(Record record)</b>, and stubs out the remaining handler methods.
 */
public class HarnessAdapterHandler extends AdapterHandler {

    /**
     * Maps each record source name to its queue of records waiting to be returned by getRecord.
     */
    private HashMap<String, LinkedList<Record>> recStore;

    /**
     * Maps position to source name; positions run 0,1,2... in the order addRecordSource was
     * called.
     */
    private HashMap<Integer, String> recSourceOrder;

    private LinkedList<Record> emitted;

    /**
	 * Terse constructor that simply creates new stores for records to be fed and emitted.
	 */
    public HarnessAdapterHandler() {
        recStore = new HashMap<String, LinkedList<Record>>();
        recSourceOrder = new HashMap<Integer, String>();
        emitted = new LinkedList<Record>();
    }

    /**
     * Feeds source 0, so addRecordSource must have been called at least once or getRecordSource
     * returns null and add fails.
     */
    public void addRecord(Record r) {
        addRecord(r, 0);
    }

    /**
	 * Add a single record to the record source registered at the given position (see {@link #addRecordSource(String)}).
	 * 
	 * @param r Record to add.
	 * @param i Position of the record source, in the order the sources were added.
	 */
    public void addRecord(Record r, int i) {
        // An index with no registered source gives a null name, and then no list to add to.
        String sourceName = getRecordSourceName(i);
        LinkedList<Record> recs = getRecordSource(sourceName);
        recs.add(r);
        // The list is changed in place, so this put only rewrites the same mapping.
        recStore.put(sourceName, recs);
    }

    /**
	 * Add a single record and associate it with the specified record source name. This is useful in cases where you're testing something like a Chaining Adapter.
	 * 
	 * <p>
	 * Note: To add a record source name that you want to be able to feed records for, make a call to {@link #addRecordSource(String)}.
	 * 
	 * @param r Record to add.
	 * @param sourceName Name of the record source to associate with the record.
	 * 
	 */
    public void addRecord(Record r, String sourceName) {
        // Only names registered with addRecordSource have a list; any other name gives null here.
        LinkedList<Record> recs = getRecordSource(sourceName);
        recs.add(r);
        recStore.put(sourceName, recs);
    }

    /**
	 * Preemptively create a record source and associate it with a record source name. This is useful in cases where you're testing something like a Chaining Adapter.
	 * 
	 * <p>
	 * The order in which you call this method is the order of the record source indexes used by {@link #getRecord(int)}. This means that...
	 * <ul>
	 * <li>The first record source that you add to the harness gets index 0.</li>
	 * <li>The second record source that you add gets index 1, and so on.</li>
	 * </ul>
	 * 
	 * <p>
	 * Once these record source names have been associated with the harness, you can call {@link #addRecord(Record, String)} to associate a specific
	 * record with each record source.
	 * 
	 * @param name Name of the record source to create
	 * 
	 */
    public void addRecordSource(String name) {
        recStore.put(name, new LinkedList<Record>());
        // The key is the current size, so sources get consecutive indexes starting at 0. Adding an
        // existing name again replaces its list but still takes a new index.
        recSourceOrder.put(new Integer(recSourceOrder.size()), name);
    }

    public void flushLog() throws AdapterException {
    }

    public String getName() {
        return null;
    }

    public String getInputDirectory() {
        return null;
    }

    public String getTmpDirectory() {
        return null;
    }

    public String getStateDirectory() {
        return null;
    }

    public double getPercentComplete() {
        return 0;
    }

    public double getPercentComplete(int inputIdx) throws AdapterException {
        return 0.0;
    }

    public void setPercentComplete(double pc) {
        return;
    }

    public void setAutoFlushLog(boolean autoFlush) {
        return;
    }

    /**
	 * Return the LinkedList of records emitted by the adapter. This is used by assertions or other methods for debugging the output of the adapter.
	 * 
	 * @return Records emitted by the adapter as a LinkedList
	 */
    public LinkedList<Record> getEmitted() {
        // The live list is returned, so later emits keep showing up in it.
        return emitted;
    }

    @Override
    public Record getRecord(int inputIdx) throws AdapterException {
        // An unregistered index ends in a null list and a NullPointerException, not a null record.
        String sourceName = getRecordSourceName(inputIdx);
        LinkedList<Record> recs = getRecordSource(sourceName);
        // An empty queue returns null, which callers read as the end of that input.
        if (recs.isEmpty()) {
            return null;
        }
        Record r = recs.getFirst();
        recs.removeFirst();
        recStore.put(sourceName, recs);
        return r;
    }

    /**
	 * Return the next record for the specified record source name that has been fed to the harness.
	 * <p>
	 * The method returns null when all the records for a record source have been retrieved.
	 * 
	 * @param recordSource Name of the record source to read from
	 * 
	 * @return A record
	 * 
	 * @throws AdapterException Thrown if a problem occurs while retrieving the record
	 */
    public Record getRecord(String recordSource) throws AdapterException {
        LinkedList<Record> recs = getRecordSource(recordSource);
        if (recs.isEmpty()) {
            return null;
        }
        Record r = recs.getFirst();
        recs.removeFirst();
        recStore.put(recordSource, recs);
        return r;
    }

    @Override
    public int getNumInputs() {
        // Counts registered sources, so indexes 0 to size-1 are valid only if each name was added
        // once.
        return recStore.size();
    }

    @Override
    public void emit(Record record) throws AdapterException {
        // Records are kept in emit order with no copy made.
        emitted.add(record);
    }

    private LinkedList<Record> getRecordSource(String sourceName) {
        return recStore.get(sourceName);
    }

    private String getRecordSourceName(int recordSource) {
        return recSourceOrder.get(new Integer(recordSource));
    }

    /**
     * Same lookup as getRecordSource(getRecordSourceName(i)).
     */
    private LinkedList<Record> getRecordSource(int recordSource) {
        return recStore.get(getRecordSourceName(recordSource));
    }
}

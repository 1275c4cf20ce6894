package com.midadex.soleng.javamanipulator;

import com.midadex.edf.adapter.Adapter;
import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.Record;
import com.midadex.soleng.javamanipulator.util.RecordUtils;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *         This adapter isolates (and re-emits) a single record (and possibly a specified number of preceding and/or following records) from the stream feeding in.
 *         If neither <code>RECORD_SPEC_VALUE</code> nor <code>RECORD_NUMBER</code> is specified, an <code>AdapterException</code> is thrown. If <code>RECORD_SPEC_VALUE</code>
 *         is specified, it identifies the target record value; otherwise, if <code>RECORD_NUMBER</code> is greater than 0, it identifies the target record number.
 *         If both <code>RECORD_SPEC_VALUE</code> and <code>RECORD_NUMBER</code> are present, <code>RECORD_SPEC_VALUE</code> prevails.
 *          <p/>
 *             Optionally, the number of preceding and following records relative to the target record can be specified; a shift is of
 *             course made as records precede the target record so that they may largely remain in order.
 */
public class RecordIsolator implements Adapter {

    private static final String RECORD_SPEC_NAME = "RECORD_SPEC_NAME";
    private static final String RECORD_SPEC_VALUE = "RECORD_SPEC_VALUE";
    private static final String RECORD_NUMBER = "RECORD_NUMBER";
    private static final String NUM_BEFORE = "NUM_BEFORE";
    private static final String NUM_AFTER = "NUM_AFTER";

    /**
     * Set by execute for this instance's run.
     */
    private String specName;
    private static final Logger log = Logger.getLogger(RecordIsolator.class.getName());

    public void execute(AdapterConfig config, AdapterHandler handler) throws AdapterException {
        specName = config.requiredFirst(RECORD_SPEC_NAME);
        String specValue = config.first(RECORD_SPEC_VALUE);
        // -1 marks "not given"; matching compares the record count to this double, so a fractional
        // number never matches.
        double recNum = config.firstDoubleOrDefault(RECORD_NUMBER, -1);
        int numBefore = config.firstIntOrDefault(NUM_BEFORE, 0);
        int numAfter = config.firstIntOrDefault(NUM_AFTER, 0);

        // A record number below 1 counts as absent.
        if (specValue == null && recNum < 1) {
            throw new AdapterException("Either RECORD_SPEC_VALUE or RECORD_NUMBER passthrough is required.");
        }
        if (specValue != null) {
            if (recNum > 0) {
                if (log.isLoggable(Level.INFO)) {
                    log.info("Both RECORD_SPEC_VALUE and RECORD_NUMBER specified; using RECORD_SPEC_VALUE ...");
                }
            }

            if (log.isLoggable(Level.INFO)) {
                log.info("Looking for target record with " + specName + "=\"" + specValue + "\" ...");
            }
        } else {
            if (log.isLoggable(Level.INFO)) {
                log.info("Looking for target record number " + recNum + " ...");
            }
        }

        if (numBefore > 0) {
            if (log.isLoggable(Level.INFO)) {
                log.info("Planning to emit " + numBefore + " records before target record ...");
            }
        }
        if (numAfter > 0) {
            if (log.isLoggable(Level.INFO)) {
                log.info("Planning to emit " + numAfter + " records after target record ...");
            }
        }

        LinkedList<Record> beforeRecs = new LinkedList<Record> ();
        boolean hasMoreRecords = true;
        // 0 until the target is emitted; after that it counts the target plus the following
        // records already emitted.
        int i = 0;
        // Counted across all inputs, so RECORD_NUMBER is a position in the combined stream.
        long currentRecord = 0;

        for (int inp = 0; inp != handler.getNumInputs(); inp++) {
            hasMoreRecords = true;
            while (hasMoreRecords) {
                Record r = handler.getRecord(inp);
                if (r != null) {
                    currentRecord++;

                    String spec = getSpecValue(r);

                    // A second matching record is emitted as a target again and i keeps counting.
                    if ( (spec != null && spec.equals(specValue)) ||
                            (specValue == null && currentRecord == recNum)
                    ) {
                        // first emit what records need preceding it, if any
                        if (!beforeRecs.isEmpty()) {
                            int b = 0;
                            for (Record br : beforeRecs) {
                                if (log.isLoggable(Level.INFO)) {
                                    log.info("emitting " + ++b + " of " + numBefore + " preceding records.");
                                }
                                emit(handler, br);
                            }
                            beforeRecs.clear();
                        }

                        // emit the target
                        if (log.isLoggable(Level.INFO)) {
                            log.info("emitting target record (" + specName + ": " + spec + ").");
                        }
                        emit(handler, r);
                        i++;

                        // starting now, the rest will be emitted once we get here
                    } else if (i > 0 && i <= numAfter) {
                        if (log.isLoggable(Level.INFO)) {
                            log.info("emitting " + i + " of " + numAfter + " following records.");
                        }
                        emit(handler, r);
                        i++;
                    } else if (i > numAfter) {
                        hasMoreRecords = false;
                        inp = handler.getNumInputs(); // break out
                        if (log.isLoggable(Level.INFO)) {
                            log.info("target record and all following records output; stopping processing now.");
                        }
                        return;
                    } else {
                        if (numBefore > 0) {
                            // before we get to the target, load up the last <numBefore> records
                            beforeRecs.addLast(r);
                            // Keeps only the last numBefore records; with numBefore 2 and records
                            // A,B,C, the buffer ends as B,C.
                            if (beforeRecs.size() > numBefore) {
                                beforeRecs.removeFirst();
                            }
                        }
                    }
                } else {
                    hasMoreRecords = false;
                }
            }
        }
    }

    private String getSpecValue(Record r) {
        return RecordUtils.getFirstPropertyValue(r, specName);
    }

    private void emit(AdapterHandler handler, Record r) throws AdapterException {
        handler.emit(r);
        if (log.isLoggable(Level.INFO)) {
            log.info("record being emitted has spec: " + getSpecValue(r));
        }
    }

}

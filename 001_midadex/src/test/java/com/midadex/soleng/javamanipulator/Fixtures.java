package com.midadex.soleng.javamanipulator;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.HarnessAdapterHandler;
import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;
import com.midadex.soleng.javamanipulator.util.RecordUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds records, configurations and harness handlers from NAME=VALUE strings.
 */
final class Fixtures {

    private Fixtures() {
    }

    static Record rec(String... nameValues) {
        Record r = new Record();
        for (String nv : nameValues) {
            // Only the first '=' splits, so a value may itself hold '='. A string without one
            // makes substring throw.
            int eq = nv.indexOf('=');
            r.add(new PVal(nv.substring(0, eq), nv.substring(eq + 1)));
        }
        return r;
    }

    static AdapterConfig config(String... nameValues) {
        AdapterConfig c = new AdapterConfig();
        for (String nv : nameValues) {
            int eq = nv.indexOf('=');
            // Split the same way as rec. Configs that repeat a name, such as two SOURCE_PROPERTY
            // entries, pass each one to put.
            c.put(nv.substring(0, eq), nv.substring(eq + 1));
        }
        return c;
    }

    /** A handler with one input source per array of records. */
    static HarnessAdapterHandler handler(Record[]... inputs) {
        HarnessAdapterHandler h = new HarnessAdapterHandler();
        // Source i is registered before its records are added with index i, so each array's
        // records land in the input at the same position.
        for (int i = 0; i < inputs.length; i++) {
            h.addRecordSource("input" + i);
            for (Record r : inputs[i]) {
                h.addRecord(r, i);
            }
        }
        return h;
    }

    /**
     * A handler with one input that, before it hands out its first record, runs another adapter
     * run to its end in another thread, as if the two ran at the same time.
     */
    static HarnessAdapterHandler handlerRunningFirst(final Runnable other, Record... recs) {
        HarnessAdapterHandler h = new HarnessAdapterHandler() {
            // Set and read only by the thread that calls getRecord.
            private boolean started;

            @Override
            public Record getRecord(int inputIdx) throws AdapterException {
                if (!started) {
                    started = true;
                    Thread t = new Thread(other);
                    t.start();
                    try {
                        // Waiting for the other run to end puts that whole run between this run's
                        // setup and its first record. Any state the runs share, rather than keep
                        // per instance, would be overwritten before this run uses it.
                        t.join();
                    } catch (InterruptedException e) {
                        throw new AdapterException("interrupted", e);
                    }
                }
                return super.getRecord(inputIdx);
            }
        };
        h.addRecordSource("input0");
        for (Record r : recs) {
            h.addRecord(r);
        }
        return h;
    }

    static Record[] input(Record... recs) {
        return recs;
    }

    static List<String> values(Record r, String name) {
        return RecordUtils.getPropertyValues(r, name);
    }

    /** The first P_ID of each record. */
    static List<String> ids(List<Record> recs) {
        List<String> ids = new ArrayList<String>();
        for (Record r : recs) {
            ids.add(RecordUtils.getFirstPropertyValue(r, "P_ID"));
        }
        return ids;
    }

    /** Every PVal of a record as NAME=VALUE. */
    static List<String> pvals(Record r) {
        List<String> out = new ArrayList<String>();
        // Record iterates its PVals in order, and the tests' list comparisons rely on that order.
        for (PVal p : r) {
            out.add(p.getName() + "=" + p.getValue());
        }
        return out;
    }
}

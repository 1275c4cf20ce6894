/*
 * Runs RecordIsolator over one or more inputs and compares the P_IDs it emits. The target is
 * chosen by a RECORD_SPEC_NAME value or by RECORD_NUMBER, and NUM_BEFORE and NUM_AFTER add that
 * many neighbours. The tests cover neighbours, targets in a later input, the spec value winning
 * over the number, repeated matches, two runs at once with different spec names, and bad
 * configurations.
 */
package com.midadex.soleng.javamanipulator;

import static com.midadex.soleng.javamanipulator.Fixtures.*;
import static org.junit.Assert.*;

import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.HarnessAdapterHandler;
import com.midadex.edf.adapter.Record;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RecordIsolatorTest {

    /**
     * Shadows Fixtures.ids, so calls to the fixture's version below have to be written as
     * Fixtures.ids.
     */
    private static Record[] ids(String... ids) {
        Record[] recs = new Record[ids.length];
        for (int i = 0; i < ids.length; i++) {
            recs[i] = rec("P_ID=" + ids[i]);
        }
        return recs;
    }

    /**
     * Each array becomes its own input source, and the result is the P_ID of each emitted record
     * in emission order.
     */
    private static List<String> run(String[] config, Record[]... inputs) throws AdapterException {
        HarnessAdapterHandler h = handler(inputs);
        new RecordIsolator().execute(config(config), h);
        return Fixtures.ids(h.getEmitted());
    }

    @Test
    public void isolatesTargetWithNeighbours() throws Exception {
        assertEquals(Arrays.asList("b", "c", "d"), run(new String[] {"RECORD_SPEC_NAME=P_ID",
                "RECORD_SPEC_VALUE=c", "NUM_BEFORE=1", "NUM_AFTER=1"}, ids("a", "b", "c", "d", "e")));
        // RECORD_NUMBER=2 picks b, so numbering starts at 1. NUM_AFTER=1 adds c, and without
        // NUM_BEFORE no earlier record is emitted.
        assertEquals(Arrays.asList("b", "c"), run(new String[] {"RECORD_SPEC_NAME=P_ID",
                "RECORD_NUMBER=2", "NUM_AFTER=1"}, ids("a", "b", "c", "d")));
    }

    @Test
    public void readsPastTheFirstInput() throws Exception {
        // b sits in the first input and c and d in the second, so the inputs are read as one
        // sequence and the window crosses from one into the next.
        assertEquals(Arrays.asList("b", "c", "d"), run(new String[] {"RECORD_SPEC_NAME=P_ID",
                "RECORD_SPEC_VALUE=c", "NUM_BEFORE=1", "NUM_AFTER=1"}, ids("a", "b"), ids("c", "d")));
        // Counting also runs across inputs: a is 1, b is 2 and c, the first record of the second
        // input, is 3.
        assertEquals(Arrays.asList("c"), run(new String[] {"RECORD_SPEC_NAME=P_ID", "RECORD_NUMBER=3"},
                ids("a", "b"), ids("c", "d")));
    }

    @Test
    public void specValuePrevailsAndPrecedingRecordsAreNotRepeated() throws Exception {
        // Number 1 alone would pick a, so only d being emitted shows the spec value taking
        // precedence.
        assertEquals(Arrays.asList("d"), run(new String[] {"RECORD_SPEC_NAME=P_ID",
                "RECORD_SPEC_VALUE=d", "RECORD_NUMBER=1"}, ids("a", "b", "c", "d", "e")));
        // The first T brings a before it and b and the second T after it. The second T does not
        // bring b again, and c, which follows it, is not emitted.
        assertEquals(Arrays.asList("a", "T", "b", "T"), run(new String[] {"RECORD_SPEC_NAME=P_ID",
                "RECORD_SPEC_VALUE=T", "NUM_BEFORE=1", "NUM_AFTER=2"}, ids("a", "T", "b", "T", "c")));
    }

    @Test
    public void runsAtTheSameTimeKeepTheirOwnSpecName() throws Exception {
        final HarnessAdapterHandler other = handler(ids("a", "b"));
        // The other run uses spec name P_CODE and runs to its end in another thread before h hands
        // out its first record. If the spec name were kept in state shared between instances, the
        // main run would match on P_CODE and miss b.
        HarnessAdapterHandler h = handlerRunningFirst(() -> {
            try {
                new RecordIsolator().execute(config("RECORD_SPEC_NAME=P_CODE", "RECORD_SPEC_VALUE=x"), other);
            } catch (AdapterException e) {
                // Runnable.run cannot throw a checked exception, so it is rethrown unchecked; it
                // ends only the other thread.
                throw new IllegalStateException(e);
            }
        }, ids("a", "b", "c"));
        new RecordIsolator().execute(config("RECORD_SPEC_NAME=P_ID", "RECORD_SPEC_VALUE=b"), h);
        assertEquals(Arrays.asList("b"), Fixtures.ids(h.getEmitted()));
    }

    @Test
    public void rejectsMissingOrBadPassThroughs() {
        // In order these are: a spec name with neither a value nor a number, a value with no spec
        // name, and a non-numeric NUM_BEFORE.
        String[][] configs = {{"RECORD_SPEC_NAME=P_ID"}, {"RECORD_SPEC_VALUE=a"},
                {"RECORD_SPEC_NAME=P_ID", "RECORD_SPEC_VALUE=a", "NUM_BEFORE=x"}};
        for (String[] c : configs) {
            try {
                run(c, ids("a", "b"));
                // fail throws AssertionError, which the AdapterException catch below does not
                // swallow.
                fail("expected AdapterException for " + Arrays.toString(c));
            } catch (AdapterException expected) {
                // the isolator's own message
            }
        }
    }
}

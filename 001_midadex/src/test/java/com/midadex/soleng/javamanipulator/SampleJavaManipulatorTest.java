/*
 * Runs SampleJavaManipulator over two inputs and checks that the first SourceProp value of each
 * record is copied into TargetProp. A record without the source property gets no target. When
 * either pass-through is missing, the run fails with a passthrough-not-specified message before
 * emitting anything.
 */
package com.midadex.soleng.javamanipulator;

import static com.midadex.soleng.javamanipulator.Fixtures.*;
import static org.junit.Assert.*;

import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.HarnessAdapterHandler;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SampleJavaManipulatorTest {

    @Test
    public void copiesFirstSourceValueOnEveryInput() throws Exception {
        // Records from both inputs are emitted, first input before second, giving the order 1, 2,
        // 3.
        HarnessAdapterHandler h = handler(
                input(rec("P_ID=1", "P_NAME=a", "P_NAME=b"), rec("P_ID=2", "P_OTHER=x")),
                input(rec("P_ID=3", "P_NAME=c")));
        new SampleJavaManipulator().execute(config("SourceProp=P_NAME", "TargetProp=P_TITLE"), h);

        assertEquals(Arrays.asList("1", "2", "3"), ids(h.getEmitted()));
        // Record 1 holds a and b for P_NAME, but only the first value is copied.
        assertEquals(Arrays.asList("a"), values(h.getEmitted().get(0), "P_TITLE"));
        assertEquals(Collections.emptyList(), values(h.getEmitted().get(1), "P_TITLE"));
        assertEquals(Arrays.asList("c"), values(h.getEmitted().get(2), "P_TITLE"));
    }

    @Test
    public void missingPassThroughAbortsBeforeReading() {
        // Each configuration leaves out one of the two required pass-throughs.
        for (String given : new String[] {"SourceProp=P_NAME", "TargetProp=P_TITLE"}) {
            HarnessAdapterHandler h = handler(input(rec("P_NAME=a")));
            try {
                new SampleJavaManipulator().execute(config(given), h);
                fail("expected AdapterException");
            } catch (AdapterException e) {
                assertTrue(e.getMessage().contains("passthrough not specified"));
            }
            // An empty emitted list shows the check happens before any record is passed on.
            assertTrue(h.getEmitted().isEmpty());
        }
    }
}

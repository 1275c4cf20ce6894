/*
 * Drives RegexManipulator with pass-throughs whose name is SOURCE,TARGET,group[,group...] and
 * whose value is a regular expression. For a value of the source property that matches, the listed
 * groups are added to the target property, joined by a space. Records without a match pass through
 * unchanged, and a missing or malformed pass-through throws AdapterException.
 */
package com.midadex.soleng.javamanipulator;

import static com.midadex.soleng.javamanipulator.Fixtures.*;
import static org.junit.Assert.*;

import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.HarnessAdapterHandler;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class RegexManipulatorTest {

    @Test
    public void copiesMatchedGroupsIntoNewField() throws Exception {
        HarnessAdapterHandler h = handler(input(
                rec("P_ID=1001;LDN", "p_description=Bridge, opened 1894, over the Thames"),
                rec("P_ID=1002", "P_DESCRIPTION=no commas")));
        // Two pass-throughs share the name P_ID,P_ID_PREFIX,1 and both apply in order. Against
        // 1001;LDN the first yields 1001 and the second, which takes only the first digit, yields
        // 1.
        AdapterConfig c = config("P_ID,P_ID_PREFIX,1=^(.*);.*$", "P_ID,P_ID_PREFIX,1=^(\\d)\\d*;.*$",
                "P_DESCRIPTION,P_SUMMARY,1,2=^([^,]*),.*, (.*)$");
        new RegexManipulator().execute(c, h);

        assertEquals(Arrays.asList("1001;LDN", "1002"), ids(h.getEmitted()));
        // 1002 has no semicolon, so neither P_ID pattern matches record 2.
        assertEquals(Arrays.asList("1001", "1"), values(h.getEmitted().get(0), "P_ID_PREFIX"));
        // The record holds p_description while the pass-through names P_DESCRIPTION, so the
        // property lookup ignores case. Group 1 is Bridge and the greedy .* leaves the text after
        // the last comma, over the Thames, for group 2.
        assertEquals(Arrays.asList("Bridge over the Thames"), values(h.getEmitted().get(0), "P_SUMMARY"));
        // Two properties means neither pattern matched no commas or 1002 and nothing was added.
        assertEquals(2, pvals(h.getEmitted().get(1)).size());
        assertEquals(Collections.emptyList(), values(h.getEmitted().get(1), "P_SUMMARY"));
    }

    @Test
    public void rejectsMissingOrMalformedPassThroughs() {
        // The first configuration is empty. The second names a target but no group number.
        String[][] configs = {{}, {"P_ID,P_NEW=(.*)"}};
        for (String[] nv : configs) {
            try {
                new RegexManipulator().execute(config(nv), handler(input(rec("P_ID=1"))));
                fail("expected AdapterException");
            } catch (AdapterException expected) {
                // the manipulator's own message
            }
        }
    }
}

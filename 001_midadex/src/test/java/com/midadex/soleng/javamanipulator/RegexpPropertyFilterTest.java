/*
 * Runs RegexpPropertyFilter with one or more SOURCE_PROPERTY values and exactly one MATCH regex.
 * With neither SUBSTITUTION nor TARGET_PROPERTY, matching source values are removed. With
 * TARGET_PROPERTY alone, each match is copied into the target. SUBSTITUTION alone rewrites the
 * source value in place, and both together write the rewritten value to the target. A record with
 * no match is emitted as it came.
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

public class RegexpPropertyFilterTest {

    private static List<Record> run(Record[] recs, String... config) throws AdapterException {
        HarnessAdapterHandler h = handler(recs);
        new RegexpPropertyFilter().execute(config(config), h);
        return h.getEmitted();
    }

    @Test
    public void removesMatchingProperties() throws Exception {
        // MATCH=WHITESPACE removes the empty A and the blank B, keeps A=x, and leaves C alone
        // because C is not a source property.
        List<Record> out = run(input(rec("A=x", "A=", "B= ", "C="), rec("A=")),
                "SOURCE_PROPERTY=A", "SOURCE_PROPERTY=B", "MATCH=WHITESPACE");
        assertEquals(Arrays.asList("A=x", "C="), pvals(out.get(0)));
        assertEquals(2, out.size());
        // Record 2 loses its only property but is still emitted, now empty.
        assertTrue(pvals(out.get(1)).isEmpty());
    }

    @Test
    public void extractsEveryMatchIntoTarget() throws Exception {
        List<Record> out = run(input(rec("A=in 1894 and 1103"), rec("A=none")),
                "SOURCE_PROPERTY=A", "MATCH=[0-9]{4}", "TARGET_PROPERTY=YEAR");
        // Both four-digit runs are found and appended after the source in the order they occur.
        assertEquals(Arrays.asList("A=in 1894 and 1103", "YEAR=1894", "YEAR=1103"), pvals(out.get(0)));
        assertEquals(Arrays.asList("A=none"), pvals(out.get(1)));
    }

    @Test
    public void substitutesInPlace() throws Exception {
        List<Record> out = run(input(rec("A=a/b/c", "B=x/y"), rec("A=d")),
                "SOURCE_PROPERTY=A", "MATCH=/", "SUBSTITUTION=, ");
        // Every slash is replaced, not just the first, and B is not touched because only A is a
        // source.
        assertEquals(Arrays.asList("A=a, b, c", "B=x/y"), pvals(out.get(0)));
        assertEquals(Arrays.asList("A=d"), pvals(out.get(1)));
    }

    @Test
    public void substitutesIntoTarget() throws Exception {
        // $2 and $1 refer to the groups of MATCH, so 1001;LDN becomes LDN-1001. 1002 has no
        // semicolon and gets no CODE.
        List<Record> out = run(input(rec("P_ID=1001;LDN"), rec("P_ID=1002")),
                "SOURCE_PROPERTY=P_ID", "MATCH=^(\\d+);(\\w+)$", "SUBSTITUTION=$2-$1", "TARGET_PROPERTY=CODE");
        assertEquals(Arrays.asList("P_ID=1001;LDN", "CODE=LDN-1001"), pvals(out.get(0)));
        assertEquals(Arrays.asList("P_ID=1002"), pvals(out.get(1)));
    }

    @Test
    public void rejectsMissingOrBadPassThroughs() {
        // In order these are: no source property, no match, two match values, and a pattern that
        // does not compile.
        String[][] configs = {{"MATCH=x"}, {"SOURCE_PROPERTY=A"}, {"SOURCE_PROPERTY=A", "MATCH=x", "MATCH=y"},
                {"SOURCE_PROPERTY=A", "MATCH=("}};
        for (String[] c : configs) {
            try {
                run(input(rec("A=x")), c);
                fail("expected AdapterException for " + Arrays.toString(c));
            } catch (AdapterException expected) {
                // the filter's own message
            }
        }
    }
}

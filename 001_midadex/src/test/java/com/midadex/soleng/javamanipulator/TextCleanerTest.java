/*
 * Runs TextCleaner, which writes each INPUT_PROP value into OUTPUT_PROP with unwanted characters
 * turned into spaces. PATTERN can set which characters count as unwanted. The tests check the
 * default replacement, two runs at once keeping their own patterns, an invalid pattern falling
 * back to the default, and that a missing OUTPUT_PROP stops any record being emitted.
 */
package com.midadex.soleng.javamanipulator;

import static com.midadex.soleng.javamanipulator.Fixtures.*;
import static org.junit.Assert.*;

import com.midadex.edf.adapter.HarnessAdapterHandler;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class TextCleanerTest {

    @Test
    public void replacesUnwantedCharactersWithSpaces() {
        HarnessAdapterHandler h = handler(input(
                rec("P_ID=1", "IN=a_b!", "IN=it's, done.", "IN=!!!"),
                rec("P_ID=2", "OTHER=x_y")));
        new TextCleaner().execute(config("INPUT_PROP=IN", "OUTPUT_PROP=OUT"), h);

        assertEquals(Arrays.asList("1", "2"), ids(h.getEmitted()));
        // a_b! becomes a b with a trailing space that is not trimmed. it's, done. comes out
        // unchanged, and !!! contributes no OUT value at all.
        assertEquals(Arrays.asList("a b ", "it's, done."), values(h.getEmitted().get(0), "OUT"));
        assertEquals(Collections.emptyList(), values(h.getEmitted().get(1), "OUT"));
    }

    @Test
    public void runsAtTheSameTimeKeepTheirOwnPattern() {
        final HarnessAdapterHandler other = handler(input(rec("IN=a_b-c")));
        // The run with PATTERN=- finishes in another thread before the main run reads its record,
        // so a pattern shared between instances would show up in the main result.
        HarnessAdapterHandler h = handlerRunningFirst(() -> new TextCleaner().execute(
                config("INPUT_PROP=IN", "OUTPUT_PROP=OUT", "PATTERN=-"), other), rec("IN=a_b-c"));
        new TextCleaner().execute(config("INPUT_PROP=IN", "OUTPUT_PROP=OUT", "PATTERN=_"), h);

        // The main run replaced only the underscore and the other run only the hyphen, so each
        // kept its own pattern.
        assertEquals(Arrays.asList("a b-c"), values(h.getEmitted().get(0), "OUT"));
        assertEquals(Arrays.asList("a_b c"), values(other.getEmitted().get(0), "OUT"));
    }

    @Test
    public void badPatternFallsBackAndMissingOutputEmitsNothing() {
        HarnessAdapterHandler h = handler(input(rec("IN=a_b")));
        // [ does not compile as a pattern, yet the underscore is still replaced, as with no
        // PATTERN.
        new TextCleaner().execute(config("INPUT_PROP=IN", "OUTPUT_PROP=OUT", "PATTERN=["), h);
        assertEquals(Arrays.asList("a b"), values(h.getEmitted().get(0), "OUT"));

        h = handler(input(rec("IN=a_b")));
        new TextCleaner().execute(config("INPUT_PROP=IN"), h);
        // Without OUTPUT_PROP not even the unchanged record is passed on.
        assertTrue(h.getEmitted().isEmpty());
    }
}

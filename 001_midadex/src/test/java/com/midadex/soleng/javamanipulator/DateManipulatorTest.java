/*
 * Runs DateManipulator through the harness handler with one record carrying a date 47 hours old
 * and one carrying a date it cannot parse. The test checks that the first record gains MinutesAgo,
 * HoursAgo, DaysAgo and a reformatted copy of the date, and that the second is emitted as given. A
 * configuration without DATE_INPUT_PROP must throw AdapterException.
 */
package com.midadex.soleng.javamanipulator;

import static com.midadex.soleng.javamanipulator.Fixtures.*;
import static org.junit.Assert.*;

import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.HarnessAdapterHandler;
import com.midadex.edf.adapter.Record;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class DateManipulatorTest {

    @Test
    public void addsTimeAgoAndReformattedDate() throws Exception {
        // 47 hours is 2820 minutes, which is the base the MinutesAgo check below works from.
        Date date = new Date(System.currentTimeMillis() - 47L * 3600 * 1000);
        // The pattern carries seconds and the zone offset, so the text fed to the manipulator pins
        // down the same instant as date.
        String given = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ZZZ").format(date);
        HarnessAdapterHandler h = handler(input(
                rec("P_ID=1", "P_DATE=" + given),
                rec("P_ID=2", "P_DATE=20/01/2024")));
        new DateManipulator().execute(config("DATE_INPUT_PROP=P_DATE",
                "DATE_OUTPUT_PROP=P_DAY", "DATE_OUTPUT_FORMAT=yyyy-MM-dd"), h);

        assertEquals(Arrays.asList("1", "2"), ids(h.getEmitted()));
        Record r = h.getEmitted().get(0);
        // The range 2820 to 2822 allows for up to two minutes passing between building the date
        // and running the manipulator.
        int minutes = Integer.parseInt(values(r, "MinutesAgo").get(0));
        assertTrue(minutes >= 2820 && minutes <= 2822);
        assertEquals(Arrays.asList("47"), values(r, "HoursAgo"));
        // 47 hours round to 2 days (the days were once truncated to 1).
        assertEquals(Arrays.asList("2"), values(r, "DaysAgo"));
        // The expected P_DAY is formatted with the same yyyy-MM-dd pattern the configuration
        // passes as DATE_OUTPUT_FORMAT.
        assertEquals(Arrays.asList(new SimpleDateFormat("yyyy-MM-dd").format(date)), values(r, "P_DAY"));
        // An unparsable date leaves the record as it was.
        assertEquals(2, pvals(h.getEmitted().get(1)).size());
    }

    @Test(expected = AdapterException.class)
    public void missingInputPropertyAborts() throws Exception {
        // Only the output property is configured, so the run must abort before it emits anything.
        new DateManipulator().execute(config("DATE_OUTPUT_PROP=P_DAY"), handler(input(rec("P_DATE=x"))));
    }
}

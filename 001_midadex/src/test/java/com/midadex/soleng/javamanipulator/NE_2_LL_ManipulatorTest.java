/*
 * Feeds easting and northing properties, named by the EASTING_PROP and NORTHING_PROP
 * pass-throughs, to NE_2_LL_Manipulator. It checks that a valid pair yields P_LATITUDE,
 * P_LONGITUDE and a combined P_LATLONG. A non-numeric easting leaves its record unchanged, and a
 * missing EASTING_PROP throws AdapterException.
 */
package com.midadex.soleng.javamanipulator;

import static com.midadex.soleng.javamanipulator.Fixtures.*;
import static org.junit.Assert.*;

import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.HarnessAdapterHandler;
import com.midadex.edf.adapter.Record;

import java.util.Arrays;

import org.junit.Test;

public class NE_2_LL_ManipulatorTest {

    @Test
    public void convertsGridReferenceToWgs84() throws Exception {
        // The Ordnance Survey's worked example; WGS84 about 52.65798 N, 1.71605 E.
        HarnessAdapterHandler h = handler(input(
                rec("P_ID=1", "E=651409.903", "N=313177.270"),
                rec("P_ID=2", "E=not a number", "N=313177.270")));
        new NE_2_LL_Manipulator().execute(config("NORTHING_PROP=N", "EASTING_PROP=E"), h);

        assertEquals(Arrays.asList("1", "2"), ids(h.getEmitted()));
        Record r = h.getEmitted().get(0);
        // The outputs are parsed back as doubles and compared within 1e-4 degrees, because the
        // text form carries more digits than the expected values.
        double lat = Double.parseDouble(values(r, "P_LATITUDE").get(0));
        double lng = Double.parseDouble(values(r, "P_LONGITUDE").get(0));
        assertEquals(52.65798, lat, 1e-4);
        assertEquals(1.71605, lng, 1e-4);
        // P_LATLONG must be the same two doubles in their Double.toString form, joined by a comma
        // with no space.
        assertEquals(Arrays.asList(lat + "," + lng), values(r, "P_LATLONG"));
        // Three properties means record 2 keeps only P_ID, E and N, with no coordinates added.
        assertEquals(3, pvals(h.getEmitted().get(1)).size());
    }

    @Test(expected = AdapterException.class)
    public void missingEastingPassThroughAborts() throws Exception {
        new NE_2_LL_Manipulator().execute(config("NORTHING_PROP=N"), handler(input(rec("N=1"))));
    }
}

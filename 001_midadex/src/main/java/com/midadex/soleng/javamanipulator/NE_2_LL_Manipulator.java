/*
 * Reads every record from each handler input in turn and looks for the configured northing and
 * easting properties. When both parse as numbers, it converts the pair to latitude and longitude
 * and adds them to the record as three properties. Every record is emitted whether or not the
 * conversion succeeded. A missing NORTHING_PROP or EASTING_PROP setting aborts the run before any
 * record is read.
 */
package com.midadex.soleng.javamanipulator;

import com.midadex.edf.adapter.Adapter;
import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;

import java.util.logging.Logger;

import uk.me.jstott.jcoord.LatLng;
import uk.me.jstott.jcoord.OSRef;

/**
 *         <p/>
 *         This adapter performs the following conversions:
 *         <ul/>
 *         <li/>Converts northing/easting into latitude/longitude
 */
public class NE_2_LL_Manipulator implements Adapter {
    private static final String PASSTHROUGH_NORTHING = "NORTHING_PROP";
    private static final String PASSTHROUGH_EASTING = "EASTING_PROP";
    private static final String PASSTHROUGH_LATITUDE = "LATITUDE_PROP";
    private static final String PASSTHROUGH_LONGITUDE = "LONGITUDE_PROP";
    private static final String PASSTHROUGH_LATLONG = "LATLONG_PROP";
    private static final Logger logger = Logger.getLogger(NE_2_LL_Manipulator.class.getName());


    public void execute(AdapterConfig config, AdapterHandler handler)
            throws AdapterException {
        String northingprop = config.first(PASSTHROUGH_NORTHING);
        String eastingprop = config.first(PASSTHROUGH_EASTING);
        // The output property names fall back to P_LATITUDE, P_LONGITUDE and P_LATLONG; northing
        // and easting have no default and are checked below.
        String latitudeprop = config.firstOrDefault(PASSTHROUGH_LATITUDE, "P_LATITUDE");
        String longitudeprop = config.firstOrDefault(PASSTHROUGH_LONGITUDE, "P_LONGITUDE");
        String latlongprop = config.firstOrDefault(PASSTHROUGH_LATLONG, "P_LATLONG");

        if (northingprop == null) {
            throw new AdapterException("NORTHING_PROP passthrough not specified; aborting.");
        }
        if (eastingprop == null) {
            throw new AdapterException("EASTING_PROP passthrough not specified; aborting.");
        }

        // Inputs are drained one after another, and each input is read until getRecord returns
        // null.
        for (int inp = 0; inp != handler.getNumInputs(); inp++) {

            boolean hasMoreRecords = true;

            long currentRecord = 0;

            while (hasMoreRecords) {

                Record rec = handler.getRecord(inp);

                if (rec != null) {
                    currentRecord++;

                    Double northingValue = null;
                    Double eastingValue = null;
                    for (PVal prop : rec) {
                        // Only the first value that parses is kept for each property, because the
                        // null check skips later duplicates. A value that fails to parse is logged
                        // and leaves the field null, so a later occurrence can still fill it:
                        // northing "abc" followed by "180000" gives 180000.
                        if (null == northingValue && prop.getName().equals(northingprop)) {
                            try {
                                northingValue = new Double(prop.getValue());
                            } catch (NumberFormatException nfe) {
                                logger.warning("Invalid northing value (" + prop.getValue() + "); ignoring.");
                            }
                        }
                        if (null == eastingValue && prop.getName().equals(eastingprop)) {
                            try {
                                eastingValue = new Double(prop.getValue());
                            } catch (NumberFormatException nfe) {
                                logger.warning("Invalid easting value (" + prop.getValue() + "); ignoring.");
                            }
                        }
                    }

                    // If either value is missing, the record is emitted without the new
                    // properties.
                    if (northingValue != null && eastingValue != null) {
                        try {
                            // OSRef takes easting first and northing second, the reverse of the
                            // order in which they are read above.
                            OSRef osRef = new OSRef(eastingValue, northingValue);
                            LatLng latLng = osRef.toLatLng();
                            // The coordinates are converted to WGS84 before lat and lng are read
                            // from latLng.
                            latLng.toWGS84();
                            double lat = latLng.getLat();
                            double lng = latLng.getLng();

                            rec.add(new PVal(latitudeprop, Double.toString(lat)));
                            rec.add(new PVal(longitudeprop, Double.toString(lng)));
                            // The combined value joins both numbers with a comma and no space, for
                            // example "51.5,-0.12".
                            rec.add(new PVal(latlongprop, Double.toString(lat) + ","
                                    + Double.toString(lng)));

                        } catch (Exception e) {
                            // A conversion failure is only logged, so the record still goes out
                            // below.
                            logger.warning("Error while converting northing/easting ("
                                    + eastingValue
                                    + ","
                                    + northingValue
                                    + "): " + e.getMessage());
                        }
                    }
                    // Each record read is emitted exactly once.
                    handler.emit(rec);

                } else {
                    // A null record means this input is exhausted, so the loop moves on to the
                    // next input.
                    hasMoreRecords = false;
                }
            }
        }

    }
}

package com.midadex.soleng.javamanipulator;

import com.midadex.edf.adapter.Adapter;
import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;
import com.midadex.soleng.javamanipulator.util.RecordIterator;
import com.midadex.soleng.javamanipulator.util.RecordUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Parses the dates found in the configured input property and adds minutes, hours and days elapsed since each date,
 * optionally re-formatting the date into an output property.
 */
public class DateManipulator implements Adapter {


    private static final Logger logger = Logger.getLogger(DateManipulator.class.getName());

    /*
       * (non-Javadoc)
       *
       * @see com.midadex.edf.adapter.Adapter#execute(com.midadex.edf.adapter.AdapterConfig,
       *      com.midadex.edf.adapter.AdapterHandler)
       */
    public void execute(AdapterConfig config, AdapterHandler handler)
            throws AdapterException {

        // The property is required; the rest fall back to the defaults shown.
        String dateInputProp = config.requiredFirst("DATE_INPUT_PROP");
        String dateInputFormat = config.firstOrDefault("DATE_INPUT_FORMAT", "yyyy-MM-dd HH:mm:ss ZZZ");
        String dateOutputProp = config.first("DATE_OUTPUT_PROP");
        String dateOutputFormat = config.firstOrDefault("DATE_OUTPUT_FORMAT", "yyyy-MM-dd HH:mm:ss ZZZ");
        String daysAgoProp = config.firstOrDefault("DAYS_AGO_PROP", "DaysAgo");
        String hoursAgoProp = config.firstOrDefault("HOURS_AGO_PROP", "HoursAgo");
        String minutesAgoProp = config.firstOrDefault("MINUTES_AGO_PROP", "MinutesAgo");

        // Shared across every record of this run; SimpleDateFormat is not thread-safe, so the
        // adapter must not be run from several threads.
        SimpleDateFormat inFormat = new SimpleDateFormat(dateInputFormat);
        SimpleDateFormat outFormat = new SimpleDateFormat(dateOutputFormat);

        RecordIterator recit = new RecordIterator(handler);
        // Taken once so every record is measured against the same instant.
        Date now = new Date();
        int one_minute = 60 * 1000; // Milliseconds in one minute

        // With no output property, or with the same format as the input, no reformatted value is
        // added.
        boolean reformatOutputDate = (null != dateOutputProp) && !dateInputFormat.equals(dateOutputFormat);

        for (Record rec : recit) {
            // Get our date input properties in a List
            List<String> sourceDates = RecordUtils.getPropertyValues(rec, dateInputProp);
            // We will put whatever Date objects we get into an output List
            List<Date> outDates = new ArrayList<Date>();

            // Parse all dates we got
            for (String sourceDate : sourceDates) {
                // A value that fails to parse is logged and skipped; the other values of the
                // record are still processed.
                try {
                    // Parse source date w/ input date format
                    Date d = inFormat.parse(sourceDate);

                    // Only put the Date into outDates list if it is not null
                    if (null != d) {
                        outDates.add(d);
                    }
                } catch (ParseException e) {
                    logger.warning(e.getMessage());
                }
            }

            // For every date we got, do the manipulation we were asked for
            for (Date dateCreated : outDates) {
                // Add DaysAgo, HoursAgo, MinutesAgo
                try {
                    // We want the ceiling of this double since
                    // if its been one minute and 10 milliseconds ago
                    // minutesSinceCreated should be two, not one.
                    double minutesSinceCreated_double = Math.ceil((now.getTime() - dateCreated.getTime()) / (double) one_minute);

                    // Example: 90.5 minutes rounds up to 91 minutes, 91/60 rounds to 2 hours, and
                    // 2/24 is 0 days.
                    Integer minutesSinceCreated_int = (int) Math.round(minutesSinceCreated_double);
                    Integer hoursSinceCreated_int = (int) Math.round(minutesSinceCreated_double / 60.0);
                    // Days are rounded from the hours; 47 hours gives 2 days.
                    Integer daysSinceCreated_int = (int) Math.round(hoursSinceCreated_int / 24.0);

                    // A record with several dates gets one set of these values per date, all under
                    // the same names.
                    rec.add(new PVal(minutesAgoProp, minutesSinceCreated_int.toString()));
                    rec.add(new PVal(hoursAgoProp, hoursSinceCreated_int.toString()));
                    rec.add(new PVal(daysAgoProp, daysSinceCreated_int.toString()));
                } catch (Exception e) {
                    logger.warning(e.getMessage());
                }

                // Format output date
                try {
                    // Only do this if we have the name of an output date property and formats different than input format
                    if (reformatOutputDate) {
                        rec.add(new PVal(dateOutputProp, outFormat.format(dateCreated)));
                    }
                } catch (Exception e) {
                    logger.warning(e.getMessage());
                }
            }

            // Emit Record
            handler.emit(rec);
        }
    }

} // End of DateManipulator class

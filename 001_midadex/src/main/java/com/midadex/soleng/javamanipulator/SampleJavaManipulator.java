package com.midadex.soleng.javamanipulator;

import com.midadex.edf.adapter.Adapter;
import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies the first SourceProp value of each record into a new TargetProp property, then emits
 * every record, changed or not.
 */
public class SampleJavaManipulator implements Adapter {

    private static final String PASSTHROUGH_SOURCEPROP = "SourceProp";
    private static final String PASSTHROUGH_TARGETPROP = "TargetProp";

    private Logger logger = Logger.getLogger(this.getClass().getName());

    @Override
    public void execute(AdapterConfig config, AdapterHandler handler) throws AdapterException {

        String sourceprop = config.first(PASSTHROUGH_SOURCEPROP);
        String targetprop = config.first(PASSTHROUGH_TARGETPROP);

        // Both pass-throughs are checked before any record is read, so a missing one aborts the
        // run with nothing emitted.
        if(sourceprop == null) {
            throw(new AdapterException("SourceProp passthrough not specified; aborting"));
        }

        if(targetprop == null) {
            throw(new AdapterException("TargetProp passthrough not specified; aborting"));
        }

        // A manipulator may have MANY input sources into the component
        // So we process each input source separately from one another
        for(int inp=0; inp < handler.getNumInputs(); inp++) {

            // For debug purposes, keep track of the number of records processed for each input source
            long currentRecord = 0;

            // Process all records in the input source
            Record rec = null;
            // Records are emitted in the order they are read, one input source at a time.
            while((rec = handler.getRecord(inp)) != null) {

                currentRecord++;
                
                // For this record, iterate through all the properties and find one that matches
                // the passthough property to look at.
                String sourcepropValue = null;

                // Only the first matching property is copied; later values of a multi-valued
                // SourceProp are ignored.
                for(PVal prop : rec) {
                    if(prop.getName().equals(sourceprop)) {
                        // Found the SourceProp property, get the value and exit out of look
                        sourcepropValue = prop.getValue();
                        break;
                    }
                }

                // Found a value for the given SourceProp, create the TargetProp
                // into this record.
                if(sourcepropValue != null) {
                    // If the record already has TargetProp, this adds another value rather than
                    // replacing the old one.
                    rec.add(new PVal(targetprop, sourcepropValue));
                    if(logger.isLoggable(Level.INFO)) {
                        logger.info("Input source: " + inp + "; Record " + currentRecord + ": found " + sourceprop + "=\""+ sourcepropValue + "\", copying to " + targetprop);
                    }
                }

                // emit the record, either unchanged or modified
                handler.emit(rec);
            }
        }
    }
}

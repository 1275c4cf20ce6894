package com.midadex.soleng.javamanipulator;

import com.midadex.edf.adapter.Adapter;
import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expression adapter
 * <p/>
 */
public class RegexManipulator implements Adapter {
    /**
     * Each pass-through name has the form OldField,NewField,GroupNumber[,GroupNumber...] and its values are regular expressions.
     * When a value of OldField fully matches one of the expressions, the listed captured groups are joined with spaces and added
     * to the record as NewField.
     * <pre>{@code
     * <adapter>
     * <type>JavaManipulator</type>
     * <name>regexmani</name>
     * <version>1.0</version>
     * <pass-through>
     * <name>P_DESCRIPTION,P_SUMMARY,1,2</name>
     * <value>^(.*,).*(,.*)$</value>
     * </pass-through>
     * <pass-through>
     * <name>P_ID,P_ID_PREFIX,1</name>
     * <value>^(.*);.*$</value>
     * </pass-through>
     * </adapter>
     * }</pre>
     *
     * @param config  the adapter configuration {@link AdapterConfig}.
     * @param handler the adapter handler {@link AdapterHandler}.
     * @throws AdapterException if any problem occurs during adapter execution.
     */
    public void execute(AdapterConfig config, AdapterHandler handler) throws AdapterException {
        Record record = null;
        //
        // Create a logger for our use
        //
        Logger logger = Logger.getLogger("com.midadex.soleng.javamanipulator.RegexManipulator");

        Set<String> nameSet = config.nameSet();
        if (nameSet != null && nameSet.isEmpty() == false) {
            String[] nameArray = nameSet.toArray(new String[0]);
// Go through each record
            while ((record = handler.getRecord()) != null) {
                // New values are collected first and appended after the loop, so the record is not
                // changed while it is being iterated.
                List<PVal> pvalsList = new ArrayList<PVal>();
                // For each record get the fields it may have
                for (PVal pval : record) {
                    // Each name is re-tokenized for every property; a bad name throws only once a
                    // record reaches this point.
                    for (int k = 0; k < nameArray.length; k++) {
                        String configName = nameArray[k];
                        String[] configVals = config.get(configName);
                        // Example: name "P_ID,P_ID_PREFIX,1" gives oldField P_ID, newField
                        // P_ID_PREFIX and group 1.
                        StringTokenizer tok = new StringTokenizer(configName, ",");
                        if (tok.countTokens() < 3)
                            throw new AdapterException("Pass through item name must have at least OldField,NewField,GroupNumber");
                        String oldField = tok.nextToken();
                        String newField = tok.nextToken();
                        // remaining tokens are the group numbers, kept so every regex can use them
                        List<String> groupTokens = new ArrayList<String>();
                        while (tok.hasMoreTokens()) {
                            groupTokens.add(tok.nextToken());
                        }

                        // Field names are compared without regard to case.
                        if (pval.getName().equalsIgnoreCase(oldField)) {
                            // check it against each configvalue for match
                            for (int i = 0; i < configVals.length; i++) {
                                logger.log(Level.INFO, "Regex: " + configVals[i] + " Field: " + oldField);
// pval.value is compared to configvals pattern
                                Pattern p = Pattern.compile(configVals[i]);
                                Matcher m = p.matcher(pval.getValue());
                                // matches() needs the whole value to match, not just part of it.
                                if (m.matches() == true) {
                                    logger.log(Level.INFO, "Matched");
                                    StringBuffer value = new StringBuffer();
                                    for (String groupToken : groupTokens) {
                                        // A group that did not take part adds nothing; a group
                                        // number that is not a number or is out of range throws.
                                        String group = m.group(Integer.parseInt(groupToken));
                                        if (group != null) {
                                            value.append(group);
                                            value.append(" ");
                                        }
                                    }
                                    // The trailing space is removed; a value that is blank after
                                    // trimming is not added.
                                    String valuestring = value.toString().trim();
                                    if (valuestring.length() > 0) {
                                        PVal newVal = new PVal(newField, valuestring);
                                        pvalsList.add(newVal);
                                    }
                                } else {
                                    logger.log(Level.INFO, "No Match");
                                }
                            }
                        }
                    }
                }
// Append the new fields to the record if there are any
                if (pvalsList != null && pvalsList.size() > 0) {
                    PVal[] pvals = pvalsList.toArray(new PVal[0]);
                    record.add(pvals);
                }
                handler.emit(record);
            }
        } else
            throw new AdapterException("At least one regular expression must be passed through");
    }
}

package com.midadex.soleng.javamanipulator;

import com.midadex.edf.adapter.Adapter;
import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;
import com.midadex.soleng.javamanipulator.util.ConfigUtils;
import com.midadex.soleng.javamanipulator.util.RecordIterator;

import java.util.ArrayList;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.Util;

/**
 * Java manipulator that uses Jakarta ORO
 * <p/>
 */
public class RegexpPropertyFilter implements Adapter {
    /*
    * =====================================================================================
    * Configuration parameter names of the adapter as found in adapters.xml.
    *
    * These should match the <NAME> tags as defined in the <pass-through > tags
    * in adapters.xml
    * ====================================================================================
    */
    private final static String SOURCE_PROPERTY = "SOURCE_PROPERTY";
    private final static String MATCHING_REGEX = "MATCH";
    private final static String SUBSTITUTION_PROPERTY = "SUBSTITUTION";
    private final static String TARGET_PROPERTY = "TARGET_PROPERTY";
    private final static String WHITESPACE_MATCH = "WHITESPACE";
    /**
     * Matches a value made only of whitespace, including an empty one.
     */
    private static final String WHITESPACE_PATTERN = "^[^\\S]*$";

    /*
       * (non-Javadoc)
       *
       * @see com.midadex.edf.adapter.Adapter#execute(com.midadex.edf.adapter.AdapterConfig,
       *      com.midadex.edf.adapter.AdapterHandler)
       */
    public void execute(AdapterConfig config, AdapterHandler handler)
            throws AdapterException {
        /*
                * =====================================================================================
                * Find out which logger we're using
                * ====================================================================================
                */
        Logger log = Logger.getLogger(this.getClass().getName());

        /*
                * =====================================================================================
                * Make sure we can grab the configuration parameter SOURCE_PROPERTY
                * ====================================================================================
                */
        Set<String> sourceSet = null;
        String matchexpr = null;
        String substexpr = null;
        String targetProp = null;

        // SOURCE_PROPERTY may hold several property names, so read the whole collection
        sourceSet = config.map.get(SOURCE_PROPERTY);
        if ((sourceSet == null) || sourceSet.isEmpty()) {
            throw new AdapterException(
                    "ERROR: Required pass-through property \"" + SOURCE_PROPERTY + "\" not found.  Aborting.");
        }

        // MATCH is required
        matchexpr = ConfigUtils.getRequiredSingletonValue(config, MATCHING_REGEX);

        // prepare to compile and compose the above patterns from strings
        Perl5Compiler compiler = new Perl5Compiler();
        PatternMatcher matcher = new Perl5Matcher();

        Pattern pattern = null;
        if ((matchexpr != null) && (!"".equals(matchexpr))) {
            if (matchexpr.equals(WHITESPACE_MATCH)) {
                try {
                    // The whitespace pattern is compiled with a different flag value than user
                    // patterns.
                    pattern = compiler.compile(WHITESPACE_PATTERN, Perl5Compiler.READ_ONLY_MASK | Perl5Compiler.MULTILINE_MASK
                            | Perl5Compiler.CASE_INSENSITIVE_MASK);
                } catch (MalformedPatternException e) {
                    throw new AdapterException("ERROR: whitespace pattern <" + WHITESPACE_PATTERN +
                            "> could not compile: " + e.getMessage(), e);
                }
            } else {
                try {
                    pattern = compiler.compile(matchexpr, Perl5Compiler.READ_ONLY_MASK | Perl5Compiler.MULTILINE_MASK);
                } catch (MalformedPatternException e) {
                    throw new AdapterException("ERROR: given pattern <" + matchexpr + "> is invalid: " + e.getMessage(), e);
                }
            }
        } else {
            // no exception here: without a pattern the records are passed through unchanged
            log.severe("ERROR: no \"" + MATCHING_REGEX + "\" pass through value. Skipping adapter.");
        }

        substexpr = ConfigUtils.getNonRequiredSingletonValue(config, SUBSTITUTION_PROPERTY);
        Perl5Substitution substitution = null;
        // INTERPOLATE_ALL lets $1-style group references in the substitution be filled from each
        // match.
        if (substexpr != null) {
            substitution = new Perl5Substitution(substexpr, Perl5Substitution.INTERPOLATE_ALL);
        }

        targetProp = ConfigUtils.getNonRequiredSingletonValue(config, TARGET_PROPERTY);

        // this keeps track of the property positions, in the pval array, to remove when
        // no target property and no substitution are specified and the match succeeds;
        // size will grow dynamically
        ArrayList<Integer> propsToRemove = null;
        // The removal list exists only when there is no target property, and only that branch uses
        // it.
        if (targetProp == null) {
            propsToRemove = new ArrayList<Integer>();
        }

        if (log.isLoggable(Level.INFO)) {
            for (String sourcePropLogInfo : sourceSet) {
                log.info(SOURCE_PROPERTY + ": " + sourcePropLogInfo);
            }
            log.info(MATCHING_REGEX + ": " + matchexpr);
            log.info(SUBSTITUTION_PROPERTY + ": " + substexpr);
            log.info(TARGET_PROPERTY + ": " + targetProp);
            log.info("About to perform the manipulations on the records...");
        }

        for (Record record : new RecordIterator(handler)) {
            if (pattern != null) {
                PVal[] pvals = record.toArray();
                ArrayList<PVal> targets = new ArrayList<PVal>();

                // check if property names match any we are looking for
                for (String sourceProperty : sourceSet) {
                    for (int i = 0; i < pvals.length; i++) {
                        // is this a matching property?
                        String name = pvals[i].getName();
                        if (name.equals(sourceProperty)) {
                            // record.get(i) is read alongside pvals[i], so pvals must keep the
                            // same order as the record.
                            String pval = record.get(i).getValue();
                            // run comparative expression against string value
                            if (matcher.contains(pval, pattern)) {
                                if (substitution == null) {
                                    if (targetProp == null) {
                                        // if no target is specified and no substitution, remove pval array element
                                        propsToRemove.add(i);
                                    } else {
                                        // capture all (even successive instances) of the match
                                        PatternMatcherInput pmi = new PatternMatcherInput(pval);
                                        // Each call continues after the last match, so every
                                        // occurrence becomes its own target value.
                                        while (matcher.contains(pmi, pattern)) {
                                            targets.add(new PVal(targetProp, matcher.getMatch().toString()));
                                        }
                                    }
                                } else {
                                    // do substitution (with group replacement)
                                    String subst = Util.substitute(matcher, pattern, substitution, pval, Util.SUBSTITUTE_ALL);
                                    // if no target is specified and there's a substitution, reset the pval array element value to be substituted
                                    if (targetProp == null) {
                                        // Changes the PVal object taken from the record, and that
                                        // object is then put in the new record.
                                        pvals[i].setValue(subst);
                                    } else {
                                        targets.add(new PVal(targetProp, subst));
                                    }
                                }
                            }
                        }
                    }
                }

                // prep the record for emitting
                if (targetProp == null) {
                    // but only actually remove the unwanted property if there's no substitution,
                    // otherwise resubstitute changed value
                    // all records are emitted, even if they have no properties when finished
                    record = new Record();
                    if (substitution != null) {
                        record.add(pvals);
                    } else {
                        // If one index were listed twice, because two source names are equal, this
                        // array would have empty slots left over.
                        PVal[] newPvals = new PVal[pvals.length - propsToRemove.size()];
                        int j = 0;
                        for (int i = 0; i < pvals.length; i++) {
                            if (!propsToRemove.contains(i)) {
                                newPvals[j++] = pvals[i];
                            }
                        }
                        record.add(newPvals);
                        // Cleared for each record because the list is shared across the whole run.
                        propsToRemove.clear();
                    }
                } else {
                    // Matches are added to the original record, which keeps its other properties.
                    record.add(targets.toArray(new PVal[0]));
                }
            }

            // emit the record with all the property values that were the intent of the filter ...
            try {
                // An emit failure is logged and ends the run with the same exception.
                handler.emit(record);
            } catch (AdapterException e) {
                log.severe("ERROR EMITTING RECORD: " + e.toString());
                throw e;
            }
        }

        if (log.isLoggable(Level.INFO)) log.info("Property Filter completed successfully.");
    }
}

package com.midadex.soleng.javamanipulator;

import com.midadex.edf.adapter.Adapter;
import com.midadex.edf.adapter.AdapterConfig;
import com.midadex.edf.adapter.AdapterException;
import com.midadex.edf.adapter.AdapterHandler;
import com.midadex.edf.adapter.PVal;
import com.midadex.edf.adapter.Record;

import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Replaces every match of PATTERN in each INPUT_PROP value with a space and adds the non-blank
 * results under OUTPUT_PROP.
 */
public final class TextCleaner implements Adapter {

  private static final Logger log = Logger.getLogger(TextCleaner.class
      .getName());
  /**
   * Control or punctuation characters, except period, hyphen, apostrophe, double quote and comma.
   * For example, "a_b!" becomes "a b " and "it's, done." is unchanged.
   */
  private static final String defaultPattern = "[\\p{Cntrl}\\p{Punct}&&[^\\.\\-'\",]]";
  /**
   * The compiled pattern of the current thread, so an execute call running at the same time with
   * another PATTERN does not change it.
   */
  private static final ThreadLocal<Pattern> replace = new ThreadLocal<Pattern>();

  public void execute(AdapterConfig config, AdapterHandler handler) {
    boolean hasMoreRecords = true;
    int recsProcessed = 0;
    String inputTextProp = null;
    String outputTextProp = null;
    String replacePattern = defaultPattern;

    try {
        /**
         * The required passthroughs for this component are INPUT_PROP and
         * OUTPUT_PROP.  An error will be logged if the necessary pass-through 
         * property is NOT in the configuration.
         */
      inputTextProp = config.requiredFirst("INPUT_PROP");
      outputTextProp = config.requiredFirst("OUTPUT_PROP");

        /**
         * By default, the PATTERN pass-through will be the defaultPattern. If
         * the PATTERN section of the configuration does not compile, an error
         * is logged and the Pattern reverts to the defaultPattern.
         */
      replacePattern = config.firstOrDefault("PATTERN", defaultPattern);
    } catch (AdapterException ae) {
      log.severe("ERROR GETTING INPUT_PROP AND OUTPUT_PROP PASSTHROUGHS: "
          + ae.toString());
    }

    // This runs even when the pass-through lookup failed; in that case the check below skips all
    // records.
    compileReplacePattern(replacePattern);

    if ((null != inputTextProp) && (null != outputTextProp)) {
      while (hasMoreRecords) {
        Record rec = null;

        // A failed read leaves rec null, which ends the loop, so a read error stops processing
        // instead of skipping one record.
        try {
          rec = handler.getRecord();
        } catch (AdapterException ae) {
          log.severe("ERROR: " + ae.toString());
        }

        if (rec != null) {
          Record cleanedRec = clean(rec, inputTextProp, outputTextProp);
          recsProcessed++;
          log.info("processed record # " + recsProcessed);

          try {
            // An emit failure is only logged, and processing goes on with the next record.
            handler.emit(cleanedRec);
          } catch (AdapterException e) {
            log.severe("ERROR EMITTING RECORD: " + e.toString());
          }

        } else {
          hasMoreRecords = false;
        }
      }
    } else {
      log.severe("UNABLE TO RETRIEVE INPUT_PROP AND OUTPUT_PROP PASSTHROUGHS: Please check to make sure both passthroughs are defined.");
    }
  }

  /**
   * cleans input text from passed properties
   * @param re
   * @param inputTextProp
   * @param outputTextProp
   * @return
   */
  public static Record clean(Record re, String inputTextProp, String outputTextProp) {
      // This is the same object as re, so the input record is changed in place and returned.
      Record record = re;
      String value = "";
      String cleanedValue = "";
      ArrayList<String> cleanedVals = new ArrayList<String>();

      for (PVal pval : record) {
          // look for the property you want to clean
          if (pval.getName().equals(inputTextProp)) {
              value = pval.getValue();
              cleanedValue = validText(value); //validate the text
              // A value that cleans to all spaces (for example "!!!") is dropped. Other values
              // keep their leading and trailing spaces.
              if( cleanedValue != null && !cleanedValue.trim().equals("")){
                // Don't add if the cleaned value is empty
                cleanedVals.add(cleanedValue);
              }
          }
      }
      // Every cleaned value of a multi-valued input is added, in order, after the scan of the
      // record is finished.
      if(!cleanedVals.isEmpty()){
       for (String cval : cleanedVals) {
         record.add(new PVal(outputTextProp, cval));
       }
      }
      return record;
  }

  /**
   * validate input text: replaces any characters matched by the pattern with a space.
   * The default pattern matches square brackets, curly braces, forward and backward slashes,
   * underscores, and all operators, accent marks, ampersands, @ symbols, etc.
   * The default pattern excludes commas, periods, hyphens, quotation, and apostrophes.
   *
   * @param input
   * @return output
   */
  private static String validText(String input) {

    String output = "";
    // compileReplacePattern must have run first in this thread, because replace is empty until then.
    Matcher m = replace.get().matcher(input);
    output = m.replaceAll(" ");

    return output;
  }

  /**
   * compiles the supplied pattern, falling back to the default if it is invalid
   * @param patternString
   */
  public static void compileReplacePattern(String patternString) {
    try {
      replace.set(Pattern.compile(patternString));
    } catch (PatternSyntaxException pse) {
      replace.set(Pattern.compile(defaultPattern));
      log.severe("INVALID REPLACE PATTERN, REVERTING TO DEFAULT.  INVALID PATTERN WAS: "
          + patternString + " ... ERROR WAS: " + pse.toString());
    }

  }

}

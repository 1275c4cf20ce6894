/*
 * Formats java.util.logging records as console entries: a bracketed timestamp, the level name and
 * the formatted message. When a throwable is attached, one block follows for each exception in its
 * cause chain, naming the exception class, the class and method of its top stack frame, and its
 * message.
 */
package com.midadex.soleng.eac.toolkit.logging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class ConsoleFormatter
    extends Formatter
{

    public ConsoleFormatter()
    {

    }

    public String format(LogRecord logRecord)
    {
        // A fresh formatter per call means no SimpleDateFormat, which is not thread-safe, is
        // shared between threads.
        SimpleDateFormat formatter = new SimpleDateFormat("MM.dd.yy HH:mm:ss");
        Date date = new Date(logRecord.getMillis());
        StringBuilder sb = new StringBuilder(80 * 3);
        sb.append("[");
        sb.append(formatter.format(date));
        sb.append("] ");
        sb.append(logRecord.getLevel().getName());
        sb.append(": ");
        sb.append(formatMessage(logRecord));
        if(logRecord.getThrown() != null)
        {
            sb.append("\n");
            // The loop starts with the logged exception itself, so the first 'Caused by' block
            // names it, then follows getCause until it returns null.
            for(Throwable t = logRecord.getThrown(); t != null; t = t.getCause())
            {
                sb.append("\nCaused by ");
                sb.append(t.getClass().getName());
                sb.append("\n");
                if(getFirstLineStackTrace(t) != null)
                {
                    sb.append(getFirstLineStackTrace(t));
                    sb.append(" - ");
                }
                sb.append(t.getMessage());
            }

            sb.append("\n");
        }
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Returns 'ClassName methodName' of the topmost stack frame, or null when the throwable is
     * null or its trace is empty.
     */
    private String getFirstLineStackTrace(Throwable t)
    {
        String ret = null;
        StringBuilder sb = new StringBuilder(80 * 3);
        if(t != null)
        {
            StackTraceElement elements[] = t.getStackTrace();
            if(elements.length > 0 && elements[0] != null)
            {
                StackTraceElement elem = elements[0];
                sb.append(elem.getClassName());
                sb.append(" ");
                sb.append(elem.getMethodName());
                ret = sb.toString();
            }
        }
        return ret;
    }
}

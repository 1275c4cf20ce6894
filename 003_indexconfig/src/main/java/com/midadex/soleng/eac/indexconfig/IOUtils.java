package com.midadex.soleng.eac.indexconfig;

import java.io.Closeable;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stream helpers for the index config tasks.
 */
public final class IOUtils {
    private static final Logger mLogger = Logger.getLogger(IOUtils.class.getName());

    private IOUtils() {
    }

    /**
     * Closes the given stream or writer, if any. A failure to close is logged, not thrown.
     * @param closeable the stream or writer to close; may be <code>null</code>
     */
    public static void safeClose(final Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Swallowing the failure keeps a close in a finally block from replacing the exception
        // that led there.
        try {
            closeable.close();
        } catch (final IOException e) {
            // The stack trace is logged along with the message.
            mLogger.log(Level.WARNING, "Unable to close stream: " + e.getMessage(), e);
        }
    }
}

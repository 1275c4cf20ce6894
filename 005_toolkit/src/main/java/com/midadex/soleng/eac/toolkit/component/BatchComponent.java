package com.midadex.soleng.eac.toolkit.component;

import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.util.List;

/**
 * A batch component is a component that processes some data and stops
 * when done. This class provides some abstraction of the start, wait, and terminate
 * process, as well as some convenience methods.
 *
 */
public class BatchComponent extends Component {

    /**
     * Start all components, wait for them to complete, and check they succeeded. This method
     * will not return until all components finish running. If any component fails, then
     * an exception is thrown.
     * @param components the batch components to run
     * @throws EacCommunicationException error calling Component Manager
     * @throws EacComponentControlException a component work failed
     */
    public static void runInParallel(List<BatchComponent> components)
        throws EacCommunicationException, EacComponentControlException {
        // A null list is a no-op rather than an error; an empty list also returns at once.
        if (components != null) {
            // Start all components before waiting for any to finish
            // that way they all (should) run in parallel.
            for (BatchComponent comp : components) {
                comp.start();
            }

            // Waiting runs in list order, so a slow early component delays the check of later
            // ones; the first failure found throws and the rest are neither waited on nor stopped.
            for (BatchComponent comp : components) {
                // A false result means the wait itself did not complete, which is reported apart
                // from a component that ran and failed.
                if (!comp.waitForFinished()) {
                    throw new EacComponentControlException("Error occurred waiting "
                        + "for batch component '" + comp.getElementId() + "' to complete.");
                }

                // A component can finish waiting normally and still report failure, so both checks
                // are needed.
                if (comp.isFailed()) {
                    throw new EacComponentControlException("Batch component  '"
                        + comp.getElementId() + "' failed.");
                }
            }
        }
    }

    /**
     * Regular run method to start the component, wait for it to finish, and
     * throw an exception if it fails.
     * @throws EacCommunicationException error calling Component Manager
     * @throws EacComponentControlException the batch component failed
     */
    public void run() throws EacCommunicationException, EacComponentControlException {
        // Blocks until the component stops; unlike runInParallel, the message names the log
        // directory and host.
        this.start();

        if (!this.waitForFinished()) {
            // The log path is resolved only on the error path, after the wait, so a successful run
            // never builds it.
            String absLogDir = PathUtils.getAbsolutePath(getWorkingDir(), getLogDir());
            throw new EacComponentControlException("Error occurred waiting for batch component '"
                + getElementId() + "' to complete. Refer to component logs in " + absLogDir
                + " on host " + getHostId() + ".");
        }

        // Check if the component reports failure. If so throw an exception
        if (this.isFailed()) {
            String absLogDir = PathUtils.getAbsolutePath(getWorkingDir(), getLogDir());
            throw new EacComponentControlException("Batch component  '"
                + getElementId() + "' failed. Refer to component logs in " + absLogDir
                + " on host " + getHostId() + ".");
        }
    }

}

package com.midadex.soleng.eac.toolkit.component;

import bsh.EvalError;
import bsh.Interpreter;

import com.midadex.eac.client.StateType;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.AppControlException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.script.Script;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a server component in the EAC.
 * <p/>
 * In addition to extending the <code>Component</code> class, <code>ServerComponent</code> implements higher-level lifecycle operations, such as "cycle",
 * as well as managing start and stop timeouts.
 */
public class ServerComponent extends Component {

    /* Class variables. */
    private long startupTimeout = 90;
    /* Logger. */
    private static Logger log = Logger.getLogger(ServerComponent.class.getName());

    /* Property keys. */
    private static final String SHUTDOWN_TIMEOUT = "shutdownTimeout";
    /**
     * Both settings are read from component properties on every call, not cached, so they can
     * change between calls.
     */
    private static final String NUM_IDLE_SECONDS_AFTER_STOP = "numIdleSecondsAfterStop";

    /* Scripts run after startup and before shutdown. */
    private Script preShutdownScript;
    private Script postStartupScript;

    /**
     * Convenience method which allows users to start a list of components in parallel. This method invokes an asynchronous start on each component, waits
     * for each component to start, then invokes the <code>postStartupScript</code> on each component.
     *
     * @param components list of server components to start in parallel.
     * @throws com.midadex.soleng.eac.toolkit.exception.EacCommunicationException
     *          unable to communicate with the EAC.
     * @throws com.midadex.soleng.eac.toolkit.exception.EacComponentControlException
     *          a component fails to start, or a timeout occurs.
     */
    public static void startInParallel(List<ServerComponent> components)
            throws EacCommunicationException, EacComponentControlException {

        if (components != null) {

            //spawn threads to start each component
            for (ServerComponent comp : components) {
                // All starts are issued before any wait, so the components come up concurrently.
                // Exceptions inside the start threads are only logged, and a failure shows up
                // later as a timeout or an inactive state.
                comp.startAsynchronously();
            }

            //wait for components to have started
            for (ServerComponent comp : components) {
                // The timeouts run one after another: each component's timeout is measured from
                // the moment its own wait begins, so later components effectively get extra time.
                if (!comp.waitForStarted()) {
                    String absLogDir = PathUtils.getAbsolutePath(comp.getWorkingDir(), comp.getLogDir());
                    // The first failure throws right away; the components after it are not waited
                    // on, and no post-startup script runs for any component.
                    throw new EacComponentControlException("Server component '" + comp.getElementId()
                            + "' did not start in the allotted startup time." + "Refer to component logs in " + absLogDir + " on host " + comp
                            .getHostId() + ".");
                }

                if (!comp.isActive()) {
                    //didn't time out, but component is not active
                    String absLogDir = PathUtils.getAbsolutePath(comp.getWorkingDir(), comp.getLogDir());
                    throw new EacComponentControlException("Server component '" + comp.getElementId()
                            + "' failed to start. Refer to component logs in " + absLogDir + " on host " + comp.getHostId() + ".");
                }
            }

            //invoke post-startup scripts for each component
            for (ServerComponent comp : components) {
                // Post-startup scripts run only after every component has been confirmed active.
                comp.runPostStartupScript();
            }
        }
    }

    /**
     * Convenience method which allows users to stop a list of components in parallel. This method invokes the <code>preShutdownScript</code> on each
     * component, invokes an asynchronous stop on each component, then waits for each component to stop.
     *
     * @param components list of server components to stop in parallel.
     * @throws com.midadex.soleng.eac.toolkit.exception.EacCommunicationException
     *          unable to communicate with the EAC.
     * @throws com.midadex.soleng.eac.toolkit.exception.EacComponentControlException
     *          a component fails to stop, or a timeout occurs.
     */
    public static void stopInParallel(List<ServerComponent> components)
            throws EacCommunicationException, EacComponentControlException {

        if (components != null) {

            for (ServerComponent comp : components) {
                // All pre-shutdown scripts finish before any stop is issued.
                comp.runPreShutdownScript();
            }

            for (ServerComponent comp : components) {
                comp.stopAsynchronously();
            }

            for (ServerComponent comp : components) {
                // Unlike stop(), the idle pause after stopping is never applied here.
                if (!comp.waitForStopped()) {
                    String absLogDir = PathUtils.getAbsolutePath(comp.getWorkingDir(), comp.getLogDir());
                    throw new EacComponentControlException("Server component '" + comp.getElementId()
                            + "' did not stop in the allotted shutdown time." + "Refer to component logs in " + absLogDir + " on host " + comp
                            .getHostId() + ".");
                }

                if (comp.isActive()) {
                    //didn't time out, but component is still active
                    String absLogDir = PathUtils.getAbsolutePath(comp.getWorkingDir(), comp.getLogDir());
                    throw new EacComponentControlException("Server component '" + comp.getElementId()
                            + "' failed to stop. Refer to component logs in " + absLogDir + " on host " + comp.getHostId() + ".");
                }
            }
        }
    }

    /**
     * Start the server component. This method waits for the component to leave the starting state, then invokes a <code>postStartupScript</code>
     * immediately following startup.
     * <p/>
     * For more information, see {@link Component#start()}.
     *
     * @throws EacCommunicationException        unable to communicate with the EAC.
     * @throws EacComponentControlException     the component fails to start, or a timeout occurs.
     */
    @Override
    public void start()
            throws EacCommunicationException, EacComponentControlException {
        // This calls the parent class start in a background thread; its errors are only logged, so
        // failure is detected through the state checks below.
        startAsynchronously();

        //wait for the component to start
        if (!waitForStarted()) {
            // The two messages are concatenated without a space after "time.".
            String absLogDir = PathUtils.getAbsolutePath(getWorkingDir(), getLogDir());
            throw new EacComponentControlException("Server component '" + getElementId()
                    + "' did not start in the allotted startup time." + "Refer to component logs in " + absLogDir + " on host " + getHostId() + ".");
        }

        //didn't time out, but component is not active
        if (!isActive()) {
            String absLogDir = PathUtils.getAbsolutePath(getWorkingDir(), getLogDir());
            throw new EacComponentControlException("Server component '" + getElementId()
                    + "' failed to start. Refer to component logs in " + absLogDir + " on host " + getHostId() + ".");
        }

        runPostStartupScript();
    }

    /**
     * Stop the server component. This method first invokes a <code>preShutdownScript</code> and then issues a stop command.
     * <p/>
     * For more information, see {@link Component#stop()}.
     *
     * @throws EacCommunicationException   unable to communicate with the EAC.
     * @throws EacComponentControlException the component fails to stop, or a timeout occurs.
     */
    @Override
    public void stop()
            throws EacCommunicationException, EacComponentControlException {
        runPreShutdownScript();
        // This issues the parent class stop, not this override, so the pre-shutdown script runs
        // once, not again.
        stopAsynchronously();

        //wait for the component to stop
        if (!waitForStopped())  {
            String absLogDir = PathUtils.getAbsolutePath(getWorkingDir(), getLogDir());
            throw new EacComponentControlException("Server component '" + getElementId()
                    + "' did not stop in the allotted stop time." + "Refer to component logs in " + absLogDir + " on host " + getHostId() + ".");
        }

        //didn't time out, but component is still active
        if (isActive()) {
            String absLogDir = PathUtils.getAbsolutePath(getWorkingDir(), getLogDir());
            throw new EacComponentControlException("Server component '" + getElementId()
                    + "' failed to stop. Refer to component logs in " + absLogDir + " on host " + getHostId() + ".");
        }

        //if we made it here, we're good! check to see if we need to idle
        if (getNumIdleSecondsAfterStop() > 0) {
            int numIdleSeconds = getNumIdleSecondsAfterStop();
            log.info("Pausing for " + numIdleSeconds + " seconds after stopping component '" + getElementId() + "'.");
            try {
                // The multiplication is done in int, so very large idle values overflow before the
                // sleep.
                Thread.sleep(numIdleSeconds * 1000);
            } catch (InterruptedException ie) {
                // An interrupt cuts the pause short and the interrupt flag is not restored.
                log.log(Level.FINE, "Caught and ignored InterruptedException while thread was sleeping.", ie);
            }
        }
    }

    /**
     * Invokes {@code stop} in a separate thread. Catches all exceptions throws by the {@code stop} method, logging an appropriate error message.
     *
     * @throws EacCommunicationException   unable to communicate with the EAC.
     * @throws EacComponentControlException invoked on a component that is not in a running state, or an unrecoverable condition occurs in the EAC.
     */
    public void stopAsynchronously() throws EacCommunicationException, EacComponentControlException {
        new Thread() {
            @Override
            public void run() {
                try {
                    // This qualified super call reaches the parent class stop, avoiding recursion
                    // into this class's stop, which itself calls stopAsynchronously.
                    ServerComponent.super.stop();
                } catch (EacCommunicationException e) {
                    log.severe(e.getMessage());
                } catch (EacComponentControlException e) {
                    log.severe(e.getMessage());
                }
            }
        }.start();
    }

    private void runPreShutdownScript() {
        //run pre-shutdown script
        if (getPreShutdownScript() != null) {
            Script script = getPreShutdownScript();
            log.fine("Invoking pre-shutdown script '" + script.getElementId() + "'.");
            try {
                setUpScriptInterpreter(script);
                script.run();
            } catch (bsh.EvalError ee) {
                //warn and continue
                log.log(Level.WARNING, "An error occurred while setting up " + "pre-shutdown script for server component '" + getElementId() + "'.", ee);
            } catch (AppControlException ace) {
                //warn and continue
                log.log(Level.WARNING, "Caught an exception while executing " + "pre-shutdown script for server component '"
                        + getElementId() + "'.", ace);
            }
        }
    }

    private void runPostStartupScript() {
        if (getPostStartupScript() != null) {
            Script script = getPostStartupScript();
            log.fine("Invoking post-startup script '" + script.getElementId() + "'.");
            try {
                setUpScriptInterpreter(script);
                script.run();
            } catch (bsh.EvalError ee) {
                //warn and continue
                log.log(Level.WARNING, "An error occurred while setting up post-startup " + "script for server component '" + getElementId()
                        + "'.", ee);
            } catch (AppControlException ace) {
                //warn and continue
                log.log(Level.WARNING, "Caught an exception while executing " + "post-startup script for server component '"
                        + getElementId() + "'.", ace);
            }
        }
    }

    /**
     * Invokes {@code start} in a separate thread. Catches all exceptions throws by the {@code start} method, logging an appropriate error message.
     *
     * @throws EacCommunicationException   unable to communicate with the EAC.
     * @throws EacComponentControlException invoked on a component that is not in a running state, or an unrecoverable condition occurs in the EAC.
     */
    public void startAsynchronously() throws EacCommunicationException, EacComponentControlException {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The parent class start is used so the wait and the post-startup script are
                    // not repeated inside the thread.
                    ServerComponent.super.start();
                } catch (EacCommunicationException e) {
                    log.severe(e.getMessage());
                } catch (EacComponentControlException e) {
                    log.severe(e.getMessage());
                }
            }
        }.start();
    }

    /**
     * Blocks the calling thread while {@code this} component is starting or not running, up to the startup timeout.
     *
     * @return true if component left the starting and not running states, false if timeout is reached.
     * @throws EacCommunicationException   unable to communicate with the EAC.
     * @throws EacComponentControlException unable to retrieve the component's status.
     */
    public boolean waitForStarted() throws EacCommunicationException, EacComponentControlException {
        boolean ret = true;
        long startTime = System.currentTimeMillis();
        long startingTime = 0L;
        StateType status = this.getStatus();
        // NotRunning counts as "still starting" because the asynchronous start may not have taken
        // effect yet. A null status ends the wait with true, and the caller then checks isActive.
        while (status != null && (status.equals(StateType.Starting) || status.equals(StateType.NotRunning))) {
            // The timeout is in seconds, measured as wall-clock time. Example: with the default of
            // 90, about 90 one-second polls happen before this returns false.
            if (startingTime >= this.getStartupTimeout()) {
                log.warning("Component '" + this.getElementId() + "' did not start in startup timeout of " + this.getStartupTimeout() + " seconds.");
                ret = false;
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ie) {
                log.log(Level.FINE, "Caught and ignored InterruptedException while thread was sleeping.", ie);
            }
            // Elapsed time is recomputed from the clock, so time spent in getStatus calls also
            // counts toward the timeout.
            startingTime = (System.currentTimeMillis() - startTime) / 1000L;
            status = this.getStatus();
        }
        return ret;
    }

    /**
     * Blocks the calling thread while {@code this} component is active, up to the shutdown timeout.
     *
     * @return true if component is no longer active, false if timeout is reached.
     * @throws EacCommunicationException   unable to communicate with the EAC.
     * @throws EacComponentControlException unable to retrieve the component's status.
     */
    public boolean waitForStopped() throws EacCommunicationException, EacComponentControlException {
        boolean ret = true;
        long stopTime = System.currentTimeMillis();
        long stoppingTime = 0L;
        // This polls isActive, not the state type, so a component stuck in a transitional state
        // that reports inactive ends the wait at once.
        while (this.isActive()) {
            if (stoppingTime >= this.getShutdownTimeout()) {
                log.warning("Component '" + this.getElementId() + "' did not stop in stop timeout of " + this.getShutdownTimeout() + " seconds.");
                ret = false;
                break;
            }
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ie) {
                log.log(Level.FINE, "Caught and ignored InterruptedException while thread was sleeping.", ie);
            }
            // Whole seconds only: 29.9 seconds truncates to 29, so with the default timeout of 30
            // there can be one more poll.
            stoppingTime = (System.currentTimeMillis() - stopTime) / 1000L;
        }
        return ret;
    }

    /**
     * Returns a boolean indicating whether or not the component is STARTING.
     *
     * @return a boolean indicating whether or not the component is STARTING.
     * @throws EacCommunicationException   unable to communicate with the EAC.
     * @throws EacComponentControlException unable to retrieve the component's status.
     */
    public boolean isStarting() throws EacCommunicationException, EacComponentControlException {
        boolean ret = false;
        StateType status = this.getStatus();
        if (status != null && status.equals(StateType.Starting)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns a boolean indicating whether or not the component is running.
     *
     * @return a boolean indicating whether or not the component is running.
     * @throws EacCommunicationException   unable to communicate with the EAC.
     * @throws EacComponentControlException unable to retrieve the component's status.
     */
    public boolean isRunning() throws EacCommunicationException, EacComponentControlException {
        boolean ret = false;
        StateType status = this.getStatus();
        if (status != null && status.equals(StateType.Running)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Stop the component if it is active, then archive the log directory (if any backups are to be kept), then start the component.
     *
     * @throws EacCommunicationException     unable to communicate with the EAC.
     * @throws EacComponentControlException  the component fails to stop or start, or a timeout occurs.
     * @throws InterruptedException          InterruptedException.
     * @throws AppConfigurationException     some non-system error occurred while cycling the component.
     */
    public void cycle() throws EacCommunicationException, EacComponentControlException, InterruptedException, AppConfigurationException {

        if (this.isActive()) {
            this.stop();
        }

        //"archive" the log directory
        if (getNumLogBackups() > 0) {
            // A stop failure throws before this point, so logs are archived only after a confirmed
            // stop, or when the component was not active.
            this.archiveLogDir();
        }

        this.start();
    }

    private void setUpScriptInterpreter(Script script) throws bsh.EvalError {
        // An existing interpreter is reused so that state set earlier on the script persists; only
        // "invokingObject" is overwritten to point at this component.
        bsh.Interpreter interpreter = script.getBeanShellInterpreter();
        if (interpreter == null) {
            interpreter = new bsh.Interpreter();
        }
        interpreter.set("invokingObject", this);
        script.setBeanShellInterpreter(interpreter);
    }

    public long getStartupTimeout() {
        return startupTimeout;
    }

    public void setStartupTimeout(long startupTimeout) {
        this.startupTimeout = startupTimeout;
    }

    public long getShutdownTimeout() {
        // The default is 30 seconds when the property is absent, empty or not a number.
        long ret = 30;
        String shutdownTimeoutStr = getProperty(SHUTDOWN_TIMEOUT);
        if (shutdownTimeoutStr != null && !shutdownTimeoutStr.equals("")) {
            try {
                ret = Long.parseLong(shutdownTimeoutStr);
            } catch (NumberFormatException nfe) {
                log.warning("Unable to parse long integer from '" + SHUTDOWN_TIMEOUT + "' property with value '" + shutdownTimeoutStr + "'.");
            }
        }
        return ret;
    }

    public int getNumIdleSecondsAfterStop() {
        // The default is 0, meaning no pause. Negative values also skip the pause, because stop()
        // checks for a value greater than zero.
        int ret = 0;
        String numIdleSecondsAfterStopStr = getProperty(NUM_IDLE_SECONDS_AFTER_STOP);
        if (numIdleSecondsAfterStopStr != null && !numIdleSecondsAfterStopStr.equals("")) {
            try {
                ret = Integer.parseInt(numIdleSecondsAfterStopStr);
            } catch (NumberFormatException nfe) {
                // The message says "long integer" but the value is parsed as an int, so numbers
                // beyond the int range fall back to 0.
                log.warning("Unable to parse long integer from '" + NUM_IDLE_SECONDS_AFTER_STOP + "' property with value '" + numIdleSecondsAfterStopStr + "'.");
            }
        }
        return ret;
    }

    public Script getPreShutdownScript() {
        return preShutdownScript;
    }

    /**
     * A <code>BeanShell</code> script to run prior to shutting down a server component (for more information, see {@link Script}).
     *
     * @param preShutdownScript the pre-shutdown script with which to associate the server component.
     */
    public void setPreShutdownScript(Script preShutdownScript) {
        this.preShutdownScript = preShutdownScript;
    }

    public Script getPostStartupScript() {
        return postStartupScript;
    }

    /**
     * A <code>BeanShell</code> script to run immediately after starting a server component (for more information, see <code>Script</code>).
     *
     * @param postStartupScript the post-startup script to associate with the ServerComponent.
     */
    public void setPostStartupScript(Script postStartupScript) {
        this.postStartupScript = postStartupScript;
    }
}

package com.midadex.soleng.eac.toolkit.utility;

import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.FilePathType;
import com.midadex.eac.client.FullyQualifiedUtilityTokenType;
import com.midadex.eac.client.ListDirectoryContentsInputType;
import com.midadex.eac.client.RunBackupType;
import com.midadex.eac.client.RunFileCopyType;
import com.midadex.eac.client.RunRollbackType;
import com.midadex.eac.client.RunShellType;
import com.midadex.eac.client.RunUtilityType;
import com.midadex.eac.client.StateType;
import com.midadex.eac.client.UtilityPort;
import com.midadex.eac.client.UtilityService;
import com.midadex.soleng.eac.toolkit.base.EacElement;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Representation of an EAC utility. This class provides the ability to run utilities synchronously or asynchronously, as part of a deployment template deployment
 * or individually through the toolkit.
 */
public class Utility extends EacElement {

    private static Logger log = Logger.getLogger(Utility.class.getName());

    private static final String UTILITY_SERVICE_PATH = "/eac/UtilityService";

    /**
     * Null when the environment variable is not set.
     */
    protected static final String MIDADEX_CONF = System.getenv("MIDADEX_CONF");
    protected static final int EAC_MAX_TOKEN_LENGTH = 255;
    protected static final int WINDOWS_MAX_PATH_LENGTH = 255;

    /**
     * Any OS name that begins with "win", in any case, counts as Windows.
     */
    protected static final boolean IS_WINDOWS = System.getProperty("os.name").toLowerCase().startsWith("win");

    /**
     * Minimum wait time in seconds. While the utility is still within this time (plus the slow polling interval), its status is polled at the slow
     * polling interval.
     */
    private long minWaitSeconds;
    private static final long DEFAULT_MIN_WAIT_SECONDS = -1;

    /**
     * Maximum wait time in seconds. Once utility has been running for this long, the toolkit will no longer query for status and instead return control to
     * the caller.
     */
    private long maxWaitSeconds;
    private static final long DEFAULT_MAX_WAIT_SECONDS = -1;

    /**
     * Maximum number of times we can fail to get utility's status, in a row, before we give up polling and throw an exception.
     */
    private long maxMissedStatusQueriesAllowed;
    private static final long DEFAULT_MAX_MISSED_STATUS_QUERIES_ALLOWED = 5;

    /**
     * Milisecond interval between requests to get utilty's status during polling
     */
    private long pollingIntervalMs;
    private static final long DEFAULT_POLLING_INTERVAL_MS = 1000;

    /**
     * Milisecond interval between requests to get utilty's status while the utility is still within its minimum wait time
     */
    private long slowPollingIntervalMs;
    private static final long DEFAULT_SLOW_POLLING_INTERVAL_MS = 60000;

    /**
     * This count persists on the instance between calls and is cleared only by a successful status
     * query or an explicit set.
     */
    private int numMissedStatusQueries = 0;

    /**
     * Constructor for utility.
     *
     * @param appName Appname to set
     * @param eacHost EAC server hostname to set. This must be set before starting any component through a utility.
     * @param eacPort EAC server port to set
     * @param sslEnabled Whether communications with EAC server will be over TLS
     *
     * @exception AppConfigurationException Utility was not configured with an application name, EAC hostname or EAC host port.
     */
    public Utility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        // Only the name and host are checked. Any port value is accepted.
        if (appName == null || eacHost == null) {
            throw new AppConfigurationException("Utilities must be instantiated with an application name, EAC hostname and EAC port.");
        }

        setAppName(appName);
        setEacHost(eacHost);
        setEacPort(eacPort);
        setSslEnabled(sslEnabled);
    }

    /**
     * A no-argument instance has no app name, host or port until they are set through the
     * inherited setters. EAC calls depend on them.
     */
    public Utility() {}

    /**
     * Run the given utilities, waiting until all have completed.
     *
     * @param utilities List of utilities to be run
     *
     * @exception EacCommunicationException Thrown if unable to communicate with EAC agent.
     * @exception EacComponentControlException Thrown if an error occurred while running the utilities.
     */
    public static void runInParallel(List<Utility> utilities) throws EacCommunicationException, EacComponentControlException {
        // Holds the IDs as they stand after start, so duplicates are detected against the tokens
        // actually in use.
        List<String> usedTokens = new ArrayList<String>();

        // A null list does nothing. An empty list returns at once.
        if (utilities != null) {
            // Start all utilities. Add a timestamp suffix to token if necessary to ensure uniqueness.
            for (Utility util : utilities) {
                // Only the first duplicate is renamed, using a millisecond suffix. A long base
                // name plus suffix is cut back to the maximum by setElementId, which keeps the
                // timestamp at the end.
                if (usedTokens.contains(util.getElementId())) {
                    util.setElementId(util.getElementId() + "-" + Long.toString(System.currentTimeMillis()));
                }

                // start() comes before the token is recorded, because start() may replace an empty
                // element ID with the token returned by the agent.
                util.start();
                usedTokens.add(util.getElementId());
            }

            // Poll for statuses till all complete and throw exception if any indicate they have failed.
            for (Utility util : utilities) {
                if (!util.waitForFinished()) {
                    throw new EacComponentControlException("Error occurred waiting for utility '" + util.getElementId() + "' to complete.");
                }
                if (util.isFailed()) {
                    throw new EacComponentControlException("Utility '" + util.getElementId() + "' failed.");
                }
            }
        }
    }

    /**
     * Blocking method used to run utility synchronously.
     *
     * @exception EacCommunicationException Thrown if unable to communicate with EAC agent.
     * @exception EacComponentControlException Thrown if an error occurred while running the utility.
     */
    public void run() throws EacCommunicationException, EacComponentControlException {
        // Start the utility
        start();

        // With no wait times defined, waitForFinished() will block until the utility completes or fails.
        if (!waitForFinished()) {
            throw new EacComponentControlException("Error occurred waiting for utility '" + getElementId() + "' to complete.");
        }

        // isFailed issues a fresh status query after the wait.
        if (isFailed()) {
            // get the utility type and host ID for display in the error message
            // ID will always be the id/token
            //	Type should be one of "archive" "copy" or "shell"
            String utilType = "";
            String utilLogHost = "";
            // Only stubs of the Run*Type subclasses produce a type and host. A plain
            // RunUtilityType stub leaves both as empty strings in the message.
            RunUtilityType utility = buildEacStub();

            if (utility instanceof RunShellType) {
                utilType = "shell";
                utilLogHost = ((RunShellType)utility).getHostID();
            } else if (utility instanceof RunFileCopyType) {
                utilType = "copy";
                utilLogHost = ((RunFileCopyType)utility).getToHostID();
            } else if (utility instanceof RunBackupType) {
                utilType = "archive";
                utilLogHost = ((RunBackupType)utility).getHostID();
            } else if (utility instanceof RunRollbackType) {
                utilType = "archive";
                utilLogHost = ((RunRollbackType)utility).getHostID();
            }

            throw new EacComponentControlException("Utility '" + getElementId() + "' failed. Refer to utility logs in [MIDADEX_CONF]/logs/" + utilType + " on host " + utilLogHost + ".");

        }
    }

    /**
     * Launch the component this object represents. This method is non-blocking and returns once the component's start signal has been successfully sent out
     * over the wire.
     *
     * @exception EacCommunicationException Thrown if unable to communicate with EAC agent.
     * @exception EacComponentControlException Thrown if an error occurred while starting the utility.
     */
    public void start() throws EacCommunicationException, EacComponentControlException {
        String tokenResponse = "";

        // get the utility type and host ID for display in the log message
        // ID we are using to kick off the utility will always be the id or token
        String type = "";
        String host = "";
        // The stub's concrete type decides both the log label and which port call starts it. A
        // stub matching none of the branches sends nothing and leaves tokenResponse empty.
        RunUtilityType utility = buildEacStub();

        if (utility instanceof RunBackupType) {
            type = "backup";
            host = ((RunBackupType)utility).getHostID();
        } else if (utility instanceof RunFileCopyType) {
            type = "copy";
            host = ((RunFileCopyType)utility).getToHostID();
        } else if (utility instanceof RunRollbackType) {
            type = "rollback";
            host = ((RunRollbackType)utility).getHostID();
        } else if (utility instanceof RunShellType) {
            type = "shell";
            host = ((RunShellType)utility).getHostID();
        }

        log.info("[" + host + "] Starting " + type + " utility '" + getElementId() + "'.");

        // A new service and port are built on every call, with the endpoint context applied by
        // updateContext.
        UtilityPort utilityPort = getUtilityPort();

        try {
            // These checks must stay in step with the type checks above so the logged type matches
            // the call actually made.
            if (utility instanceof RunBackupType) {
                tokenResponse = utilityPort.startBackup((RunBackupType)utility);
            } else if (utility instanceof RunFileCopyType) {
                tokenResponse = utilityPort.startFileCopy((RunFileCopyType)utility);
            } else if (utility instanceof RunRollbackType) {
                tokenResponse = utilityPort.startRollback((RunRollbackType)utility);
            } else if (utility instanceof RunShellType) {
                tokenResponse = utilityPort.startShell((RunShellType)utility);
            }

            // The server's token is adopted only when no element ID was set. An explicitly set ID
            // is kept as the token.
            if (getElementId() == null || getElementId().equals("")) {
                setElementId(tokenResponse);
            }

        } catch (EACFault ef) {
            // tokenResponse is set only by a successful start call, so a fault leaves the element
            // ID untouched.
            throw new EacCommunicationException("Error communicating with EAC agent while starting utility '" + getElementId() + "'.", ef);
        }
    }

    /**
     * Returns a map of the given dir's contents/
     *
     * @param dir Folder on the server whose contents you want to get
     * @param host Host on which the target dir resides
     *
     * @exception EacCommunicationException Thrown if unable to communicate with EAC agent or retrieve the dir's contents.
     *
     * @return Map of dir's contents - filenames in key and whether or not they are a directory in value. Will return null if no dir was found.
     */
    public Map<String, Boolean> getDirContents(String dir, String host) throws EacCommunicationException {
        log.fine("Listing directory contents for dir '" + dir + "'.");

        UtilityPort utilityPort = getUtilityPort();
        // The keys are the paths as the agent returns them, and the values say whether each path
        // is a directory.
        Map<String, Boolean> ret = new HashMap<String, Boolean>();
        ListDirectoryContentsInputType lsInput = new ListDirectoryContentsInputType();
        lsInput.setApplicationID(getAppName());
        lsInput.setFilePattern(dir);
        lsInput.setHostID(host);

        FilePathType[] dirFiles;
        try {
            dirFiles = utilityPort.listDirectoryContents(lsInput);

            for (FilePathType file : dirFiles) {
                ret.put(file.getPath(), file.isDirectory());
            }
        } catch (EACFault ef) {
            // Only a fault whose info reads "404" is treated as a communication error. Any other
            // fault returns null, which callers must tell apart from an empty map for an empty
            // directory.
            if (ef.getFaultInfo() != null && ef.getFaultInfo().toString().equals("404")) {
                // 404 indicates communication error with agent. throw exception
                throw new EacCommunicationException("Error communicating with EAC agent on Host '" + host + "' while " + "listing directory contents for directory '" + dir + "'.", ef);
            }
            // Other errors indicate general failure. Just assume dir listing failed
            // and return null.
            log.fine("Caught an exception querying for directory contents of '" + dir + "'.");
            ret = null;
        }

        return ret;
    }

    /**
     * Stop utility this object represents. This method is non-blocking.
     *
     * @exception EacCommunicationException Thrown if unable to communicate with EAC agent.
     * @exception EacComponentControlException Thrown if an error occurred while stopping the utility.
     */
    public void stop() throws EacCommunicationException, EacComponentControlException {
        log.info("Stopping utility '" + getElementId() + "'.");

        FullyQualifiedUtilityTokenType utilityId;
        utilityId = new FullyQualifiedUtilityTokenType();
        utilityId.setApplicationID(appName);
        utilityId.setToken(getElementId());

        // isActive performs a status query, so stopping also needs a responsive agent. An inactive
        // utility gets no stop request at all.
        if (isActive()) {
            UtilityPort utilityPort = getUtilityPort();
            try {
                utilityPort.stop(utilityId);
            } catch (EACFault ef) {
                throw new EacCommunicationException("Error communicating with EAC agent while stopping utility '" + getElementId() + "'.", ef);
            }
        } else {
            log.info("Utility '" + getElementId() + "' is already stopped.");
        }
    }

    /**
     * Gets utility's current status.
     *
     * @exception EacCommunicationException Thrown if unable to communicate with EAC agent or get utility status.
     * @exception EacComponentControlException Thrown if an error occurred while getting the utility status.
     */
    public StateType getStatus() throws EacCommunicationException, EacComponentControlException {
        StateType ret = null;

        FullyQualifiedUtilityTokenType utilityId = new FullyQualifiedUtilityTokenType();
        utilityId.setApplicationID(appName);
        utilityId.setToken(getElementId());

        boolean retry = true;

        while (retry) {
            try {
                log.finest("Querying for status of utility " + getElementId());
                UtilityPort utilityPort = getUtilityPort();
                ret = utilityPort.getStatus(utilityId).getState();
                // A null state is raised directly as EacCommunicationException. It is not an
                // EACFault, so it skips the retry branch and is not counted as a missed query.
                if (ret == null) {
                    throw new EacCommunicationException("Failed to retrieve status of utility " + getElementId() + ". Server returned unexpected null response.");
                }

                // Replace default retry=true and break out of the loop.
                retry = false;
                // A successful query resets the consecutive-miss count, so only an unbroken run of
                // faults can reach the limit, even across separate getStatus calls.
                setNumMissedStatusChecks(0);

            } catch (EACFault ef) {
                incrementMissedStatusQueries();

                // The counter is compared with ">", so the limit allows that many consecutive
                // faults and throws on the next one. With the default of 5, the sixth fault in a
                // row ends polling.
                if (getNumMissedStatusChecks() > getMaxMissedStatusChecksAllowed()) {
                    // Rethrow the exception
                    throw new EacCommunicationException("Caught exception while querying for status of utility '" + getElementId() + "'.", ef);
                }

                // Fail may be transient. Leave default retry=true to try again.
                log.fine("Error querying for status of utility " + getElementId() + ". Polling will fail" + " if " + (getMaxMissedStatusChecksAllowed() - getNumMissedStatusChecks() + 1) + " more consecutive status queries fail to return");

                try {
                    // Between retries the wait is always the standard polling interval, whatever
                    // phase waitForFinished is in.
                    Thread.sleep(getStandardPollingIntervalMs());
                } catch (InterruptedException ie) {
                    log.log(Level.FINE, "Caught and ignored InterruptedException while thread was sleeping.", ie);
                }
            }
        }

        return ret;
    }

    /**
     * Polls until the utility is no longer active. Returns false if it did not finish within the maximum wait time, true otherwise.
     *
     * @exception EacCommunicationException Thrown if unable to communicate with EAC agent or get utility status.
     * @exception EacComponentControlException Thrown if an error occurred while getting the utility status.
     */
    public boolean waitForFinished() throws EacCommunicationException, EacComponentControlException {
        boolean ret = true;

        long startTime = System.currentTimeMillis();
        long runTime = 0;

        long minWaitSeconds = getMinWaitTimeSeconds();
        long maxWaitSeconds = getMaxWaitTimeSeconds();

        // Each check is a full getStatus call, so communication faults during the wait follow the
        // missed-query rule and may throw instead of returning false.
        while (isActive()) {

            // A maximum wait of zero or less means no limit, and the default is -1, so by default
            // this loop runs until the utility stops being active. runTime is measured in whole
            // seconds and only after each sleep, so the first check always sees 0.
            if (maxWaitSeconds > 0 && runTime >= maxWaitSeconds) {
                log.warning("Utility '" + getElementId() + "' did not finish in maximum " + "allotted time of " + maxWaitSeconds + " seconds.");
                ret = false;
                break;
            }

            try {
                if (minWaitSeconds <= 0 || runTime >= minWaitSeconds + (getSlowPollingIntervalMs() / 1000)) {
                    Thread.sleep(getStandardPollingIntervalMs());
                } else {
                    Thread.sleep(getSlowPollingIntervalMs());
                }

            } catch (InterruptedException ie) {
                log.log(Level.FINE, "Caught and ignored InterruptedException while thread was sleeping.", ie);
            }

            // Integer division drops the fractional second. For example, 1999 ms counts as 1
            // second.
            runTime = (System.currentTimeMillis() - startTime) / 1000;
        }

        return ret;
    }

    /**
     * Checks if the utility is currently running. Requires the utility to respond, or we will throw an Exception.
     *
     * @exception EacCommunicationException Thrown if unable to communicate with EAC agent or get utility status.
     * @exception EacComponentControlException Thrown if an error occurred while getting the utility status.
     */
    public boolean isActive() throws EacCommunicationException, EacComponentControlException {
        boolean ret = false;

        StateType status = getStatus();
        // Any state other than NotRunning or Failed counts as active, so the loop keeps polling
        // through whatever intermediate states the agent reports.
        if (status != null && !status.equals(StateType.NotRunning) && !status.equals(StateType.Failed)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Checks if the utility is in state Failed.
     *
     * @exception EacCommunicationException Thrown if unable to communicate with EAC agent or get utility status.
     * @exception EacComponentControlException Thrown if an error occurred while getting the utility status.
     */
    public boolean isFailed() throws EacCommunicationException, EacComponentControlException {
        boolean ret = false;

        StateType status = getStatus();
        // getStatus never returns null, because it throws instead, so equals is called on a real
        // value.
        if (status.equals(StateType.Failed)) {
            ret = true;
        }
        return ret;
    }

    /**
     * Builds a generic (but initialized) utility for the use of other utility subclasses - effectively a blank copy of this utility
     */
    public RunUtilityType buildEacStub() {
        RunUtilityType stub = new RunUtilityType();
        initializeEacStub(stub);
        return stub;
    }

    // Initializes the given utility stub, setting appName and token data.
    // @param stub - What stub to set the relevant info on
    protected void initializeEacStub(RunUtilityType stub) {
        stub.setApplicationID(getAppName());
        stub.setToken(getElementId());
    }

    private UtilityPort getUtilityPort() throws EacCommunicationException {
        // Hit the /eac/UtilityService endpoint
        UtilityService utilityService = new UtilityService();
        UtilityPort ret = utilityService.getUtilityService();

        // Points the port at the utility service path on the configured EAC host and port.
        updateContext(ret, UTILITY_SERVICE_PATH);
        return ret;
    }

    /**
     * @return An integer representing the maximum allowed token length.
     */
    protected int maximumAllowedTokenLength() {
        return EAC_MAX_TOKEN_LENGTH;
    }

    /**
     * Sets an elementID on this class. Over-length tokens are truncated and suffixed with a timestamp.
     * @param elementId Element ID (utility token) to set
     */
    @Override
    public void setElementId(String elementId) {

        int maximumAllowedTokenLength = maximumAllowedTokenLength();

        // elementId must be non-null, because length() is called before anything else.
        boolean overLength = elementId.length() > maximumAllowedTokenLength;

        if (overLength) {
            log.fine("Utility token overlength: " + elementId.length() + " characters greater than " + maximumAllowedTokenLength);

            String currentTimeMillis = Long.toString(System.currentTimeMillis());
            // Keeps the first (max - timestamp length) characters and appends the millisecond
            // timestamp, so the result is exactly the maximum. For example, with 255 and a
            // 13-digit timestamp, 242 characters are kept plus 13 digits, giving 255.
            elementId = elementId.substring(0, maximumAllowedTokenLength - currentTimeMillis.length()) + currentTimeMillis;

            log.fine("Truncated elementId: " + elementId);
        }

        super.setElementId(elementId);

    }

    /**
     * Return the given value, or the default value if the given value is not positive.
     *
     * @param value Target value to check
     * @param defaultValue Default value to fall back on
     *
     * @return Target value, or default value if target value was non-positive
     */
    public long getNonNullPositiveLongValueOrDefault(long value, long defaultValue) {
        // Zero and negative values both fall back to the default, so setting 0 on any of these
        // settings restores the default.
        if (value > 0) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Get maximum number of consecutive failed status queries allowed before giving up on utility and throwing an exception.
     *
     * @return Max missed queries allowed
     */
    public long getMaxMissedStatusChecksAllowed() {
        return getNonNullPositiveLongValueOrDefault(maxMissedStatusQueriesAllowed, DEFAULT_MAX_MISSED_STATUS_QUERIES_ALLOWED);
    }

    /**
     * Get interval to wait in between status queries
     *
     * @return Interval to wait in between status queries
     */
    public long getStandardPollingIntervalMs() {
        return getNonNullPositiveLongValueOrDefault(pollingIntervalMs, DEFAULT_POLLING_INTERVAL_MS);
    }

    /**
     * Get interval to wait in between status queries while the utility is still within its minimum wait time
     *
     * @return Interval to wait in between status queries
     */
    public long getSlowPollingIntervalMs() {
        return getNonNullPositiveLongValueOrDefault(slowPollingIntervalMs, DEFAULT_SLOW_POLLING_INTERVAL_MS);
    }

    /**
     * Get minWaitTime (Number of seconds during which status is polled at the slow polling interval)
     *
     * @return minWaitTime
     */
    public long getMinWaitTimeSeconds() {
        // The default of -1 is non-positive, so by default there is no slow-polling phase and
        // polling starts at the standard interval.
        return getNonNullPositiveLongValueOrDefault(minWaitSeconds, DEFAULT_MIN_WAIT_SECONDS);
    }

    /**
     * Get maxWaitTime (maximum number of seconds to wait for utility completion)
     *
     * @return maxWaitTime
     */
    public long getMaxWaitTimeSeconds() {
        return getNonNullPositiveLongValueOrDefault(maxWaitSeconds, DEFAULT_MAX_WAIT_SECONDS);
    }

    /**
     * Get the number of status queries we've missed, in a row
     *
     * @return Number of missed status queries
     */
    public int getNumMissedStatusChecks() {
        return numMissedStatusQueries;
    }

    /**
     * Sets the number of missed status checks
     *
     * @param numMissedStatusQueries number of status queries missed
     */
    public void setNumMissedStatusChecks(int numMissedStatusQueries) {
        this.numMissedStatusQueries = numMissedStatusQueries;
    }

    /**
     * Increase number of missed status queries by one
     */
    public void incrementMissedStatusQueries() {
        this.numMissedStatusQueries += 1;
    }

    /**
     * Set minimum wait time during which status is polled at the slow polling interval
     *
     * @param minWaitSeconds number of seconds to wait
     */
    public void setMinWaitSeconds(long minWaitSeconds) {
        this.minWaitSeconds = minWaitSeconds;
    }

    /**
     * Set maximum wait time before giving up on utility completion
     *
     * @param maxWaitSeconds number of seconds to wait
     */
    public void setMaxWaitSeconds(long maxWaitSeconds) {
        this.maxWaitSeconds = maxWaitSeconds;
    }

    /**
     * Set polling interval to wait in-between status queries
     *
     * @param pollingIntervalMs number of ms to wait between checks
     */
    public void setPollingIntervalMs(long pollingIntervalMs) {
        this.pollingIntervalMs = pollingIntervalMs;
    }
    
    /**
     * Set slow polling interval to wait in-between status queries
     *
     * @param slowPollingIntervalMs number of ms to wait between checks
     */
    public void setSlowPollingIntervalMs(long slowPollingIntervalMs) {
        this.slowPollingIntervalMs = slowPollingIntervalMs;
    }


    /**
     * Set maximum number of missed status queries allowed in a row
     *
     * @param maxMissedStatusQueriesAllowed number of queries to miss
     */
    public void setMaxMissedStatusQueriesAllowed(long maxMissedStatusQueriesAllowed) {
        this.maxMissedStatusQueriesAllowed = maxMissedStatusQueriesAllowed;
    }

}

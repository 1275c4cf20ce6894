package com.midadex.soleng.eac.toolkit.utility;

import com.midadex.eac.client.RunShellType;
import com.midadex.eac.client.RunUtilityType;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;

/**
 * A convenience class for the running, and building, of
 * shell command utilities. An instance of this class may not
 * initialize it's own element ID.
 */
public class ShellUtility extends Utility {

    private String hostId;
    private String command;

    /**
     * Because utilities are not created at the beginning of the
     * application some of the superclass fields may not have values
     * so it is safer to not write code that requires them.
     *
     * @param appName the application name
     * @param eacHost the EAC host
     * @param eacPort the EAC port
     * @param sslEnabled true if ssl is enabled
     * @throws com.midadex.soleng.eac.toolkit.exception.AppConfigurationException if the mandatory parameters are not supplied
     */
    public ShellUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * Prefer ShellUtility(String, String, int, boolean) as it enforces that
     * convention parameters are present.
     */
    public ShellUtility() {
        super();
    }

    /**
     * Init method to set the shell bean parameters.
     *
     * @param token      the token
     * @param host       allows you to specify a different host for each shell call
     * @param command       shell command to execute
     * @param workingDir relative dir to execute shell */
	
    public void init(String token, String host, String command, String workingDir) {
        setElementId(token);
        setHostId(host);
        setCommand(command);
        // Unlike the other utilities, the working dir here is the shell's execution directory and
        // is sent to the EAC unchanged.
        setWorkingDir(workingDir);
    }

    /**
     * Executes the utility, but ignores any {@link com.midadex.soleng.eac.toolkit.exception.EacComponentControlException}
     * that occurs during the process.
     *
     * @return true if the utility was executed; false if the utility could not be started for some reason
     * @throws com.midadex.soleng.eac.toolkit.exception.EacCommunicationException if there is a problem talking to the EAC
     * @throws InterruptedException if the process is interrupted
     */
    public boolean conditionalRun() throws EacCommunicationException, InterruptedException {
        boolean ret = true;
        try {
            // Only EacComponentControlException is absorbed; communication failures and interrupts
            // still propagate to the caller.
            super.run();
        }	catch (EacComponentControlException ecce)
        {
        	// The failure is not logged here, so a false return is the caller's only signal.
        	ret = false;
        }
        return ret;
    }
    
    /**
     * Constructs a new shell utility stub.
     *
     * @return an EAC client stub
     */
    @Override
    public RunUtilityType buildEacStub() {
        RunShellType stub = new RunShellType();
        initializeEacStub(stub);
        return stub;
    }

    /**
     * Initializes populates a new shell utility stub with the
     * properties of this instance.
     *
     * @param stub the stub build by @link{RunUtilityType}
     */
    protected void initializeEacStub(RunShellType stub) {
        super.initializeEacStub(stub);
        stub.setCmd(getCommand());
        stub.setHostID(getHostId());
        // Passed as given, even null, because the shell stub resolves no paths against it.
        stub.setWorkingDir(getWorkingDir());
    }

    /**
     * Returns the shell command to be executed.
     *
     * @return the shell utility command
     */
    public String getCommand() {
        return command;
    }

    /**
     * Sets the shell command to be executed.
     *
     * @param c the shell command
     */
    public void setCommand(String c) {
        this.command = c;
    }

    /**
     * Returns the host id for the shell command.
     *
     * @return the host ID
     */
    public String getHostId() {
        return hostId;
    }

    /**
     * Sets the host id for the shell command.
     *
     * @param h the hostID
     */
    public void setHostId(String h) {
        this.hostId = h;
    }

    /**
     * On Windows the token becomes part of a shell log file path, which must stay within 255
     * characters.
     */
    @Override
    protected int maximumAllowedTokenLength() {
        if (IS_WINDOWS) {
            //
            // Shell logs are stored under logs/shell
            //
            int length = WINDOWS_MAX_PATH_LENGTH - MIDADEX_CONF.length()
                    - getAppName().length() - "/logs/shell/..log".length();
            return (length > EAC_MAX_TOKEN_LENGTH)
                    ? EAC_MAX_TOKEN_LENGTH : length;
        } else {
            return EAC_MAX_TOKEN_LENGTH;
        }
    }
}

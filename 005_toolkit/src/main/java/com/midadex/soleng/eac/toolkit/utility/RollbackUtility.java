package com.midadex.soleng.eac.toolkit.utility;

import com.midadex.eac.client.RunRollbackType;
import com.midadex.eac.client.RunUtilityType;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

public class RollbackUtility extends Utility {

    private String hostId;
    private String dir;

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
    public RollbackUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * This constructor leaves app name and EAC connection fields unset; the four-argument
     * constructor requires them.
     */
    public RollbackUtility() {
        super();
    }

    /**
     * Method to set the rollback parameters.
     *
     * @param token the token to use
     * @param host  host of the rollback directory
     * @param d     declarative directory
     */
    public void init(String token, String host, String d) {
        // The element ID comes straight from the token. Call init before buildEacStub so the stub
        // gets a dir and host.
        setElementId(token);
        setHostId(host);
        setDir(d);
    }

    /**
     * Constructs a new rollback stub.
     *
     * @return an EAC client stub
     */
    @Override
    public RunUtilityType buildEacStub() {
        RunRollbackType stub = new RunRollbackType();
        initializeEacStub(stub);
        return stub;
    }

    /**
     * Initializes populates a new rollback stub with the
     * properties of this instance.
     *
     * @param stub the stub build by @link{RunUtilityType}
     */
    protected void initializeEacStub(RunRollbackType stub) {
        // Base utility fields are filled first, then the rollback-specific ones.
        super.initializeEacStub(stub);
        String dir = getDir();
        // A relative dir is resolved against the working dir only when that is non-empty;
        // otherwise it is sent as given.
        if (getWorkingDir() != null && !getWorkingDir().equals("")) {
            dir = PathUtils.getAbsolutePath(getWorkingDir(), getDir());
        }
        stub.setDirName(dir);
        stub.setHostID(getHostId());
    }

    /**
     * Returns the declarative directory to use for the rollback.
     *
     * @return the rollback directory
     */
    public String getDir() {
        return dir;
    }

    /**
     * Sets the declarative directory to use for the rollback.
     *
     * @param d the rollback directory
     */
    public void setDir(String d) {
        this.dir = d;
    }

    /**
     * Returns the hostId for the rollback directory.
     *
     * @return the host ID
     */
    public String getHostId() {
        return hostId;
    }

    /**
     * Sets the host ID for the rollback directory.
     *
     * @param h the host id
     */
    public void setHostId(String h) {
        this.hostId = h;
    }


    /**
     * Rollback logs share logs/archive with backups, so both get the same 19-character deduction
     * and token limit.
     */
    @Override
    protected int maximumAllowedTokenLength() {
        if (IS_WINDOWS) {
            //
            // Rollback logs are stored under logs/archive
            //
            int length = WINDOWS_MAX_PATH_LENGTH - MIDADEX_CONF.length()
                    - getAppName().length() - "/logs/archive/..log".length();
            return (length > EAC_MAX_TOKEN_LENGTH)
                    ? EAC_MAX_TOKEN_LENGTH : length;
        } else {
            return EAC_MAX_TOKEN_LENGTH;
        }
    }
}

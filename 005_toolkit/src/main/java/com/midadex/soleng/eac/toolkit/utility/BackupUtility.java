package com.midadex.soleng.eac.toolkit.utility;

import com.midadex.eac.client.BackupMethodType;
import com.midadex.eac.client.RunBackupType;
import com.midadex.eac.client.RunUtilityType;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

/**
 * A convenience class for the running, and building, of
 * backup utilities. An instance of this class may not
 * initialize it's own element ID.
 */
public class BackupUtility extends Utility {

    private String hostId;
    private String dir;
    private boolean move;
    private int numBackups;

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
    public BackupUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }


    /**
     * Prefer BackupUtility(String, String, int, boolean) as it enforces that
     * convention parameters are present.
     */
    public BackupUtility() {
        super();
    }

    /**
     * Method to set the parameters for the backup utility
     * This is agnostic to whether the token is new or from
     * the database
     *
     * @param token     the token
     * @param host      host to backup from
     * @param d         declarative directory
     * @param isMove    move files
     * @param numBackup the number of backups to keep
     */
    public void init(String token, String host, String d, boolean isMove, int numBackup) {
        // The element ID comes straight from the token, whether new or stored. Call init before
        // buildEacStub so every stub field is set.
        setElementId(token);
        setHostId(host);
        setDir(d);
        setMove(isMove);
        setNumBackups(numBackup);
    }

    /**
     * Constructs a new backup stub.
     *
     * @return an EAC client stub
     */
    @Override
    public RunUtilityType buildEacStub() {
        RunBackupType stub = new RunBackupType();
        initializeEacStub(stub);
        return stub;
    }

    /**
     * Initializes populates a new backup stub with the
     * properties of this instance.
     *
     * @param stub the stub build by @link{RunUtilityType}
     */
    protected void initializeEacStub(RunBackupType stub) {
        // Base utility fields are filled first, then the backup-specific ones.
        super.initializeEacStub(stub);
        if (isMove()) {
            stub.setBackupMethod(BackupMethodType.Move);
        } else {
            stub.setBackupMethod(BackupMethodType.Copy);
        }
        String dir = getDir();
        // A relative dir is resolved against the working dir only when that is non-empty;
        // otherwise dir is sent as given.
        if (getWorkingDir() != null && !getWorkingDir().equals("")) {
            dir = PathUtils.getAbsolutePath(getWorkingDir(), getDir());
        }
        stub.setDirName(dir);
        stub.setHostID(getHostId());
        // Defaults to 0 if init or setNumBackups was never called. The value is not range-checked
        // here.
        stub.setNumBackups(getNumBackups());
    }

    /**
     * Returns the declarative directory for the backup.
     *
     * @return the backup directory
     */
    public String getDir() {
        return dir;
    }

    /**
     * Sets the declarative directory for the backup.
     *
     * @param d the source host directory
     */
    public void setDir(String d) {
        this.dir = d;
    }

    /**
     * Returns the host id to run the backup on.
     *
     * @return the host ID
     */
    public String getHostId() {
        return hostId;
    }

    /**
     * Sets the host id for the backup machine.
     *
     * @param h the host id
     */
    public void setHostId(String h) {
        this.hostId = h;
    }

    /**
     * Returns whether a move or copy operation is run.
     *
     * @return true if move; false if copy
     */
    public boolean isMove() {
        return move;
    }

    /**
     * Sets whether a move or copy operation is run.
     *
     * @param m true if the operation should move; false if it should copy
     */
    public void setMove(boolean m) {
        this.move = m;
    }

    /**
     * Return the number of backups that EAC should keep.
     *
     * @return a positive number
     */
    public int getNumBackups() {
        return numBackups;
    }

    /**
     * Sets the number of backups that EAC should keep.
     *
     * @param n a positive number
     */
    public void setNumBackups(int n) {
        this.numBackups = n;
    }

    /**
     * On Windows the token becomes part of a log file path, so the token must fit inside a
     * 255-character path budget.
     */
    @Override
    protected int maximumAllowedTokenLength() {
        if (IS_WINDOWS) {
            //
            // Backup logs are stored under logs/archive
            //
            int length = WINDOWS_MAX_PATH_LENGTH - MIDADEX_CONF.length()
                    - getAppName().length() - "/logs/archive/..log".length();
            // No floor is applied, so a long enough conf path and app name make this zero or
            // negative.
            return (length > EAC_MAX_TOKEN_LENGTH)
                    ? EAC_MAX_TOKEN_LENGTH : length;
        } else {
            return EAC_MAX_TOKEN_LENGTH;
        }
    }
}

package com.midadex.soleng.eac.toolkit.utility;

import com.midadex.eac.client.RunFileCopyType;
import com.midadex.eac.client.RunUtilityType;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

/**
 * A convenience class for the running, and building, of
 * copy utilities. An instance of this class may not
 * initialize it's own element ID.
 */
public class CopyUtility extends Utility {
    private String srcHostId;
    private String destHostId;
    private String src;
    private String dest;
    /**
     * Defaults to false, so a copy is non-recursive unless init or setRecursive says otherwise.
     */
    private boolean recursive;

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
    public CopyUtility(String appName, String eacHost, int eacPort, boolean sslEnabled) throws AppConfigurationException {
        super(appName, eacHost, eacPort, sslEnabled);
    }

    /**
     * Prefer CopyUtility(String, String, int, boolean) as it enforces that
     * convention parameters are present.
     */
    public CopyUtility() {
        super();
    }

    /**
     * Method to set the run state of the copy utility.
     * This is agnostic to whether the token is new or from
     * the database
     *
     * @param token     the EAC token
     * @param fromHost  source host
     * @param toHost    destination host
     * @param s         source dir
     * @param d         dest dir
     * @param recursive true if should recurse dirs
     */
    public void init(String token, String fromHost, String toHost, String s, String d, boolean recursive) {
        // The element ID comes straight from the token; fromHost is the source and toHost the
        // destination.
        setElementId(token);
        setSrcHostId(fromHost);
        setDestHostId(toHost);
        setSrc(s);
        setDest(d);
        setRecursive(recursive);
    }

    /**
     * Constructs a new copy stub.
     *
     * @return an EAC client stub
     */
    @Override
    public RunUtilityType buildEacStub() {
        RunFileCopyType stub = new RunFileCopyType();
        initializeEacStub(stub);
        return stub;
    }

    /**
     * Initializes populates a new copy stub with the
     * properties of this instance.
     *
     * @param stub the stub build by @link{RunUtilityType}
     */
    protected void initializeEacStub(RunFileCopyType stub) {
        // Base utility fields are filled first, then the copy-specific ones.
        super.initializeEacStub(stub);

        String dest = getDest();
        // The same working dir is used for both ends of the copy, even when source and destination
        // hosts differ.
        if (getWorkingDir() != null && !getWorkingDir().equals("")) {
            dest = PathUtils.getAbsolutePath(getWorkingDir(), getDest());
        }
        stub.setDestinationPath(dest);
        stub.setFromHostID(getSrcHostId());
        stub.setRecursive(isRecursive());
        String src = getSrc();
        // As with dest, src is resolved only when the working dir is non-empty; otherwise it is
        // sent as given.
        if (getWorkingDir() != null && !getWorkingDir().equals("")) {
            src = PathUtils.getAbsolutePath(getWorkingDir(), getSrc());
        }
        stub.setSourcePath(src);
        stub.setToHostID(getDestHostId());
    }

    /**
     * Returns the declarative destination directory.
     *
     * @return the destination dir
     */
    public String getDest() {
        return dest;
    }

    /**
     * Sets the declarative destination directory.
     *
     * @param d the destination dir
     */
    public void setDest(String d) {
        this.dest = d;
    }

    /**
     * Returns the host id to copy to.
     *
     * @return the dest host ID
     */
    public String getDestHostId() {
        return destHostId;
    }

    /**
     * Sets the host id for the destination machine.
     *
     * @param d the dest host id
     */
    public void setDestHostId(String d) {
        this.destHostId = d;
    }

    /**
     * Returns whether the copy operation is recursive or not.
     *
     * @return true if recursive; false if not
     */
    public boolean isRecursive() {
        return recursive;
    }

    /**
     * Sets the the copy operation to be recursive or not.
     *
     * @param r true if recursive; false if not
     */
    public void setRecursive(boolean r) {
        this.recursive = r;
    }

    /**
     * Returns the source directory for the copy.
     *
     * @return the source dir
     */
    public String getSrc() {
        return src;
    }

    /**
     * Sets the declarative source directory for the copy.
     *
     * @param s the declarative source directory
     */
    public void setSrc(String s) {
        this.src = s;
    }

    /**
     * Gets the host id to copy from.
     *
     * @return the source host id
     */
    public String getSrcHostId() {
        return srcHostId;
    }

    /**
     * Sets the host id to copy from.
     *
     * @param s the source host ID
     */
    public void setSrcHostId(String s) {
        this.srcHostId = s;
    }

    /**
     * On Windows the token becomes part of a copy log file path, which must stay within 255
     * characters.
     */
    @Override
    protected int maximumAllowedTokenLength() {
        if (IS_WINDOWS) {
            //
            // Copy logs are stored under logs/copy
            //
            int length = WINDOWS_MAX_PATH_LENGTH - MIDADEX_CONF.length()
                    - getAppName().length() - "/logs/copy/..log".length();
            // No floor is applied, so the result can be zero or negative for long conf paths and
            // app names.
            return (length > EAC_MAX_TOKEN_LENGTH) 
                    ? EAC_MAX_TOKEN_LENGTH : length;
        } else {
            return EAC_MAX_TOKEN_LENGTH;
        }
    }
}

package com.midadex.soleng.eac.toolkit.component;

import com.midadex.eac.client.ComponentType;
import com.midadex.eac.client.LogServerComponentType;
import com.midadex.eac.client.SSLConfigurationType;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.utility.curl.LogServerRollUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class represents a log server: a server component that writes the request logs of the
 * dgraphs into its output dir, and that can be told to roll its current log file.
 */
public class LogServerComponent extends ServerComponent {

    private static Logger log = Logger.getLogger(LogServerComponent.class.getName());

    /**
     * Starts empty, so an unset list reaches the stub as an empty array. setArgs(null) makes
     * initializeEacStub throw NullPointerException.
     */
    private List<String> args = new ArrayList<String>();
    /**
     * Stays 0 until setPort is called. Both the stub and the roll URL use this value.
     */
    private int port;
    private String outputDir;
    private boolean gzip;

    public LogServerComponent() {
        super();
    }

    /**
     * Rolls the log server's current log file by calling its roll URL through a curl command on
     * the log server's host.
     */
    public void callLogServerRollUrl() throws AppConfigurationException, EacCommunicationException,
            EacComponentControlException, InterruptedException {
        // A new utility is built on every call, so the current host, port and SSL settings are
        // always used.
        constructShellCallLogServerRollUrl().run();
    }

    /**
     * Builds the curl utility for the roll URL, https when both the cert file and the CA file
     * are set.
     */
    public LogServerRollUtility constructShellCallLogServerRollUrl() throws AppConfigurationException {
        String portStr = Integer.toString(getPort());
        LogServerRollUtility roll =
                new LogServerRollUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
        roll.init(getHostId(), getHost().getHostName(), portStr, getWorkingDir(),
                getCertFile(), getCaFile(), getCipher());
        return roll;
    }

    /**
     * Returns a new stub on every call, filled from the current field values.
     */
    public ComponentType buildEacStub() {
        LogServerComponentType stub = new LogServerComponentType();
        initializeEacStub(stub);
        return stub;
    }

    /**
     * Initialize the stub component object
     * @param stub a LogServerComponentType object
     */
    protected void initializeEacStub(LogServerComponentType stub) {
        // The base fields are filled first. This method then adds only the log server fields.
        super.initializeEacStub(stub);

        stub.setArgs(getArgs().toArray(new String[getArgs().size()]));
        stub.setPort(getPort());
        // For example, output dir "logs/logserver_output" and data prefix "Demo" give
        // "logs/logserver_output/Demo".
        stub.setOutputPrefix(getOutputDir() + "/" + getDataPrefix());
        stub.setGzip(isGzip());
        stub.setStartupTimeout(getStartupTimeout());

        // SSL settings are sent only when both files are set. With exactly one set, a warning is
        // logged and the stub carries no SSL config. With neither set, nothing is logged.
        if (getCaFile() != null && getCertFile() != null) {
            SSLConfigurationType sslConfigurationType = new SSLConfigurationType();
            sslConfigurationType.setCaFile(getCaFile());
            sslConfigurationType.setCertFile(getCertFile());
            sslConfigurationType.setCipher(getCipher());
            stub.setSslConfiguration(sslConfigurationType);
        } else if (getCaFile() == null && getCertFile() != null
                || getCaFile() != null && getCertFile() == null) {
            log.warning("SSLConfiguration for " + getElementId()
                    + " is incomplete. Ignoring given SSLConfiguration");
        }
    }

    public List<String> getArgs() {
        return args;
    }

    public void setArgs(List<String> args) {
        this.args = args;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getOutputDir() {
        return outputDir;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public boolean isGzip() {
        return gzip;
    }

    public void setGzip(boolean gzip) {
        this.gzip = gzip;
    }
}

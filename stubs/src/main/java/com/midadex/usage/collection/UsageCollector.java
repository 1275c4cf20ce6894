// Stands in for the usage collection bean that the toolkit's usage-collector element configures.
package com.midadex.usage.collection;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the settings of a usage collector: where the usage log goes and which dgraph clusters and
 * application server clusters are read. The toolkit's application settings arrive through the
 * same setters as on every other element. Only the setters the toolkit's parser calls exist.
 */
public class UsageCollector {

    private String appName;
    private String eacHost;
    private int eacPort;
    private boolean sslEnabled;
    private String dataPrefix;
    private Object lockManager;
    private String workingDir;
    private String logDir;
    private String elementId;
    private String usageLogDir;
    private List<?> dgraphClusters = new ArrayList<Object>();
    private List<?> appServerClusters = new ArrayList<Object>();

    /** @param appName the application name */
    public void setAppName(String appName) {
        this.appName = appName;
    }

    /** @param eacHost the EAC host */
    public void setEacHost(String eacHost) {
        this.eacHost = eacHost;
    }

    /** @param eacPort the EAC port */
    public void setEacPort(int eacPort) {
        this.eacPort = eacPort;
    }

    /** @param sslEnabled whether the EAC is reached over TLS */
    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    /** @param dataPrefix the data prefix */
    public void setDataPrefix(String dataPrefix) {
        this.dataPrefix = dataPrefix;
    }

    /** @param lockManager the application's lock manager */
    public void setLockManager(Object lockManager) {
        this.lockManager = lockManager;
    }

    /** @param workingDir the working directory */
    public void setWorkingDir(String workingDir) {
        this.workingDir = workingDir;
    }

    /** @param logDir the log directory */
    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    /** @param elementId the element id */
    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    /** @param usageLogDir the directory the usage log is written to */
    public void setUsageLogDir(String usageLogDir) {
        this.usageLogDir = usageLogDir;
    }

    /** @param dgraphClusters the dgraph clusters whose usage is collected */
    public void setDgraphClusters(List<?> dgraphClusters) {
        this.dgraphClusters = dgraphClusters;
    }

    /** @param appServerClusters the application server clusters whose usage is collected */
    public void setAppServerClusters(List<?> appServerClusters) {
        this.appServerClusters = appServerClusters;
    }
}

package com.midadex.soleng.eac.toolkit.base;

import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;

import java.util.Map;

import javax.xml.ws.BindingProvider;

/**
 * Defines common attributes and methods for an EAC element.  Specifically
 * the pieces common for all EAC elements (components, applications, applications of components etc.)
 *
 */
public abstract class EacElement
{
    protected String appName;
    protected String eacHost;
    protected int eacPort;
    protected String workingDir;
    protected String logDir;
    protected String elementId;
    protected LockManager lockManager;
    protected boolean sslEnabled = false;
    protected String dataPrefix;

    public String getAppName()
    {
        return appName;
    }

    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    public String getEacHost()
    {
        return eacHost;
    }

    public void setEacHost(String eacHost)
    {
        this.eacHost = eacHost;
    }

    public int getEacPort()
    {
        return eacPort;
    }

    /**
     * Rejects values outside the TCP port range 1 to 65535; the port stays 0 until a valid value
     * is set.
     */
    public void setEacPort(int eacPort) throws AppConfigurationException
    {
        if( eacPort < 1 || eacPort > 65535 )
        {
            throw new AppConfigurationException("Invalid EAC port specified: " + eacPort);
        }
        this.eacPort = eacPort;
    }

    public String getLogDir()
    {
        return logDir;
    }

    public void setLogDir(String logDir)
    {
        this.logDir = logDir;
    }

    public String getWorkingDir()
    {
        return workingDir;
    }

    public void setWorkingDir(String workingDir)
    {
        this.workingDir = workingDir;
    }

    public String getElementId()
    {
        return elementId;
    }

    public void setElementId(String elementId)
    {
        this.elementId = elementId;
    }

    public LockManager getLockManager()
    {
        return lockManager;
    }

    public void setLockManager(LockManager lockManager)
    {
        this.lockManager = lockManager;
    }

    /**
     * Return the data set prefix for merge dimension value data sets.
     *
     * @return
     */
    public String getDataPrefix()
    {
        // Null or empty falls back to the application name, so each application gets distinct data
        // sets by default.
        if( dataPrefix == null || dataPrefix.equals("") )
        {
            return getAppName();
        } else
        {
            return dataPrefix;
        }
    }

    /**
     * Set the data set prefix for merge dimension value data sets.
     *
     * @param dataPrefix
     */
    public void setDataPrefix(String dataPrefix)
    {
        this.dataPrefix = dataPrefix;
    }

    /**
     * Retrieve flag to determine if SSL is enabled or not.  If true,
     * then web service calls should use HTTPS instead of HTTP.  If
     * false, then web service calls should use (default) HTTP.
     *
     * @return
     */
    public boolean isSslEnabled()
    {
        return sslEnabled;
    }

    /**
     * Set flag to determine if SSL is enabled or not.  If true,
     * then web service calls should use HTTPS instead of HTTP.  If
     * false, then web service calls should use (default) HTTP.
     *
     * @param sslEnabled
     */
    public void setSslEnabled(boolean sslEnabled)
    {
        this.sslEnabled = sslEnabled;
    }

    /**
     * Construct the URL to use for a web service call based on the specified service
     * URL base passed in.
     *
     * @param serviceUrlBase
     * @return
     */
    public String getServiceUrl(String serviceUrlBase)
    {
        StringBuilder sb = new StringBuilder();

        sb.append(isSslEnabled() ? "https" : "http");
        sb.append("://");
        sb.append(eacHost);
        sb.append(":");
        sb.append(eacPort);
        sb.append(serviceUrlBase);

        return sb.toString();
    }

    /**
     * Update the given interface context so that the endpoint address reflects
     * the proper URL based on application configuration.
     *
     * @param requestContext Client interface context.
     * @param serviceUrlBase Base of the URL override template.  This is the
     *                       path portion of the URL which will be the same for any host or port
     *                       defined by the application (for example: /eac/SynchronizationService).
     */
    protected void updateContext(Map<String, Object> requestContext, String serviceUrlBase)
    {
        // Overrides the endpoint fixed in the generated service client, so calls go to the
        // configured host and port.
        requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, getServiceUrl(serviceUrlBase));

    }

    protected void updateContext(Object bindingProvider, String serviceUrlBase)
    {
        // Throws ClassCastException if the port is not a JAX-WS BindingProvider.
        Map<String, Object> requestContext = ((BindingProvider)bindingProvider).getRequestContext();

        updateContext(requestContext, serviceUrlBase);
    }
}

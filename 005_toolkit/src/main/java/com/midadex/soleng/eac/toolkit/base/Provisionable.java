package com.midadex.soleng.eac.toolkit.base;

import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.ProvisioningPort;
import com.midadex.eac.client.ProvisioningService;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.exception.EacProvisioningException;

import java.util.logging.Logger;

/**
 * General definition (and implementation) of an abstract provisionable EAC element
 * (e.g. component, application or application of component).
 *
 */
public abstract class Provisionable extends EacElement
{
    private static Logger log = Logger.getLogger( Provisionable.class.getName() );
    private static final String PROVISIONING_SERVICE_PATH = "/eac/ProvisioningService";
    /**
     * Filled by getAppDefinitionFromEac and kept until invalidated, so changes made in EAC
     * afterwards are not seen.
     */
    private ApplicationType cachedAppDefinition;
    
    /**
     * Test whether the provisionable element's definition has
     * changed from its last definition.
     *
     * @return
     */
    public abstract boolean isDefinitionChanged() throws EacCommunicationException, EacProvisioningException;
    
    /**
     * Test whether the provisionable element is currently defined.
     *
     * @return
     */
    public abstract boolean isDefined() throws EacCommunicationException, EacProvisioningException;

    /**
     * Update the definition of the provisionable element
     * within EAC.
     *
     * @throws EacCommunicationException
     * @throws EacComponentControlException
     * @throws EacProvisioningException
     * @throws AppConfigurationException
     */
    public abstract void updateDefinition() 
        throws EacCommunicationException, EacComponentControlException, 
               EacProvisioningException, AppConfigurationException;

    /**
     * Remove the definition of the provisionable element
     * from EAC.
     *
     * @throws EacCommunicationException
     * @throws EacComponentControlException
     */
    public abstract void removeDefinition() 
        throws EacCommunicationException, EacComponentControlException;

    /**
     * Set the definition for the provisionable element.
     *
     * @throws EacCommunicationException
     */
    public abstract void setDefinition() 
        throws EacCommunicationException;
    
    /**
     * Get the full definition of the application from EAC.  If the
     * definition object has already been loaded and cached, then reuse the cached
     * version rather than querying EAC again.
     *
     * @return
     * @throws EacCommunicationException
     */
    public ApplicationType getAppDefinitionFromEac() throws EacCommunicationException
    {
        // A null result from EAC is stored but still looks uncached, so the next call queries
        // again.
        ApplicationType ret = getCachedAppDefinition();

        //If cached version not available, retrieve it from EAC  
        //and cache it.
        if( ret == null )
        {
            ProvisioningPort provisioningPort = getProvisioningPort();

            try
            {
                ret = provisioningPort.getApplication(appName);
            } catch( EACFault ef )
            {
                // On fault nothing is cached, and a later call retries the query.
                throw new EacCommunicationException("Caught exception while querying for application definition.", ef);
            }
            setCachedAppDefinition(ret);

            log.fine("Retrieved app definition from EAC for '" + getElementId() + "'. " +
                     "Caching for potential future use.");
        } 
        else
        {
            log.fine("Retrieving app definition from cache for '" + getElementId() + "'. " +
                     "No EAC query required.");
        }

        return ret;
    }

    /**
     * Return an instance of the EAC provisioning port.
     *
     * @return
     */
    public ProvisioningPort getProvisioningPort()
    {
        // Creates a new service and port on every call; the endpoint is then pointed at the
        // configured EAC host.
        ProvisioningService provisioningService = new ProvisioningService();
        ProvisioningPort ret = provisioningService.getProvisioningService();

        // Must run before the port is used, or calls go to the client's built-in default address.
        updateContext(ret, PROVISIONING_SERVICE_PATH);

        return ret;
    }

    /**
     * Return the cached application definition object (may be null).
     *
     * @return
     */
    public ApplicationType getCachedAppDefinition()
    {
        return cachedAppDefinition;
    }

    /**
     * Set the cached application definition object.
     *
     * @param cachedAppDefinition
     */
    public void setCachedAppDefinition(ApplicationType cachedAppDefinition)
    {
        this.cachedAppDefinition = cachedAppDefinition;
    }

    /**
     * Invalidate any cached copy of the application definition (set to null).
     */
    public void invalidateCachedAppDefinition()
    {
        // Forces the next getAppDefinitionFromEac call to query EAC, for example after the
        // definition was changed.
        setCachedAppDefinition(null);
    }

}

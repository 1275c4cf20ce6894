package com.midadex.soleng.eac.toolkit.application;

import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.ListApplicationIDsInput;
import com.midadex.eac.client.ProvisioningPort;
import com.midadex.eac.client.ProvisioningWarningType;
import com.midadex.eac.client.RemoveApplicationType;
import com.midadex.soleng.eac.toolkit.base.Provisionable;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacProvisioningException;

import java.util.logging.Logger;

/**
 * Provides a utility class for working with Midadex Application definitions.  Derives methods from
 * the utility class Provisionable, of which this class (Application) is a sub-type.
 *
 */
public class Application extends Provisionable
{

    private static Logger log = Logger.getLogger( Application.class.getName() );

    /**
     * {@inheritDoc}
     * <p/>
     * An application is considered defined if its app name shows up in the list of 
     * applications returned by the listApplicationIDs() method of the provisioning service.
     */
    @Override
    public boolean isDefined() throws EacCommunicationException, EacProvisioningException
    {
        // Stays false when EAC returns an empty list of application IDs.
        boolean ret = false;

        ProvisioningPort provisioningPort = getProvisioningPort();

        //Get list of applications defined within the EAC
        String[] definedApps;
        try
        {
            // Queries EAC on every call; the result is not cached.
            definedApps = provisioningPort.listApplicationIDs(new ListApplicationIDsInput());
        } catch( EACFault ef )
        {
            throw new EacCommunicationException("Caught exception while querying for defined application list.", ef);
        }

        //If our app name is in the list of defined apps then the app definition exists
        for( String definedApp : definedApps )
        {
            // Exact, case-sensitive match against appName; a null appName never matches.
            if( definedApp.equals(appName) )
            {
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDefinition() throws EacCommunicationException
    {
        log.info("Setting definition for application '" + appName + "'.");

        ProvisioningPort provisioningPort = getProvisioningPort();

        ApplicationType app = new ApplicationType();
        app.setApplicationID(appName);

        try
        {
            //Define application
            ProvisioningWarningType[] warnings = provisioningPort.defineApplication(app);

            //Output any warnings
            for( ProvisioningWarningType warning : warnings )
            {
                log.warning("Provisioning warning: " + warning.getMessage());
            }
        } catch( EACFault ef )
        {
            throw new EacCommunicationException("Caught exception while defining application '" + appName + "'.", ef);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeDefinition() throws EacCommunicationException
    {
        log.info("Removing definition for application '" + appName + "'.");

        ProvisioningPort provisioningPort = getProvisioningPort();

        RemoveApplicationType appToRemove = new RemoveApplicationType();
        appToRemove.setApplicationID(appName);
        // Force removal so the application is removed even while it still has defined components.
        appToRemove.setForceRemove(true);

        try
        {
            //Remove app
            ProvisioningWarningType[] warnings = provisioningPort.removeApplication(appToRemove);

            //Output any warnings
            for( ProvisioningWarningType warning : warnings )
            {
                log.warning("Provisioning warning: " + warning.getMessage());
            }
        } catch( EACFault ef )
        {
            // The message says "defining" although this path removes the application.
            throw new EacCommunicationException("Caught exception while defining application '" + appName + "'.", ef);
        }
    }

    /**
     * {@inheritDoc}
     * <p/>
     * The definition of an application can only be considered changed if the application
     * does not yet exist in EAC (the app name must change in order for the definition
     * to change).  In other words, if the application does not exist, return true;
     * otherwise, false.
     */
    @Override
    public boolean isDefinitionChanged() throws EacCommunicationException, EacProvisioningException
    {
        boolean ret = false;

        // Any existing application with this name counts as unchanged, so updateDefinition runs
        // only when the application is absent.
        if( !isDefined() )
        {
            ret = true;
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateDefinition() throws EacCommunicationException
    {
        log.info("Updating definition for application '" + appName + "'.");

        // Remove before define: with the same ID, defining first would clash with the existing
        // entry. If removal throws, setDefinition is not reached.
        removeDefinition();
        setDefinition();
    }
}

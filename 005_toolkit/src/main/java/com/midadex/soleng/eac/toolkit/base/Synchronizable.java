package com.midadex.soleng.eac.toolkit.base;

import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.FullyQualifiedFlagIDType;
import com.midadex.eac.client.SynchronizationPort;
import com.midadex.eac.client.SynchronizationService;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacSynchronizationException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a object that can synchronize on Midadex synchronization flags
 * via the EAC synchronization service.  It provides utility methods for
 * interacting with Midadex synchronization flag handlers including
 * utilities for testing flags as well as for waiting on flags.
 *
 */
public abstract class Synchronizable extends EacElement
{
	private static Logger log = Logger.getLogger( Synchronizable.class.getName() );
    
    private static final String SYNCHRONIZATION_SERVICE_PATH = "/eac/SynchronizationService";

    /**
     * Test whether a given flag is set.
     *
     * @param flagToTest Name of the flag to test.
     * @return If true, the flag is set.  If false, it is not.
     */
    public boolean isFlagSet(String flagToTest)
    {
        // A null name is never reported as set, and EAC is not queried for it.
        boolean ret = false;

        // Fetches the whole flag list each time, so the cost grows with the number of flags.
        if( flagToTest != null )
        {
            List<String> flags = listFlags();

            for( String flag : flags )
            {
                if( flag.equals(flagToTest) )
                {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }

    /**
     * Return a list of all currently set flags for this application.
     *
     * @return
     */
    public List<String> listFlags()
    {
        List<String> ret = new ArrayList<String>();

        //Get list of flags from EAC
        String[] flags = new String[0];
        try
        {
            SynchronizationPort synchPort = getSynchronizationPort();
            // Flags are listed only for this element's application, matching the application ID
            // used by setFlag.
            flags = synchPort.listFlags(getAppName());
        } catch( Exception e )
        {
            // Any failure yields an empty list, so an unreachable EAC looks like "no flags set"
            // rather than an error.
            log.warning("Caught exception while attempting to list flags: " + e.getMessage());
        }

        for( String flag : flags )
        {
            ret.add(flag);
        }

        return ret;
    }

    /**
     * Wait for a given synchronization flag to be set
     * before proceeding.
     *
     * @param flagToTest Name of the flag to wait for.
     * @param maxWaitSeconds Max time to wait.
     * @return If true, a timeout did not occur.  If false, a timeout occurred.
     */
    public boolean waitForFlagSet(String flagToTest, long maxWaitSeconds)
    {
        boolean ret = true;

        long startTime = System.currentTimeMillis();
        long runTime = 0l;

        while( !isFlagSet(flagToTest) )
        {

            // Same timing as acquireLockBlocking: whole seconds, -1 waits without limit, 0 gives
            // up after one check.
            if(( maxWaitSeconds != -1l) && runTime >= maxWaitSeconds )
            {
                log.warning("Flag '" + flagToTest + "' was not set in the maximum " +
                        "allotted time of " + maxWaitSeconds + " seconds.");
                ret = false;
                break;
            }
            try
            {
                //Sleep for a short amount of time
                Thread.sleep(1000);
            } catch( InterruptedException ie )
            {
                log.log(Level.FINE, "Caught and ignored InterruptedException while thread was sleeping.", ie);
            }

            // Elapsed time uses wall-clock millis truncated to seconds; 1999 ms counts as 1.
            runTime = (System.currentTimeMillis() - startTime) / 1000;
        }

        return ret;
    }

    /**
     * Set the given synchronization flag to true.
     *
     * @param flag Flag to set
     * @return If true, the flag was newly set.  False if the flag
     *         was already set.
     */
    public boolean setFlag(final String flag) 
        throws EacCommunicationException, EacSynchronizationException
    {
        log.fine("Setting flag " + flag);
        boolean ret = false;

        SynchronizationPort synchPort = getSynchronizationPort();

        //Create fully qualified flag ID
        FullyQualifiedFlagIDType flagId = new FullyQualifiedFlagIDType();
        flagId.setApplicationID(appName);
        flagId.setFlagID(flag);

        try
        {
            // The server decides atomically whether the flag was newly set; LockManager relies on
            // this for mutual exclusion.
            ret = synchPort.setFlag(flagId);
        } catch( EACFault ef )
        {
            throw new EacCommunicationException("Caught exception while attempting to set flag '" + flag + "'.", ef);
        }

        return ret;
    }

    /**
     * Clear the given synchronization flag.
     *
     * @param flag Flag to clear.
     */
    public void removeFlag(final String flag) throws EacCommunicationException
    {
        log.fine("Removing flag " + flag);

        SynchronizationPort synchPort = getSynchronizationPort();

        //Create fully qualified flag ID
        FullyQualifiedFlagIDType flagId = new FullyQualifiedFlagIDType();
        flagId.setApplicationID(appName);
        flagId.setFlagID(flag);

        try
        {
            synchPort.removeFlag(flagId);
        } catch( EACFault ef )
        {
            // The message says "set" although this call removes the flag.
            throw new EacCommunicationException("Caught exception while attempting to set flag '" + flag + "'.", ef);
        }
    }

    /**
     * Return a new instance of the Midadex synchronization service port.
     *
     * @return
     */
    private SynchronizationPort getSynchronizationPort() throws EacCommunicationException
    {
        SynchronizationService synchronizationService = new SynchronizationService();
        SynchronizationPort ret = synchronizationService.getSynchronizationService();

        updateContext(ret, SYNCHRONIZATION_SERVICE_PATH);

        return ret;
    }
}

package com.midadex.soleng.eac.toolkit.base;

import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacSynchronizationException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class manages locks on various application resources.  A lock
 * is modeled using a simple synchronization flag.  To prevent multiple 
 * scripts from performing conflicting actions, various Midadex objects 
 * should acquire a lock before performing their attendant jobs,
 * e.g. an auto update should acquire a lock before performing
 * an update.
 * 
 * This class manages locks locally.  When it acquires a lock it also adds
 * it to a list of locks it is currently holding.  If
 * a script acquires a lock and then fails it may hold that lock indefinitely
 * since the lock and the operation process are decoupled.  To prevent this
 * situation we maintain a list of locks we're holding in memory.  When 
 * a failure is detected, the job itself can tell the
 * LockManager to release any locks currently held within that LockManager
 * 
 * This LockManager provides both a blocking and non-blocking implementation
 * for locks.  The blocking method has the added option of a timeout value.
 */
public class LockManager extends Synchronizable
{

    private static Logger log = Logger.getLogger(LockManager.class.
            getName());
    /**
     * Names of locks this instance believes it holds. It stays null until the first acquire, and
     * callers check for that.
     */
    private List<String> heldLocks;
    private boolean releaseLocksOnFailure = false;

    /**
     * Try to acquire the given lock.  A lock cannot be acquired
     * if it is already held by the same LockManager.
     *
     * @param lockName Name of the lock.  This maps directly to the flag name being set.
     * @return If true, the lock was acquired.  If false, the lock could not be
     *         acquired (either due to it already being held by this LockManager or by
     *         some other process).
     */
    public boolean acquireLock(String lockName)
    {
        boolean ret = false;

        if(( lockName == null) || lockName.equals("") )
        {
            // Null or empty names fall back to the class name, so default-lock callers all share
            // one lock flag.
            lockName = getClass().getSimpleName();
        }

        try
        {
            // setFlag returns false when the flag is already set, whether by this manager or
            // another process, so only a newly set flag counts as acquired.
            ret = setFlag(lockName);
            if( ret )
            {
                addHeldLock(lockName);
                log.info("Acquired lock '" + lockName + "'.");
            }
        } catch( EacCommunicationException ece )
        {
            log.warning("Failed to acquire lock '" + lockName + "' due to an EAC " +
                    "communication error: " + ece.getMessage());
            // Communication failures are reported as "not acquired"; callers cannot tell them
            // apart from contention.
            ret = false;
        } catch( EacSynchronizationException ese )
        {
            log.warning("Failed to acquire lock '" + lockName + "' due to an EAC " +
                    "error: " + ese.getMessage());
            ret = false;
        }

        return ret;
    }

    /**
     * Try to acquire a default lock.  A lock cannot be acquired
     * if it is already held by the same LockManager.
     *
     * @return If true, the lock was acquired.  If false, the lock could not be
     *         acquired (either due to it already being held by this LockManager or by
     *         some other process).
     */
    public boolean acquireLock() throws EacCommunicationException, EacSynchronizationException
    {
        return acquireLock(null);
    }

    /**
     * Try to acquire the given lock for a given number of seconds, after
     * which, a timeout should occur.  This is a blocking method.
     *
     * @param lockName Name of the lock.  This maps directly to the flag name being set.
     * @param maxWaitSeconds Number of seconds to wait to acquire the lock.  Set to -1 to block indefinitely.
     * @return If true, the lock was acquired.  If false, the lock could not be
     *         acquired.
     */
    public boolean acquireLockBlocking(String lockName, long maxWaitSeconds)
    {
        boolean ret = true;

        if(( lockName == null) || lockName.equals("") )
        {
            lockName = getClass().getSimpleName();
        }

        long startTime = System.currentTimeMillis();
        long runTime = 0l;

        while( !acquireLock(lockName) )
        {
            // runTime is in whole seconds, so a timeout of 0 gives up after the first failed
            // attempt. -1 waits forever.
            if(( maxWaitSeconds != -1l) && runTime >= maxWaitSeconds )
            {
                log.warning("Lock '" + lockName + "' was not acquired in the maximum " +
                        "allotted time of " + maxWaitSeconds + " seconds.");
                ret = false;
                break;
            }
            // Polls about once a second. An interrupt is swallowed and does not end the wait.
            try
            {
                //Sleep for a short amount of time
                Thread.sleep(1000);
            } catch( InterruptedException ie )
            {
                log.log(Level.FINE, "Caught and ignored InterruptedException while thread was sleeping.", ie);
            }

            // Measured from the start rather than summed sleeps, so slow EAC calls count toward
            // the timeout.
            runTime = (System.currentTimeMillis() - startTime) / 1000;
        }

        return ret;
    }

    /**
     * Try to acquire the given lock for a given number of seconds, after
     * which, a timeout should occur.  This is a blocking method.
     *
     * @param maxWaitSeconds Number of seconds to wait to acquire the lock.  Set to -1 to block indefinitely.
     * @return If true, the lock was acquired.  If false, the lock could not be
     *         acquired.
     */
    public boolean acquireLockBlocking(long maxWaitSeconds) throws EacCommunicationException, EacSynchronizationException
    {
        return acquireLockBlocking(null, maxWaitSeconds);
    }

    /**
     * Release the given lock.
     *
     * @param lockName Name of the lock.  This maps directly to the flag name being cleared.
     */
    public void releaseLock(String lockName)
    {
        if(( lockName == null) || lockName.equals("") )
        {
            lockName = getClass().getSimpleName();
        }

        try
        {
            // If removing the flag throws, the name stays in heldLocks, so releaseHeldLocks can
            // try it again.
            removeFlag(lockName);

            //Remove the lock from the list of held locks
            removeHeldLock(lockName);

            log.info("Released lock '" + lockName + "'.");
        } catch( EacCommunicationException ece )
        {
            log.warning("Failed to release lock '" + lockName + "' due to an EAC " +
                    "communication error: " + ece.getMessage());
        }
    }

    /**
     * Release the default lock.
     */
    public void releaseLock()
    {
        releaseLock(null);
    }

    /**
     * Return the list of locks held in this LockManager.
     *
     * @return List of locks held in this LockManager.
     */
    public List<String> getHeldLocks()
    {
        return heldLocks;
    }

    /**
     * Sets the list of locks held in this LockManager.
     *
     * @param heldLocks New list of locks held in this LockManager.
     */
    public void setHeldLocks(List<String> heldLocks)
    {
        this.heldLocks = heldLocks;
    }

    /**
     * Add the given lock name to the held locks list within this LockManager.
     *
     * @param lockName Name of the lock.  This maps directly to the flag name being cleared.
     */
    public void addHeldLock(String lockName)
    {
        if( lockName == null )
        {
            return;
        }

        if( getHeldLocks() == null )
        {
            setHeldLocks(new ArrayList<String>());
        }

        // Duplicates are allowed; remove() drops only the first occurrence.
        getHeldLocks().add(lockName);
    }

    /**
     * Remove the given lock name from the held locks list within this LockManager.
     *
     * @param lockName Name of the lock.  This maps directly to the flag name being cleared.
     */
    public void removeHeldLock(String lockName)
    {
        if(( lockName == null) || ( getHeldLocks() == null) )
        {
            return;
        }

        getHeldLocks().remove(lockName);
    }

    /**
     * Check to see whether a lock is held by this LockManager.
     *
     * @param lockName Name of the lock.  This maps directly to the flag name being cleared.
     * @return If true, the lock is held in this LockManager.  If false, the lock is not
     *         held in this LockManager.
     */
    public boolean isLockHeld(String lockName)
    {
        boolean ret = false;

        if(( lockName != null) && ( getHeldLocks() != null) && getHeldLocks().contains(lockName) )
        {
            ret = true;
        }

        return ret;
    }

    /**
     * Release all locks currently being held by this LockManager.
     *
     */
    public void releaseHeldLocks()
    {
        if( getHeldLocks() != null)
        {
        	//List will be updated as locks are released, so grab a copy
            List<String> heldLocks = new ArrayList<String>(getHeldLocks());

            for( String lock : heldLocks )
            {
                releaseLock(lock);
            }
        }
    }

    /**
     * Retrieve a flag to determine whether to release any locks that are being held
     * in case of a failure.
     *
     * @return
     */
    public boolean isReleaseLocksOnFailure()
    {
        return releaseLocksOnFailure;
    }

    /**
     * Set a flag to determine whether to release any locks that are being held
     * in case of a failure.
     *
     * @param releaseLocksOnFailure
     */
    public void setReleaseLocksOnFailure(boolean releaseLocksOnFailure)
    {
        this.releaseLocksOnFailure = releaseLocksOnFailure;
    }
}

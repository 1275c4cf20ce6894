package com.midadex.soleng.eac.toolkit.component.cluster;

import com.midadex.eac.client.ApplicationType;
import com.midadex.soleng.eac.toolkit.base.Provisionable;
import com.midadex.soleng.eac.toolkit.component.BatchComponent;
import com.midadex.soleng.eac.toolkit.component.DgidxComponent;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.exception.EacProvisioningException;
import com.midadex.soleng.eac.toolkit.utility.CopyUtility;
import com.midadex.soleng.eac.toolkit.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * This class defines the list of components that are part of a DGIDX Indexing cluster.
 * Dgidxs in the cluster are organized into dgidx groups; each dgidx group is run in turn,
 * with the dgidxs of a group running in parallel.
 */
public class IndexingCluster extends Provisionable {
    
    /**
     * Shared by all IndexingCluster instances.
     */
    private static Logger log = Logger.getLogger(IndexingCluster.class.getName());
    
    /**
     * A list of dgidxs in the cluster.
     */
    private List<DgidxComponent> dgidxs;
    
    /**
     * Defaults to false, so incoming data and config are copied one dgidx after another unless
     * this is switched on.
     */
    private boolean getDataInParallel = false;
        
    /**
     * Runs the clean dirs method on every dgidx in the dgidx cluster.
     * @throws EacCommunicationException 
     * @throws EacComponentControlException 
     * @throws InterruptedException 
     * @throws AppConfigurationException 
     */
    public void cleanDirs() 
    throws AppConfigurationException, EacCommunicationException, EacComponentControlException, InterruptedException {
        // Runs sequentially, so the first dgidx that throws stops the remaining dgidxs from being
        // cleaned.
        for (DgidxComponent dgidx : getDgidxs()) {
            dgidx.cleanDirs();
        }
    }
    
    /**
     * Copies the incoming data for each dgidx, either one after the other or all in parallel,
     * depending on the getDataInParallel setting.
     */
    public void getDgidxIncomingData()
    throws AppConfigurationException, EacCommunicationException, EacComponentControlException, InterruptedException {
        // A cluster with no dgidx list is treated as having nothing to copy.
        if (getDgidxs() != null) {
            List<Utility> copyList = new ArrayList<Utility>();
            for (DgidxComponent dgidx : getDgidxs()) {
                // Every copy utility is created before any parallel copy starts, so a creation
                // failure stops the method before any copying happens.
                CopyUtility incomingDataCopy = dgidx.createIncomingDataCopyUtility();
                if (isGetDataInParallel()) {
                    // In parallel mode all dgidxs' incoming-data copies run together as one batch.
                    copyList.add(incomingDataCopy);
                } else {
                    // In sequential mode copies run in list order, each finishing before the next
                    // dgidx's utility is created.
                    incomingDataCopy.run();
                }
            }
            if (isGetDataInParallel()) {
                Utility.runInParallel(copyList);
            }
        }
    }

    /**
     * Copies the configuration for each dgidx, either one after the other or all in parallel,
     * depending on the getDataInParallel setting.
     */
    public void getDgidxConfig()
    throws AppConfigurationException, EacCommunicationException, EacComponentControlException, InterruptedException {
        // Config copying is kept separate from incoming-data copying, so callers choose the order
        // of the two steps.
        if (getDgidxs() != null) {
            List<Utility> copyList = new ArrayList<Utility>();
            for (DgidxComponent dgidx : getDgidxs()) {
                CopyUtility configCopy = dgidx.createConfigCopyUtility();
                if (isGetDataInParallel()) {
                    // In parallel mode all dgidxs' config copies run together as one batch.
                    copyList.add(configCopy);
                } else {
                    configCopy.run();
                }
            }
            if (isGetDataInParallel()) {
                Utility.runInParallel(copyList);
            }
        }
    }


    /**
     * Runs the Dgidx archive log dir method for each dgidx.
     * 
     * @throws EacCommunicationException 
     * @throws EacComponentControlException 
     * @throws InterruptedException 
     * @throws AppConfigurationException 
     *
     * @see DgidxComponent#archiveLogDir()
     */
    public void archiveLogDir() 
    throws EacCommunicationException, EacComponentControlException, InterruptedException, AppConfigurationException {
        // Dgidxs are processed sequentially in list order; an exception stops the remaining
        // archives.
        for (DgidxComponent dgidx : getDgidxs()) {
            dgidx.archiveLogDir();
        }
    }
    
    /**
     * Runs the Dgidx archive index method for each dgidx.
     * @throws AppConfigurationException 
     * @throws InterruptedException 
     * @throws EacComponentControlException 
     * @throws EacCommunicationException 
     *
     * @see DgidxComponent#archiveIndex()
     */
    public void archiveIndex() 
    throws AppConfigurationException, EacCommunicationException, EacComponentControlException, InterruptedException {
        // Dgidxs are processed sequentially in list order; an exception stops the remaining index
        // archives.
        for (DgidxComponent dgidx : getDgidxs()) {
            dgidx.archiveIndex();
        }
    } 

    /**
     * Starts each dgidx in the dgidx cluster. Dgidxs are started in parallel.
     * @throws EacCommunicationException 
     * @throws EacComponentControlException 
     */
    public void start() throws EacCommunicationException, EacComponentControlException {
        // The list is copied into a List<BatchComponent> because generics do not accept a
        // List<DgidxComponent> there. This start ignores dgidx groups and starts every dgidx at
        // once.
        List<BatchComponent> dgidxs = new ArrayList<BatchComponent>(getDgidxs());
        BatchComponent.runInParallel(dgidxs);
    }
    
    /**
     * Runs the dgidx stop method on each dgidx.
     * @throws EacCommunicationException 
     * @throws EacComponentControlException 
     *
     * @see DgidxComponent#stop()
     */
    public void stop() throws EacCommunicationException, EacComponentControlException {
        // Dgidxs are stopped one at a time in list order, unlike start, which runs them in
        // parallel.
        for (DgidxComponent dgidx : getDgidxs()) {
            dgidx.stop();
        }
    }
    
    /**
     * Runs each dgidx as defined by the dgidx groups in the cluster.
     * Dgidxs are run in parallel in each dgidx group, one dgidx group after the other.
     * @throws EacCommunicationException 
     * @throws EacComponentControlException 
     * @throws InterruptedException 
     * @throws AppConfigurationException 
     */
    public void run() 
    throws EacCommunicationException, EacComponentControlException, InterruptedException, AppConfigurationException {
        // Sort the Dgidxs into their dgidx groups.
        Map<String, List<DgidxComponent>> dgidxsByDgidxGroup = getDgidxGroups();

        // Run the Dgidxs of one group in parallel, one group at a time.
        for (String dgidxGroup : dgidxsByDgidxGroup.keySet()) {  
            // Groups come from a TreeMap, so they run in sorted name order. For example, "Group10"
            // runs before "Group2".
            log.info("Running dgidxs in dgidx group '" + dgidxGroup + "'.");
            List<BatchComponent> dgidxsToStart = 
                new ArrayList<BatchComponent>(dgidxsByDgidxGroup.get(dgidxGroup));
            // Each group's parallel run is issued before the next group, which gives the
            // group-by-group ordering.
            BatchComponent.runInParallel(dgidxsToStart);
        }
    }
    
    /**
     * Tests the cluster to determine whether all the dgidxs in the cluster have been defined.
     * 
     * @return true if all the dgidxs in the cluster have been defined
     * @throws EacCommunicationException 
     * @throws EacProvisioningException 
     */
    public boolean isDefined() throws EacCommunicationException, EacProvisioningException {
        // With a null dgidx list nothing is undefined, so the cluster counts as defined.
        boolean ret = true;
        if (getDgidxs() != null) {
            for (DgidxComponent dgidx : getDgidxs()) {
                // Stops at the first undefined dgidx; the remaining dgidxs are not queried.
                if (!dgidx.isDefined()) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;      
    }
    
    /**
     * Tests the cluster to determine whether any of the dgidxs in the cluster have monitored settings
     * that have changed.
     * 
     * @return true if at least one dgidx in the cluster has had a setting changed
     * @throws EacCommunicationException 
     * @throws EacProvisioningException 
     */
    public boolean isDefinitionChanged() throws EacCommunicationException, EacProvisioningException {
        // With a null dgidx list nothing has changed, so this returns false.
        boolean ret = false;
        if (getDgidxs() != null) {
            for (DgidxComponent dgidx : getDgidxs()) {
                if (dgidx.isDefinitionChanged()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Removes each defined dgidx in the cluster from the EAC server definition. If testing whether
     * a dgidx is defined fails, the toolkit swallows the provisioning exception and continues on.
     * 
     * @throws EacCommunicationException 
     * @throws EacComponentControlException 
     */
    public void removeDefinition() throws EacCommunicationException, EacComponentControlException {
        if (getDgidxs() != null) {
            for (DgidxComponent dgidx : getDgidxs()) {
                try {
                    // Only dgidxs the EAC server reports as defined are removed, so a partly
                    // defined cluster can be cleared.
                    if (dgidx.isDefined()) {
                        dgidx.removeDefinition();
                    }
                } catch (EacProvisioningException epe) {
                    // Only the provisioning error is absorbed; communication and control errors
                    // still propagate and stop the loop.
                    log.warning("Swallowing provisioning exception captured while testing if dgidx cluster member '"
                            + dgidx.getElementId() + "' " + "is defined: " + epe.getMessage());
                }
            }
        }
    }
    
    /**
     * Adds each undefined dgidx in the cluster to the EAC server. If testing whether a dgidx is
     * defined fails, the toolkit swallows the provisioning exception and continues on.
     * 
     * @throws EacCommunicationException 
     */
    public void setDefinition()
    throws EacCommunicationException {
        if (getDgidxs() != null) {
            for (DgidxComponent dgidx : getDgidxs()) {
                try {
                    // Dgidxs that are already defined are skipped, so repeating this call adds
                    // only the missing ones.
                    if (!dgidx.isDefined()) {
                        dgidx.setDefinition();
                    }
                } catch (EacProvisioningException epe) {
                    log.warning("Swallowing provisioning exception captured while testing if dgidx cluster member '"
                            + dgidx.getElementId() + "' " + "is defined: " + epe.getMessage());
                }    
            }
        }
    }
    
    /**
     * Updates the definitions of any dgidxs in the cluster that have had their definitions
     * changed. First, each dgidx is checked to see if its definition has changed. If it has,
     * it is checked to see if the change requires a hot update or not. Hot updates are done 
     * immediately, non-hot updates are grouped together to be done later. After all the
     * dgidx definitions in a group have been checked, the non-hot updates are applied 
     * one by one. 
     * @throws EacCommunicationException 
     * @throws EacComponentControlException 
     * @throws EacProvisioningException 
     * @throws AppConfigurationException 
     */
    public void updateDefinition()
    throws EacCommunicationException, EacComponentControlException, EacProvisioningException, AppConfigurationException {
        // Runs before any isDefinitionChanged check so the checks do not rely on a definition
        // cached before this call.
        invalidateCachedAppDefinition();
        
        // Separate the dgidxs into their dgidx groups
        Map<String, List<DgidxComponent>> dgidxsByDgidxGroup = getDgidxGroups();

        // Update the Dgidxs that have had their definition changed, retaining groupings.
        for (String dgidxGroup : dgidxsByDgidxGroup.keySet()) {
            log.info("Updating definitions for dgidxs in dgidx group '" + dgidxGroup + "'.");
            List<DgidxComponent> dgidxsToUpdate = new ArrayList<DgidxComponent>();
            for (DgidxComponent dgidx : dgidxsByDgidxGroup.get(dgidxGroup)) {
                if (dgidx.isDefinitionChanged()) {
                    // Hot updates are applied immediately, in the order the dgidxs are checked
                    // within the group.
                    if (dgidx.isHotUpdateDefinitionChange()) {
                        dgidx.updateEacDefinition();
                    } else {
                        dgidxsToUpdate.add(dgidx);
                    }
                }
            }
            // Update definitions one by one.
            for (DgidxComponent dgidx : dgidxsToUpdate) {
                // Non-hot updates for a group are applied after all of that group's hot updates
                // and before the next group.
                dgidx.updateEacDefinition();
            }
            
        }
    }
    
    // Accessor Methods
    
    /**
     * Gets a list of dgidxs in the cluster.
     * @return List of DgidxComponents
     */
    public List<DgidxComponent> getDgidxs() {
        return dgidxs;
    }
    
    /**
     * Sets the list of dgidxs for this cluster.
     * @param dgidxs List of DgidxComponents
     */
    public void setDgidxs(List<DgidxComponent> dgidxs) {
        this.dgidxs = dgidxs;
    }
    
    /**
     * Adds a dgidx component in the dgidx cluster.
     * @param dgidx The dgidx component to add
     */
    public void addDgidx(DgidxComponent dgidx) {
        // Creates the list lazily, so adding to a cluster that never had dgidxs set works.
        if (getDgidxs() == null) {
            setDgidxs(new ArrayList<DgidxComponent>());
        }
        getDgidxs().add(dgidx);
    }
    
    /**
     * Retrieves a dgidx with a matching elementId in the cluster.
     * 
     * @param dgidxId to search for
     * @return matching DgidxComponent or null if no matching id
     */
    public DgidxComponent getDgidxById(String dgidxId) {
        DgidxComponent ret = null;
        if ((getDgidxs() != null) && (dgidxId != null)) {
            for (DgidxComponent dgidx : getDgidxs()) {
                // Returns the first dgidx with a matching id; a later dgidx with a duplicate id is
                // never returned.
                if (dgidx.getElementId().equals(dgidxId)) {
                    ret = dgidx;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Gets the dgidx groups defined in the dgidx cluster.
     * 
     * @return Map of dgidx groups. The key is the dgidx group and the contents is a list of dgidx
     * components comprising each group.
     */
    public Map<String, List<DgidxComponent>> getDgidxGroups() {
        // A sorted map fixes the lexicographic group order used by run and updateDefinition.
        SortedMap<String,List<DgidxComponent>> ret = new TreeMap<String, List<DgidxComponent>>();
        List<String> dgidxGroups = getDgidxGroupNames();
        // A dgidx without a group name is put in a group of its own below.
        if (dgidxGroups.size() > 0) {
            for (String dgidxGroup : dgidxGroups) {
                List<DgidxComponent> dgidxsInGroup = getDgidxsInDgidxGroup(dgidxGroup);
                // Empty groups are left out, so every map entry holds at least one dgidx.
                if (dgidxsInGroup.size() != 0) {
                    ret.put(dgidxGroup, dgidxsInGroup);
                }
            }
        }
        if (getDgidxs() != null) {
            // Put each dgidx without a group in its own group
            int nGroup = 0;
            for (DgidxComponent dgidx : getDgidxs()) {
                if (dgidx.getDgidxGroup() != null) {
                    continue;
                }
                List<DgidxComponent> newDgidxGroup = new ArrayList<DgidxComponent>();
                newDgidxGroup.add(dgidx);
                // Synthetic names follow list order: Group0, Group1, and so on. With 12 dgidxs,
                // "Group10" sorts before "Group2".
                ret.put("Group" + nGroup++, newDgidxGroup);
            }
        }
        return ret;    
    }
    
    /**
     * Returns a list of dgidxs assigned to the given dgidx group.
     * 
     * @param dgidxGroup to search for
     * @return a list of dgidxs that belong to the dgidx group. This
     * collection will be empty if the dgidxGroup is null.
     */
    public List<DgidxComponent> getDgidxsInDgidxGroup(String dgidxGroup) {
        List<DgidxComponent> ret = new ArrayList<DgidxComponent>();
        if ((getDgidxs() != null) && (dgidxGroup != null)) {
            for (DgidxComponent dgidx : getDgidxs()) {
                // Matching is exact and case-sensitive through String.equals.
                if (dgidxGroup.equals(dgidx.getDgidxGroup())) {
                    ret.add(dgidx);
                }
            }
        }
        return ret;
    }
    
    /**
     * Gets a list of the dgidx group names defined in the dgidx cluster.
     * 
     * @return A list of the distinct dgidx group names.
     */
    public List<String> getDgidxGroupNames() {
        List<String> ret = new ArrayList<String>();
        if (getDgidxs() != null) {
            for (DgidxComponent dgidx : getDgidxs()) {
                // Keeps the first-seen order, drops repeats and skips a dgidx without a group. For
                // example, groups x, y, x yield [x, y].
                if (dgidx.getDgidxGroup() != null && !ret.contains(dgidx.getDgidxGroup())) {
                    ret.add(dgidx.getDgidxGroup());
                }
            }
        }
        return ret;
    }

    public boolean isGetDataInParallel() {
        return getDataInParallel;
    }

    public void setGetDataInParallel(boolean getDataInParallel) {
        this.getDataInParallel = getDataInParallel;
    }

    @Override
    public void setCachedAppDefinition(ApplicationType cachedAppDefinition) {
        // The parent stores the definition first, then every current dgidx receives the same
        // object; dgidxs added afterwards do not get it.
        super.setCachedAppDefinition(cachedAppDefinition);

        if (getDgidxs() != null) {
            for (DgidxComponent dgidx : getDgidxs()) {
                dgidx.setCachedAppDefinition(cachedAppDefinition);
            }
        }
    }
}

package com.midadex.soleng.eac.toolkit.component.cluster;

import com.midadex.eac.client.ApplicationType;
import com.midadex.soleng.eac.toolkit.base.Provisionable;
import com.midadex.soleng.eac.toolkit.component.BatchComponent;
import com.midadex.soleng.eac.toolkit.component.ForgeComponent;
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
 * This class defines the list of components that are part of a Forge cluster. Forges in the
 * cluster are organized into forge groups; each forge group is run in turn, with the forges
 * of a group running in parallel.
 */
public class ForgeCluster extends Provisionable {

    /**
     * Shared by all ForgeCluster instances.
     */
    private static Logger log = Logger.getLogger(ForgeCluster.class.getName());

    /**
     * A list of forges in the cluster.
     */
    private List<ForgeComponent> forges;

    /**
     * Defaults to false, so getData copies each forge's data one forge after another unless this
     * is switched on.
     */
    private boolean getDataInParallel = false;
    
    /**
     * Runs the clean dirs method on every forge in the forge cluster.
     * 
     * @throws AppConfigurationException
     * @throws EacCommunicationException
     * @throws EacComponentControlException
     * @throws InterruptedException 
     */
    public void cleanDirs() throws AppConfigurationException, EacCommunicationException,
            EacComponentControlException, InterruptedException {
        // Runs sequentially, so the first forge that throws stops the remaining forges from being
        // cleaned.
        for (ForgeComponent forge : getForges()) {
            forge.cleanDirs();
        }
    }
    
    /**
     * Copies the incoming data and the configuration for each forge, either one after the
     * other or all in parallel, depending on the getDataInParallel setting.
     */
    public void getData()
    throws AppConfigurationException, EacCommunicationException, EacComponentControlException,
           InterruptedException {
        // A cluster with no forge list is treated as having nothing to copy.
        if (getForges() != null) {
            List<Utility> copyList = new ArrayList<Utility>();
            for (ForgeComponent forge : getForges()) {
                // Both copy utilities are created for every forge whichever mode is set, so a
                // failure creating them happens before any copying begins.
                CopyUtility incomingDataCopy = forge.createIncomingDataCopyUtility();
                CopyUtility configCopy = forge.createConfigCopyUtility();
                if (isGetDataInParallel()) {
                    // In parallel mode the incoming-data and config copies of all forges go into
                    // one batch, so config copies may run alongside data copies of the same forge.
                    copyList.add(incomingDataCopy);
                    copyList.add(configCopy);
                } else {
                    // In sequential mode each forge's incoming data is copied before its config,
                    // and forges are processed in list order.
                    incomingDataCopy.run();
                    configCopy.run();
                }
            }
            // Parallel copies only start after every forge's utilities have been created.
            if (isGetDataInParallel()) {
                Utility.runInParallel(copyList);
            }
        }
    }



    /**
     * Runs the Forge archive log dir method for each forge.
     *
     * @throws EacCommunicationException
     * @throws EacComponentControlException
     * @throws InterruptedException  
     * @throws AppConfigurationException 
     *
     * @see ForgeComponent#archiveLogDir()
     */
    public void archiveLogDir()
    throws EacCommunicationException, EacComponentControlException, InterruptedException, AppConfigurationException {
        for (ForgeComponent forge : getForges()) {
            forge.archiveLogDir();
        }
    }

    /**
     * Runs the Forge archive state method for each forge.
     * 
     * @throws AppConfigurationException
     * @throws EacCommunicationException
     * @throws EacComponentControlException
     * @throws InterruptedException 
     *
     * @see ForgeComponent#archiveState()
     */
    public void archiveState()
    throws AppConfigurationException, EacCommunicationException, EacComponentControlException, InterruptedException {
        for (ForgeComponent forge : getForges()) {
            forge.archiveState();
        }
    }

    /**
     * Starts each forge in the forge cluster. Forges are started in parallel.
     * 
     * @throws EacCommunicationException
     * @throws EacComponentControlException
     */
    public void start() throws EacCommunicationException, EacComponentControlException {
        // The forge list is copied into a List<BatchComponent> because a List<ForgeComponent>
        // cannot be passed where a List<BatchComponent> is expected. This start ignores forge
        // groups and starts every forge at once.
        List<BatchComponent> forges = new ArrayList<BatchComponent>(getForges());
        BatchComponent.runInParallel(forges);
    }

    /**
     * Runs the forge stop method on each forge.
     * 
     * @throws EacCommunicationException
     * @throws EacComponentControlException
     *
     * @see ForgeComponent#stop()
     */
    public void stop() throws EacCommunicationException, EacComponentControlException {
        // Forges are stopped one at a time in list order, unlike start, which runs them in
        // parallel.
        for (ForgeComponent forge : getForges()) {
            forge.stop();
        }
    }

    /**
     * Runs each forge as defined by the forge groups in the cluster.
     * Forges are run in parallel in each forge group, one forge group after the other.
     * 
     * @throws EacCommunicationException
     * @throws EacComponentControlException
     * @throws InterruptedException 
     * @throws AppConfigurationException 
     */
    public void run()
    throws EacCommunicationException, EacComponentControlException, InterruptedException, AppConfigurationException {
        // Sort the Forges into their forge groups.
        Map<String, List<ForgeComponent>> forgesByForgeGroup = getForgeGroups();

        // Run the Forges of one group in parallel, one group at a time.
        for (String forgeGroup : forgesByForgeGroup.keySet()) {
            // Groups come from a TreeMap, so they run in sorted name order, not configuration
            // order. For example, groups "b" and "a" run "a" first, and the fallback names sort
            // "Group10" before "Group2".
            log.info("Running forges in forge group '" + forgeGroup + "'.");
            List<BatchComponent> forgesToStart = new ArrayList<BatchComponent>(forgesByForgeGroup.get(forgeGroup));
            // Each group's parallel run is started before the next group begins, which gives the
            // one-group-at-a-time ordering.
            BatchComponent.runInParallel(forgesToStart);
        }
    }

    /**
     * Tests the cluster to determine whether all the forges in the cluster have been defined.
     * 
     * @return true if all the forges in the cluster have been defined
     * @throws EacCommunicationException
     * @throws EacProvisioningException
     */
    public boolean isDefined() throws EacCommunicationException, EacProvisioningException {
        // With a null forge list nothing is undefined, so the cluster counts as defined.
        boolean ret = true;
        if (getForges() != null) {
            for (ForgeComponent forge : getForges()) {
                // Stops at the first undefined forge; the remaining forges are not queried.
                if (!forge.isDefined()) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Tests the cluster to determine whether any of the forges in the cluster have monitored settings
     * that have changed.
     * 
     * @return true if at least one forge in the cluster has had a setting changed
     * @throws EacCommunicationException
     * @throws EacProvisioningException
     */
    public boolean isDefinitionChanged() throws EacCommunicationException, EacProvisioningException {
        // With a null forge list nothing has changed, so this returns false.
        boolean ret = false;
        if (getForges() != null) {
            for (ForgeComponent forge : getForges()) {
                if (forge.isDefinitionChanged()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Removes each defined forge in the cluster from the EAC server definition. If testing whether
     * a forge is defined fails, the toolkit swallows the provisioning exception and continues on.
     * 
     * @throws EacCommunicationException 
     * @throws EacComponentControlException 
     */
    public void removeDefinition() throws EacCommunicationException, EacComponentControlException {
        if (getForges() != null) {
            for (ForgeComponent forge : getForges()) {
                try {
                    // Only forges the EAC server reports as defined are removed, so calling this
                    // on a partly defined cluster is allowed.
                    if (forge.isDefined()) {
                        forge.removeDefinition();
                    }
                } catch (EacProvisioningException epe) {
                    // Only the provisioning error from the check is absorbed; communication and
                    // control errors from removal still propagate and stop the loop.
                    log.warning("Swallowing provisioning exception captured while testing if forge cluster member '"
                            + forge.getElementId() + "' " + "is defined: " + epe.getMessage());
                }
            }
        }
    }

    /**
     * Adds each undefined forge in the cluster to the EAC server. If testing whether a forge is
     * defined fails, the toolkit swallows the provisioning exception and continues on.
     * 
     * @throws EacCommunicationException 
     */
    public void setDefinition()
    throws EacCommunicationException {
        if (getForges() != null) {
            for (ForgeComponent forge : getForges()) {
                try {
                    // Forges that are already defined are left as they are, so repeating this call
                    // adds only the missing ones.
                    if (!forge.isDefined()) {
                        forge.setDefinition();
                    }
                } catch (EacProvisioningException epe) {
                    log.warning("Swallowing provisioning exception captured while testing if forge cluster member '"
                            + forge.getElementId() + "' " + "is defined: " + epe.getMessage());
                }    
            }
        }
    }

    /**
     * Updates the definitions of any forges in the cluster that have had their definitions
     * changed. First, each forge is checked to see if its definition has changed. If it has,
     * it is checked to see if the change requires a hot update or not. Hot updates are done 
     * immediately, non-hot updates are grouped together to be done later. After all the
     * forge definitions in a group have been checked, the non-hot updates are applied 
     * one by one.
     * 
     * @throws EacCommunicationException
     * @throws EacComponentControlException
     * @throws EacProvisioningException
     * @throws AppConfigurationException
     */
    public void updateDefinition()
    throws EacCommunicationException, EacComponentControlException, EacProvisioningException, AppConfigurationException {

        // Runs before any isDefinitionChanged check so the checks are not based on an application
        // definition cached before this call.
        invalidateCachedAppDefinition();
        
        // Separate the forges into their forge groups
        Map<String, List<ForgeComponent>> forgesByForgeGroup = getForgeGroups();

        // Update the Forges that have had their definition changed, retaining groupings.
        for (String forgeGroup : forgesByForgeGroup.keySet()) {
            log.info("Updating definitions for forges in forge group '" + forgeGroup + "'.");
            List<ForgeComponent> forgesToUpdate = new ArrayList<ForgeComponent>();
            for (ForgeComponent forge : forgesByForgeGroup.get(forgeGroup)) {
                if (forge.isDefinitionChanged()) {
                    // Hot updates are applied at once, in the order the forges are checked within
                    // the group.
                    if (forge.isHotUpdateDefinitionChange()) {
                        forge.updateEacDefinition();
                    } else {
                        forgesToUpdate.add(forge);
                    }
                }
            }
            // Update definitions one by one.
            for (ForgeComponent forge : forgesToUpdate) {
                // Non-hot updates for a group run only after all hot updates in that group, and
                // before the next group is examined.
                forge.updateEacDefinition();
            }
            
        }
    }
    
    // Accessor Methods

    /**
     * Gets a list of forges in the cluster.
     * 
     * @return List of ForgeComponents
     */
    public List<ForgeComponent> getForges() {
        return forges;
    }

    /**
     * Sets the list of forges for this cluster.
     * 
     * @param forges
     *            List of ForgeComponents
     */
    public void setForges(List<ForgeComponent> forges) {
        this.forges = forges;
    }

    /**
     * Adds a forge component in the forge cluster.
     * 
     * @param forge
     *            The forge component to add
     */
    public void addForge(ForgeComponent forge) {
        // Creates the list lazily, so adding to a cluster that never had forges set works.
        if (getForges() == null) {
            setForges(new ArrayList<ForgeComponent>());
        }
        getForges().add(forge);
    }

    /**
     * Retrieves a forge with a matching elementId in the cluster.
     * 
     * @param forgeId to search for
     * @return matching ForgeComponent or null if no match (or null forgeId) 
     */
    public ForgeComponent getForgeById(String forgeId) {
        ForgeComponent ret = null;
        if ((getForges() != null) && (forgeId != null)) {
            for (ForgeComponent forge : getForges()) {
                // Returns the first forge with a matching id; later forges with a duplicate id are
                // never returned.
                if (forge.getElementId().equals(forgeId)) {
                    ret = forge;
                    break;
                }
            }
        }
        return ret;
    }
    
    /**
     * Gets the forge groups defined in the forge cluster.
     * 
     * @return Map of forge groups. The key is the forge group and the contents is a list of forge
     * components comprising each group.
     */
    public Map<String, List<ForgeComponent>> getForgeGroups() {
        // A sorted map fixes the order in which run and updateDefinition visit groups:
        // lexicographic by group name.
        SortedMap<String, List<ForgeComponent>> ret = new TreeMap<String, List<ForgeComponent>>();
        List<String> forgeGroups = getForgeGroupNames();
        // A forge without a group name is put in a group of its own below.
        if (forgeGroups.size() > 0) {
            for (String forgeGroup : forgeGroups) {
                List<ForgeComponent> forgesInGroup = getForgesInForgeGroup(forgeGroup);
                // Groups with no matching forges are left out, so every map entry has at least one
                // forge.
                if (forgesInGroup.size() != 0) {
                    ret.put(forgeGroup, forgesInGroup);
                }
            }
        }
        if (getForges() != null) {
            // Put each forge without a group in its own group
            int nGroup = 0;
            for (ForgeComponent forge : getForges()) {
                if (forge.getForgeGroup() != null) {
                    continue;
                }
                List<ForgeComponent> newForgeGroup = new ArrayList<ForgeComponent>();
                newForgeGroup.add(forge);
                // Synthetic names follow list order: Group0, Group1, and so on. With 12 forges,
                // "Group10" and "Group11" sort before "Group2".
                ret.put("Group" + nGroup++, newForgeGroup);
            }
        }
        return ret;
    }
    
    /**
     * Returns a list of forges assigned to the given forge group.
     * 
     * @param forgeGroup to search for
     * @return a list of forges that belong to the forge group. This 
     * collection will be empty if the forgeGroup is null. 
     */
    public List<ForgeComponent> getForgesInForgeGroup(String forgeGroup) {
        List<ForgeComponent> ret = new ArrayList<ForgeComponent>();
        if ((getForges() != null) && (forgeGroup != null)) {
            for (ForgeComponent forge : getForges()) {
                // Matching is exact and case-sensitive through String.equals.
                if (forgeGroup.equals(forge.getForgeGroup())) {
                    ret.add(forge);
                }
            }
        }
        return ret;
    }

    /**
     * Gets a list of the forge group names defined in the forge cluster.
     * 
     * @return A list of the distinct forge group names.
     */
    public List<String> getForgeGroupNames() {
        List<String> ret = new ArrayList<String>();
        if (getForges() != null) {
            for (ForgeComponent forge : getForges()) {
                // Keeps the first-seen order, drops repeats and skips a forge without a group. For
                // example, groups a, b, a yield [a, b].
                if (forge.getForgeGroup() != null && !ret.contains(forge.getForgeGroup())) {
                    ret.add(forge.getForgeGroup());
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
        // The parent stores the definition first; every current member then receives the same
        // definition object, so members added later do not get it.
        super.setCachedAppDefinition(cachedAppDefinition);

        if (getForges() != null) {
            for (ForgeComponent forge : getForges()) {
                forge.setCachedAppDefinition(cachedAppDefinition);
            }
        }
    }
}

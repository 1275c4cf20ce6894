package com.midadex.soleng.eac.toolkit.component.cluster;

import com.midadex.eac.client.ApplicationType;
import com.midadex.soleng.eac.toolkit.base.Provisionable;
import com.midadex.soleng.eac.toolkit.component.DgraphComponent;
import com.midadex.soleng.eac.toolkit.component.ServerComponent;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.exception.EacInputValidationException;
import com.midadex.soleng.eac.toolkit.exception.EacProvisioningException;
import com.midadex.soleng.eac.toolkit.utility.CopyUtility;
import com.midadex.soleng.eac.toolkit.utility.Utility;
import com.midadex.soleng.eac.toolkit.utils.CurrentFileTrackerUtils;
import com.midadex.soleng.eac.toolkit.utils.DgraphDocumentUtils;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Represents a cluster of Dgraph instances belonging to a single application.
 */
public class DgraphCluster extends Provisionable {

	private static Logger log = Logger.getLogger(DgraphCluster.class.getName());

	private java.util.List<DgraphComponent> dgraphs;

	private String configSnapshotDir;

	private boolean getDataInParallel = false;

	private boolean enabled = true;

	private boolean directFromDgidxOutput = false;

	/**
	 * Returns the full path to the current configuration.
	 * 
	 * @return {@link String} representing the full path to the
	 *         currently-configured search configuration
	 */
	public String retrieveCurrentConfigurationSnapshot(String directoryName)
			throws IOException {
		// Reads the tracker file in the given directory to find the snapshot currently in use. A
		// null result means no current snapshot, and the caller handles that.
		return CurrentFileTrackerUtils.retrieveCurrentZipFromTrackerFile(
				directoryName, "current_search_config.txt");
	}

	/**
	 * Every cluster operation calls this first. A disabled cluster logs the skipped operation and
	 * does nothing, with no error. Definition methods and config snapshot apply do not check this
	 * flag.
	 */
	private boolean enabledForOperation(final String operation) {
		if (!this.enabled) {
			log.info("Component '" + this.getElementId()
					+ "' is disabled - ignoring operation '" + operation + "'");
		}
		return this.enabled;
	}
	
    
	/**
	 * <p>Cleans the working directories on Dgraph cluster members.</p>
	 * 
	 * @throws AppConfigurationException 
	 * @throws EacCommunicationException
	 * @throws EacComponentControlException
	 * @throws InterruptedException
	 */
	public void cleanDirs() throws AppConfigurationException, 
			EacCommunicationException, EacComponentControlException, 
			InterruptedException {
		
		if(!this.enabledForOperation("cleanDirs()")) return;
		
		for(DgraphComponent dgraph : this.getDgraphs()) {
			dgraph.cleanDirs();
		}
    }

    
    public void cleanLocalIndexDirs() throws AppConfigurationException, 
    		EacCommunicationException, EacComponentControlException, 
    				InterruptedException {

    	if(!this.enabledForOperation("cleanLocalIndexDirs()")) return;

    	for(DgraphComponent dgraph : this.getDgraphs()) {
    		dgraph.cleanLocalIndexDir();
    	}
    }


    public void cleanLocalPartialsDirs() throws AppConfigurationException, 
    		EacCommunicationException, EacComponentControlException, 
    				InterruptedException {

    	if(!this.enabledForOperation("cleanLocalPartialsDirs()")) return;

    	for(DgraphComponent dgraph : this.getDgraphs()) {
    		dgraph.cleanLocalPartialsDir();
    	}
    }


    public void cleanLocalDgraphConfigDirs() throws AppConfigurationException, 
    		EacCommunicationException, EacComponentControlException, 
    				InterruptedException {

    	if(!this.enabledForOperation("cleanLocalDgraphConfigDirs()")) return;

    	for(DgraphComponent dgraph : this.getDgraphs()) {
    		dgraph.cleanLocalDgraphConfigDir();
    	}
    }


    public void cleanLocalXQueryDirs() throws AppConfigurationException, 
    		EacCommunicationException, EacComponentControlException, 
    				InterruptedException {

    	if(!this.enabledForOperation("cleanLocalXQueryDirs()")) return;

    	for(DgraphComponent dgraph : this.getDgraphs()) {
    		dgraph.cleanLocalXQueryDir();
    	}
    }

    
    public void copyIndexToDgraphServers() throws AppConfigurationException, 
    		EacCommunicationException, EacComponentControlException, 
    				InterruptedException {

    	if(!this.enabledForOperation("copyIndexToDgraphServers()")) return;

    	// No work to be done here if a direct from dgidx-to-dgraph copy was configured
    	if(this.isDirectFromDgidxOutput()) {
    		return;
    	}

    	// Copies are de-duplicated by destination host together with destination dir. Two dgraphs
    	// that share a host and an index dir get one copy job, and it is named after the first of
    	// them.
    	if(this.getDgraphs() != null) {
    		// If we have multiple dgraphs per Index Copier destination host, we
    		// only need to run one copy job (otherwise the various child copy
    		// jobs will collide with one another).
    		Map<String, List<String>> copyRegistry = 
    				new HashMap<String, List<String>>();
    		List<Utility> copyList = new ArrayList<Utility>();

    		for(DgraphComponent dgraph : this.getDgraphs()) {
    			String srcHost = dgraph.getSrcIndexHostId();
    			String srcDir = 
    					PathUtils.getAbsolutePath(dgraph.getWorkingDir(),
    							dgraph.getSrcIndexDir()) + "/\\*";

    			String destHost = dgraph.getHostId();
    			String destDir = 
    					PathUtils.getAbsolutePath(dgraph.getWorkingDir(),
    							dgraph.getLocalIndexDir());
    			String token = 
    					"copy_index_to_host_" + destHost + "_"
    							+ dgraph.getElementId();

    			List<String> destDirsOnHost = copyRegistry.get(destHost);
    			if((destDirsOnHost == null) || 
    					(!destDirsOnHost.contains(destDir))) {

    				CopyUtility indexCopy = new CopyUtility(this.getAppName(),
    						this.getEacHost(), this.getEacPort(),
    						this.isSslEnabled());
    				
    				indexCopy.
    					init(token, srcHost, destHost, srcDir, destDir, true);

    				// In serial mode each copy runs at once inside the loop. In parallel mode they
    				// are gathered and run together after the loop.
    				if(this.isGetDataInParallel()) {
    					copyList.add(indexCopy);
    				} else {
    					indexCopy.run();
    				}
    				
    				if(destDirsOnHost == null) {
    					destDirsOnHost = new ArrayList<String>();
    				}
    				destDirsOnHost.add(destDir);
    				copyRegistry.put(destHost, destDirsOnHost);
    			}
    		}
    		if(this.isGetDataInParallel()) {
    			Utility.runInParallel(copyList);
    		}
    	}
    }   

    
    public void copyPartialUpdateToDgraphServers()
    		throws AppConfigurationException, EacCommunicationException, 
    				EacComponentControlException, InterruptedException {

    	if(!this.enabledForOperation("copyPartialUpdateToDgraphServers()")) return;

    	if(this.getDgraphs() != null) {
    		// If we have multiple dgraphs per Partials Publisher destination host,
    		// we only need to run one copy job (otherwise the various child copy
    		// jobs will collide with one another).
    		Map<String, List<String>> copyRegistry = 
    				new HashMap<String, List<String>>();
    		List<Utility> copyList = new ArrayList<Utility>();

    		for(DgraphComponent dgraph : this.getDgraphs()) {            
    			String srcHost = dgraph.getSrcPartialsHostId();
    			String srcDir = PathUtils.getAbsolutePath(
    					dgraph.getWorkingDir(), dgraph.getSrcPartialsDir()) 
    							+ "/\\*";
    			String destHost = dgraph.getHostId();
    			String destDir = PathUtils.getAbsolutePath(
    					dgraph.getWorkingDir(),
    							dgraph.getLocalCumulativePartialsDir());
    			String token = "copy_partial_update_to_host_" + destHost + "_" 
    					+ dgraph.getElementId();

    			List<String> destDirsOnHost = copyRegistry.get(destHost);
    			if((destDirsOnHost == null) || 
    					(!destDirsOnHost.contains(destDir))) {

    				CopyUtility partialsCopy = new CopyUtility(this.getAppName(), 
    						this.getEacHost(), this.getEacPort(),
    						this.isSslEnabled());

    				partialsCopy.init(token, srcHost, destHost, srcDir, destDir, 
    						true);

    				if(this.isGetDataInParallel()) {
    					copyList.add(partialsCopy);
    				} else {
    					partialsCopy.run();
    				}
    				if(destDirsOnHost == null) {
    					destDirsOnHost = new ArrayList<String>();
    				}
    				destDirsOnHost.add(destDir);
    				copyRegistry.put(destHost, destDirsOnHost);
    			}
    		}
    		if(this.isGetDataInParallel()) {
    			Utility.runInParallel(copyList);
    		}
    	}
    }


    public void copyCumulativePartialUpdatesToDgraphServers()
    		throws AppConfigurationException, EacCommunicationException, 
    				EacComponentControlException, InterruptedException {

    	if(!this.enabledForOperation("copyCumulativePartialUpdatesToDgraphServers()")) {
    		return;
    	}

    	if(this.getDgraphs() != null) {
    		// If we have multiple dgraphs per Partials Publisher destination host,
    		// we only need to run one copy job (otherwise the various child copy
    		// jobs will collide with one another).
    		Map<String, List<String>> copyRegistry = 
    				new HashMap<String, List<String>>();
    		List<Utility> copyList = new ArrayList<Utility>();

    		for(DgraphComponent dgraph : this.getDgraphs()) {            
    			String srcHost = dgraph.getSrcCumulativePartialsHostId();
    			String srcDir = PathUtils.getAbsolutePath(dgraph.getWorkingDir(), 
    					dgraph.getSrcCumulativePartialsDir()) + "/\\*";
    			String destHost = dgraph.getHostId();
    			String destDir = PathUtils.getAbsolutePath(dgraph.getWorkingDir(),
    					dgraph.getLocalCumulativePartialsDir());
    			String token = "copy_cumulative_partials_to_host_" + destHost 
    					+ "_" + dgraph.getElementId();

    			List<String> destDirsOnHost = copyRegistry.get(destHost);
    			if((destDirsOnHost == null) 
    					|| (!destDirsOnHost.contains(destDir))) {

    				CopyUtility partialsCopy = new CopyUtility(this.getAppName(),
    						this.getEacHost(), this.getEacPort(),
    						this.isSslEnabled());

    				partialsCopy.init(token, srcHost, destHost, srcDir, destDir, 
    						true);

    				if(this.isGetDataInParallel()) {
    					copyList.add(partialsCopy);
    				} else {
    					partialsCopy.run();
    				}
    				
    				if(destDirsOnHost == null) {
    					destDirsOnHost = new ArrayList<String>();
    				}
    				destDirsOnHost.add(destDir);
    				copyRegistry.put(destHost, destDirsOnHost);
    			}
    		}
    		if(this.isGetDataInParallel()) {
    			Utility.runInParallel(copyList);
    		}
    	}
    }


    public void copyDgraphConfigToDgraphServers()
    		throws AppConfigurationException, EacCommunicationException, 
    				EacComponentControlException, InterruptedException {

    	if(!this.enabledForOperation("copyDgraphConfigToDgraphServers()")) {
    		return;
    	}

    	if(this.getDgraphs() != null) {
    		// If we have multiple dgraphs per destination host,
    		// we only need to run one copy job (otherwise the various child copy
    		// jobs will collide with one another).
    		Map<String, List<String>> copyRegistry = 
    				new HashMap<String, List<String>>();
    		List<Utility> copyList = new ArrayList<Utility>();

    		for(DgraphComponent dgraph : this.getDgraphs()) {            
    			String srcHost = dgraph.getSrcDgraphConfigHostId();
    			String srcDir = PathUtils.getAbsolutePath(dgraph.getWorkingDir(),
    					dgraph.getSrcDgraphConfigDir()) + "/\\*";
    			String destHost = dgraph.getHostId();
    			String destDir = PathUtils.getAbsolutePath(dgraph.getWorkingDir(),
    					dgraph.getLocalDgraphConfigDir());
    			String token = "copy_dgraph_config_to_host_" + destHost + "_"
    					+ dgraph.getElementId();

    			List<String> destDirsOnHost = copyRegistry.get(destHost);
    			if((destDirsOnHost == null) ||
    					(!destDirsOnHost.contains(destDir))) {

    				CopyUtility configCopy = new CopyUtility(this.getAppName(),
    						this.getEacHost(), this.getEacPort(), 
    						this.isSslEnabled());

    				configCopy.init(token, srcHost, destHost, srcDir, destDir, 
    						true);

    				if(this.isGetDataInParallel()) {
    					copyList.add(configCopy);
    				} else {
    					configCopy.run();
    				}
    				
    				if(destDirsOnHost == null) {
    					destDirsOnHost = new ArrayList<String>();
    				}
    				destDirsOnHost.add(destDir);
    				copyRegistry.put(destHost, destDirsOnHost);
    			}
   			}
    		if(this.isGetDataInParallel()) {
    			Utility.runInParallel(copyList);
    		}
    	}
    }


    public void copyXQueryToDgraphServers()
    		throws AppConfigurationException, EacCommunicationException,
    				EacComponentControlException, InterruptedException {

    	if(!this.enabledForOperation("copyXQueryToDgraphServers()")) return;

    	if(this.getDgraphs() != null) {
    		// If we have multiple dgraphs per destination host, we only need
    		// to run one copy job (otherwise the various child copy jobs will
    		// collide with one another).
    		Map<String, List<String>> copyRegistry =
    				new HashMap<String, List<String>>();
    		List<Utility> copyList = new ArrayList<Utility>();

    		for(DgraphComponent dgraph : this.getDgraphs()) {            
    			String srcHost = dgraph.getSrcXQueryHostId();
    			String srcDir = PathUtils.getAbsolutePath(dgraph.getWorkingDir(),
    					dgraph.getSrcXQueryDir()) + "/\\*";

    			String destHost = dgraph.getHostId();
    			String destDir = PathUtils.getAbsolutePath(dgraph.getWorkingDir(), 
    					dgraph.getLocalXQueryDir());

    			String token = "copy_xquery_modules_to_host_" + destHost + "_"
    					+ dgraph.getElementId();

    			List<String> destDirsOnHost = copyRegistry.get(destHost);
    			if((destDirsOnHost == null) ||
    					(!destDirsOnHost.contains(destDir))) {

    				CopyUtility xqueryCopy = new CopyUtility(this.getAppName(),
    						this.getEacHost(), this.getEacPort(), 
    						this.isSslEnabled());

    				xqueryCopy.init(token, srcHost, destHost, srcDir, destDir, 
    						true);

    				if(this.isGetDataInParallel()) {
    					copyList.add(xqueryCopy);
    				} else {
    					xqueryCopy.run();
    				}
    				
    				if(destDirsOnHost == null) {
    					destDirsOnHost = new ArrayList<String>();
    				}
    				destDirsOnHost.add(destDir);
    				copyRegistry.put(destHost, destDirsOnHost);
    			}
    		}
    		if(this.isGetDataInParallel()) {
    			Utility.runInParallel(copyList);
    		}
    	}
    }


	
	/**
	 * <p>Starts the dgraphs in this cluster.  The dgraphs are started in 
	 * parallel.</p>
	 * 
	 * @throws EacCommunicationException
	 * @throws EacComponentControlException
	 */
	public void start() throws EacCommunicationException, 
			EacComponentControlException {

		if(!this.enabledForOperation("start()")) {
			return;
		}
            
		// Copies the list to widen its type for startInParallel. A null dgraph list throws here,
		// unlike the copy methods, which check for null.
		List<ServerComponent> dgraphs = new ArrayList<ServerComponent>(
				this.getDgraphs());			
		ServerComponent.startInParallel(dgraphs);
	}
    

	/**
	 * <p>Performs an in-place cycle of the dgraphs in this cluster.</p>
	 * 
	 * @throws EacCommunicationException
	 * @throws EacComponentControlException
	 * @throws InterruptedException
	 * @throws AppConfigurationException 
	 */
	public void cycle() throws EacCommunicationException, 
			EacComponentControlException, InterruptedException, 
					AppConfigurationException {
            
		if(!this.enabledForOperation("cycle()")) return;
		
		// Cycles one dgraph at a time in list order, so only one member is down at any moment.
		for(DgraphComponent dgraph : this.getDgraphs()) {
			dgraph.cycle();
		}
	}
    

	/**
	 * <p>Stops the dgraphs in this cluster.</p>
	 * 
	 * @throws EacCommunicationException
	 * @throws EacComponentControlException
	 */
	public void stop() throws EacCommunicationException, 
			EacComponentControlException {
            
		if(!this.enabledForOperation("stop()")) return;

		List<ServerComponent> dgraphs = new ArrayList<ServerComponent>(
				this.getDgraphs());

		ServerComponent.stopInParallel(dgraphs);
	}
    

	/**
	 * <p>Performs the switchover processes for a new base index, one restart
	 * group at a time.</p>
	 * 
	 * @throws EacCommunicationException
	 * @throws EacComponentControlException
	 * @throws InterruptedException
	 * @throws AppConfigurationException 
	 */
	public void applyIndex() throws EacCommunicationException, 
			EacComponentControlException, InterruptedException, 
					AppConfigurationException {

		if(!this.enabledForOperation("applyIndex()")) return;

		// Restart groups are processed one after another in key order from the TreeMap. Each group
		// is stopped and started before the next group begins, so the other groups keep serving
		// queries during the switch.
		Map<String, List<DgraphComponent>> dgraphsByRestartGroup = 
				this.getDgraphRestartGroups();
			
		// Within a group every phase finishes on all members before the next phase starts. The new
		// index must be fully copied before any dgraph stops, and the old input is moved aside
		// before the new one replaces it.
		for(String restartGroup : dgraphsByRestartGroup.keySet()) {                
			log.info("Applying index to dgraphs in restart group '" + restartGroup + "'.");
			List<Utility> parallelUtilList;

			// "preCopy"
			parallelUtilList = new ArrayList<Utility>();
			// PARALLEL PROCESSES - Creates the temporary new dgraph input directory.
			for(DgraphComponent dgraph : dgraphsByRestartGroup.get(restartGroup)) {
				parallelUtilList.add(dgraph.constructCreateTempNewDgraphInputDir());
			}
			Utility.runInParallel(parallelUtilList);

			// "copy"
			parallelUtilList = new ArrayList<Utility>();
			// PARALLEL PROCESS - Copies new index into the temporary location.
			for(DgraphComponent dgraph : dgraphsByRestartGroup.get(restartGroup)) {
				// The flag decides where each dgraph takes its new index from, either straight
				// from the dgidx output or from its own local index dir.
				parallelUtilList.add(dgraph.constructCopyIndexToNewDgraphInputDir(
						this.directFromDgidxOutput));
			}
			Utility.runInParallel(parallelUtilList);

			//"stopDgraph"
			List<ServerComponent> dgraphsToStop = new ArrayList<ServerComponent>();
			// Only shutdown the dgraphs that are currently active.
			for(DgraphComponent dgraph : dgraphsByRestartGroup.get(restartGroup)) {
				// Only dgraphs that were running are stopped, but every member of the group is
				// started below, so a stopped dgraph also comes up after an index apply.
				if(dgraph.isActive()) {
					dgraphsToStop.add(dgraph);
				}
			}	
			ServerComponent.stopInParallel(dgraphsToStop);

			// "moveDgraphInput"
			parallelUtilList = new ArrayList<Utility>();
			// PARALLEL PROCESSES - Moves the current index to temporary storage.
			for(DgraphComponent dgraph : dgraphsByRestartGroup.get(restartGroup)) {
				parallelUtilList.add(dgraph.constructMoveCurrentDgraphInputToOld());
			}
			Utility.runInParallel(parallelUtilList);

			// "swapFolders"
			parallelUtilList = new ArrayList<Utility>();
			// PARALLEL PROCESSES - Moves the new index to active storage.
			for(DgraphComponent dgraph : dgraphsByRestartGroup.get(restartGroup)) {
				parallelUtilList.add(dgraph.constructMoveNewDgraphInputToCurrent());
			}
			Utility.runInParallel(parallelUtilList);

			// "archive"
			parallelUtilList = new ArrayList<Utility>();
			// PARALLEL PROCESSES - Archives the current Dgraph logs.
			for(DgraphComponent dgraph : dgraphsByRestartGroup.get(restartGroup)) {
				// A null archive utility means this dgraph has no log archive step, and it is
				// skipped; the same rule applies to the old-index cleanup below.
				if(dgraph.constructArchiveLogDir() != null) {
					parallelUtilList.add(dgraph.constructArchiveLogDir());
				}
			}
			Utility.runInParallel(parallelUtilList);

			// "startDgraph"
			List<ServerComponent> dgraphsToStart = new ArrayList<ServerComponent>(
					dgraphsByRestartGroup.get(restartGroup));
			ServerComponent.startInParallel(dgraphsToStart);

			// "postCleanup"
			parallelUtilList = new ArrayList<Utility>();
			// PARALLEL PROCESSES - Removes the old Dgraph Inputs directory.
			for(DgraphComponent dgraph : dgraphsByRestartGroup.get(restartGroup)) {
				// Cleanup runs only after the group has restarted, so the old input stays on disk
				// until the dgraphs are back up on the new index.
				if(dgraph.constructRemoveTempOldIndexDir() != null) {
					parallelUtilList.add(dgraph.constructRemoveTempOldIndexDir());
				}
			}
			Utility.runInParallel(parallelUtilList);
		}
	}
	

	/**
	 * <p>Performs the application of partial updates to the Dgraph instances in
	 * this cluster.</p>
	 * 
	 * @throws EacCommunicationException
	 * @throws EacComponentControlException
	 * @throws InterruptedException
	 * @throws AppConfigurationException 
	 */
	public void applyPartialUpdates() throws EacCommunicationException,
			EacComponentControlException, InterruptedException,
					AppConfigurationException {
		
		if(!this.enabledForOperation("applyPartialUpdates()")) return;
		
		// Update groups are keyed by the update-group property, not the restart group; with no
		// such property set, each dgraph becomes its own group.
		Map<String, List<DgraphComponent>> dgraphsByUpdateGroup =
				this.getDgraphGroups(DgraphComponent.getUpdateGroupPropName());

			for(String updateGroup : dgraphsByUpdateGroup.keySet()) {
				log.info("Applying partial updates to dgraphs in update group '" 
						+ updateGroup + "'.");
				List<Utility> copyList = new ArrayList<Utility>();
				// PARALLEL PROCESS - Copies the cumulative partials to the dgraph input.
				for(DgraphComponent dgraph : 
					dgraphsByUpdateGroup.get(updateGroup)) {

					// Partials are copied to every member, active or not, so a stopped dgraph
					// already holds them for its next start. Only active dgraphs are then told to
					// apply them.
					copyList.add(dgraph.constructCopyCumulativePartialsToDgraphInput());
				}
				Utility.runInParallel(copyList);

				List<Utility> wgetList = new ArrayList<Utility>();
				// PARALLEL PROCESS - Posts to the Dgraphs to apply partial updates.
				for(DgraphComponent dgraph : 
					dgraphsByUpdateGroup.get(updateGroup)) {

					if(dgraph.isActive()) {
						wgetList.add(dgraph.constructShellCallDgraphUpdateUrl());
					}
				}
				Utility.runInParallel(wgetList);
			}
	}


	/**
	 * <p>Posts a config update to the Dgraphs in this cluster</p>
	 * 
	 * @throws EacCommunicationException
	 * @throws EacComponentControlException
	 * @throws InterruptedException
	 * @throws AppConfigurationException 
	 */
	public void applyConfigUpdate() throws EacCommunicationException,
			EacComponentControlException, InterruptedException,
					AppConfigurationException {

		if(!this.enabledForOperation("applyConfigUpdate()")) return;
		
		Map<String, List<DgraphComponent>> dgraphsByRestartGroup =
			this.getDgraphRestartGroups();

		for(String restartGroup : dgraphsByRestartGroup.keySet()) {
			log.info("Applying configuration update to dgraphs in restart group '" 
					+ restartGroup + "'.");
			List<Utility> copyList = new ArrayList<Utility>();

			// "copy"
			for(DgraphComponent dgraph : 
				dgraphsByRestartGroup.get(restartGroup)) {
	
				// The config is copied to every member, but only active dgraphs are asked to
				// reload it. The cache is flushed only after every update call in the group has
				// returned.
				copyList.add(dgraph.constructCopyDgraphConfigToDgraphInput());
			}
			Utility.runInParallel(copyList);

			List<Utility> wgetList = new ArrayList<Utility>();

			// "wget config update"
			for(DgraphComponent dgraph : 
				dgraphsByRestartGroup.get(restartGroup)) {
	
				if(dgraph.isActive()) {
					wgetList.add(dgraph.constructShellCallDgraphConfigUpdateUrl());
				}
			}
			Utility.runInParallel(wgetList);

			// "wget config flush_cache"
			wgetList = new ArrayList<Utility>();
			for(DgraphComponent dgraph : 
				dgraphsByRestartGroup.get(restartGroup)) {

				if(dgraph.isActive()) {
					wgetList.add(dgraph.constructShellCallDgraphFlushCacheUrl());
				}
			}
			Utility.runInParallel(wgetList);				
		}
	}		


	/**
	 * <p>Issues a reloadServices call to the Dgraphs in this cluster.</p>
	 * 
	 * @throws EacCommunicationException
	 * @throws EacComponentControlException
	 * @throws InterruptedException
	 * @throws AppConfigurationException 
	 */
	public void reloadXqueryModules() throws EacCommunicationException,
			EacComponentControlException, InterruptedException,
					AppConfigurationException {
		
		if(!this.enabledForOperation("reloadXqueryModules()")) return;
		
		Map<String, List<DgraphComponent>> dgraphsByRestartGroup =
				this.getDgraphRestartGroups();

		for(String restartGroup : dgraphsByRestartGroup.keySet()) {
			log.info("Reloading XQuery modules on dgraphs in restart group '" 
					+ restartGroup + "'.");
			List<Utility> wgetList = new ArrayList<Utility>();
			
			// "wget reloadServices"
			for(DgraphComponent dgraph : 
				dgraphsByRestartGroup.get(restartGroup)) {
	
				if(dgraph.isActive()) {
					wgetList.add(dgraph.constructShellCallDgraphReloadServicesUrl());
				}
			}
			Utility.runInParallel(wgetList);
		}
	}		


    /**
     * Test whether each {@link DgraphComponent} is defined.
     */
    public boolean isDefined() throws EacCommunicationException,
			EacProvisioningException {

        boolean ret = true;
        // A null or empty dgraph list counts as defined.
        if(this.getDgraphs() != null) {
            for(DgraphComponent dgraph : this.getDgraphs()) {
                if(!dgraph.isDefined()) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }


    /**
     * Test whether any {@link DgraphComponent} has changed its definition.
     */
    public boolean isDefinitionChanged() throws EacCommunicationException,
			EacProvisioningException {

        boolean ret = false;
        // A null or empty dgraph list counts as unchanged.
        if(this.getDgraphs() != null) {
            for(DgraphComponent dgraph : this.getDgraphs()) {
                if(dgraph.isDefinitionChanged()) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }


    /**
     * Undefine each {@link DgraphComponent}.
     */
    public void removeDefinition() throws EacCommunicationException,
			EacComponentControlException {

        if(this.getDgraphs() != null) {
            // A provisioning failure on one member is logged and skipped, so the remaining members
            // are still processed; other EAC exceptions stop the loop.
            for(DgraphComponent dgraph : this.getDgraphs()) {
                try {
                    if(dgraph.isDefined()) {
                        dgraph.removeDefinition();
                    }
                } catch(EacProvisioningException epe) {
                    log.warning("Swallowing provisioning exception captured while testing if dgraph cluster member '"
                    		+ dgraph.getElementId() + "' is defined: " 
                    		+ epe.getMessage());
                }
            }
        }
    }


    /**
     * Define each {@link DgraphComponent}.
     */
	public void setDefinition() throws EacCommunicationException {
        if(this.getDgraphs() != null) {
            for(DgraphComponent dgraph : this.getDgraphs()) {
                try {
                    if(!dgraph.isDefined()) {
                        dgraph.setDefinition();
                    }
                } catch(EacProvisioningException epe) {
                    log.warning("Swallowing provisioning exception captured while testing if dgraph cluster member '"
                    		+ dgraph.getElementId() + "' is defined: " 
                    		+ epe.getMessage());
                }
            }
        }
    }


    /**
     * Update EAC definitions for each {@link DgraphComponent}.
     */
	public void updateDefinition() throws EacCommunicationException,
			EacComponentControlException, EacProvisioningException,
					AppConfigurationException	{
        
		// Drops the cached application definition so that the change checks below compare against
		// fresh state and not a stale copy.
		this.invalidateCachedAppDefinition();
        Map<String, List<DgraphComponent>> dgraphsByRestartGroup = 
        		this.getDgraphRestartGroups();
        for(String restartGroup : dgraphsByRestartGroup.keySet()) {
            log.info("Updating definitions for dgraphs in restart group '" 
            		+ restartGroup + "'.");
            List<DgraphComponent> dgraphsToRestart = new ArrayList<DgraphComponent>();
            List<DgraphComponent> dgraphsToUpdate = new ArrayList<DgraphComponent>();
            
            for(DgraphComponent dgraph : 
            	dgraphsByRestartGroup.get(restartGroup)) {

				// Hot-updatable changes are pushed at once without a stop. Other changes are
				// collected, and any running member is stopped first, because such a definition
				// must not change while the dgraph runs.
				if(dgraph.isDefinitionChanged()) {
					if(dgraph.isHotUpdateDefinitionChange()) {
						dgraph.updateEacDefinition();
					} else {
						dgraphsToUpdate.add(dgraph);
						if(dgraph.isActive()) {
							dgraph.stop();
							dgraphsToRestart.add(dgraph);
						}
					}
				}
			}
		
			// Definitions are updated only after every affected member in the group has stopped.
			for(DgraphComponent dgraph : dgraphsToUpdate) {
				dgraph.updateEacDefinition();
			}
		
			List<ServerComponent> dgraphsToStart = 
					new ArrayList<ServerComponent>(dgraphsToRestart);
		
			// A restart failure is only logged, so the method goes on with the next restart group;
			// that group's dgraphs may stay stopped.
			try {
				ServerComponent.startInParallel(dgraphsToStart);
			} catch(EacComponentControlException ecce) {
				log.log(Level.WARNING, "Error restarting re-defined dgraphs.", 
						ecce);
			}
		}
	}


	public String getConfigSnapshotDir() {
        return configSnapshotDir;
    }


    /**
     * Define the config snapshot directory.
     * 
     * @param configSnapshotDir {@link String}
     */
	public void setConfigSnapshotDir(String configSnapshotDir) {
        this.configSnapshotDir = configSnapshotDir;
    }

    
    /**
     * Returns the dgraphs which make up this {@link DgraphCluster}.
     * 
     * @return A {@link List} of {@link DgraphComponent} objects.
     */
	public java.util.List<DgraphComponent> getDgraphs() {
        return dgraphs;
    }


    /**
     * Returns the {@link DgraphComponent} that has the {@code dgraphId}
     * supplied.
     * 
     * @param dgraphId The identifier of the dgraph to retrieve.
     */
	public DgraphComponent getDgraphById(String dgraphId) {
        DgraphComponent ret = null;
        // Returns the first member with a matching id, or null if there is none; a null id never
        // matches.
        if(this.getDgraphs() != null && dgraphId != null) {
            for(DgraphComponent dgraph : this.getDgraphs()) {
                if(dgraph.getElementId().equals(dgraphId)) {
                    ret = dgraph;
                    break;
                }
            }
        }
        return ret;
    }


    /**
     * <p>Returns the {@link DgraphComponent} instances belonging to this 
     * {@link DgraphCluster} on a by-restart-group basis.  Each restart group
     * can contain one or more {@link DgraphComponent} instances.</p>
     * 
     * @return {@link Map} of restart group to {@link List}s representing a 
     * collection of {@link DgraphComponent} instances.
     */
	public Map<String,List<DgraphComponent>> getDgraphRestartGroups() {
        return this.getDgraphGroups(DgraphComponent.getRestartGroupPropName());
    }


    /**
     * <p>Returns the {@link DgraphComponent} instances belonging to this 
     * {@link DgraphCluster} on a by-group basis for the group property
     * specified.  Each group can contain one or more {@link DgraphComponent}
     * instances.</p>
     * 
     * @param {@link String} specifying the group property to sort by.  This 
     * can be any one of DgraphComponent.getUpdateGroupPropName(), 
     * DgraphComponent.getRestartGroupPropName(), or another appropriate named property
     * 
     * @return {@link Map} of {@link String}s keyed on group name representing
     * collections of {@link DgraphComponent} instances.
     */
    public Map<String, List<DgraphComponent>> getDgraphGroups(String groupProp) {
    	
        // The TreeMap sorts group names as text, so "10" comes before "2". This order fixes the
        // order of every group-by-group rollout.
        SortedMap<String, List<DgraphComponent>> ret = 
        		new TreeMap<String, List<DgraphComponent>>();
        List<String> groups = this.getGroups(groupProp);
        // When any dgraph sets the property, dgraphs without it fall into no group. They are then
        // skipped by applyIndex, applyConfigUpdate and the other group-based operations.
        if(groups.size() > 0) {
            for(String group : groups) {
                List<DgraphComponent> dgraphsInGroup = 
                		this.getDgraphsInGroup(groupProp, group);
                if(dgraphsInGroup.size() != 0) {
                    ret.put(group, dgraphsInGroup);
                }
            }
        } else {
            // No groups configured: each dgraph forms its own group.
            int nGroup = 0;
            for(DgraphComponent dgraph : this.getDgraphs()) {
                List<DgraphComponent> newGroup = new ArrayList<DgraphComponent>();
                newGroup.add(dgraph);
                ret.put("Group" + nGroup++, newGroup);
            }
        }
        return ret;
    }
    
    
    /**
     * Returns those {@link DgraphComponent} belonging to the restart group name
     * specified.
     * 
     * @param restartGroup {@link String}
     */
	public List<DgraphComponent> getDgraphsInRestartGroup(String restartGroup) {
        return this.getDgraphsInGroup(DgraphComponent.getRestartGroupPropName(), 
        		restartGroup);
    }


    /**
     * Returns those {@link DgraphComponent} belonging to the group name
     * specified by the group property supplied.
     * 
	 * @param {@link String} specifying the group property to sort by.  This 
	 * can be any one of DgraphComponent.getUpdateGroupPropName(), 
	 * DgraphComponent.getRestartGroupPropName(), or another appropriate named property
     * 
     * @param group {@link String}
     */
	public List<DgraphComponent> getDgraphsInGroup(String groupProp, String group) {	    
        List<DgraphComponent> ret = new ArrayList<DgraphComponent>();
        if(this.getDgraphs() != null && group != null) {
            for(DgraphComponent dgraph : this.getDgraphs()) {
                // Matching is exact and case-sensitive; a member with no value for the property
                // never matches.
                if((dgraph.getProperty(groupProp) != null) 
                		&& dgraph.getProperty(groupProp).equals(group)) {
                    
                	ret.add(dgraph);
                }
            }
        }
        return ret;
    }


    /**
     * <p>Returns the list of restart groups used by the {@link DgraphComponent}
     * s in this {@link DgraphCluster}.  Each restart group can contain one or
     * more {@link DgraphComponent} instances.</p>
     * 
     * @return {@link List} of {@link String}s representing the restart groups
     * 
     * @see DgraphCluster#getDgraphRestartGroups
     * @see DgraphCluster#getDgraphsInRestartGroup
     */
	public List<String> getRestartGroups() {
        return this.getGroups(DgraphComponent.getRestartGroupPropName());
    }


    /**
     * <p>Returns the list of groups specified by a particular group property
     * that are used by the {@link DgraphComponent}s in this 
     * {@link DgraphCluster}.  Each restart group can contain one or
     * more {@link DgraphComponent} instances.</p>
     * 
     * @param {@link String} specifying the group property to sort by.  This 
     * can be any one of DgraphComponent.getUpdateGroupPropName(), 
     * DgraphComponent.getRestartGroupPropName(), or another appropriate named property
     * 
     * @return {@link List} of {@link String}s representing the restart groups
     * 
     * @see DgraphCluster#getDgraphGroups
     * @see DgraphCluster#getDgraphsInGroup
     */
	public List<String> getGroups(String groupProp) {
        List<String> ret = new ArrayList<String>();
        if(this.getDgraphs() != null) {
            for(DgraphComponent dgraph : this.getDgraphs()) {
                // Keeps the first-seen order and drops duplicates. For example, members with
                // groups A, B, A give [A, B]; a member with no value for the property adds
                // nothing.
                if(dgraph.getProperty(groupProp) != null && 
                		!ret.contains(dgraph.getProperty(groupProp))) {
                    
                	ret.add(dgraph.getProperty(groupProp));
                }
            }
        }
        return ret;
    }
        

    public void setDgraphs(java.util.List<DgraphComponent> dgraphs) {
        this.dgraphs = dgraphs;
    }


    /**
     * Add a new {@link DgraphComponent} to this cluster.
     * 
     * @param dgraph {@link DgraphComponent} to add
     */
	public void addDgraph(DgraphComponent dgraph) {
        // Creates the list lazily, so a cluster built without dgraphs can still take members one
        // at a time.
        if(this.getDgraphs() == null) {
            this.setDgraphs(new ArrayList<DgraphComponent>());
        }
        this.getDgraphs().add(dgraph);
    }

    
    /**
     * <p>Returns whether or not the Dgraphs in this cluster get data in parallel 
     * when the cluster issues a command such as <b>copyIndexToDgraphServers()</b>.</p>
     * 
     * @return {@link boolean}
     */
	public boolean isGetDataInParallel() {
		return this.getDataInParallel;
	}

    
    /**
     * <p>Sets whether or not the Dgraphs in this cluster get data in parallel 
     * when the cluster issues a command such as <b>copyIndexToDgraphServers()</b>.</p>
     * 
     * @param {@link boolean}
     */
	public void setGetDataInParallel(boolean getDataInParallel) {
		this.getDataInParallel = getDataInParallel;
	}


	/**
	 * If set to true, the Dgraph is configured so that data is 'direct'
	 * copied from the mgr host to the dgraph host.
	 * 
	 * @param directFromDgidxOutput Whether to copy directly as dgidx generates its indexes or not.
	 */
	public void setDirectFromDgidxOutput(boolean directFromDgidxOutput) {
		this.directFromDgidxOutput = directFromDgidxOutput;
	}


	/**
	 * True if the Dgraph is configured so that data is 'direct' copied from
	 * the mgr host to the dgraph host.
	 * 
	 * @return Whether data is 'direct' copied from the mgr host to the dgraph host.
	 */
	public boolean isDirectFromDgidxOutput() {
		return directFromDgidxOutput;
	}


	public boolean isEnabled() {
		return enabled;
	}


	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}


	@Override
	public void setCachedAppDefinition(ApplicationType cachedAppDefinition) {
		
		super.setCachedAppDefinition(cachedAppDefinition);
		
        // Passes the same definition object to every member so that they all check against one
        // snapshot of the application.
        if(this.getDgraphs() != null) {
            for(DgraphComponent dgraph : this.getDgraphs()) {
                dgraph.setCachedAppDefinition(cachedAppDefinition);
            }
        }
	}



    /**
     * Apply the current config snapshot found in the cluster's configured
     * config snapshot directory.
     *
     * The exported config snapshot zip file is loaded directly from disk and
     * applied to every dgraph in the cluster.
     */
    public void applyConfigSnapshot() throws AppConfigurationException {
        this.applyConfigSnapshot(null);
    }

    /**
     * A null dgraphId means every dgraph in the cluster. Both a missing snapshot directory and a
     * missing tracker entry are logged and return quietly. A path that exists but is not a
     * directory, an unreadable tracker file, or a snapshot that cannot be applied raises
     * AppConfigurationException.
     */
    public void applyConfigSnapshot(final String dgraphId)
            throws AppConfigurationException {

        final String configurationDirectoryName = PathUtils.getAbsolutePath(
                this.getWorkingDir(), this.getConfigSnapshotDir());

        final File configurationDirectory =
                new File(configurationDirectoryName);

        if(!configurationDirectory.exists()) {
            log.info("'" + this.getElementId() + "': no available config to "
                    + "apply at this time, config is created by exporting a "
                    + "config snapshot.");
            return;
        } else if(!configurationDirectory.isDirectory()) {
            throw new AppConfigurationException("'" + this.getElementId()
                    + "': " + configurationDirectoryName + " is not a valid "
                    + "directory.");
        }

        String currentConfigurationSnapshot;

        try {
            currentConfigurationSnapshot =
                    this.retrieveCurrentConfigurationSnapshot(
                            configurationDirectoryName);
        } catch(final IOException e) {
            throw new AppConfigurationException("'" + this.getElementId()
                    + "': there was a problem reading the "
                    + "current_search_config.txt"
                    + ". " + "This file is required to find the correct "
                    + "configuration snapshot.Error: " + e);
        }

        // A null result means the tracker names no current snapshot; this is treated like a
        // missing directory and only logged.
        if(currentConfigurationSnapshot == null) {
            log.info(this.getElementId() + ": no available config to apply at"
                    + " this time, config is created by exporting a config "
                    + "snapshot.");
        } else {
            this.applyConfigSnapshot(dgraphId, currentConfigurationSnapshot);
        }
    }

    /**
     * Runs every step under one catch set, so an IO, validation, configuration or any other
     * error reaches the caller as an AppConfigurationException. The dgraph_temp directory is
     * removed whether the snapshot was applied or not.
     */
    private void applyConfigSnapshot(final String dgraphId,
    		final String configSnapshotZip) throws AppConfigurationException {

        File tempDirectory = null;
        try {
            // The job id is built once and shared by every dgraph in this call, so all members of
            // one apply carry the same id, for example "update-dgraph-1700000000000".
            StringBuilder jobIdBuilder = new StringBuilder();
            jobIdBuilder.append("update-dgraph-").
                append(String.valueOf(System.currentTimeMillis()));

            final DgraphDocumentUtils dgraphDocumentUtils =
                new DgraphDocumentUtils();

            StringBuilder tempDirStringBuilder =
                new StringBuilder(this.getWorkingDir());

            // Adds a separator only when the working dir lacks one, so "/opt/app" and "/opt/app/"
            // both yield "/opt/app/dgraph_temp".
            if(!this.getWorkingDir().endsWith(File.separator)) {
                tempDirStringBuilder.append(File.separator);
            }
            tempDirStringBuilder.append("dgraph_temp");

            tempDirectory =
                new File(tempDirStringBuilder.toString());

            // The return value of mkdirs is not checked; if the directory cannot be made, the
            // failure shows up later as an IOException from document generation.
            if(!tempDirectory.exists()) {
                tempDirectory.mkdirs();
            }

            File dgraphDocument =
                    dgraphDocumentUtils.generateDgraphDocumentFromZipFile(
                    		configSnapshotZip, tempDirectory.getCanonicalPath());

            // A non-null id applies the snapshot to that one dgraph only. If no member has that
            // id, getDgraphById returns null and the call below throws, which the generic catch
            // then reports.
            if(dgraphId != null) {
                DgraphComponent dgraph = this.getDgraphById(dgraphId);
                dgraph.applyConfigUpdateFromFiles(jobIdBuilder.toString(),
                		dgraphDocument, tempDirectory.getCanonicalPath());
            } else {
                // With no id, every member receives the same generated document in list order, one
                // after another and not in parallel.
                for(DgraphComponent dgraph : this.getDgraphs()) {
                    dgraph.applyConfigUpdateFromFiles(jobIdBuilder.toString(),
                    		dgraphDocument, tempDirectory.getCanonicalPath());
                }
            }
        } catch(final IOException e) {
            throw new AppConfigurationException("'" + this.getElementId() + "': there was a problem "
                    + "creating the temp directory to store the xml files in.", e);
        } catch(final EacInputValidationException e) {
            throw new AppConfigurationException("'" + this.getElementId() + "': there was a problem "
                    + "with the zip file given. Please check the log for " 
                    + "further details." + e.getMessage(), e);
        } catch(final AppConfigurationException e) {
            throw new AppConfigurationException("'" + this.getElementId() + "': there was an error "
                    + "processing the files for the Dgraph. Check the log for "
                    + "further details. " + e.getMessage(), e);
        } catch(final Exception e) {
            throw new AppConfigurationException("'" + this.getElementId()
                    + "': an error occurred with the CopyUtlity: " + e, e);
        } finally {
            // Runs only after every member has been updated, because all of them read their files
            // from this shared directory; files left here would be copied by a later failed update.
            FileUtils.deleteQuietly(tempDirectory);
        }
    }    
}

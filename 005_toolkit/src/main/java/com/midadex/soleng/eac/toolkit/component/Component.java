package com.midadex.soleng.eac.toolkit.component;

import com.midadex.eac.client.AddComponentType;
import com.midadex.eac.client.AgidxComponentType;
import com.midadex.eac.client.AgraphComponentType;
import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.ComponentControlPort;
import com.midadex.eac.client.ComponentControlService;
import com.midadex.eac.client.ComponentType;
import com.midadex.eac.client.DgidxComponentType;
import com.midadex.eac.client.DgraphComponentType;
import com.midadex.eac.client.DirectoryType;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.ForgeComponentType;
import com.midadex.eac.client.FullyQualifiedComponentIDType;
import com.midadex.eac.client.LogServerComponentType;
import com.midadex.eac.client.PropertyType;
import com.midadex.eac.client.ProvisioningPort;
import com.midadex.eac.client.ProvisioningWarningType;
import com.midadex.eac.client.RemoveComponentType;
import com.midadex.eac.client.ReportGeneratorComponentType;
import com.midadex.eac.client.SSLConfigurationType;
import com.midadex.eac.client.StateType;
import com.midadex.eac.client.UpdateComponentType;
import com.midadex.soleng.eac.toolkit.base.Provisionable;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.exception.EacProvisioningException;
import com.midadex.soleng.eac.toolkit.host.Host;
import com.midadex.soleng.eac.toolkit.utility.BackupUtility;
import com.midadex.soleng.eac.toolkit.utility.Utility;
import com.midadex.soleng.eac.toolkit.utility.perl.CleanDirUtility;
import com.midadex.soleng.eac.toolkit.utility.perl.CreateDirUtility;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds one EAC component's local configuration: host, properties, custom directories and SSL
 * settings. It provisions, controls and polls that component through the EAC web services.
 */
public class Component extends Provisionable  {

	private static Logger log = Logger.getLogger(Component.class.getName());

	private static final String NUM_LOG_BACKUPS = "numLogBackups";
	private static final String SKIP_FILE_CHECK_FOR_CLEAN_DIRS = "skipTestingForFilesDuringCleanup";

	private String hostId;

	private Host host;

	private Map<String,String> properties = new HashMap<String,String>();

	private Map<String, String> customDirectories = new HashMap<String, String>();

	private static final String COMPONENT_CONTROL_SERVICE_PATH = "/eac/ComponentControlService";

	/**
	 * Polling and wait settings are read from the component's own properties under these names. If
	 * a value is absent or unparseable, the default below is used.
	 */
	private static final String MIN_WAIT_SECONDS = "minWaitSeconds";
	private static final long DEFAULT_MIN_WAIT_SECONDS = -1;

	private static final String MAX_WAIT_SECONDS = "maxWaitSeconds";
	private static final long DEFAULT_MAX_WAIT_SECONDS = -1;

	private static final String MAX_MISSED_STATUS_QUERIES_ALLOWED = "maxMissedStatusQueriesAllowed";
	private static final int DEFAULT_MAX_MISSED_STATUS_QUERIES_ALLOWED = 5;

	private static final String POLLING_INTERVAL_MS = "standardPollingIntervalMs";
	private static final int DEFAULT_POLLING_INTERVAL_MS = 1000;

	private static final String SLOW_POLLING_INTERVAL_MS = "slowPollingIntervalMs";
	private static final int DEFAULT_SLOW_POLLING_INTERVAL_MS = 60000;

	/**
	 * Counts consecutive failed status queries across calls to getStatus. It is not synchronized.
	 */
	private int numMissedStatusQueries = 0;

	private Map<String, Long> cachedLongPropertyValues = new HashMap<String,Long>();

	/**
	 * Starts this component in EAC. If the component is already started,
	 * a message is logged and this method is a no-op.
	 * @throws EacCommunicationException if an error occurs communicating with the EAC.
	 * @throws EacComponentControlException if the EAC returns a component control exception when starting the component.
	 */
	 public void start() throws EacCommunicationException, EacComponentControlException {
		 log.info("[" + getHostId() + "] Starting component '"
		 + getElementId() + "'.");

		 FullyQualifiedComponentIDType componentId =
			 new FullyQualifiedComponentIDType();
		 componentId.setApplicationID(appName);
		 componentId.setComponentID(getElementId());

		 // The status check and the start call are separate EAC requests, so the state can change
		 // in between.
		 if (!isActive()) {
			 ComponentControlPort componentControlPort = getComponentControlPort();
			 try {
				 componentControlPort.startComponent(componentId);
			 } catch (EACFault ef) {
				 throw new EacCommunicationException("Error communicating with EAC agent while starting component.", ef);
			 }
		 } else {
			 log.info("Component '" + getElementId() + "' is already started.");
		 }
	 }

	 /**
	  * Stops this component in EAC. If the component is already stopped,
	  * a message is logged and this method is a no-op.
	  * @throws EacCommunicationException if an error occurs communicating with the EAC.
	  * @throws EacComponentControlException if the EAC returns a component control exception when stopping the component.
	  */
	 public void stop() throws EacCommunicationException, EacComponentControlException {
		 log.info("Stopping component '"
		 + getElementId() + "'.");

		 FullyQualifiedComponentIDType componentId =
			 new FullyQualifiedComponentIDType();
		 componentId.setApplicationID(appName);
		 componentId.setComponentID(getElementId());

		 // The status check and the stop call are separate EAC requests, so the state can change
		 // in between.
		 if (isActive()) {
			 ComponentControlPort componentControlPort = getComponentControlPort();
			 try {
				 componentControlPort.stopComponent(componentId);
			 } catch (EACFault ef) {
				 throw new EacCommunicationException("Error communicating with EAC agent while stopping component.", ef);
			 }
		 } else {
			 log.info("Component '" + getElementId() + "' is already stopped.");
		 }
	 }

	/**
	 * Get the current status of this component in EAC.
	 */
	 public StateType getStatus() throws EacCommunicationException, EacComponentControlException {
		 StateType ret = null;
		 FullyQualifiedComponentIDType componentId =
			 new FullyQualifiedComponentIDType();
		 componentId.setApplicationID(appName);
		 componentId.setComponentID(getElementId());

		 boolean retry = true;
		 while (retry) {
			 try {
				 log.finest("Querying for status of component " + getElementId());

				 // Create a new ComponentControlPort instance every time in case the connection dropped.
				 ComponentControlPort controlPort = getComponentControlPort();
				 ret = controlPort.getComponentStatus(componentId).getState();

				 // Ensure that we got a non-null response from the web service.
				 if (ret == null) {
					 // This exception is not an EACFault, so a null state is not retried and
					 // leaves the missed-query counter unchanged.
					 throw new EacCommunicationException("Failed to retrieve status of component "+ getElementId() + ". Server returned unexpected null response.");
				 }

				 // Querying for component status succeeded, so break out of loop.
				 retry = false;

				 // Reset the number missed queries to 0 now that we've successfully done a status query.
				 setNumMissedStatusChecks(0);
			 } catch (EACFault ef) {
				 // Something prevented us from querying the status of the component.
				 // Here determine whether we should retry the status query or throw an exception.

				 incrementMissedStatusQueries();
				 // The counter persists across calls and is reset only by a successful query, so
				 // this throws on the first failure beyond the allowed count. With the default of
				 // 5, five consecutive faults are retried and the sixth throws.
				 if (getNumMissedStatusChecks() > getMaxMissedStatusChecksAllowed()) {
					 throw new EacCommunicationException("Caught exception while querying for status of component " + getElementId(), ef);
				 } else {
					 // The remaining count is max minus missed plus one. With max 5, the first
					 // failure reports 5 more and the fifth reports 1.
					 log.fine("Error querying for status of component " + getElementId() + ". Polling will fail if " + (getMaxMissedStatusChecksAllowed()-getNumMissedStatusChecks() + 1)
							 + " more consecutive status queries fail to return");
					 // Sleep for standard poll time before retrying.
					 try {
						 Thread.sleep(getStandardPollingIntervalMs());
					 } catch (InterruptedException ie) {
						 // An interrupted sleep only shortens the delay. The loop still retries
						 // until the query succeeds or the counter exceeds the limit.
						 log.log(Level.FINE, "Caught and ignored InterruptedException while thread was sleeping.", ie);
					 }


				 }
			 }
		 }
		 return ret;
	 }

	 /**
	  * Waits for this component to finish in EAC.
	  * Returns true if the component finished in the time allotted,
	  * false otherwise. For components with no maximum wait time set,
	  * this method will never return false.
	  */
	 public boolean waitForFinished() throws EacCommunicationException, EacComponentControlException {
		 boolean ret = true;

		 long startTime = System.currentTimeMillis();
		 long runTime = 0;
		 // A min wait of zero or less (the default is -1) means every poll uses the standard
		 // interval.
		 long minWaitSeconds = getMinWaitTimeSeconds();
		 long maxWaitSeconds = getMaxWaitTimeSeconds();
		 // Each iteration calls getStatus, so a run of EAC faults past the missed-query limit ends
		 // the wait with an exception, not a false return.
		 while (isActive()) {
			 // A max wait of zero or less (the default is -1) disables the time limit, so the loop
			 // ends only when the component stops being active.
			 if (maxWaitSeconds > 0 && runTime >= maxWaitSeconds) {
				 log.warning("Component '" + getElementId() +
				 "' did not finish in maximum "
						 + "allotted time of " + maxWaitSeconds
						 + " seconds.");
				 ret = false;
				 break;
			 }
			 try {
				 // Use a slower polling interval when a minimum wait time is set.
				 if (minWaitSeconds > 0 && runTime < (minWaitSeconds + (getSlowPollingIntervalMs() / 1000))) {
					 Thread.sleep(getSlowPollingIntervalMs());
				 } else {
					 Thread.sleep(getStandardPollingIntervalMs());
				 }
			 } catch (InterruptedException ie) {
				 log.log(Level.FINE, "Caught and ignored InterruptedException while thread was sleeping.", ie);
			 }

			 // Elapsed time is truncated to whole seconds and checked only at the top of the next
			 // iteration. The wait can therefore exceed the maximum by up to one polling interval
			 // plus the status query time.
			 runTime = (System.currentTimeMillis() - startTime) / 1000;

		 }

		 return ret;
	 }

	 /**
	  * Returns true if the component status is in an active state, false otherwise.
	  */
	 public boolean isActive() throws EacCommunicationException, EacComponentControlException {
		 boolean ret = false;
		 StateType status = getStatus();

		 // Every state other than NotRunning or Failed counts as active. getStatus never returns
		 // null, so the null test only guards.
		 if (status != null && !status.equals(StateType.NotRunning) &&
				 !status.equals(StateType.Failed)) {
			 ret = true;
		 }
		 return ret;
	 }

	 /**
	  * Returns true if the component status is in an failed state, false otherwise.
	  */
	 public boolean isFailed() throws EacCommunicationException, EacComponentControlException {
		 boolean ret = false;
		 StateType status = getStatus();

		 // getStatus throws rather than returning null, so status is non-null here.
		 if (status.equals(StateType.Failed)) {
			 ret = true;
		 }

		 return ret;
	 }

	  /**
	   * Backs up or cleans this component's log directory, depending on the
	   * numLogBackups property.
	   *
	   * @throws EacCommunicationException if a communication exception occurs while communicating with the EAC
	   * @throws EacComponentControlException if the EAC returns a ComponentControlException while starting the utility.
	   * @throws InterruptedException if an interruption occurs while waiting for the utility to complete.
	   */
	  public void archiveLogDir()
	  throws AppConfigurationException, EacCommunicationException, EacComponentControlException, InterruptedException {
		  Utility archiveOrCleanUtility = constructArchiveLogDir();
		  if (archiveOrCleanUtility != null) {
			  archiveOrCleanUtility.run();
		  }
	  }

	  /**
	   * Creates a utility to archive or clean the log dir
	   * depending on the numLogBackups property. If it is set to -1,
	   * the directory is cleaned. If it is greater than 0, it is backed up.
	   * Otherwise no utility is created.
	   *
	   * @throws AppConfigurationException if a component doesn't have the necessary configuration to do the required operation
	   */
	  public Utility constructArchiveLogDir() throws AppConfigurationException {
		  Utility ret = null;

		  String logDir = getLogDir();
		  if (logDir == null || logDir.equals("")) {
			  // No log dir set.
		  } else {

			  // Make log dir absolute relative to working dir.
			  logDir = PathUtils.getAbsolutePath(getWorkingDir(), logDir);

			  // numLogBackups -1 cleans the directory and a positive value backs it up. Zero,
			  // other negative values or an unparseable value create no utility.
			  if (getNumLogBackups() == -1) {
				  ret = constructCleanDir(logDir);
			  } else if (getNumLogBackups() > 0) {
				  // The token includes the element ID so that each component's log backup is
				  // tracked separately.
				  String token = "backup_log_dir_for_component_" +
				  getElementId();
				  BackupUtility logBackup = new BackupUtility(getAppName(), getEacHost(), getEacPort(),
						  isSslEnabled());
				  logBackup.init(token, getHostId(), logDir, true, getNumLogBackups());
				  ret = logBackup;
			  }
		  }

		  return ret;
	  }

	  /**
	   * Cleans the given directory using a CleanDirUtility.
	   * Does nothing if the directory is null or empty.
	   *
	   * @throws EacCommunicationException if a communication exception occurs while communicating with the EAC
	   * @throws EacComponentControlException if the EAC returns a ComponentControlException while starting the utility.
	   */
	  public void cleanDir(String dir)
	  throws AppConfigurationException, EacCommunicationException, EacComponentControlException {

		  CleanDirUtility cleanDir = constructCleanDir(dir);

		  if (cleanDir != null) {
			  cleanDir.run();
		  }
	  }

	  /**
	   * Creates a utility to clean the given directory.
	   * Returns null if the directory is null or empty.
	   *
	   * @throws AppConfigurationException if a component doesn't have the necessary configuration to do the required operation
	   */
	  public CleanDirUtility constructCleanDir(String dir) throws AppConfigurationException {
		  CleanDirUtility ret = null;

		  // Null or empty means nothing to clean, and callers must handle the null return.
		  if (dir == null || dir.equals("")) {
			  // No dir to clean.
		  } else {
			  ret = new CleanDirUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
			  ret.init(getHostId(), dir, getWorkingDir(), isSkipTestingForFilesDuringCleanup());
		  }
		  return ret;
	  }

	  /**
	   * Picks every property whose name ends in "dir" or "Dir". That includes ordinary properties
	   * such as a configured output directory, as well as custom directories, which
	   * buildPropertyTypeArray suffixes so they match.
	   */
	  protected List<String> getDirProperties() {
		  List<String> ret = new ArrayList<String>();
		  PropertyType[] props = buildPropertyTypeArray();
		  for (PropertyType prop : props) {
			  if (prop.getName().endsWith("dir") || prop.getName().endsWith("Dir")) {
				  ret.add(prop.getValue());
			  }
		  }

		  return ret;
	  }

	  /**
	   * Returns the value of the specified component property.
	   * Returns null if the propertyName is not set.
	   */
	  public String getProperty(String propName) {
		  String ret = null;

		  PropertyType[] props = buildPropertyTypeArray();
		  for (PropertyType prop : props) {
			  // Ordinary properties are listed before custom directories. If both share a name,
			  // the ordinary property's value is returned.
			  if (prop.getName().equals(propName)) {
				  ret = prop.getValue();
				  break;
			  }
		  }


		  return ret;
	  }


	  @Override
	  public boolean isDefinitionChanged() throws EacCommunicationException, EacProvisioningException {
		  boolean ret = false;

		  ComponentType localDefinition = buildEacStub();
		  ComponentType eacDefinition = getDefinitionFromEac(getElementId());

		  ret = testDefinitionsForChange(localDefinition, eacDefinition);
		  return ret;
	  }

	  /**
	   * Determines whether or not this component is already defined in EAC provisioning.
	   * @return true if this component is already defined in EAC, false otherwise.
	   * @throws EacCommunicationException if an error communicating with EAC occurs
	   * @throws EacProvisioningException if the EAC returns a provisioning exception while
	   * getting the application/component definition from EAC.
	   */
	  @Override
	  public boolean isDefined() throws EacCommunicationException, EacProvisioningException {
		  boolean ret = false;
		  ComponentType eacDefinition = getDefinitionFromEac(getElementId());

		  if (eacDefinition != null) {
			  ret = true;
		  }
		  return ret;
	  }

	  /**
	   * This method handles updating the definition of a component in
	   * EAC. If the change can be applied without restarting the
	   * component, the definition is updated and nothing else is done.
	   * Otherwise this method stops the component if it is active,
	   * updates the definition, then restarts the component.
	   */
	  @Override
	  public void updateDefinition() throws EacCommunicationException, EacComponentControlException, EacProvisioningException {
		  log.info("Updating provisioning for component '" + getElementId() + "'.");

		  // Property-only changes are applied in place. Any other change stops an active
		  // component, updates it, and starts it again.
		  if (isHotUpdateDefinitionChange()) {
			  updateEacDefinition();
		  } else {
			  boolean wasActive = false;
			  if (isActive()) {
				  stop();
				  wasActive = true;
			  }

			  updateEacDefinition();

			  if (wasActive) {
				  try {
					  // A failed restart is logged, not thrown, so the definition update still
					  // counts as done. Communication failures during restart still propagate.
					  start();
				  } catch (EacComponentControlException ecce) {
					  // Log warning about not being able to restart re-defined component.
					  log.log(Level.WARNING, "Error restarting re-defined component '"
							  + getElementId() + "'.", ecce);
				  }
			  }
		  }
	  }

	  /**
	   * Finds out whether the local definition for this component and the component
	   * definition in EAC differ only in their properties. Returns true if the component
	   * can be updated without restarting, false otherwise or if either definition is missing.
	   *
	   * @throws EacCommunicationException if an error communicating with EAC occurs.
	   */
	  public boolean isHotUpdateDefinitionChange() throws EacCommunicationException, EacProvisioningException {
		  boolean ret = false;

		  ComponentType localDef = buildEacStub();
		  ComponentType eacDef = getDefinitionFromEac(getElementId());

		  // Either definition missing means a hot update is not possible.
		  if (localDef == null || eacDef == null) {
			  // Nothing to compare.
			  ret = false;
		  } else {
			  // Detect if only component properties changed,
			  // if so it can be updated without restarting,
			  // otherwise it must be updated and restarted.

			  localDef.setProperties(new PropertyType[0]);
			  eacDef.setProperties(new PropertyType[0]);

			  if (!testDefinitionsForChange(localDef, eacDef)) {
				  ret = true;
			  }
		  }


		  return ret;
	  }

	  private boolean testDefinitionsForChange(ComponentType def1, ComponentType def2) {
		  boolean ret = false;

		  // A missing definition on either side counts as a change.
		  if(def1 == null || def2 == null) {
			  ret = true;
		  } else {
			  // Only the component types listed here are compared. A definition of any other type
			  // reports no change.
			  if (def1 instanceof ForgeComponentType) {
				  if (!((ForgeComponentType)def1).equals((ForgeComponentType) def2)) {
					  ret = true;
				  }
			  } else if (def1 instanceof DgidxComponentType) {
				  if (!((DgidxComponentType)def1).equals((DgidxComponentType) def2)) {
					  ret = true;
				  }
			  } else if (def1 instanceof DgraphComponentType) {
				  if (!((DgraphComponentType)def1).equals((DgraphComponentType) def2)) {
					  ret = true;
				  }
			  } else if (def1 instanceof AgidxComponentType) {
				  if (!((AgidxComponentType)def1).equals((AgidxComponentType) def2)) {
					  ret = true;
				  }
			  }
			  else if (def1 instanceof AgraphComponentType) {
				  if (!((AgraphComponentType)def1).equals((AgraphComponentType) def2)) {
					  ret = true;
				  }
			  }
			  else if (def1 instanceof LogServerComponentType) {
				  if (!((LogServerComponentType)def1).equals((LogServerComponentType) def2)) {
					  ret = true;
				  }
			  }
			  else if (def1 instanceof ReportGeneratorComponentType) {
				  if (!((ReportGeneratorComponentType)def1).equals((ReportGeneratorComponentType) def2)) {
					  ret = true;
				  }
			  }
		  }
		  return ret;
	  }

	  /**
	   * Removes the definition of this component from EAC.
	   * @throws EacCommunicationException if an error occurs communicating with EAC.
	   * @throws EacComponentControlException if the EAC returns a component control exception when stopping the component in preparation
	   * for removing it.
	   */
	  @Override
	  public void removeDefinition() throws EacCommunicationException, EacComponentControlException {
		  log.info("Removing definition for component '" + getElementId() + "'.");
		  ProvisioningPort provisioningPort = getProvisioningPort();

		  // Make sure the component is stopped before removing.
		  if (isActive()) {
			  stop();
		  }

		  FullyQualifiedComponentIDType componentId =
			  new FullyQualifiedComponentIDType();
		  componentId.setApplicationID(appName);
		  componentId.setComponentID(getElementId());
		  RemoveComponentType componentToRemove = new RemoveComponentType();
		  componentToRemove.setComponent(componentId);
		  componentToRemove.setForceRemove(false);

		  try {
			  ProvisioningWarningType[] warnings = provisioningPort.removeComponent(componentToRemove);
			  for (ProvisioningWarningType warning : warnings) {
				  log.warning("Provisioning warning: " + warning.getMessage());
			  }
		  } catch (EACFault ef) {
			  throw new EacCommunicationException("Caught exception while removing component definition.", ef);
		  }
	  }

	  /**
	   * Sets the definition of this component in EAC. The component's
	   * location and application ID need to be set, but otherwise this
	   * method sets a definition based on the component's current configuration.
	   * To customize the definition, use the ComponentType parameter version of
	   * this  method.
	   * @throws EacCommunicationException if an error occurs communicating with EAC.
	   */
	  @Override
	  public void setDefinition() throws EacCommunicationException {
		  setDefinition(buildEacStub());
	  }

	  public void setDefinition(ComponentType componentType) throws EacCommunicationException {
		  log.info("Setting definition for component '" + getElementId() + "'.");
		  ProvisioningPort provisioningPort = getProvisioningPort();

		  AddComponentType componentToAdd =
			  new AddComponentType();
		  componentToAdd.setApplicationID(appName);
		  componentToAdd.setComponent(componentType);

		  try {
			  ProvisioningWarningType[] warnings = provisioningPort.addComponent(componentToAdd);
			  for (ProvisioningWarningType warning : warnings) {
				  log.warning("Provisioning warning: " + warning.getMessage());
			  }
		  } catch (EACFault ef) {
			  throw new EacCommunicationException("Caught exception while setting component definition.", ef);
		  }

		  // Create custom directories using mkdir utility
		  List<String> customDirs = getDirProperties();
		  createCustomDirs(customDirs);
	  }

	  /**
	   * Update the definition of this component in EAC on the remote framework
	   * using the local component definition.
	   *
	   * @throws EacCommunicationException if an error occurs communicating with EAC.
	   * @throws EacProvisioningException if the EAC returns a provisioning exception.
	   */
	  public void updateEacDefinition()
	  throws EacCommunicationException, EacProvisioningException {
		  updateEacDefinition(buildEacStub());
	  }

	  /**
	   * Update the definition of this component in EAC on the remote framework
	   * using the specified component definition.
	   *
	   * @param componentType component definition
	   *
	   * @throws EacCommunicationException if an error occurs communicating with EAC.
	   * @throws EacProvisioningException if the EAC returns a provisioning exception.
	   */
	  public void updateEacDefinition(ComponentType componentType)
	  throws EacCommunicationException, EacProvisioningException {
		  log.info("Updating definition for component '" + getElementId() + "'.");

		  // Directory properties come from local configuration only, so reading them before the
		  // update gives the same list as reading them after.
		  List<String> customDirs = getDirProperties();

		  ProvisioningPort provisioningPort = getProvisioningPort();

		  UpdateComponentType componentToUpdate = new UpdateComponentType();
		  componentToUpdate.setApplicationID(appName);
		  componentToUpdate.setComponent(componentType);

		  // Do not force the update.
		  componentToUpdate.setForceUpdate(false);

		  try {
			  ProvisioningWarningType[] warnings = provisioningPort.updateComponent(componentToUpdate);
			  for (ProvisioningWarningType warning : warnings) {
				  log.warning("Provisioning warning: " + warning.getMessage());
			  }
		  } catch (EACFault ef) {
			  throw new EacCommunicationException("Caught exception while updating component definition.", ef);
		  }

		  // Create custom directories using mkdir utility
		  createCustomDirs(customDirs);

	  }

	  private void createCustomDirs(List<String> customDirs)
	  {
		  for (String dir : customDirs) {
			  try {
				  CreateDirUtility mkDirUtil = new CreateDirUtility(getAppName(), getEacHost(), getEacPort(), isSslEnabled());
				  mkDirUtil.init(getHostId(), dir, getWorkingDir());
				  mkDirUtil.run();
			  } catch (Exception e) {
				  // Failure to create a directory is logged but shouldn't force an exception
				  log.warning("Failed to create custom directory: " +
						  dir + ", caused by: " + e);
			  }
		  }
	  }


	  private ComponentControlPort getComponentControlPort() throws EacCommunicationException {
		  ComponentControlService componentControlService =
			  new ComponentControlService();
		  ComponentControlPort ret =
			  componentControlService.getComponentControlService();
		  updateContext(ret, COMPONENT_CONTROL_SERVICE_PATH);
		  return ret;
	  }

	  /**
	   * Build a ComponentType stub object from this object.
	   */
	  public ComponentType buildEacStub() {
		  ComponentType stub = new ComponentType();
		  initializeEacStub(stub);

		  return stub;
	  }

	  protected void initializeEacStub(ComponentType stub) {

		  // Example: log dir "logs" and element ID "Dgraph1" give "logs/Dgraph1.log".
		  String logFile = getLogDir() + "/" + getElementId() + ".log";
		  stub.setComponentID(getElementId());
		  stub.setLogFile(logFile);
		  stub.setHostID(getHostId());
		  stub.setProperties(buildPropertyTypeArray());
		  stub.setWorkingDir(getWorkingDir());
	  }

	  private PropertyType[] buildPropertyTypeArray() {
		  Map<String, String> properties = getProperties();
		  List<PropertyType> propertyTypeList = new ArrayList<PropertyType>();
		  // Order follows HashMap iteration, so the property array has no stable order.
		  for (String propName : properties.keySet()) {
			  PropertyType propertyType = new PropertyType();
			  propertyType.setName(propName);
			  propertyType.setValue(properties.get(propName));
			  propertyTypeList.add(propertyType);
		  }


		  DirectoryType[] customDirs = buildDirectoryTypeArray();
		  for (DirectoryType customDir : customDirs) {
			  String name = customDir.getDirID();
			  String value = customDir.getDir();

			  // Ensure that the name of the property reflects that it's a dir,
			  // otherwise we won't be able to discern such a property from
			  // other properties.
			  if (!name.endsWith("Dir") && !name.endsWith("dir")) {
				  name = name + "Dir";
			  }

			  PropertyType propertyType = new PropertyType();
			  propertyType.setName(name);
			  propertyType.setValue(value);
			  propertyTypeList.add(propertyType);
		  }
		  return propertyTypeList.toArray(new PropertyType[propertyTypeList.size()]);
	  }

	  private DirectoryType[] buildDirectoryTypeArray() {
		  Map<String,String> customDirs = getCustomDirectories();
		  List<DirectoryType> customDirList = new ArrayList<DirectoryType>();
		  for (String dirName : customDirs.keySet()) {
			  DirectoryType directoryType = new DirectoryType();
			  directoryType.setDirID(dirName);
			  directoryType.setDir(customDirs.get(dirName));
			  customDirList.add(directoryType);
		  }
		  return customDirList.toArray(new DirectoryType[customDirList.size()]);
	  }

	  private ComponentType getDefinitionFromEac(String componentId) throws EacCommunicationException, EacProvisioningException {
		  ComponentType ret = null;
		  ApplicationType app = getAppDefinitionFromEac();
		  ComponentType[] components = app.getComponents();
		  // There is no break, so if several components share the ID, the last match wins. No
		  // match returns null, which callers treat as "not defined".
		  for (ComponentType component : components) {
			  if (component.getComponentID().equals(componentId)) {
				  ret = component;
			  }
		  }
		  return ret;
	  }

	  public int getNumLogBackups() {
		  int ret = 0;
		  String numLogBackupsStr =
			  getProperty(NUM_LOG_BACKUPS);
		  if (numLogBackupsStr == null || numLogBackupsStr.equals("")) {
			  // Do nothing, default is 0.
		  } else {
			  try {
				  // An unparseable value is logged and falls back to 0, which disables log
				  // archiving.
				  ret = Integer.parseInt(numLogBackupsStr);
			  } catch (NumberFormatException nfe) {
				  log.warning("Unable to parse integer from '" + NUM_LOG_BACKUPS
						  + "' property with value '" + numLogBackupsStr
						  + "'.");
			  }
		  }
		  return ret;
	  }

	  public boolean isSkipTestingForFilesDuringCleanup() {
		  boolean ret = false;
		  String skipTestingStr =
			  getProperty(SKIP_FILE_CHECK_FOR_CLEAN_DIRS);
		  if (skipTestingStr == null || skipTestingStr.equals("")) {
			  // Do nothing, default is false.
		  } else {
			  // Only "true", in any letter case, gives true. Any other text gives false.
			  ret = Boolean.parseBoolean(skipTestingStr);
		  }
		  return ret;
	  }

	  public Map<String, String> getCustomDirectories() {
		  return customDirectories;
	  }

	  public void setCustomDirectories(Map<String, String> customDirectories) {
		  this.customDirectories = customDirectories;
	  }

	  public Map<String, String> getProperties() {
		  return properties;
	  }

	  public void setProperties(Map<String, String> properties) {
		  this.properties = properties;
	  }

	  public String getHostId() {
		  return hostId;
	  }

	  public void setHostId(String hostId) {
		  this.hostId = hostId;
	  }

	  public Host getHost() {
		  return host;
	  }

	  public void setHost(Host host) {
		  this.host = host;
	  }

	  public long getLongPropertyValueOrDefault(String propName, long defaultValue) {
		  // Values are cached by name only, and the default is cached as well. A property changed
		  // after the first read is not seen. A second caller passing a different default for the
		  // same name gets the first cached value.
		  Long ret = cachedLongPropertyValues.get(propName);

		  if (ret == null) {
			  String strValue = getProperty(propName);

			  if (strValue != null && !strValue.equals("")) {
				  try {
					  ret = Long.parseLong(strValue);

					  // Put this in the map so that we don't have to do the parsing every time.
					  cachedLongPropertyValues.put(propName, ret);
				  } catch (NumberFormatException nfs) {
					  log.warning("Unable to parse long integer from '" + propName
							  + "' property with value '" + strValue
							  + "'. Using default: " + defaultValue + ".");
				  }
			  }
		  }

		  // An unparseable value is cached as the default, so its warning is logged only once per
		  // component.
		  if (ret == null) {
			  ret = defaultValue;
			  // Put this in the map so that we don't have to do the parsing/defaulting every time.
			  cachedLongPropertyValues.put(propName, ret);
		  }
		  return ret;
	  }


	  public long getMaxMissedStatusChecksAllowed() {
		  return getLongPropertyValueOrDefault(MAX_MISSED_STATUS_QUERIES_ALLOWED, DEFAULT_MAX_MISSED_STATUS_QUERIES_ALLOWED);
	  }

	  public long getStandardPollingIntervalMs() {
		  return getLongPropertyValueOrDefault(POLLING_INTERVAL_MS, DEFAULT_POLLING_INTERVAL_MS);
	  }

	  public long getSlowPollingIntervalMs() {
		  return getLongPropertyValueOrDefault(SLOW_POLLING_INTERVAL_MS, DEFAULT_SLOW_POLLING_INTERVAL_MS);
	  }

	  public long getMinWaitTimeSeconds() {
		  return getLongPropertyValueOrDefault(MIN_WAIT_SECONDS, DEFAULT_MIN_WAIT_SECONDS);
	  }

	  public long getMaxWaitTimeSeconds() {
		  return getLongPropertyValueOrDefault(MAX_WAIT_SECONDS, DEFAULT_MAX_WAIT_SECONDS);
	  }

	  public int getNumMissedStatusChecks() {
		  return numMissedStatusQueries;
	  }

	  public void setNumMissedStatusChecks(int numMissedStatusQueries) {
		  this.numMissedStatusQueries = numMissedStatusQueries;
	  }

	  public void incrementMissedStatusQueries() {
		  this.numMissedStatusQueries = this.numMissedStatusQueries + 1;
	  }

	    public String getDEFAULT_CIPHER() {
	        return DEFAULT_CIPHER;
	    }

	    /* Cipher used when none is configured */
	    private final String DEFAULT_CIPHER = "AES128-SHA256";

	    /**
	     * An explicitly set file takes precedence over the SSL configuration. Null is returned if
	     * neither is set.
	     */
	    public String getCaFile() {
	        String caFile = null;
	        if (this.caFile != null) {
	            caFile = this.caFile;
	        } else if (getSslConfig() != null) {
	            caFile = getSslConfig().getCaFile();
	        }

	        return caFile;
	    }

	    public void setCaFile(String caFile) {
	        this.caFile = caFile;
	    }

	    /**
	     * An explicitly set file takes precedence over the SSL configuration. Null is returned if
	     * neither is set.
	     */
	    public String getCertFile() {
	        String certFile = null;
	        if (this.certFile != null) {
	            certFile = this.certFile;
	        } else if (getSslConfig() != null) {
	            certFile = getSslConfig().getCertFile();
	        }

	        return certFile;
	    }

	    public void setCertFile(String certFile) {
	        this.certFile = certFile;
	    }

	    /**
	     * Precedence: an explicitly set cipher, then the SSL configuration's cipher, then the
	     * default.
	     */
	    public String getCipher() {

	        String cipher = getDEFAULT_CIPHER();
	        if (this.cipher != null) {
	            cipher = this.cipher;
	        } else if (getSslConfig() != null) {
	            cipher = getSslConfig().getCipher();
	        }

	        return cipher;
	    }

	    public void setCipher(String cipher) { this.cipher = cipher; }

	    public SSLConfigurationType getSslConfig() {
	        return sslConfig;
	    }

	    public void setSslConfig(SSLConfigurationType sslConfig) {

	        // Fall back to the default cipher if the configuration has none
	        if (sslConfig != null) {
	            if (sslConfig.getCipher() == null || sslConfig.getCipher().equals("")) {
	                sslConfig.setCipher(getDEFAULT_CIPHER());
	            }
	        }
	        this.sslConfig = sslConfig;
	    }

	    private String certFile;

	    private String caFile;

	    private String cipher;

	    private SSLConfigurationType sslConfig = null;
}

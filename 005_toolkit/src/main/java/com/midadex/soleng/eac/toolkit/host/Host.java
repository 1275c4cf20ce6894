package com.midadex.soleng.eac.toolkit.host;

import com.midadex.eac.client.AddHostType;
import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.ComponentType;
import com.midadex.eac.client.DirectoryType;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.FullyQualifiedHostIDType;
import com.midadex.eac.client.HostType;
import com.midadex.eac.client.PropertyType;
import com.midadex.eac.client.ProvisioningPort;
import com.midadex.eac.client.ProvisioningWarningType;
import com.midadex.eac.client.RemoveHostType;
import com.midadex.eac.client.UpdateHostType;
import com.midadex.soleng.eac.toolkit.base.Provisionable;
import com.midadex.soleng.eac.toolkit.component.Component;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.exception.EacProvisioningException;
import com.midadex.soleng.eac.toolkit.utility.perl.CreateDirUtility;
import com.midadex.soleng.eac.toolkit.utils.PathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Access properties associated with an EAC host.
 */
public class Host extends Provisionable {

	/** Class-wide log. */
	private static Logger log = Logger.getLogger(Host.class.getName());

	/** Hostname. */
	private String hostName;

	/** Port on which agent is running. */
	private int port;

	/** Whether to use SSL or not. */
	private boolean useSsl = false;

	/** The properties. */
	private Map<String, String> properties;

	/** Custom directory definitions. */
	private Map<String, String> customDirectories;

	/**
	 * Instantiates a new host object.
	 */
	public Host() {
		// Both maps start empty, so the array builders work on a Host that has no settings yet.
		properties = new HashMap<String, String>();
		customDirectories = new HashMap<String, String>();
	}

	/**
	 * Constructor, using a host definition from EAC.
	 * 
	 * @param appName
	 *            the app name
	 * @param eacHost
	 *            the eac host
	 * @param eacPort
	 *            the eac port
	 * @param hostId
	 *            the host id
	 * @param sslEnabled
	 *            the ssl enabled
	 * @param dataPrefix
	 *            the data prefix
	 * @param workingDir
	 *            the working dir
	 * @throws EacCommunicationException
	 *             the eac communication exception
	 * @throws EacProvisioningException
	 *             the eac provisioning exception
	 * @throws AppConfigurationException
	 *             the app configuration exception
	 */
	public Host(String appName, String eacHost, int eacPort, String hostId, boolean sslEnabled, String dataPrefix, String workingDir)
			throws EacCommunicationException, EacProvisioningException, AppConfigurationException {
		properties = new HashMap<String, String>();
		customDirectories = new HashMap<String, String>();
		// A null or empty host ID is rejected before anything is read from EAC.
		if (hostId != null && !hostId.equals("")) {
			// The connection settings are stored before the EAC lookup below.
			this.setAppName(appName);
			this.setEacHost(eacHost);
			this.setEacPort(eacPort);
			this.setSslEnabled(sslEnabled);
			this.setDataPrefix(dataPrefix);
			this.setWorkingDir(workingDir);
			this.setElementId(hostId);
			HostType host = this.getDefinitionFromEac(hostId);
			if (host != null) {
				// This also overwrites the element ID, hostname, port, SSL flag, properties and
				// directories with the values held in EAC.
				this.constructFromEacStub(host);
			} else {
				throw new AppConfigurationException("Unable to construct Host object from EAC definition." + " No definition retrieved " + "from EAC for host ID '"
						+ hostId + "'.");
			}
		} else {
			throw new AppConfigurationException("Unable to construct Host object from EAC definition." + " Non-null host ID required.");
		}
	}

	/**
	 * Get the list of directory properties (anything ending with 'dir' or 'Dir').
	 * 
	 * @return List of Strings of directory properties
	 */
	private List<String> getDirProperties() {
		// This matches only the suffixes "dir" and "Dir". For example, "logDir" matches and
		// "LOGDIR" does not. It returns property values, not names, and it does not read
		// customDirectories.
		List<String> ret = new ArrayList<String>();
		final PropertyType[] props = this.buildPropertyTypeArray();
		for (final PropertyType prop : props) {
			if (prop.getName().endsWith("dir") || prop.getName().endsWith("Dir")) {
				ret.add(prop.getValue());
			}
		}
		return ret;
	}

	/**
	 * Get a host property by name.
	 * 
	 * @param propName
	 *            - Name of property to find.
	 * @return String containing value of property, or null if not found.
	 */
	public String getProperty(String propName) {
		// The properties come from a map, so at most one name can match. Null is returned when
		// none does.
		String ret = null;
		final PropertyType[] props = this.buildPropertyTypeArray();
		for (final PropertyType prop : props) {
			if (prop.getName().equals(propName)) {
				ret = prop.getValue();
			}
		}
		return ret;
	}

	/**
	 * Get a directory's filesystem path by internal name ID.
	 * 
	 * @param dirName
	 *            - Name of directory to find.
	 * @return String containing the full filesystem path to the directory, or null if not found.
	 */
	public String getDirectory(String dirName) {
		// The returned path is the one resolved against the working directory, not the raw
		// configured value.
		String ret = null;
		final DirectoryType[] dirs = this.buildDirectoryTypeArray();
		for (final DirectoryType dir : dirs) {
			if (dir.getDirID().equals(dirName)) {
				ret = dir.getDir();
			}
		}
		return ret;
	}

	/**
	 * Is the local definition different than what's stored at EAC?
	 * 
	 * @return boolean indicating whether local definition differs from remote definition
	 * @throws EacCommunicationException
	 *             - If something goes wrong with communicating with EAC.
	 * @throws EacProvisioningException
	 *             the eac provisioning exception
	 */
	@Override
	public boolean isDefinitionChanged() throws EacCommunicationException, EacProvisioningException {
		// True when the host is missing from EAC or differs from it. Properties are blanked on
		// both sides, so a change to properties alone gives false.
		boolean ret = false;
		final HostType localDefinition = this.buildEacStub();
		final HostType eacDefinition = this.getDefinitionFromEac(this.getElementId());
		// Exclude properties from the comparison
		localDefinition.setProperties(new PropertyType[0]);
		if (eacDefinition != null) {
			eacDefinition.setProperties(new PropertyType[0]);
		}
		if (localDefinition == null || eacDefinition == null || !localDefinition.equals(eacDefinition)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Does the local definition match what's stored at EAC, apart from properties, so that it can be updated in place?
	 * 
	 * @return boolean indicating whether local definition matches remote definition when properties are ignored
	 * @throws EacCommunicationException
	 *             - If something goes wrong with communicating with EAC.
	 * @throws EacProvisioningException
	 *             the eac provisioning exception
	 */
	private boolean isHotUpdateDefinitionChange() throws EacCommunicationException, EacProvisioningException {
		// True only when the host exists in EAC and everything except properties matches. In that
		// case it can be updated without touching its components.
		boolean ret = false;
		final HostType localDef = this.buildEacStub();
		final HostType eacDef = this.getDefinitionFromEac(this.getElementId());
		// Exclude properties from the comparison
		localDef.setProperties(new PropertyType[0]);
		if (eacDef != null) {
			eacDef.setProperties(new PropertyType[0]);
		}
		if (localDef != null && eacDef != null && localDef.equals(eacDef)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Is the host defined in EAC?
	 * 
	 * @return boolean indicating whether local definition exists remotely.
	 * @throws EacCommunicationException
	 *             - If something goes wrong with communicating with EAC.
	 * @throws EacProvisioningException
	 *             - If something goes wrong with EAC provisioning.
	 */
	@Override
	public boolean isDefined() throws EacCommunicationException, EacProvisioningException {
		// A host is defined when any host in the application has this element ID.
		boolean ret = false;
		final HostType eacDefinition = this.getDefinitionFromEac(this.getElementId());
		if (eacDefinition != null) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Updates the EAC definition for this host.
	 * 
	 * @throws EacCommunicationException
	 *             the eac communication exception
	 * @throws EacComponentControlException
	 *             the eac component control exception
	 * @throws EacProvisioningException
	 *             the eac provisioning exception
	 * @throws AppConfigurationException
	 *             the app configuration exception
	 */
	@Override
	public void updateDefinition() throws EacCommunicationException, EacComponentControlException, EacProvisioningException, AppConfigurationException {
		log.info("Updating provisioning for host '" + this.getElementId() + "'.");
		// When only properties differ, the definition is updated in place and no component is
		// stopped.
		if (this.isHotUpdateDefinitionChange()) {
			this.updateEacDefinition();
		} else {
			// If the host name changed, additional steps need to be taken to clean up
			// and then recreate the component definitions on the host.
			final ApplicationType app = this.getAppDefinitionFromEac();
			boolean hostNameChanged = false;
			final HostType eacDef = this.getDefinitionFromEac(this.getElementId());
			if (!eacDef.getHostname().equals(this.getHostName())) {
				hostNameChanged = true;
				log.info("Host name of host '" + this.getElementId() + "'" + " has changed from " + eacDef.getHostname() + " to " + this.getHostName()
						+ "." + " Components on this " + "host will be re-provisioned.");
			}
			final List<Component> componentsToRestart = new ArrayList<Component>();
			final Map<Component, ComponentType> componentsToRedefine = new HashMap<Component, ComponentType>();
			for (final ComponentType component : app.getComponents()) {
				if (component.getHostID().equals(this.getElementId())) {
					final Component comp = new Component();
					comp.setAppName(this.getAppName());
					comp.setEacHost(this.getEacHost());
					comp.setEacPort(this.getEacPort());
					comp.setDataPrefix(this.getDataPrefix());
					comp.setSslEnabled(this.isSslEnabled());
					comp.setElementId(component.getComponentID());
					comp.setHostId(component.getHostID());
					// Only components that were running before the update are restarted
					// afterwards.
					if (comp.isActive()) {
						comp.stop();
						componentsToRestart.add(comp);
					}
					if (hostNameChanged) {
						log.fine("Removing definition for component " + "'" + comp.getElementId() + "' on changed host '" + this.getElementId() + "'.");
						// The component definitions are removed before the host is updated and
						// re-added after it. The saved ComponentType restores each one as it was.
						comp.removeDefinition();
						componentsToRedefine.put(comp, component);
					}
				}
			}
			// Components on this host are stopped before this call, so none is running while the
			// host definition changes. If the update fails, they are still re-added and restarted
			// before the failure is thrown.
			try {
				this.updateEacDefinition();
			} finally {
				// The re-add order follows HashMap iteration, not the order in the application.
				for (final Component comp : componentsToRedefine.keySet()) {
					log.fine("Re-adding definition for component " + "'" + comp.getElementId() + "' on updated host '" + this.getElementId() + "'.");
					comp.setDefinition(componentsToRedefine.get(comp));
				}
				for (final Component comp : componentsToRestart) {
					try {
						// A restart failure is only logged, so the remaining components are still
						// started and the update does not fail.
						comp.start();
					} catch (final EacComponentControlException ecce) {
						log.log(Level.WARNING, "Error restarting re-defined component '" + this.getElementId() + "'.", ecce);
					}
				}
			}
			if (hostNameChanged) {
				log.info("Finished updating host '" + this.getElementId() + "'.");
			}
		}
	}

	/**
	 * Delete the host definition from EAC.
	 * 
	 * @throws EacCommunicationException
	 *             - If something goes wrong with communicating with EAC.
	 */
	@Override
	public void removeDefinition() throws EacCommunicationException {
		log.info("Removing definition for host '" + this.getElementId() + "'.");
		final ProvisioningPort provisioningPort = this.getProvisioningPort();
		final FullyQualifiedHostIDType hostId = new FullyQualifiedHostIDType();
		hostId.setApplicationID(this.appName);
		hostId.setHostID(this.getElementId());
		final RemoveHostType hostToRemove = new RemoveHostType();
		hostToRemove.setHost(hostId);
		// A forced removal is requested. Warnings are logged, never thrown.
		hostToRemove.setForceRemove(true);
		try {
			final ProvisioningWarningType[] warnings = provisioningPort.removeHost(hostToRemove);
			for (final ProvisioningWarningType warning : warnings) {
				log.warning("Provisioning warning: " + warning.getMessage());
			}
		} catch (final EACFault ef) {
			throw new EacCommunicationException("Caught exception while removing host definition.", ef);
		}
	}

	/**
	 * Set the host definition in EAC
	 * 
	 * @throws EacCommunicationException
	 *             - If something goes wrong with communicating with EAC.
	 */
	@Override
	public void setDefinition() throws EacCommunicationException {
		log.info("Setting definition for host '" + this.getElementId() + "'.");
		final ProvisioningPort provisioningPort = this.getProvisioningPort();
		final AddHostType hostToAdd = new AddHostType();
		hostToAdd.setApplicationID(this.appName);
		hostToAdd.setHost(this.buildEacStub());
		try {
			final ProvisioningWarningType[] warnings = provisioningPort.addHost(hostToAdd);
			for (final ProvisioningWarningType warning : warnings) {
				log.warning("Provisioning warning: " + warning.getMessage());
			}
		} catch (final EACFault ef) {
			throw new EacCommunicationException("Caught exception while setting host definition.", ef);
		}
		// Directories are created only after EAC accepts the host. If addHost faults, none are
		// created.
		final List<String> customDirs = this.getDirProperties();
		this.createCustomDirs(customDirs);
	}

	/**
	 * Update the EAC definition of the host.
	 * 
	 * @throws EacCommunicationException
	 *             - If something goes wrong with communicating with EAC.
	 * @throws EacProvisioningException
	 *             the eac provisioning exception
	 */
	public void updateEacDefinition() throws EacCommunicationException, EacProvisioningException {
		log.info("Updating definition for host '" + this.getElementId() + "'.");
		// The directory list is taken from the properties before the update is sent.
		final List<String> customDirs = this.getDirProperties();
		final ProvisioningPort provisioningPort = this.getProvisioningPort();
		final UpdateHostType hostToUpdate = new UpdateHostType();
		hostToUpdate.setApplicationID(this.appName);
		hostToUpdate.setHost(this.buildEacStub());
		// A forced update is not requested.
		hostToUpdate.setForceUpdate(false);
		try {
			final ProvisioningWarningType[] warnings = provisioningPort.updateHost(hostToUpdate);
			for (final ProvisioningWarningType warning : warnings) {
				log.warning("Provisioning warning: " + warning.getMessage());
			}
		} catch (final EACFault ef) {
			throw new EacCommunicationException("Caught exception while updating host definition.", ef);
		}
		// These are created only after a successful update.
		this.createCustomDirs(customDirs);
	}

	/**
	 * Create custom dirs.
	 * 
	 * @param customDirs
	 *            - List of strings representing directories to create (relative to the working directory)
	 */
	private void createCustomDirs(List<String> customDirs) {
		// A new utility is built for each directory. A failure is logged and skipped, so later
		// directories are still attempted and no exception reaches the caller.
		for (final String dir : customDirs) {
			try {
				final CreateDirUtility mkDirUtil = new CreateDirUtility(this.getAppName(), this.getEacHost(), this.getEacPort(), this.isSslEnabled());
				mkDirUtil.init(this.getElementId(), dir, this.getWorkingDir());
				mkDirUtil.run();
			} catch (final Exception e) {
				log.warning("Failed to create custom directory: " + e);
			}
		}
	}

	/**
	 * Given an EAC host stub object, populate fields in this class accordingly.
	 * 
	 * @param hostType
	 *            the new eac stub
	 */
	public void constructFromEacStub(HostType hostType) {
		// A null stub is ignored and every field keeps its value.
		if (hostType != null) {
			this.setElementId(hostType.getHostID());
			this.setHostName(hostType.getHostname());
			this.setPort(hostType.getPort());
			this.setUseSsl(hostType.isSSLEnabled());
			// New maps replace the old ones, so entries missing from the stub are dropped, not
			// merged.
			final Map<String, String> properties = new HashMap<String, String>();
			final Map<String, String> customDirs = new HashMap<String, String>();
			for (final PropertyType prop : hostType.getProperties()) {
				properties.put(prop.getName(), prop.getValue());
			}
			this.setProperties(properties);
			for (final DirectoryType dir : hostType.getDirectories()) {
				customDirs.put(dir.getDirID(), dir.getDir());
			}
			this.setCustomDirectories(customDirs);
		}
	}

	/**
	 * Build an EAC host stub object based on instance variables.
	 * 
	 * @return the eAC stub
	 */
	public HostType buildEacStub() {
		// The stub comes from instantiateEacStub so a subclass can supply its own HostType.
		final HostType hostType = this.instantiateEacStub();
		hostType.setHostID(this.getElementId());
		hostType.setHostname(this.getHostName());
		hostType.setPort(this.getPort());
		hostType.setSSLEnabled(this.isUseSsl());
		hostType.setProperties(this.buildPropertyTypeArray());
		hostType.setDirectories(this.buildDirectoryTypeArray());
		return hostType;
	}

	/**
	 * Generates HostType objects.
	 * 
	 * @return the host type
	 */
	public HostType instantiateEacStub() {
		return new HostType();
	}

	/**
	 * Helper method for translating user-defined properties into array of PropertyTypes
	 * 
	 * @return array of populated PropertyType objects
	 */
	private PropertyType[] buildPropertyTypeArray() {
		final Map<String, String> properties = this.getProperties();
		final List<PropertyType> propertyTypeList = new ArrayList<PropertyType>();
		// An empty map gives an empty array. The element order follows HashMap iteration, so it
		// can differ between builds with the same content.
		for (final String propName : properties.keySet()) {
			final PropertyType propertyType = new PropertyType();
			propertyType.setName(propName);
			propertyType.setValue(properties.get(propName));
			propertyTypeList.add(propertyType);
		}
		return propertyTypeList.toArray(new PropertyType[propertyTypeList.size()]);
	}

	/**
	 * Helper method for translating user-defined directories into array of DirectoryTypes; the configured directories
	 * are resolved against the working directory, so that EAC gets absolute paths.
	 * 
	 * @return array of populated DirectoryType objects
	 */
	private DirectoryType[] buildDirectoryTypeArray() {
		final Map<String, String> customDirs = this.getCustomDirectories();
		final List<DirectoryType> customDirList = new ArrayList<DirectoryType>();
		for (final String dirName : customDirs.keySet()) {
			final DirectoryType directoryType = new DirectoryType();
			directoryType.setDirID(dirName);
			// Each call resolves the path again, so a change to the working directory alters every
			// path reported.
			final String absoluteDir = PathUtils.getAbsolutePath(this.getWorkingDir(), customDirs.get(dirName));
			directoryType.setDir(absoluteDir);
			customDirList.add(directoryType);
		}
		return customDirList.toArray(new DirectoryType[customDirList.size()]);
	}

	/**
	 * Retrieve the host EAC definition.
	 * 
	 * @param hostId
	 *            the host id
	 * @return HostType EAC stub representing the remote host definition, or null if not found
	 * @throws EacCommunicationException
	 *             - If something goes wrong with communicating with EAC.
	 * @throws EacProvisioningException
	 *             the eac provisioning exception
	 */
	private HostType getDefinitionFromEac(String hostId) throws EacCommunicationException, EacProvisioningException {
		// Each call reads the whole application definition again, so updateDefinition reads it
		// several times. Null is returned when no host matches; if IDs repeated, the last match
		// would win.
		HostType ret = null;
		final ApplicationType app = this.getAppDefinitionFromEac();
		for (final HostType host : app.getHosts()) {
			if (host.getHostID().equals(hostId)) {
				ret = host;
			}
		}
		return ret;
	}

	/**
	 * Gets the custom directories.
	 * 
	 * @return the custom directories
	 */
	public Map<String, String> getCustomDirectories() {
		return this.customDirectories;
	}

	/**
	 * Sets the custom directories.
	 * 
	 * @param customDirectories
	 *            the custom directories
	 */
	public void setCustomDirectories(Map<String, String> customDirectories) {
		// The caller's map itself is kept, not a copy. A null map makes buildDirectoryTypeArray
		// throw.
		this.customDirectories = customDirectories;
	}

	/**
	 * Gets the properties.
	 * 
	 * @return the properties
	 */
	public Map<String, String> getProperties() {
		return this.properties;
	}

	/**
	 * Sets the properties.
	 * 
	 * @param properties
	 *            the properties
	 */
	public void setProperties(Map<String, String> properties) {
		// The caller's map itself is kept, not a copy, so later changes to it show up in the next
		// stub. A null map makes buildPropertyTypeArray throw.
		this.properties = properties;
	}

	/**
	 * Gets the host name.
	 * 
	 * @return the host name
	 */
	public String getHostName() {
		return this.hostName;
	}

	/**
	 * Sets the host name.
	 * 
	 * @param hostName
	 *            the host name
	 */
	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	/**
	 * Gets the port.
	 * 
	 * @return the port
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 * Sets the port.
	 * 
	 * @param port
	 *            the port
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Checks if is use ssl.
	 * 
	 * @return true, if is use ssl
	 */
	public boolean isUseSsl() {
		return this.useSsl;
	}

	/**
	 * Sets the use ssl.
	 * 
	 * @param useSsl
	 *            the use ssl flag; true if using SSL
	 */
	public void setUseSsl(boolean useSsl) {
		this.useSsl = useSsl;
	}

}

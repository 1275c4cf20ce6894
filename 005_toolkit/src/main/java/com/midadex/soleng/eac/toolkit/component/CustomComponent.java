package com.midadex.soleng.eac.toolkit.component;

import com.midadex.soleng.eac.toolkit.base.Provisionable;
import com.midadex.soleng.eac.toolkit.exception.AppConfigurationException;
import com.midadex.soleng.eac.toolkit.exception.EacCommunicationException;
import com.midadex.soleng.eac.toolkit.exception.EacComponentControlException;
import com.midadex.soleng.eac.toolkit.exception.EacProvisioningException;
import com.midadex.soleng.eac.toolkit.host.Host;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Represents a "custom component" in the EAC.
 * <p/>
 * A custom component is tied to the EAC host definition: its data is stored
 * as properties on the associated host, each property name is prefixed with
 * the custom component's element ID, and the associated host definition is
 * updated when changes are made to the custom component definition.
 * <p/>
 * When the definition is written, each entry in the properties and custom
 * directories maps is prefixed with "[CompID]-", and the working and log
 * directories are added as well.
 * <p/>
 * Since properties on a host all live in one namespace, custom components
 * sharing a host should use distinct element IDs.
 */
public class CustomComponent extends Provisionable {

    /* Logger. */
    private static Logger log = Logger.getLogger(CustomComponent.class.getName());

    /* Property keys for default custom component directories that are always
       present when writing EAC stub properties. */
    private static final String WORKING_DIR = "workingDir";
    /**
     * Both keys are always written by buildEacStub, so a component with no properties or custom
     * directories still stores two entries and is reported as defined.
     */
    private static final String LOG_DIR = "logDir";

    /* Properties. */
    private Map<String, String> properties = new HashMap<String, String>();

    /* Custom directories. */
    private Map<String, String> customDirectories = new HashMap<String, String>();

    /* ID of the host associated with the custom component. */
    private String hostId;

    /**
     * Check whether a custom component is defined in the EAC. The custom
     * component is considered defined if a host exists which defines properties
     * prefixed with the custom component's element ID.
     *
     * @return a boolean indicating whether or not the custom component is defined
     * @throws com.midadex.soleng.eac.toolkit.exception.EacCommunicationException
     *          unable to communication with the EAC
     * @throws com.midadex.soleng.eac.toolkit.exception.EacProvisioningException
     *          the EAC is in a state such that provisioning the element is
     *          impossible or invalid
     */
    @Override
    public boolean isDefined()
            throws EacCommunicationException, EacProvisioningException {
        boolean ret = false;
        Map<String, String> myProps = getAssociatedProperties();
        if (myProps.size() > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * A custom component definition in the EAC is considered "modified" if the
     * set of properties in the associated host prefixed with the element ID does
     * not exactly match the set of properties built from this object. Each
     * property's key/value pair is compared for equality.
     *
     * @return boolean indicating whether or not the local custom component
     *         definition differs from the version of the definition in the EAC.
     * @throws com.midadex.soleng.eac.toolkit.exception.EacCommunicationException
     *          unable to communicate with the EAC.
     */
    @Override
    public boolean isDefinitionChanged()
            throws EacCommunicationException, EacProvisioningException {

        boolean ret = false;
        // buildEacStub always adds the working and log directory keys, so the local map is never
        // empty; an unset working or log directory is stored as a null value and counts as a
        // change when compared.
        Map<String, String> localDef = buildEacStub();
        Map<String, String> eacDef = getAssociatedProperties();
        if (localDef.size() != eacDef.size()) {
            ret = true;
        } else {
            //sizes are equal so continue checking ...
            for (String propName : localDef.keySet()) {
                // The loop does not stop at the first difference; once ret is true it stays true,
                // so later keys only cost time.
                if (!eacDef.containsKey(propName) ||
                    !(eacDef.get(propName).equals(localDef.get(propName)))) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    /**
     * Remove the definition of the custom component. The associated host
     * definition is updated by removing those properties prefixed with the
     * custom component's element ID.
     *
     * @throws com.midadex.soleng.eac.toolkit.exception.EacCommunicationException
     *          unable to communicate with the EAC.
     * @throws com.midadex.soleng.eac.toolkit.exception.EacComponentControlException
     *          the component cannot be controlled in its current state.
     */
    @Override
    public void removeDefinition()
            throws EacCommunicationException, EacComponentControlException {

        log.info("Removing definition for custom component '" + getElementId() + "'.");
        Host host = getHost();
        if (host != null) {
            Map<String, String> hostProps = host.getProperties();
            Map<String, String> newProps = new HashMap<String, String>();
            for (String propName : hostProps.keySet()) {
                // The "-" separator is part of the prefix, so the properties of a component whose
                // ID starts with this one's ID (for example "idx" and "idx2") are kept.
                if (!propName.startsWith(getElementId() + "-")) {
                    newProps.put(propName, hostProps.get(propName));
                }
            }
            updateAssociatedHostDefinition(newProps);
        }
    }

    /**
     * Add the custom component's properties to the existing properties of the
     * associated host and update the host definition.
     *
     * @throws com.midadex.soleng.eac.toolkit.exception.EacCommunicationException
     *          unable to communicate with the EAC.
     */
    @Override
    public void setDefinition() throws EacCommunicationException {
        log.info("Setting definition for custom component '" + getElementId() + "'.");
        Host host = getHost();
        if (host != null) {
            Map<String, String> hostProps = host.getProperties();
            // This merges into the host's current properties without removing stale keys, so a
            // property removed locally survives in the EAC; updateDefinition is the path that
            // drops them first.
            hostProps.putAll(buildEacStub());
            updateAssociatedHostDefinition(hostProps);
        }
    }

    /**
     * Update the definition of the custom component in the EAC. First, any
     * previous custom component definitions are removed from the host
     * definition. Then the custom component's properties are written to the
     * associated host definition. Each property is prepended with the custom
     * component's element ID.
     *
     * @throws com.midadex.soleng.eac.toolkit.exception.EacCommunicationException
     *          unable to communicate with the EAC.
     * @throws com.midadex.soleng.eac.toolkit.exception.EacComponentControlException
     *          the component cannot be controlled in its current state.
     * @throws com.midadex.soleng.eac.toolkit.exception.EacProvisioningException
     *          the EAC is in a state such that provisioning the element is
     *          impossible or invalid.
     * @throws com.midadex.soleng.eac.toolkit.exception.AppConfigurationException
     *          element cannot be provisioned due to mis-configuration.
     */
    @Override
    public void updateDefinition()
            throws EacCommunicationException, EacComponentControlException, EacProvisioningException, AppConfigurationException {

        log.info("Updating definition for custom component '" + getElementId() + "'.");
        Host host = getHost();
        if (host != null) {
            Map<String, String> hostProps = host.getProperties();
            Map<String, String> newProps = new HashMap<String, String>();
            for (String propName : hostProps.keySet()) {
                // Same prefix test as removeDefinition: keys of other components whose IDs begin
                // with this ID are kept.
                if (!propName.startsWith(getElementId() + "-")) {
                    newProps.put(propName, hostProps.get(propName));
                }
            }
            // Putting the stub in after filtering means local values always replace whatever the
            // host held under this component's prefix.
            newProps.putAll(buildEacStub());
            updateAssociatedHostDefinition(newProps);
        }
    }

    /**
     * A failed host update is thrown, so setDefinition, updateDefinition and removeDefinition do
     * not return normally when the definition was not written.
     */
    private void updateAssociatedHostDefinition(Map<String, String> properties)
            throws EacCommunicationException {

        try {

            Host host = getHost();
            if (host != null) {
                host.setProperties(properties);
                host.updateDefinition();
            }

        } catch (Exception e) {
            throw new EacCommunicationException("Failed to update definition for custom component '" +
                    getElementId() + "''s associated host '" + getHostId() +
                    "': " + e.getMessage(), e);
        }
    }

    /**
     * A null host yields an empty map, which isDefined reads as "not defined" and
     * isDefinitionChanged reads as "changed"; a failure to read the host is thrown.
     */
    private Map<String, String> getAssociatedProperties() throws EacCommunicationException {
        Map<String, String> ret = new HashMap<String, String>();
        try {
            Host host = getHost();
            if (host != null) {
                Map<String, String> properties = host.getProperties();
                for (String propName : properties.keySet()) {
                    if (propName.startsWith(getElementId() + "-")) {
                        ret.put(propName, properties.get(propName));
                    }
                }
            }
        } catch (Exception e) {
            throw new EacCommunicationException("Failed to read the properties of host '" + getHostId() +
                    "' associated with custom component '" + getElementId() + "'.", e);
        }
        return ret;
    }

    /**
     * Construct a properties map to be stuffed into an associated host
     * definition.
     *
     * @return map containing custom component-specific properties which can be
     *         written to a host definition.
     */
    public Map<String, String> buildEacStub() {
        Map<String, String> ret = new HashMap<String, String>();
        Map<String, String> properties = getProperties();

        //write properties
        for (String propName : properties.keySet()) {
            ret.put(getElementId() + "-" + propName, properties.get(propName));
        }

        //write custom directories
        Map<String, String> customDirs = getCustomDirectories();
        for (String dirName : customDirs.keySet()) {
            String stubName = dirName;
            // Only the suffixes "Dir" and "dir" count; a name such as "dataDIR" becomes
            // "dataDIRDir". Example: with ID "cc" and key "temp", the stored name is "cc-tempDir".
            if (!dirName.endsWith("Dir") && !dirName.endsWith("dir")) {
                stubName += "Dir";
            }
            // A custom directory whose derived name equals a regular property key overwrites that
            // property in the stub.
            ret.put(getElementId() + "-" + stubName, customDirs.get(dirName));
        }
        // These are written last, so a custom directory or property named "workingDir" or "logDir"
        // is replaced by the getter values.
        ret.put(getElementId() + "-" + CustomComponent.WORKING_DIR, getWorkingDir());
        ret.put(getElementId() + "-" + CustomComponent.LOG_DIR, getLogDir());
        return ret;
    }

    /**
     * Given the host ID associated with the custom component, create a new Host
     * object.
     *
     * @return a Host object representing the associated host, or null if it
     *         cannot be retrieved.
     * @throws EacCommunicationException on communication error with the EAC.
     */
    public Host getHost()
            throws EacCommunicationException {

        try {
            // A new Host is built on every call, so callers that call getHost more than once work
            // with separate objects.
            return new Host(getAppName(), getEacHost(), getEacPort(),
                    getHostId(), isSslEnabled(), getDataPrefix(), getWorkingDir());
        } catch (AppConfigurationException ace) {
            log.warning("Unable to retrieve host '" + getHostId() + "' associated with " +
                    "custom component '" + getElementId() + "'.");
            // Configuration and provisioning failures become null, which callers treat as "no
            // host" and skip silently.
            return null;
        } catch (EacProvisioningException epe) {
            log.warning("Unable to retrieve host '" + getHostId() + "' associated with " +
                    "custom component '" + getElementId() + "'.");
            return null;
        }
    }

    /**
     * Get a custom component property with the given name. The regular
     * properties are searched first, then the custom directories.
     *
     * @param propName name of property to retrieve.
     * @return component property with name propName, or null if the property is
     *         not defined for the component.
     */

    public String getProperty(String propName) {
        String ret = null;
        Map<String, String> props = getProperties();
        for (String prop : props.keySet()) {
            // This is a linear scan equivalent to a map lookup; a key present with a null value
            // falls through to the custom directories.
            if (prop.equals(propName)) {
                ret = props.get(prop);
                break;
            }
        }

        //not found in regular properties--check custom dirs
        if (ret == null) {
            Map<String, String> dirs = getCustomDirectories();
            for (String dir : dirs.keySet()) {
                if (dir.equals(propName)) {
                    ret = dirs.get(dir);
                    break;
                }
            }
        }
        return ret;
    }

    /* Getters/Setters */

    public Map<String, String> getCustomDirectories() {
        return customDirectories;
    }

    public void setCustomDirectories(Map<String, String> customDirectories) {
        // The map is stored by reference, not copied, so later changes made by the caller show up
        // in the stub.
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
}

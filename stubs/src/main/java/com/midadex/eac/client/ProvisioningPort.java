// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Defines applications and their hosts, components and scripts.
 */
public interface ProvisioningPort {

    /** @return the application's definition */
    ApplicationType getApplication(String applicationID) throws EACFault;

    /** @return the IDs of the defined applications */
    String[] listApplicationIDs(ListApplicationIDsInput input) throws EACFault;

    /** Defines an application. */
    ProvisioningWarningType[] defineApplication(ApplicationType application) throws EACFault;

    /** Removes an application. */
    ProvisioningWarningType[] removeApplication(RemoveApplicationType input) throws EACFault;

    /** Adds a host. */
    ProvisioningWarningType[] addHost(AddHostType input) throws EACFault;

    /** Replaces a host's definition. */
    ProvisioningWarningType[] updateHost(UpdateHostType input) throws EACFault;

    /** Removes a host. */
    ProvisioningWarningType[] removeHost(RemoveHostType input) throws EACFault;

    /** Adds a component. */
    ProvisioningWarningType[] addComponent(AddComponentType input) throws EACFault;

    /** Replaces a component's definition. */
    ProvisioningWarningType[] updateComponent(UpdateComponentType input) throws EACFault;

    /** Removes a component. */
    ProvisioningWarningType[] removeComponent(RemoveComponentType input) throws EACFault;

    /** Adds a script. */
    ProvisioningWarningType[] addScript(AddScriptType input) throws EACFault;

    /** Replaces a script's definition. */
    ProvisioningWarningType[] updateScript(UpdateScriptType input) throws EACFault;

    /** Removes a script. */
    ProvisioningWarningType[] removeScript(RemoveScriptType input) throws EACFault;
}

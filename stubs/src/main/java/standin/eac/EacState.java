// Stands in for the EAC central server's provisioning store, component control, script control and
// synchronization flags, kept in memory for as long as the stand-in runs.
package standin.eac;

import com.midadex.eac.client.AddComponentType;
import com.midadex.eac.client.AddHostType;
import com.midadex.eac.client.AddScriptType;
import com.midadex.eac.client.AgraphComponentType;
import com.midadex.eac.client.ApplicationType;
import com.midadex.eac.client.ComponentControlPort;
import com.midadex.eac.client.ComponentType;
import com.midadex.eac.client.DgidxComponentType;
import com.midadex.eac.client.DgraphComponentType;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.ForgeComponentType;
import com.midadex.eac.client.FullyQualifiedComponentIDType;
import com.midadex.eac.client.FullyQualifiedFlagIDType;
import com.midadex.eac.client.FullyQualifiedScriptIDType;
import com.midadex.eac.client.HostType;
import com.midadex.eac.client.ListApplicationIDsInput;
import com.midadex.eac.client.LogServerComponentType;
import com.midadex.eac.client.ProvisioningPort;
import com.midadex.eac.client.ProvisioningWarningType;
import com.midadex.eac.client.RemoveApplicationType;
import com.midadex.eac.client.RemoveComponentType;
import com.midadex.eac.client.RemoveHostType;
import com.midadex.eac.client.RemoveScriptType;
import com.midadex.eac.client.ScriptControlPort;
import com.midadex.eac.client.ScriptType;
import com.midadex.eac.client.StateType;
import com.midadex.eac.client.StatusType;
import com.midadex.eac.client.SynchronizationPort;
import com.midadex.eac.client.UpdateComponentType;
import com.midadex.eac.client.UpdateHostType;
import com.midadex.eac.client.UpdateScriptType;
import standin.EacServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The applications, their hosts, components and scripts, the simulated component states and the
 * flags. Definitions travel by serialization, so the store keeps its own copies.
 * <p>
 * Components cannot really run here, so their states are simulated: a batch component is Running
 * for {@link #BATCH_RUN_MS} and then NotRunning (or Failed); a server component is Starting for
 * {@link #SERVER_START_MS}, then Running until it is stopped. While a Forge or Dgidx runs, it
 * passes the files of its input folder on to its output folder (resolved against its working
 * dir), so that data moves through a baseline update: a Forge passes on all but its pipeline
 * file and fails when that is missing; a Dgidx fails with no input files. Each start and stop is
 * written to the component's log file.
 */
public class EacState implements ProvisioningPort, ComponentControlPort, ScriptControlPort, SynchronizationPort {

    /** How long a batch component stays Running. */
    static final long BATCH_RUN_MS = 500;
    /** How long a server component stays Starting. */
    static final long SERVER_START_MS = 500;

    private static final ProvisioningWarningType[] NO_WARNINGS = new ProvisioningWarningType[0];

    private final Map<String, App> apps = new TreeMap<String, App>();
    private final Map<String, Set<String>> flags = new TreeMap<String, Set<String>>();
    private final EacUtilities utilities;

    /**
     * @param utilities the utility runner, told when an application is removed
     */
    public EacState(EacUtilities utilities) {
        this.utilities = utilities;
    }

    /** One application. */
    private static final class App {
        final Map<String, HostType> hosts = new LinkedHashMap<String, HostType>();
        final Map<String, ComponentType> components = new LinkedHashMap<String, ComponentType>();
        final Map<String, ScriptType> scripts = new LinkedHashMap<String, ScriptType>();
        final Map<String, Run> runs = new LinkedHashMap<String, Run>();
    }

    /** The simulated run of a component. */
    private static final class Run {
        final boolean server;
        final long startedAt;
        StateType outcome;
        boolean stopped;

        Run(boolean server, StateType outcome) {
            this.server = server;
            this.startedAt = System.currentTimeMillis();
            this.outcome = outcome;
        }

        StateType state() {
            long age = System.currentTimeMillis() - startedAt;
            if (stopped) {
                return StateType.NotRunning;
            }
            if (server) {
                return age < SERVER_START_MS ? StateType.Starting : StateType.Running;
            }
            return age < BATCH_RUN_MS ? StateType.Running : outcome;
        }
    }

    // ---- provisioning ----

    @Override
    public synchronized ApplicationType getApplication(String applicationID) throws EACFault {
        App app = app(applicationID);
        ApplicationType ret = new ApplicationType();
        ret.setApplicationID(applicationID);
        ret.setHosts(app.hosts.values().toArray(new HostType[0]));
        ret.setComponents(app.components.values().toArray(new ComponentType[0]));
        ret.setScripts(app.scripts.values().toArray(new ScriptType[0]));
        return ret;
    }

    @Override
    public synchronized String[] listApplicationIDs(ListApplicationIDsInput input) {
        return apps.keySet().toArray(new String[0]);
    }

    @Override
    public synchronized ProvisioningWarningType[] defineApplication(ApplicationType application) throws EACFault {
        String id = required(application == null ? null : application.getApplicationID(), "application ID");
        if (apps.containsKey(id)) {
            throw new EACFault("Application '" + id + "' is already defined.", "APP_EXISTS");
        }
        App app = new App();
        apps.put(id, app);
        for (HostType host : application.getHosts()) {
            app.hosts.put(required(host.getHostID(), "host ID"), host);
        }
        for (ComponentType component : application.getComponents()) {
            app.components.put(required(component.getComponentID(), "component ID"), component);
        }
        for (ScriptType script : application.getScripts()) {
            app.scripts.put(required(script.getScriptID(), "script ID"), script);
        }
        return NO_WARNINGS;
    }

    @Override
    public synchronized ProvisioningWarningType[] removeApplication(RemoveApplicationType input) throws EACFault {
        String id = input.getApplicationID();
        App app = app(id);
        if (!input.isForceRemove() && anyRunning(app)) {
            throw new EACFault("Application '" + id + "' has running components; remove it with force.", "COMPONENTS_RUNNING");
        }
        for (Map.Entry<String, Run> run : app.runs.entrySet()) {
            if (isActive(run.getValue().state())) {
                writeLog(app.components.get(run.getKey()), "stopped (application removed)");
            }
        }
        utilities.stopAll(id);
        apps.remove(id);
        flags.remove(id);
        return NO_WARNINGS;
    }

    @Override
    public synchronized ProvisioningWarningType[] addHost(AddHostType input) throws EACFault {
        App app = app(input.getApplicationID());
        HostType host = required(input.getHost(), "host");
        String id = required(host.getHostID(), "host ID");
        expect(app.hosts, id, false, "Host", input.getApplicationID());
        app.hosts.put(id, host);
        return NO_WARNINGS;
    }

    @Override
    public synchronized ProvisioningWarningType[] updateHost(UpdateHostType input) throws EACFault {
        App app = app(input.getApplicationID());
        HostType host = required(input.getHost(), "host");
        String id = required(host.getHostID(), "host ID");
        expect(app.hosts, id, true, "Host", input.getApplicationID());
        app.hosts.put(id, host);
        return NO_WARNINGS;
    }

    @Override
    public synchronized ProvisioningWarningType[] removeHost(RemoveHostType input) throws EACFault {
        String appId = required(input.getHost(), "host").getApplicationID();
        App app = app(appId);
        String id = input.getHost().getHostID();
        expect(app.hosts, id, true, "Host", appId);
        List<String> onHost = new ArrayList<String>();
        for (ComponentType component : app.components.values()) {
            if (id.equals(component.getHostID())) {
                onHost.add(component.getComponentID());
            }
        }
        if (!onHost.isEmpty() && !input.isForceRemove()) {
            throw new EACFault("Host '" + id + "' still has components " + onHost + ".", "HOST_IN_USE");
        }
        for (String componentId : onHost) {
            app.components.remove(componentId);
            app.runs.remove(componentId);
        }
        app.hosts.remove(id);
        return NO_WARNINGS;
    }

    @Override
    public synchronized ProvisioningWarningType[] addComponent(AddComponentType input) throws EACFault {
        App app = app(input.getApplicationID());
        ComponentType component = required(input.getComponent(), "component");
        String id = required(component.getComponentID(), "component ID");
        expect(app.components, id, false, "Component", input.getApplicationID());
        checkHost(app, component, input.getApplicationID());
        app.components.put(id, component);
        return NO_WARNINGS;
    }

    @Override
    public synchronized ProvisioningWarningType[] updateComponent(UpdateComponentType input) throws EACFault {
        App app = app(input.getApplicationID());
        ComponentType component = required(input.getComponent(), "component");
        String id = required(component.getComponentID(), "component ID");
        expect(app.components, id, true, "Component", input.getApplicationID());
        checkHost(app, component, input.getApplicationID());
        app.components.put(id, component);
        return NO_WARNINGS;
    }

    @Override
    public synchronized ProvisioningWarningType[] removeComponent(RemoveComponentType input) throws EACFault {
        FullyQualifiedComponentIDType fq = required(input.getComponent(), "component");
        App app = app(fq.getApplicationID());
        String id = fq.getComponentID();
        expect(app.components, id, true, "Component", fq.getApplicationID());
        Run run = app.runs.get(id);
        if (run != null && isActive(run.state()) && !input.isForceRemove()) {
            throw new EACFault("Component '" + id + "' is running; stop it first.", "COMPONENT_RUNNING");
        }
        app.components.remove(id);
        app.runs.remove(id);
        return NO_WARNINGS;
    }

    @Override
    public synchronized ProvisioningWarningType[] addScript(AddScriptType input) throws EACFault {
        App app = app(input.getApplicationID());
        ScriptType script = required(input.getScript(), "script");
        String id = required(script.getScriptID(), "script ID");
        expect(app.scripts, id, false, "Script", input.getApplicationID());
        app.scripts.put(id, script);
        return NO_WARNINGS;
    }

    @Override
    public synchronized ProvisioningWarningType[] updateScript(UpdateScriptType input) throws EACFault {
        App app = app(input.getApplicationID());
        ScriptType script = required(input.getScript(), "script");
        String id = required(script.getScriptID(), "script ID");
        expect(app.scripts, id, true, "Script", input.getApplicationID());
        app.scripts.put(id, script);
        return NO_WARNINGS;
    }

    @Override
    public synchronized ProvisioningWarningType[] removeScript(RemoveScriptType input) throws EACFault {
        App app = app(input.getApplicationID());
        if (app.scripts.remove(input.getScriptID()) == null) {
            throw new EACFault("Script '" + input.getScriptID() + "' is not defined in application '" + input.getApplicationID() + "'.", "SCRIPT_NOT_FOUND");
        }
        return NO_WARNINGS;
    }

    // ---- component control ----

    @Override
    public synchronized void startComponent(FullyQualifiedComponentIDType id) throws EACFault {
        App app = app(id.getApplicationID());
        ComponentType component = component(app, id);
        Run run = app.runs.get(id.getComponentID());
        if (run != null && isActive(run.state())) {
            throw new EACFault("Component '" + id.getComponentID() + "' is already running.", "COMPONENT_RUNNING");
        }
        boolean server = component instanceof DgraphComponentType || component instanceof LogServerComponentType
                || component instanceof AgraphComponentType;
        StateType outcome = StateType.NotRunning;
        writeLog(component, "started");
        if (!server) {
            String problem = passOnFiles(component);
            if (problem != null) {
                outcome = StateType.Failed;
                writeLog(component, "failed: " + problem);
                EacServer.log("  " + id.getComponentID() + " failed: " + problem);
            } else {
                writeLog(component, "finished");
            }
        }
        app.runs.put(id.getComponentID(), new Run(server, outcome));
    }

    @Override
    public synchronized void stopComponent(FullyQualifiedComponentIDType id) throws EACFault {
        App app = app(id.getApplicationID());
        ComponentType component = component(app, id);
        Run run = app.runs.get(id.getComponentID());
        if (run != null && isActive(run.state())) {
            run.stopped = true;
            writeLog(component, "stopped");
        }
    }

    @Override
    public synchronized StatusType getComponentStatus(FullyQualifiedComponentIDType id) throws EACFault {
        App app = app(id.getApplicationID());
        component(app, id);
        Run run = app.runs.get(id.getComponentID());
        StatusType ret = new StatusType();
        ret.setState(run == null ? StateType.NotRunning : run.state());
        return ret;
    }

    // ---- script control ----

    @Override
    public synchronized StatusType getScriptStatus(FullyQualifiedScriptIDType id) throws EACFault {
        App app = app(id.getApplicationID());
        expect(app.scripts, id.getScriptID(), true, "Script", id.getApplicationID());
        // Scripts are run by the toolkit itself, never by this server.
        StatusType ret = new StatusType();
        ret.setState(StateType.NotRunning);
        return ret;
    }

    // ---- synchronization ----

    @Override
    public synchronized String[] listFlags(String applicationID) {
        Set<String> set = flags.get(applicationID);
        return set == null ? new String[0] : set.toArray(new String[0]);
    }

    @Override
    public synchronized boolean setFlag(FullyQualifiedFlagIDType flag) throws EACFault {
        required(flag.getApplicationID(), "application ID");
        Set<String> set = flags.get(flag.getApplicationID());
        if (set == null) {
            set = new LinkedHashSet<String>();
            flags.put(flag.getApplicationID(), set);
        }
        return set.add(required(flag.getFlagID(), "flag ID"));
    }

    @Override
    public synchronized void removeFlag(FullyQualifiedFlagIDType flag) {
        Set<String> set = flags.get(flag.getApplicationID());
        if (set != null) {
            set.remove(flag.getFlagID());
        }
    }

    // ---- internals ----

    private App app(String applicationID) throws EACFault {
        App app = apps.get(applicationID);
        if (app == null) {
            throw new EACFault("Application '" + applicationID + "' is not defined.", "APP_NOT_FOUND");
        }
        return app;
    }

    private static ComponentType component(App app, FullyQualifiedComponentIDType id) throws EACFault {
        ComponentType component = app.components.get(id.getComponentID());
        if (component == null) {
            throw new EACFault("Component '" + id.getComponentID() + "' is not defined in application '" + id.getApplicationID() + "'.", "COMPONENT_NOT_FOUND");
        }
        return component;
    }

    private static void checkHost(App app, ComponentType component, String appId) throws EACFault {
        if (!app.hosts.containsKey(component.getHostID())) {
            throw new EACFault("Component '" + component.getComponentID() + "' names host '" + component.getHostID()
                    + "', which is not defined in application '" + appId + "'.", "HOST_NOT_FOUND");
        }
    }

    private static <T> T required(T value, String what) throws EACFault {
        if (value == null) {
            throw new EACFault("No " + what + " given.", "INVALID_INPUT");
        }
        return value;
    }

    private static boolean isActive(StateType state) {
        return state != StateType.NotRunning && state != StateType.Failed;
    }

    private static boolean anyRunning(App app) {
        for (Run run : app.runs.values()) {
            if (isActive(run.state())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the input files of a Forge (but its pipeline file, which must exist) or a Dgidx (which
     * needs at least one) on to its output folder.
     * @return null when done (or nothing to do), else what went wrong
     */
    private static String passOnFiles(ComponentType component) {
        String in;
        String out;
        File pipeline = null;
        if (component instanceof ForgeComponentType) {
            in = ((ForgeComponentType) component).getInputDir();
            out = ((ForgeComponentType) component).getOutputDir();
            String pipelineFile = ((ForgeComponentType) component).getPipelineFile();
            if (pipelineFile != null) {
                pipeline = resolve(component.getWorkingDir(), pipelineFile);
                if (!pipeline.isFile()) {
                    return "pipeline file " + pipeline + " not found";
                }
            }
        } else if (component instanceof DgidxComponentType) {
            in = parentOf(((DgidxComponentType) component).getInputPrefix());
            out = parentOf(((DgidxComponentType) component).getOutputPrefix());
        } else {
            return null;
        }
        if (in == null || out == null) {
            return null;
        }
        File inDir = resolve(component.getWorkingDir(), in);
        File outDir = resolve(component.getWorkingDir(), out);
        File[] files = inDir.listFiles(File::isFile);
        if (pipeline == null && (files == null || files.length == 0)) {
            return "no input files in " + inDir;
        }
        try {
            Files.createDirectories(outDir.toPath());
            for (File file : files == null ? new File[0] : files) {
                if (pipeline != null && file.getName().equals(pipeline.getName())) {
                    continue;
                }
                Files.copy(file.toPath(), new File(outDir, file.getName()).toPath(),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            return "cannot write " + outDir + ": " + e;
        }
        return null;
    }

    private static String parentOf(String prefix) {
        if (prefix == null) {
            return null;
        }
        int slash = Math.max(prefix.lastIndexOf('/'), prefix.lastIndexOf('\\'));
        return slash < 0 ? "." : prefix.substring(0, slash);
    }

    /**
     * @return the path, resolved against the working dir when relative
     */
    static File resolve(String workingDir, String path) {
        File file = new File(path);
        if (!file.isAbsolute() && workingDir != null && !workingDir.isEmpty()) {
            file = new File(workingDir, path);
        }
        return file;
    }

    private static void writeLog(ComponentType component, String event) {
        if (component == null || component.getLogFile() == null) {
            return;
        }
        File logFile = resolve(component.getWorkingDir(), component.getLogFile());
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " "
                + component.getComponentID() + " (" + component.getClass().getSimpleName() + ", simulated) " + event + "\n";
        try {
            if (logFile.getParentFile() != null) {
                Files.createDirectories(logFile.getParentFile().toPath());
            }
            Files.write(logFile.toPath(), line.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            EacServer.log("  cannot write log " + logFile + ": " + e);
        }
    }

    /** Faults unless {@code id} is defined in {@code items} (or, with {@code defined} false, is not yet). */
    private static void expect(Map<String, ?> items, String id, boolean defined, String kind, String appId)
            throws EACFault {
        if (items.containsKey(id) != defined) {
            throw new EACFault(kind + " '" + id + "' is " + (defined ? "not" : "already") + " defined in application '"
                    + appId + "'.", kind.toUpperCase() + (defined ? "_NOT_FOUND" : "_EXISTS"));
        }
    }
}

// Stands in for the EAC utility service and its agents: shell commands, file copies, backups,
// rollbacks and directory listings, all done on this machine.
package standin.eac;

import com.midadex.eac.client.BackupMethodType;
import com.midadex.eac.client.BatchStatusType;
import com.midadex.eac.client.EACFault;
import com.midadex.eac.client.FilePathType;
import com.midadex.eac.client.FullyQualifiedUtilityTokenType;
import com.midadex.eac.client.ListDirectoryContentsInputType;
import com.midadex.eac.client.RunBackupType;
import com.midadex.eac.client.RunFileCopyType;
import com.midadex.eac.client.RunRollbackType;
import com.midadex.eac.client.RunShellType;
import com.midadex.eac.client.StateType;
import com.midadex.eac.client.UtilityPort;
import standin.EacServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the utilities. A run is registered under its token (per application) as Running before
 * the start call returns; the start call waits up to {@link #START_WAIT_MS} for the work, so
 * short work is already finished (NotRunning, or Failed) when the toolkit first asks.
 */
public class EacUtilities implements UtilityPort {

    /** How long a start call waits for the work before answering. */
    static final long START_WAIT_MS = 2000;
    /** Longest time a shell command may take. */
    static final long SHELL_TIMEOUT_SECONDS = 600;

    private final File midadexRoot;
    private final Map<String, UtilityRun> runs = new HashMap<String, UtilityRun>();
    private final AtomicInteger tokenCount = new AtomicInteger();
    private final ExecutorService workers = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "eac-utility");
        t.setDaemon(true);
        return t;
    });

    /**
     * @param midadexRoot the folder shell commands see as MIDADEX_ROOT
     */
    public EacUtilities(File midadexRoot) {
        this.midadexRoot = midadexRoot;
    }

    /** One utility run. */
    private static final class UtilityRun {
        final String appId;
        volatile StateType state = StateType.Running;
        volatile Process process;
        volatile boolean stopped;

        UtilityRun(String appId) {
            this.appId = appId;
        }
    }

    /** Work that may use the run (to register a process). */
    private interface Work {
        String call(UtilityRun run) throws Exception;
    }

    @Override
    public String startBackup(RunBackupType input) throws EACFault {
        final boolean move = input.getBackupMethod() == BackupMethodType.Move;
        return start(input.getApplicationID(), input.getToken(), "backup",
                run -> FileWork.backup(input.getDirName(), input.getNumBackups(), move));
    }

    @Override
    public String startFileCopy(RunFileCopyType input) throws EACFault {
        return start(input.getApplicationID(), input.getToken(), "copy",
                run -> "copied " + FileWork.copy(input.getSourcePath(), input.getDestinationPath(), input.isRecursive())
                        + " entries to " + input.getDestinationPath());
    }

    @Override
    public String startRollback(RunRollbackType input) throws EACFault {
        return start(input.getApplicationID(), input.getToken(), "rollback", run -> FileWork.rollback(input.getDirName()));
    }

    @Override
    public String startShell(RunShellType input) throws EACFault {
        return start(input.getApplicationID(), input.getToken(), "shell", run -> shell(run, input.getCmd(), input.getWorkingDir()));
    }

    @Override
    public BatchStatusType getStatus(FullyQualifiedUtilityTokenType token) throws EACFault {
        BatchStatusType ret = new BatchStatusType();
        ret.setState(run(token).state);
        return ret;
    }

    @Override
    public void stop(FullyQualifiedUtilityTokenType token) throws EACFault {
        stop(run(token));
    }

    @Override
    public FilePathType[] listDirectoryContents(ListDirectoryContentsInputType input) throws EACFault {
        if (input.getFilePattern() == null) {
            throw new EACFault("No directory given.", "INVALID_INPUT");
        }
        return FileWork.list(input.getFilePattern());
    }

    /**
     * Stops every run of an application.
     * @param appId the application
     */
    public synchronized void stopAll(String appId) {
        for (UtilityRun run : runs.values()) {
            if (run.appId.equals(appId)) {
                stop(run);
            }
        }
    }

    /** Stops all runs and the workers. */
    public synchronized void shutdown() {
        for (UtilityRun run : runs.values()) {
            stop(run);
        }
        workers.shutdownNow();
    }

    private static void stop(UtilityRun run) {
        if (run.state == StateType.Running) {
            run.stopped = true;
            Process process = run.process;
            if (process != null) {
                process.destroyForcibly();
            }
            run.state = StateType.NotRunning;
        }
    }

    private synchronized UtilityRun run(FullyQualifiedUtilityTokenType token) throws EACFault {
        UtilityRun run = runs.get(key(token.getApplicationID(), token.getToken()));
        if (run == null) {
            throw new EACFault("No utility run '" + token.getToken() + "' in application '" + token.getApplicationID() + "'.", "TOKEN_NOT_FOUND");
        }
        return run;
    }

    private String start(String appId, String givenToken, String kind, Work work) throws EACFault {
        if (appId == null) {
            throw new EACFault("No application ID given.", "INVALID_INPUT");
        }
        final String token = givenToken == null || givenToken.isEmpty() ? kind + "_" + tokenCount.incrementAndGet() : givenToken;
        final UtilityRun run = new UtilityRun(appId);
        synchronized (this) {
            UtilityRun old = runs.get(key(appId, token));
            if (old != null && old.state == StateType.Running) {
                throw new EACFault("Utility '" + token + "' is already running.", "TOKEN_RUNNING");
            }
            runs.put(key(appId, token), run);
        }
        Future<?> done = workers.submit((Callable<Void>) () -> {
            try {
                String what = work.call(run);
                EacServer.log("  " + kind + " " + token + ": " + what);
                run.state = StateType.NotRunning;
            } catch (Exception e) {
                EacServer.log("  " + kind + " " + token + (run.stopped ? " stopped" : " failed: "
                        + (e.getMessage() != null ? e.getMessage() : e.toString())));
                run.state = run.stopped ? StateType.NotRunning : StateType.Failed;
            }
            return null;
        });
        try {
            done.get(START_WAIT_MS, TimeUnit.MILLISECONDS);
        } catch (TimeoutException | ExecutionException e) {
            // Still running (or already recorded as failed): the status tells.
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return token;
    }

    private String shell(UtilityRun run, String cmd, String workingDir) throws Exception {
        if (cmd == null) {
            throw new IOException("No command given");
        }
        ProcessBuilder pb = new ProcessBuilder("/bin/sh", "-c", cmd).redirectErrorStream(true);
        if (workingDir != null && !workingDir.isEmpty()) {
            File dir = new File(workingDir);
            if (!dir.isDirectory()) {
                throw new IOException("Working directory " + dir + " does not exist");
            }
            pb.directory(dir);
        }
        pb.environment().put("MIDADEX_ROOT", midadexRoot.getAbsolutePath());
        Process process = pb.start();
        run.process = process;
        process.getOutputStream().close();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Future<?> reader = workers.submit((Callable<Void>) () -> {
            try (InputStream in = process.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    synchronized (output) {
                        output.write(buf, 0, n);
                    }
                }
            }
            return null;
        });
        if (!process.waitFor(SHELL_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IOException("timed out after " + SHELL_TIMEOUT_SECONDS + " s: " + cmd);
        }
        try {
            reader.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // A child left running keeps the pipe open; report what came so far.
        }
        String text;
        synchronized (output) {
            text = new String(output.toByteArray(), StandardCharsets.UTF_8).trim();
        }
        if (text.length() > 2000) {
            text = text.substring(0, 2000) + "...";
        }
        String what = "exit " + process.exitValue() + (text.isEmpty() ? "" : ", output:\n    " + text.replace("\n", "\n    "));
        if (process.exitValue() != 0) {
            throw new IOException(what);
        }
        return what;
    }

    private static String key(String appId, String token) {
        return appId + "\u0000" + token;
    }
}

// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

/**
 * Runs utilities (shell, copy, backup, rollback) on the hosts and lists directories.
 */
public interface UtilityPort {

    /** @return the token of the started backup */
    String startBackup(RunBackupType input) throws EACFault;

    /** @return the token of the started copy */
    String startFileCopy(RunFileCopyType input) throws EACFault;

    /** @return the token of the started rollback */
    String startRollback(RunRollbackType input) throws EACFault;

    /** @return the token of the started shell command */
    String startShell(RunShellType input) throws EACFault;

    /** @return the status of a utility run */
    BatchStatusType getStatus(FullyQualifiedUtilityTokenType token) throws EACFault;

    /** Stops a utility run. */
    void stop(FullyQualifiedUtilityTokenType token) throws EACFault;

    /** @return the entries of a directory */
    FilePathType[] listDirectoryContents(ListDirectoryContentsInputType input) throws EACFault;
}

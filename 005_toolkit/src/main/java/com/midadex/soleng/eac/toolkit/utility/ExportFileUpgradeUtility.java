package com.midadex.soleng.eac.toolkit.utility;

import com.midadex.soleng.eac.toolkit.exception.AppControlException;
import com.midadex.soleng.eac.toolkit.parsers.ExportFileUpgrader;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class ExportFileUpgradeUtility extends Utility {

    private static final Logger log = Logger.getLogger(ExportFileUpgradeUtility.class.getName());


    /**
     * This method upgrades the specified export file.
     *
     * Warning: This method attempts to modify and replace the export file.
     * If an error occurs, then an attempt is made to restore the export file back
     * to its original state.
     *
     * @param fileName           the name of the export file that is to be modified
     * @throws AppControlException if the upgrade fails
     */
    public void migrateExportFile(String fileName) throws AppControlException {
        // The original file is moved here so it can be restored if the upgrade fails.
        String tempFileName = fileName + ".tmp";
        boolean restorable = false;

        try {
            log.info("Backing up export file...");
            // A stale temp file from an earlier run is removed first, because FileUtils.moveFile
            // fails when the target exists.
            deleteFile(tempFileName);
            moveFile(fileName,tempFileName);
            // Set only after the move succeeds; before that point the original file was never
            // touched, so there is nothing to restore.
            restorable = true;
            log.info("Creating upgraded export file...");
            ExportFileUpgrader parser = new ExportFileUpgrader();
            parser.translateFile(tempFileName,fileName);
            log.info("Removing backup file...");
            deleteFile(tempFileName);
        } catch (Throwable e) {
            if (restorable) {
                // Any partial output is removed first, because moveFile refuses an existing
                // target.
                deleteFile(fileName);
                try {
                    moveFile(tempFileName,fileName);
                } catch (IOException e1) {
                    log.severe("Error restoring export file");
                    e1.printStackTrace();
                }
            }
            // The original failure is rethrown even when the restore itself failed.
            throw new AppControlException(e);
        }
    }

    /**
     * Method to move a specified source file to a specified target file location
     * @param sourceFileName the file to move
     * @param targetFileName the new location of the file
     * @throws IOException if the move fails
     */
    private static void moveFile(String sourceFileName, String targetFileName) throws IOException {
        File sourceFile = new File(sourceFileName);
        File targetFile = new File(targetFileName);

        FileUtils.moveFile(sourceFile, targetFile);
    }

    /**
     * Method to delete the specified file name no matter whether it is a backup file or the export file.
     * @param fileName the file to delete
     */
    private static void deleteFile(String fileName) {
        File file = new File(fileName);

        // The result is ignored, so a missing file is not an error.
        file.delete();
    }

}

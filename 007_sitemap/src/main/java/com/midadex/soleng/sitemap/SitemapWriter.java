package com.midadex.soleng.sitemap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * The SitemapWriter writes sitemap output text to a file.
 */
public class SitemapWriter {
    // Stores the File reference for the output file.
    private File outputFile;
    
    // Stores the output stream used to write to the output file.
    private OutputStream os;

    // Stores the java.io.Writer instance used to write to the output file.
    private OutputStreamWriter writer;

    /**
     * Opens the output file named by the String passed in.
     *
     * @param absPath The path prefixed to a relative filePath.
     * @param filePath The relative or absolute path to the file to write to
     *
     * @throws FatalModuleException In the case that a fatal error
     * occurs.
     */
    public void openFile(String absPath, String filePath) throws Exception {
        
        if (filePath == null) {
            throw new FatalModuleException("Output file not specified");
        }
        
        // A relative filePath with a null absPath is resolved against the working directory.
        outputFile = new File(filePath);
        
        if (!outputFile.isAbsolute() && absPath != null) {
            // The two strings are joined directly with no separator, so absPath must end with one.
            outputFile = new File(absPath + filePath);
        }
        
        try {
            // false truncates any existing file. The writer uses the platform default charset.
            os = new FileOutputStream(outputFile, false);
            writer = new OutputStreamWriter(os);
        } catch (IOException e) {
            // FileNotFoundException is an IOException, so a missing directory or denied access
            // ends up here.
            throw new FatalModuleException("Error opening file '" + filePath 
              + "' for writing.  Cause: " 
              + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
        }
    }

    /**
     * Writes the passed in String to the output file.
     *
     * @param text The data to write to the output file.
     *
     * @throws Exception If an error occurs writing to the output file.
     */
    public void write(String text) throws Exception {
        // a null text is written as an empty string
        String textToWrite = text;
                
        if (textToWrite == null) {
            textToWrite = "";
        }
        
        try {
            // openFile must have succeeded first, since writer is only set there.
            writer.write(textToWrite);
        } catch (IOException e) {
            throw new FatalModuleException("Error writing to file '" 
              + outputFile.getName() + "'.  Cause: " 
              + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
        }
    }

    
    /**
     * Returns whether there is an open file stream on this writer or not.
     * 
     * @return True if there is an open stream.  False otherwise.
     */
    public boolean isOpen() {
        // Only os is checked; closeFile nulls it after a successful close.
        if (os == null) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Closes the output file.
     *
     * @throws FatalModuleException
     */
    public void closeFile() throws Exception {
        // The writer buffers output, so it must be flushed before the underlying stream is closed,
        // or the buffered text is lost. An IOException from flush propagates unwrapped, after the
        // stream is closed.
        try {
            writer.flush();
        } finally {
            try {
                os.close();
                // Reset only when close succeeds, so after a failed close isOpen still reports true.
                os = null;
            } catch (IOException e) {
                throw new FatalModuleException("Error closing file '" 
                  + outputFile.getName() + "'.  Cause: " 
                  + (e.getCause() != null ? e.getCause().getMessage() : e.getMessage()));
            }
        }
    }
}

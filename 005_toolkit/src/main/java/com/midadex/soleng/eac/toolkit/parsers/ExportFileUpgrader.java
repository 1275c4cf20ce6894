package com.midadex.soleng.eac.toolkit.parsers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Rewrites an XML export of the content repository (the system view that IFCRUtility.exportXml
 * fetches) into the form that the import expects. The document is streamed through a SAX parser
 * and written out again in UTF-8, so a file that is not well-formed is rejected before it is
 * uploaded.
 */
public class ExportFileUpgrader {

    private static final Logger log = Logger.getLogger(ExportFileUpgrader.class.getName());

    /**
     * Reads the export in {@code inFile} and writes the upgraded document to {@code outFile}.
     *
     * @param inFile the export file to read
     * @param outFile the file to write; replaced if it exists
     * @throws IOException if either file cannot be read or written
     * @throws SAXException if the export is not well-formed XML
     * @throws ParserConfigurationException if no SAX parser is available
     * @throws TransformerException if the document cannot be written
     */
    public void translateFile(String inFile, String outFile)
            throws IOException, SAXException, ParserConfigurationException, TransformerException {
        log.fine("Upgrading export file " + inFile + " to " + outFile);

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        XMLReader reader = spf.newSAXParser().getXMLReader();

        // A transformer built without a stylesheet copies the parsed document unchanged, so only
        // its serialization and encoding change.
        Transformer copier = TransformerFactory.newInstance().newTransformer();
        // The output is declared and written as UTF-8 whatever encoding the input uses.
        copier.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(new FileInputStream(inFile));
            // Opened only after the input opens, so a missing inFile leaves an existing outFile
            // untouched. Once opened, outFile is truncated.
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            // Parsing happens during this call, so a parse error is thrown here and outFile may
            // already hold part of the document.
            copier.transform(new SAXSource(reader, new InputSource(in)), new StreamResult(out));
            out.flush();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}

package com.midadex.soleng.eac.toolkit.writers;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.transform.OutputKeys;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes one config service request for the dgraph's {@code /ws/config} endpoint. The explicit
 * start and end methods write the SOAP envelope around the request:
 * <pre>
 * &lt;soap:Envelope xmlns:soap="{@value WriterConstants#SOAP}"&gt;
 *   &lt;soap:Body&gt;
 *     &lt;config:importDocuments xmlns:config="{@value WriterConstants#CONFIG_SERVICE}"
 *                            xmlns:mdex="{@value WriterConstants#MDEX}"&gt;
 *       &lt;mdex:document name="thesaurus"&gt; ...the parsed file... &lt;/mdex:document&gt;
 *       ...
 *     &lt;/config:importDocuments&gt;
 *   &lt;/soap:Body&gt;
 * &lt;/soap:Envelope&gt;
 * </pre>
 * Used as the content handler of a SAX parse, each parsed file is written again inside one
 * {@code mdex:document} element named after the current config document name: the SAX
 * {@code startDocument} and {@code endDocument} of each file open and close that element.
 */
public class SOAPWrapperWriter extends DefaultHandler {

    private static final String SOAP_PREFIX = "soap";
    private static final String CONFIG_PREFIX = "config";
    private static final String MDEX_PREFIX = "mdex";
    private static final String REQUEST_ELEMENT = "importDocuments";
    private static final String DOCUMENT_ELEMENT = "document";
    private static final String NAME_ATTRIBUTE = "name";

    private final Writer writer;
    private final Properties outputProperties;
    private String configDocumentName;
    /** Namespace declarations reported before the next start tag. */
    private final List<String[]> pendingPrefixes = new ArrayList<String[]>();

    /**
     * @param writer where the request is written; not closed by this class
     * @param outputProperties output settings, keys from {@link OutputKeys}: ENCODING (named in the
     *        XML declaration), OMIT_XML_DECLARATION ("yes" leaves the declaration out) and INDENT
     *        ("yes" puts the envelope elements on lines of their own)
     */
    public SOAPWrapperWriter(Writer writer, Properties outputProperties) {
        this.writer = writer;
        // Only ENCODING has a fallback when read. A supplied set without OMIT_XML_DECLARATION
        // still gets a declaration, and one without INDENT gets no line breaks.
        this.outputProperties = outputProperties == null ? createDefaultOutputPropertyValues() : outputProperties;
    }

    /**
     * @return the default output settings: UTF-8, with an XML declaration, not indented
     */
    public static Properties createDefaultOutputPropertyValues() {
        Properties props = new Properties();
        props.setProperty(OutputKeys.ENCODING, "UTF-8");
        props.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
        props.setProperty(OutputKeys.INDENT, "no");
        return props;
    }

    /**
     * Sets the name of the config document that the next parsed file becomes.
     *
     * @param configDocumentName the config document name, for example "thesaurus"
     */
    public void setConfigDocumentName(String configDocumentName) {
        this.configDocumentName = configDocumentName;
    }

    /**
     * Writes the XML declaration and opens the envelope, the body and the request.
     *
     * @throws SAXException if the writer fails
     */
    public void startDocumentExplicitly() throws SAXException {
        if (!"yes".equalsIgnoreCase(outputProperties.getProperty(OutputKeys.OMIT_XML_DECLARATION))) {
            // The declaration only names the encoding. The bytes come from the Writer, so the two
            // must agree.
            write("<?xml version=\"1.0\" encoding=\""
                    + outputProperties.getProperty(OutputKeys.ENCODING, "UTF-8") + "\"?>");
            newLine();
        }
        write("<" + SOAP_PREFIX + ":Envelope xmlns:" + SOAP_PREFIX + "=\""
                + escape(WriterConstants.SOAP, true) + "\">");
        newLine();
        write("<" + SOAP_PREFIX + ":Body>");
        newLine();
        write("<" + CONFIG_PREFIX + ":" + REQUEST_ELEMENT
                + " xmlns:" + CONFIG_PREFIX + "=\"" + escape(WriterConstants.CONFIG_SERVICE, true) + "\""
                + " xmlns:" + MDEX_PREFIX + "=\"" + escape(WriterConstants.MDEX, true) + "\">");
        newLine();
    }

    /**
     * Closes the request, the body and the envelope, and flushes the writer.
     *
     * @throws SAXException if the writer fails
     */
    public void endDocumentExplicitly() throws SAXException {
        write("</" + CONFIG_PREFIX + ":" + REQUEST_ELEMENT + ">");
        newLine();
        write("</" + SOAP_PREFIX + ":Body>");
        newLine();
        write("</" + SOAP_PREFIX + ":Envelope>");
        newLine();
        try {
            // The writer is flushed but left open for the caller.
            writer.flush();
        } catch (IOException e) {
            throw new SAXException("Unable to write SOAP request", e);
        }
    }

    /**
     * Opens the config document element for the file being parsed.
     */
    @Override
    public void startDocument() throws SAXException {
        // The name is kept after each file, so a file parsed without a new setConfigDocumentName
        // call reuses it.
        if (configDocumentName == null) {
            throw new SAXException("No config document name set.");
        }
        // Drops any mappings still pending from an earlier parse.
        pendingPrefixes.clear();
        write("<" + MDEX_PREFIX + ":" + DOCUMENT_ELEMENT + " " + NAME_ATTRIBUTE + "=\""
                + escape(configDocumentName, true) + "\">");
    }

    /**
     * Closes the config document element of the file just parsed.
     */
    @Override
    public void endDocument() throws SAXException {
        write("</" + MDEX_PREFIX + ":" + DOCUMENT_ELEMENT + ">");
        // Only the closing tag is followed by a line break, so the opening tag runs straight into
        // the file's first content.
        newLine();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // SAX reports mappings just before the start tag they belong to. They are held here and
        // written as xmlns attributes on that tag.
        pendingPrefixes.add(new String[] { prefix, uri });
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        StringBuilder sb = new StringBuilder();
        sb.append('<').append(elementName(uri, localName, qName));
        for (String[] mapping : pendingPrefixes) {
            // An empty prefix is the default namespace and becomes a plain xmlns attribute.
            sb.append(' ').append(mapping[0].length() == 0 ? "xmlns" : "xmlns:" + mapping[0]);
            sb.append("=\"").append(escape(mapping[1], true)).append('"');
        }
        pendingPrefixes.clear();
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = attributes.getQName(i);
            // Some parsers report an empty qualified name unless namespace prefixes are enabled.
            // The local name is used in that case.
            if (name == null || name.length() == 0) {
                name = attributes.getLocalName(i);
            }
            sb.append(' ').append(name).append("=\"").append(escape(attributes.getValue(i), true)).append('"');
        }
        sb.append('>');
        write(sb.toString());
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        write("</" + elementName(uri, localName, qName) + ">");
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text needs no quote escaping, only the markup characters and carriage returns.
        write(escape(new String(ch, start, length), false));
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        // Ignorable whitespace holds nothing to escape, so it is written as is.
        write(new String(ch, start, length));
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        write("<?" + target + (data == null || data.length() == 0 ? "" : " " + data) + "?>");
    }

    private String elementName(String uri, String localName, String qName) {
        // The qualified name keeps the source prefixes, which the xmlns attributes written in
        // startElement declare.
        return qName != null && qName.length() > 0 ? qName : localName;
    }

    private void newLine() throws SAXException {
        if ("yes".equalsIgnoreCase(outputProperties.getProperty(OutputKeys.INDENT))) {
            write("\n");
        }
    }

    private void write(String text) throws SAXException {
        try {
            writer.write(text);
        } catch (IOException e) {
            throw new SAXException("Unable to write SOAP request", e);
        }
    }

    /**
     * Carriage returns become character references because a parser turns a literal CR into a line
     * feed when reading. Quotes are escaped only in attribute values, which this class always
     * wraps in double quotes.
     */
    private static String escape(String text, boolean attribute) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append(attribute ? "&quot;" : "\"");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}

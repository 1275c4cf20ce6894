// Part of the stand-in for the IFCR content repository: the export and import formats.
package standin.ifcr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Writes a node tree out and reads it back in three forms:
 * <ul>
 * <li>content zip: one folder per node holding {@code _.json} (the node's properties), a
 * sub-folder per child node, and file nodes as plain files;</li>
 * <li>system view XML: {@code sv:node} elements with {@code sv:property}/{@code sv:value};</li>
 * <li>engine config zip: one {@code <site>.<child>.xml} document (system view) per child of the
 * site, at the zip root.</li>
 * </ul>
 */
public final class Formats {
    /** Name of the file that holds a node's properties in a content zip. */
    public static final String PROPS_FILE = "_.json";
    private static final String SV = "http://www.jcp.org/jcr/sv/1.0";

    private Formats() {
    }

    /** Writes the node as a content zip; entries start with prefix ("" or "name/"). */
    public static byte[] toZip(Node node, String prefix) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        writeZip(zip, node, prefix);
        zip.close();
        return bytes.toByteArray();
    }

    private static void writeZip(ZipOutputStream zip, Node node, String prefix) throws IOException {
        zip.putNextEntry(new ZipEntry(prefix + PROPS_FILE));
        zip.write(Json.write(node.props, true).getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        for (Map.Entry<String, Node> e : node.children.entrySet()) {
            if (e.getValue().data != null) {
                zip.putNextEntry(new ZipEntry(prefix + e.getKey()));
                zip.write(e.getValue().data);
                zip.closeEntry();
            } else {
                writeZip(zip, e.getValue(), prefix + e.getKey() + "/");
            }
        }
    }

    /**
     * Reads a content zip into the node: {@code _.json} files set the properties of the node for
     * their folder, other files become file nodes. With replace, the node is emptied first.
     */
    @SuppressWarnings("unchecked")
    public static void fromZip(Node target, InputStream in, boolean replace) throws IOException {
        if (replace) {
            target.clear();
        }
        ZipInputStream zip = new ZipInputStream(in);
        boolean any = false;
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            any = true;
            List<String> path = Node.segments(entry.getName());
            if (path.contains("..")) {
                throw new IOException("Zip entry outside the node: " + entry.getName());
            }
            Node node = target;
            int last = entry.isDirectory() ? path.size() : path.size() - 1;
            for (int i = 0; i < last; i++) {
                node = node.getOrAdd(path.get(i));
            }
            if (entry.isDirectory()) {
                node.apply(new java.util.LinkedHashMap<String, Object>(), false);
            } else if (PROPS_FILE.equals(path.get(last))) {
                Object json = Json.parse(new String(readAll(zip), StandardCharsets.UTF_8));
                if (!(json instanceof Map)) {
                    throw new IOException(entry.getName() + " does not hold a JSON object");
                }
                node.apply((Map<String, Object>) json, false);
            } else {
                Node file = node.getOrAdd(path.get(last));
                file.data = readAll(zip);
                file.apply(new java.util.LinkedHashMap<String, Object>(), false);
            }
        }
        if (!any) {
            throw new IOException("The upload is not a zip archive or holds no entries");
        }
        target.apply(new java.util.LinkedHashMap<String, Object>(), false);
    }

    /** Writes the node, named name, as a system view XML document. */
    public static byte[] toSysview(Node node, String name) throws IOException {
        try {
            StringWriter out = new StringWriter();
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            xml.writeStartDocument("UTF-8", "1.0");
            writeSysview(xml, node, name, true);
            xml.writeEndDocument();
            xml.close();
            return out.toString().getBytes(StandardCharsets.UTF_8);
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    private static void writeSysview(XMLStreamWriter xml, Node node, String name, boolean root)
            throws XMLStreamException {
        xml.writeStartElement("sv", "node", SV);
        if (root) {
            xml.writeNamespace("sv", SV);
        }
        xml.writeAttribute("sv", SV, "name", name);
        for (Map.Entry<String, Object> p : node.props.entrySet()) {
            Object v = p.getValue();
            List<?> values = v instanceof List ? (List<?>) v : java.util.Collections.singletonList(v);
            Object first = values.isEmpty() ? "" : values.get(0);
            String type = first instanceof Boolean ? "Boolean" : first instanceof Long ? "Long"
                    : first instanceof Double ? "Double" : "String";
            writeProperty(xml, p.getKey(), type, v instanceof List, values);
        }
        if (node.data != null) {
            writeProperty(xml, "jcr:data", "Binary", false,
                    java.util.Collections.singletonList(Base64.getEncoder().encodeToString(node.data)));
        }
        for (Map.Entry<String, Node> c : node.children.entrySet()) {
            writeSysview(xml, c.getValue(), c.getKey(), false);
        }
        xml.writeEndElement();
    }

    private static void writeProperty(XMLStreamWriter xml, String name, String type, boolean multiple,
            List<?> values) throws XMLStreamException {
        xml.writeStartElement("sv", "property", SV);
        xml.writeAttribute("sv", SV, "name", name);
        xml.writeAttribute("sv", SV, "type", type);
        if (multiple) {
            xml.writeAttribute("sv", SV, "multiple", "true");
        }
        for (Object value : values) {
            xml.writeStartElement("sv", "value", SV);
            xml.writeCharacters(String.valueOf(value));
            xml.writeEndElement();
        }
        xml.writeEndElement();
    }

    /** Reads a system view XML document; returns the root node's name and the node. */
    public static Object[] fromSysview(byte[] xml) throws IOException {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
            if (!SV.equals(root.getNamespaceURI()) || !"node".equals(root.getLocalName())) {
                throw new IOException("Not a system view document: root element is " + root.getTagName());
            }
            return new Object[] {root.getAttributeNS(SV, "name"), readSysview(root)};
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Unreadable system view document: " + e.getMessage(), e);
        }
    }

    private static Node readSysview(Element element) {
        Node node = new Node();
        NodeList list = element.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (!(list.item(i) instanceof Element) || !SV.equals(list.item(i).getNamespaceURI())) {
                continue;
            }
            Element child = (Element) list.item(i);
            String name = child.getAttributeNS(SV, "name");
            if ("node".equals(child.getLocalName())) {
                node.children.put(name, readSysview(child));
            } else if ("property".equals(child.getLocalName())) {
                String type = child.getAttributeNS(SV, "type");
                List<Object> values = new ArrayList<Object>();
                NodeList vs = child.getElementsByTagNameNS(SV, "value");
                for (int j = 0; j < vs.getLength(); j++) {
                    String text = vs.item(j).getTextContent();
                    values.add("Boolean".equals(type) ? Boolean.valueOf(text) : "Long".equals(type) ? Long.valueOf(text)
                            : "Double".equals(type) ? Double.valueOf(text) : text);
                }
                if ("Binary".equals(type)) {
                    node.data = Base64.getDecoder().decode(values.isEmpty() ? "" : (String) values.get(0));
                } else if ("true".equals(child.getAttributeNS(SV, "multiple"))) {
                    node.props.put(name, values);
                } else if (!values.isEmpty()) {
                    node.props.put(name, values.get(0));
                }
            }
        }
        return node;
    }

    /**
     * Writes the engine config zip of a site: one system view document per child node, or one
     * for the site itself when it has no children.
     */
    public static byte[] toMdexZip(Node site, String siteName) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (Map.Entry<String, Node> e : site.children.entrySet()) {
            zip.putNextEntry(new ZipEntry(siteName + "." + e.getKey() + ".xml"));
            zip.write(toSysview(e.getValue(), e.getKey()));
            zip.closeEntry();
        }
        if (site.children.isEmpty()) {
            zip.putNextEntry(new ZipEntry(siteName + ".site.xml"));
            zip.write(toSysview(site, siteName));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** Reads a stream to its end. */
    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

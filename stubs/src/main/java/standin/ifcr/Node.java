// Part of the stand-in for the IFCR content repository: one node of the content tree.
package standin.ifcr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A repository node: ordered properties (String, Long, Double, Boolean or a List of those),
 * ordered child nodes, and for file nodes the file's bytes.
 */
public final class Node {
    /** Property that names a node's type. */
    public static final String PRIMARY_TYPE = "jcr:primaryType";

    /** Properties by name, in the order they were set. */
    public final Map<String, Object> props = new LinkedHashMap<String, Object>();
    /** Child nodes by name, in the order they were added. */
    public final Map<String, Node> children = new LinkedHashMap<String, Node>();
    /** Content of a file node, null for other nodes. */
    byte[] data;

    /** Returns the child with that name, or null. */
    public Node child(String name) {
        return children.get(name);
    }

    /** Returns the child with that name, creating an empty one when missing. */
    public Node getOrAdd(String name) {
        Node n = children.get(name);
        if (n == null) {
            n = new Node();
            children.put(name, n);
        }
        return n;
    }

    /** Returns a deep copy of this node. */
    public Node copy() {
        Node n = new Node();
        n.props.putAll(props);
        n.data = data;
        for (Map.Entry<String, Node> e : children.entrySet()) {
            n.children.put(e.getKey(), e.getValue().copy());
        }
        return n;
    }

    /** Removes all properties, children and data. */
    public void clear() {
        props.clear();
        children.clear();
        data = null;
    }

    /** Counts this node and all nodes below it. */
    public int size() {
        int n = 1;
        for (Node c : children.values()) {
            n += c.size();
        }
        return n;
    }

    /**
     * Sets properties and children from a JSON object: nested objects are child nodes, arrays are
     * multi-valued properties and null removes a property. With replace, a child named in the
     * JSON is replaced as a whole; otherwise it is merged into.
     */
    @SuppressWarnings("unchecked")
    public void apply(Map<String, Object> json, boolean replace) {
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map) {
                if (replace) {
                    children.put(e.getKey(), new Node());
                }
                getOrAdd(e.getKey()).apply((Map<String, Object>) v, replace);
            } else if (v == null) {
                props.remove(e.getKey());
            } else if (!e.getKey().startsWith(":")) {
                props.put(e.getKey(), v);
            }
        }
        if (!props.containsKey(PRIMARY_TYPE)) {
            props.put(PRIMARY_TYPE, data != null ? "nt:file" : "nt:unstructured");
        }
    }

    /** Renders the node as JSON, with children down to depth levels (negative: all levels). */
    public Map<String, Object> toJson(int depth) {
        Map<String, Object> json = new LinkedHashMap<String, Object>(props);
        if (data != null) {
            json.put(":jcr:data", Long.valueOf(data.length));
        }
        if (depth != 0) {
            for (Map.Entry<String, Node> e : children.entrySet()) {
                json.put(e.getKey(), e.getValue().toJson(depth - 1));
            }
        }
        return json;
    }

    /** Splits a path into its non-empty segments. */
    public static List<String> segments(String path) {
        List<String> list = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }
}

// Stands in for the EAC client API (the central server's web-service types); written from the toolkit's calls.
package com.midadex.eac.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Value comparisons shared by the definition types.
 */
final class Values {

    private Values() {
    }

    static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Arrays compared in order; null and empty are the same. */
    static boolean sameList(Object[] a, Object[] b) {
        return Arrays.equals(a == null ? new Object[0] : a, b == null ? new Object[0] : b);
    }

    /** Arrays compared in any order; null and empty are the same. */
    static boolean sameItems(Object[] a, Object[] b) {
        List<Object> left = new ArrayList<Object>(a == null ? new ArrayList<Object>() : Arrays.asList(a));
        if ((b == null ? 0 : b.length) != left.size()) {
            return false;
        }
        if (b != null) {
            for (Object item : b) {
                if (!left.remove(item)) {
                    return false;
                }
            }
        }
        return true;
    }
}

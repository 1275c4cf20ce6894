package com.midadex.soleng.eac.indexconfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class IFCRConstants {

    /**
     * Path segment names used in repository URLs and shown in option descriptions.
     */
    public static final String ATTRIBUTES = "attributes";
    public static final String PREC_RULES = "precedenceRules";

    /**
     * Node type names carry the "midadex:" namespace prefix, while the matching path names above do
     * not.
     */
    public static final String PREC_RULE_TYPE = "midadex:precedenceRule";

    public static final String SEARCH_INDEX_CONFIG = "searchIndexConfig";
    public static final String SEARCH_INDEX_CONFIG_TYPE = "midadex:searchIndexConfig";

    public static final String INDEX_CONFIG = "indexConfig";
    public static final String MIDADEX_BASENODE_TYPE = "midadex:baseNode";
    /**
     * Properties starting with this prefix belong to the JCR namespace, not to the configuration
     * itself.
     */
    public static final String JCR_PREFIX = "jcr:";

    public static final String JCR_PRIMARY_TYPE = "jcr:primaryType";

    /**
     * Repository node for configuration to be imported.
     */
    public static final String IMPORT_NODE_NAME = "import";

    public static final String SITES_NODE_NAME = "sites";

    /**
     * Metadata node for nodes inside {@link #IMPORT_NODE_NAME}.
     */
    public static final String MERGE_ACTION_NODE_NAME = "mergeAction";

    /**
     * Metadata JSON properties as JCR props which appear in the <i>merged (/export) JSON</i> which we have to omit when saving. <i>These are merely informational - metadata on who created/modified a particular
     * config item.</i>
     */
    public static final Set<String> METADATA_PROP_NAMES = Collections.unmodifiableSet(
            new HashSet<String>(
                    Arrays.asList(
                            "lastModifiedByFullName",
                            "createdByFullName")));
}

package be.briritix.alfresco.inflow;

import com.github.dynamicextensionsalfresco.osgi.OsgiService;

import eu.xenit.alfred.inflow.backend.api.NodeLocatorService;
import eu.xenit.alfred.inflow.model.PipelineDocument;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;

import org.alfresco.repo.search.impl.querymodel.QueryOptions;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.QueryConsistency;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.cmr.search.SearchParameters;
import org.alfresco.service.cmr.search.SearchService;
import org.alfresco.service.namespace.NamespacePrefixResolver;
import org.alfresco.service.namespace.QName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@OsgiService
@Service
public class PropertiesMatchingNodeLocatorService implements NodeLocatorService {

    private static final Logger logger = LoggerFactory.getLogger(PropertiesMatchingNodeLocatorService.class);

    public static final String PROP_CONFIGURATION = "be.briritix.alfresco.inflow.node-locator.properties.config";
    /**
     * Serves both as the type/properties separator when parsing the configuration and as the
     * exact-match prefix in the generated FTS query.
     */
    private static final String EXACT = "=";
    private static final String TYPE = "TYPE";
    private static final String OPERATOR_AND = " AND ";

    /**
     * Stays false unless init parsed every configuration entry; while false, locateNode returns
     * null at once without searching.
     */
    private boolean enabled = false;
    /**
     * Maps each configured type QName to the property names whose values must match; a type listed
     * twice keeps only its last property list.
     */
    private final Map<QName, String[]> configuration = new HashMap<>();

    private final NamespacePrefixResolver prefixResolver;
    private final Properties globalProperties;
    private final SearchService searchService;

    @Autowired
    public PropertiesMatchingNodeLocatorService(NamespacePrefixResolver prefixResolver,
                                                SearchService searchService,
                                                @Qualifier("global-properties") Properties globalProperties
    ) {
        logger.info("Initializing PropertyNodeLocatorService as a custom NodeLocatorService implementation");
        this.prefixResolver = prefixResolver;
        this.searchService = searchService;
        this.globalProperties = globalProperties;

        init();
    }

    public void init() {
        if (!globalProperties.containsKey(PROP_CONFIGURATION)) {
            logger.debug("PropertiesMatchingNodeLocatorService not configured! Please provide {}", PROP_CONFIGURATION);

            return;
        }
        try {
            /*
                type=[property],[property]
                prefix:type=[property],[property];prefix:type=[property]
                e.g. pvins:finance=pvins:invoicenumber,pvins:date
            */
            String configProperty = globalProperties.get(PROP_CONFIGURATION).toString();
            logger.debug("Found configuration {}", configProperty);
            String[] typeConfigs = configProperty.split(";");
            logger.debug("Found {} configurations", typeConfigs.length);
            for (String typeConfig : typeConfigs) {
                // Example: 'pvins:finance=pvins:invoicenumber,pvins:date' gives the type
                // pvins:finance and two property names. An entry without '=' leaves config with
                // one element, so config[1] throws and the catch below leaves the service
                // disabled, while entries parsed earlier stay in the map.
                String[] config = typeConfig.split(EXACT);
                String qnameValue = config[0];
                logger.debug("Found type qname {}", qnameValue);
                QName typeQName = QName.resolveToQName(prefixResolver, qnameValue);
                String properties = config[1];
                logger.debug("Properties for type {}: {}", qnameValue, properties);
                String[] propertiesToMatch = properties.split(",");
                configuration.put(typeQName, propertiesToMatch);
            }
            enabled = true;
        } catch (Exception ex) {
            // catch everything here, this service can not be initialized
            logger.warn("Failed to initialize PropertiesMatchingNodeLocatorService", ex);
        }
    }

    public String locateNode(PipelineDocument pipelineDocument) {

        if (!enabled) {
            logger.debug("PropertiesMatchingNodeLocatorService not enabled!");

            return null;
        }
        String documentType = pipelineDocument.getMetadata().getType();
        QName documentTypeQName = QName.resolveToQName(prefixResolver, documentType);

        Map<String, List<String>> documentProperties = pipelineDocument.getMetadata().getMutableProperties();

        return findMatchingNode(pipelineDocument.getMetadata().getName(), documentTypeQName, documentProperties);
    }

    String findMatchingNode(String fileName, QName documentTypeQName, Map<String, List<String>> documentProperties) {
        // Each type is a key only once, so at most one search runs per call; a document whose type
        // is not configured yields null without any query.
        for (QName type : configuration.keySet()) {
            if (!documentTypeQName.equals(type)) {
                logger.debug("Actual document type {} does not match expected {}, skipping.", documentTypeQName, type.toString());

                continue;
            } else {
                logger.debug("Document type {} matches, initiating search.", type);
            }
            String[] properties = configuration.get(type);
            String query = buildQueryFromProperties(fileName, type, documentProperties, properties);
            ResultSet rs = search(query);
            List<NodeRef> nodeRefs;
            // The result set is closed in finally so it is released even if reading the references
            // fails; the list is taken before closing and used afterwards.
            try {
                nodeRefs = rs.getNodeRefs();
            } finally {
                rs.close();
            }
            // A match must be unique: two or more hits throw instead of picking one, so the caller
            // never receives an arbitrary node.
            throwOnTooManyNodeRefs(nodeRefs, query);
            Optional<NodeRef> nodeRefEntry = nodeRefs.stream().findFirst();
            if (nodeRefEntry.isPresent()) {
                String nodeRef = nodeRefEntry.get().toString();
                logger.debug("Returning node reference found: {}", nodeRef);

                return nodeRef;
            }
        }

        return null;
    }

    private void throwOnTooManyNodeRefs(List<NodeRef> nodeRefs, String query) {
        int nodeRefsCount = nodeRefs.size();
        if (nodeRefsCount <= 1) {
            return;
        }

        // Caps the listing in the exception message: with 7 hits the first 5 references are
        // printed followed by ' and 2 more'; with 3 hits all three are printed.
        int sizeToPrint = 5;
        String nodeRefsString = nodeRefs.stream().limit(sizeToPrint)
                .map(NodeRef::toString)
                .collect(Collectors.joining(System.lineSeparator()));
        throw new IllegalStateException("Found more than 1 nodes, query: "
                + query + System.lineSeparator()
                + "Nodes: " + System.lineSeparator()
                + (nodeRefsCount > sizeToPrint
                ? (nodeRefsString + System.lineSeparator() + " and " + (nodeRefsCount - sizeToPrint) + " more")
                : nodeRefsString));
    }

    String buildQueryFromProperties(String fileName, QName type, Map<String, List<String>> documentProperties, String[] properties) {
        StringBuilder queryBuilder = new StringBuilder();
        // exact match on the type and on every configured property that has a value
        queryBuilder.append(EXACT).append(TYPE).append(":\"").append(type.toString()).append("\"");
        // Configured properties without a value are left out, so if none has a value the query
        // matches on type alone. Example: type {ns}finance with pvins:invoicenumber 123 gives
        // =TYPE:"{ns}finance" AND =pvins:invoicenumber:"123".
        for (String property : properties) {
            String value = extractProperty(documentProperties, property, fileName);
            if (null != value) {
                // Backslashes are doubled before quotes are escaped, otherwise the backslashes
                // added for quotes would be doubled too; a"b becomes a\"b and a\b becomes a\\b,
                // keeping the value inside its quoted phrase.
                String escapedValue = value.replace("\\", "\\\\").replace("\"", "\\\"");
                queryBuilder.append(OPERATOR_AND);
                queryBuilder.append(EXACT).append(property).append(":\"").append(escapedValue).append("\"");
            }
        }

        String query = queryBuilder.toString();
        logger.trace("Returning composed query: {}", query);

        return query;
    }

    private ResultSet search(String query) {
        QueryOptions queryOptions = new QueryOptions(query, StoreRef.STORE_REF_WORKSPACE_SPACESSTORE);
        SearchParameters searchParameters = new SearchParameters(queryOptions);
        searchParameters.setQuery(query);
        searchParameters.setSkipCount(0);
        // Results are capped at 1000, so the uniqueness check sees at most that many references.
        // Transactional consistency asks the search service to answer from the database rather
        // than the eventually consistent index.
        searchParameters.setLimit(1000);
        searchParameters.addStore(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE);
        searchParameters.setLanguage("fts-alfresco");
        searchParameters.setQueryConsistency(QueryConsistency.TRANSACTIONAL);
        logger.debug("Searching {} for {} with search parameters {}",
                StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, query, searchParameters
        );

        return searchService.query(searchParameters);
    }

    private static String extractProperty(Map<String, List<String>> props, String key, String fileName) {

        // Only the first value of a property is used. When a key containing originalFileName has
        // no value, the document's name is used instead, so such a configured property still
        // matches on the file name.
        if (props.containsKey(key) && !props.get(key).isEmpty()) {
            String value = props.get(key).get(0);
            logger.trace("Property {} found, returning {}", key, value);

            return value;
        } else if (key.contains("originalFileName")) {

            return fileName;
        } else {
            logger.trace("Property {} could not be found", key);

            return null;
        }
    }
}

/*
 * Turns an insurance document node into the folder path it is filed under and the bucket folder
 * its writes go to. createStrategySpecificNode reads the node's properties and aspects, maps them
 * to a line-of-business and confidentiality folder name, and refuses the document unless the
 * current user may write to that line-of-business/confidentiality folder. getParentFolder then
 * builds the full dated path from the document and resolves it through the folder service.
 * getAggregateFolder spreads writes under that parent by transaction id. Both lookups are memoised
 * in caches that live as long as this instance and are shared by all callers.
 */
package be.briritix.alfresco.policies.strategies;

import be.briritix.alfresco.models.BriritixModel;
import be.briritix.alfresco.policies.model.InsuranceFoundationDocument;
import be.briritix.alfresco.policies.model.ParentFolder;
import be.briritix.alfresco.policies.services.FolderService;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.cache.CacheFactory;
import org.alfresco.repo.cache.MemoryCache;
import org.alfresco.repo.cache.SimpleCache;
import org.alfresco.repo.security.permissions.AccessDeniedException;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.security.AccessStatus;
import org.alfresco.service.cmr.security.PermissionService;
import org.alfresco.service.namespace.QName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

@SuppressWarnings("squid:S2696")
public class InsuranceFolderStructureStrategy implements FolderStructureStrategy<InsuranceFoundationDocument> {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(InsuranceFolderStructureStrategy.class);
    /**
     * Number of aggregate buckets per parent; a non-numeric value fails construction with
     * NumberFormatException, and zero makes getAggregateFolder throw ArithmeticException.
     */
    private static final String PROP_FOLDER_STRUCTURE_CONCURRENCY_SCALE = "be.briritix.alfresco.foundation.policies.folder-structure.concurrency-scale";

    /**
     * Names handed to the cache factories, so a configured factory can supply named, shared
     * caches.
     */
    private static final String PROP_AGGREGATE_FOLDER_CACHE = "be.briritix.alfresco.cache.foundationFolderBehaviorAggregageFoldersCache";
    private static final String PROP_PARENT_FOLDER_CACHE = "be.briritix.alfresco.cache.foundationFolderBehaviorParentsCache";

    private final NodeService nodeService;
    private final FolderService folderService;
    private final SimpleCache<String, String> aggregateFolderCache;
    private final SimpleCache<String, ParentFolder> parentCache;

    private final int concurrencyScale;

    private final PermissionService permissionService;

    public InsuranceFolderStructureStrategy(final Properties globalProperties,
                                            final NodeService nodeService,
                                            final FolderService folderService, PermissionService permissionService,
                                            final CacheFactory<String, String> aggregateFolderCacheFactory,
                                            final CacheFactory<String, ParentFolder> parentCacheFactory) {

        Objects.requireNonNull(globalProperties);
        Objects.requireNonNull(nodeService);
        Objects.requireNonNull(folderService);
        Objects.requireNonNull(permissionService);
        this.permissionService = permissionService;
        this.folderService = folderService;

        // Falls back to 100 buckets when the property is absent.
        this.concurrencyScale = Integer.parseInt(globalProperties
                        .getProperty(PROP_FOLDER_STRUCTURE_CONCURRENCY_SCALE, "100"));
        this.nodeService = nodeService;
        this.aggregateFolderCache = initCache(aggregateFolderCacheFactory, PROP_AGGREGATE_FOLDER_CACHE);
        this.parentCache = initCache(parentCacheFactory, PROP_PARENT_FOLDER_CACHE);
    }

    /**
     * Generate the aggregate folder. The writes are partitioned over a number of folders given by the concurrency scale.
     *
     * @param parent The parent folder
     * @param txnId The transaction id
     * @return The name of the aggregate folder
     */
    @Override
    public String getAggregateFolder(final ParentFolder parent, final String txnId) {

        // Parent id and transaction id are concatenated without a separator, so each transaction
        // maps to one bucket per parent.
        final String key = parent.getNodeRef().getId() + txnId;

        String aggregateFolder = this.aggregateFolderCache.get(key);
        if (aggregateFolder == null) {
            // Only the first four bytes of the transaction id, read big-endian, decide the bucket,
            // and an id shorter than four bytes throws BufferUnderflowException. For "1234" the
            // bytes 0x31 0x32 0x33 0x34 give 825373492, and 825373492 % 100 = 92, so the folder is
            // "92". A negative int keeps its sign under %, giving names such as "-37".
            final int sequence = ByteBuffer
                    .wrap(txnId.getBytes()).getInt() % this.concurrencyScale;

            aggregateFolder = Integer.toString(sequence);
            this.aggregateFolderCache.put(key, aggregateFolder);
        }

        return aggregateFolder;
    }

    /**
     * Retrieve the parent's folder from the cache and use that cache if possible.
     *
     * @param doc The document that has to be used for the classification
     * @return parent folder
     */
    @Override
    public ParentFolder getParentFolder(final InsuranceFoundationDocument doc) {

        // The creator level appears only for "mgt_" creators.
        final String[] parentPath = getFolderStructure(doc); // LineOfBusiness / Confidentiality [/ Creator] / Year / Month-Day / Hour
        // The joined path is the cache key, so documents with equal path segments share one
        // ParentFolder and a single folder-service lookup.
        final String parentPathKey = String.join(", ", parentPath);

        ParentFolder parentFolder = this.parentCache.get(parentPathKey);

        if (parentFolder == null) {
            // On a cache miss the whole path is resolved, and any missing folders created, in one
            // call.
            final NodeRef parentNodeRef = this.folderService.retrieveOrCreateFolderStructure(null, parentPath);
            parentFolder = new ParentFolder(parentPathKey, parentNodeRef, parentPath);
            LOGGER.debug("Caching parent {} --> {}", parentFolder.getNodeRef(), parentFolder.getPathKey());
            this.parentCache.put(parentPathKey, parentFolder);
        }

        return parentFolder;
    }

    @Override
    public InsuranceFoundationDocument createStrategySpecificNode(NodeRef nodeRef) {
        // Loads the full property map and aspect set once so the overload below can work from
        // plain values.
        final Map<QName, Serializable> properties = nodeService.getProperties(nodeRef);
        final Set<QName> aspects = nodeService.getAspects(nodeRef);
        return createStrategySpecificNode(nodeRef, properties, aspects);
    }

    private void validateWriteAccess(final InsuranceFoundationDocument document) {
        String[] tenantConfidentialityPath = getTenantConfidentialityFolder(document);
        // Missing folders on this two-level path are created before the permission check, so they
        // can exist even when the check then fails.
        NodeRef nodeRef = this.folderService.retrieveOrCreateFolderStructure(null, tenantConfidentialityPath);

        // Any status other than ALLOWED, including undetermined, ends in AccessDeniedException.
        if (permissionService.hasPermission(nodeRef, "Write") == AccessStatus.ALLOWED) {
            return;
        }
        throw new AccessDeniedException("User does not have write permission for confidentiality " + document.getConfidentiality());
    }

    /**
     * Returns the created InsuranceFoundationDocument with strategy specific configuration
     *
     * @param nodeRef the nodeRef to be configured
     * @param properties the properties to be used
     * @param aspects the aspects to be used
     */
    InsuranceFoundationDocument createStrategySpecificNode(final NodeRef nodeRef,
                                                                   final Map<QName, Serializable> properties,
                                                                   final Set<QName> aspects) {
        // Line of business is evaluated before confidentiality, so a missing or unknown line of
        // business throws before aspects are looked at. A property of another type than the cast
        // expects throws ClassCastException.
        InsuranceFoundationDocument result =  new InsuranceFoundationDocument(nodeRef,
                (String) properties.get(ContentModel.PROP_NAME),
                getLineOfBusiness(properties),
                getConfidentiality(properties, aspects),
                (Date) properties.get(ContentModel.PROP_CREATED),
                (String) properties.get(ContentModel.PROP_CREATOR));

        // Validation runs after the document is built, so no document is returned to a caller that
        // lacks write access.
        validateWriteAccess(result);

        return result;
    }

    String[] getFolderStructure(InsuranceFoundationDocument document) {
        // Date parts come from a Calendar in the JVM's default time zone, so the hour folder
        // follows that zone. A null creation date throws here.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(document.getDateCreated());

        final String year = Integer.toString(calendar.get(Calendar.YEAR));
        // Calendar months are zero-based, hence the +1. Month, day and hour are zero-padded to two
        // digits so folders sort in order.
        final String month = String.format("%02d", calendar.get(Calendar.MONTH) + 1);
        final String day = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
        final String hour = String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY));
        final String creator = document.getCreator();

        // A null creator throws NullPointerException here. For a "mgt_" creator the path has six
        // levels instead of five.
        if (creator.startsWith("mgt_")) {
            return new String[]{
                    document.getLineOfBusiness(),
                    document.getConfidentiality(),
                    creator,
                    year,
                    month  + "-" + day,
                    hour};
        }
        else {
            return new String[]{
                    document.getLineOfBusiness(),
                    document.getConfidentiality(),
                    year,
                    month  + "-" + day,
                    hour};
        }
    }

    /**
     * the first folder used for a confidentiality within a lineOfBusiness
     */
    private String[] getTenantConfidentialityFolder(InsuranceFoundationDocument document) {
        // This prefix of getFolderStructure is the folder on which write permission is checked.
        return new String[]{
                document.getLineOfBusiness(),
                document.getConfidentiality()};
    }

    private String getLineOfBusiness(Map<QName, Serializable> properties) {

        String lob = (String)properties.get(BriritixModel.PROP_BRIRITIX_LINE_OF_BUSINESS);
        // Only null or "" is rejected here; other unrecognised values, such as whitespace, reach
        // topFolder and fail there.
        if (StringUtils.isEmpty(lob)){
            LOGGER.error("Unable to create folder structure, {} is null or empty ", BriritixModel.PROP_BRIRITIX_LINE_OF_BUSINESS);
            throw new IllegalStateException(String.format("Unable to create folder structure, %s is null or empty",
                    BriritixModel.PROP_BRIRITIX_LINE_OF_BUSINESS));
        }

        return topFolder(lob);
    }

    private String getConfidentiality(Map<QName, Serializable> properties, Set<QName> aspects) {
        // Fraud wins over Medical, and both override the confidentiality property.
        if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_FRAUD)){
            return "Fraud";
        }
        if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_MEDICAL)){
            return "Medical";
        }
        String confidentiality = (String) properties.get(BriritixModel.PROP_BRIRITIX_CONFIDENTIALITY);
        // Missing or empty confidentiality is treated as NON_PUBLIC, which becomes "Non Public".
        if (StringUtils.isEmpty(confidentiality)) {
            confidentiality = "NON_PUBLIC";
        }

        // Hyphens and underscores both split words, and each word is capitalised after
        // lower-casing. "STRICTLY-CONFIDENTIAL" becomes "strictly_confidential", then the words
        // strictly and confidential, then "Strictly Confidential". Doubled separators yield empty
        // words and therefore doubled spaces.
        return Arrays.stream(confidentiality.toLowerCase()
            .replace("-", "_")
            .split("_"))
            .map(StringUtils::capitalize)
            .collect(Collectors.joining(" "));
    }

    private static String topFolder(String lineOfBusiness) {

        // Matching is exact and case-sensitive. LIFE and LIFE_LEGACY both file under "Life
        // Legacy".
        switch (lineOfBusiness) {
            case "ACCOUNTING":
                return "Accounting";
            case "COMMON":
                return "Common";
            case "COMMON_LIFE":
                return "Common-Life";
            case "COMMON_NONLIFE":
                return "Common-NonLife";
            case "LIFE":
            case "LIFE_LEGACY":
                return "Life Legacy";
            case "NON_LIFE":
                return "Non Life";
            case "PARTNER":
                return "Partner";
            case "HEALTH":
                return "Health";
            case "NON_LIFE_LEGACY":
                return "Non Life Legacy";
            case "MORTGAGE":
                return "Mortgage";
            default:
                LOGGER.error("Invalid line of business: '{}'", lineOfBusiness);
                throw new IllegalArgumentException("Unknown line of business: " + lineOfBusiness);
        }
    }

    /**
     * Creates a cache based on an existing {@link CacheFactory} if available. Otherwise, it will return a simple {@link MemoryCache}.
     */
    private <K extends Serializable, V> SimpleCache<K, V> initCache(final CacheFactory<K, V> cacheFactory,
                                                                    final String cacheName) {

        // Without a factory each strategy instance gets its own in-memory cache, so the cached
        // entries are not shared with other instances.
        return cacheFactory != null ? cacheFactory.createCache(cacheName) : new MemoryCache<K, V>();
    }
}

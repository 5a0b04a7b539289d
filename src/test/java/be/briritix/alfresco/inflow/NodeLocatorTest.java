/*
 * Tests how ingestion finds an existing node, in two ways. Some tests run end to end against a
 * bundle booted once for the class, configured to match legacy non-life documents on policy number
 * and original file name. Others call PropertiesMatchingNodeLocatorService directly with a fake
 * search service and prefix resolver. The booted tests share one repository, so node counts are
 * compared only with a value read earlier in the same test. ingest turns flat name/value pairs
 * into single-value metadata.
 */
package be.briritix.alfresco.inflow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import be.briritix.alfresco.BundleFixture;
import be.briritix.alfresco.models.BriritixModel;
import be.briritix.alfresco.models.NonlifeModel;

import eu.xenit.alfred.inflow.model.PipelineDocument;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.cmr.search.SearchService;
import org.alfresco.service.namespace.QName;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NodeLocatorTest {
    private static final String LEGACY = "nonlife:legacyDocument";
    private static final String UUID = "briritix:documentUuid";
    private static final String LOB = "briritix:lineOfBusiness";
    private static final String POLICY = "briritix:policyNumber";
    /**
     * A legacy non-life document whose metadata holds only a policy number. locateNode searches
     * for it only when a configuration entry names its type.
     */
    private static final PipelineDocument LETTER = new PipelineDocument(
            new PipelineDocument.Metadata(LEGACY, "letter.txt", Map.of(POLICY, List.of("POL-1"))));
    private static final NodeRef HIT = new NodeRef(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, "hit");
    /**
     * Fails the test if the locator searches at all, so a test built with it shows that no query
     * was run.
     */
    private static final SearchService NO_SEARCH = parameters -> fail("Searched " + parameters.getQuery());

    private static BundleFixture fixture;

    @BeforeAll
    static void boot(@TempDir Path jndi) throws Exception {
        // Passed as one extra key/value pair. The value is the type, "=", then the comma-separated
        // property names to match on.
        fixture = new BundleFixture(jndi, PropertiesMatchingNodeLocatorService.PROP_CONFIGURATION,
                LEGACY + "=" + POLICY + ",briritix:originalFileName");
    }

    @AfterAll
    static void close() throws Exception {
        fixture.close();
    }

    @Test
    void uuidLocatorUpdatesTheNodeWhoseIdTheMetadataCarries() {
        NodeRef first = ingest("common:document", "memo.txt", UUID, "u-1", LOB, "COMMON", POLICY, "P-1");
        // Read after the first ingest, so the later asserts measure only what the updates add.
        long documents = documents();

        // Ingest with sys:node-uuid set to the existing node's id must return that same node and
        // overwrite its policy number, not create a node.
        assertEquals(first, ingest("common:document", "memo.txt", "sys:node-uuid", first.getId(), UUID, "u-1",
                LOB, "COMMON", POLICY, "P-2"));
        assertEquals("P-2", property(first, BriritixModel.PROP_BRIRITIX_POLICY_NUMBER));
        // The same node is found when its id is given under the URI-in-braces form of the
        // document-uuid key, with no short-form uuid in the metadata.
        assertEquals(first, ingest("common:document", "memo.txt", "{briritix.model}documentUuid", first.getId(),
                LOB, "COMMON", POLICY, "P-3"));
        assertEquals("P-3", property(first, BriritixModel.PROP_BRIRITIX_POLICY_NUMBER));
        assertEquals(documents, documents());

        // An unknown node id does not fail. A new node is created that keeps the given id, so the
        // count rises by one.
        NodeRef created = ingest("common:document", "memo.txt", "sys:node-uuid", "unknown-node-1", UUID, "u-2",
                LOB, "COMMON");
        assertEquals("unknown-node-1", created.getId());
        assertEquals(documents + 1, documents());
    }

    @Test
    void propertiesLocatorUpdatesTheOneMatchingNodeAndRefusesSeveral() {
        NodeRef first = ingest(LEGACY, "letter.txt", UUID, "p-1", LOB, "NON_LIFE_LEGACY", POLICY, "POL-10");
        assertEquals("letter.txt", property(first, BriritixModel.PROP_BRIRITIX_ORIGINAL_FILE_NAME));
        long documents = documents();

        // Same policy number and file name as the first node, so it is updated even though the
        // uuid differs, and the count stays the same.
        assertEquals(first, ingest(LEGACY, "letter.txt", UUID, "p-2", LOB, "NON_LIFE_LEGACY", POLICY, "POL-10",
                "nonlife:type", "CLAIM_LETTER"));
        assertEquals("CLAIM_LETTER", property(first, NonlifeModel.PROP_NONLIFE_TYPE));
        assertEquals(documents, documents());

        // Creates two nodes directly with policy POL-20 and file name dup.txt, so the next search
        // finds both.
        for (String uuid : List.of("p-3", "p-4")) {
            fixture.create("jdoe", NonlifeModel.TYPE_NONLIFE_LEGACY_DOCUMENT, BundleFixture.document(uuid,
                    "NON_LIFE_LEGACY", BriritixModel.PROP_BRIRITIX_POLICY_NUMBER, "POL-20",
                    BriritixModel.PROP_BRIRITIX_ORIGINAL_FILE_NAME, "dup.txt"));
        }
        // Two matches are ambiguous, so ingest must throw rather than pick one.
        assertThrows(IllegalStateException.class,
                () -> ingest(LEGACY, "dup.txt", UUID, "p-5", LOB, "NON_LIFE_LEGACY", POLICY, "POL-20"));
    }

    @Test
    void queryEscapesValuesLeavesOutMissingOnesAndFallsBackToTheFileName() {
        // Builds the query without searching. The empty claim-number list and the absent brand are
        // dropped, and the backslash and quote in the policy value are escaped. The file-name
        // property, missing from the metadata, takes the file name passed in.
        String query = locator(null).buildQueryFromProperties("letter.txt", NonlifeModel.TYPE_NONLIFE_LEGACY_DOCUMENT,
                Map.of(POLICY, List.of("a\\b\"c"), "briritix:claimNumber", List.of()),
                new String[] {POLICY, "briritix:claimNumber", "briritix:brand", "briritix:originalFileName"});

        // Worked case: the value a\b"c becomes a\\b\"c inside the quotes. The terms are joined
        // with AND after the exact-match TYPE term.
        assertEquals("=TYPE:\"{nonlife.model}legacyDocument\" AND =briritix:policyNumber:\"a\\\\b\\\"c\""
                + " AND =briritix:originalFileName:\"letter.txt\"", query);
    }

    @Test
    void configurationThatDoesNotApplyLocatesNothingWithoutSearching() {
        // Each case must locate nothing: no setting at all, an entry with no "=", a valid entry
        // next to one whose prefix foo does not resolve, and an entry only for the life legacy
        // type.
        for (String config : Arrays.asList(null, LEGACY, LEGACY + "=" + POLICY + ";foo:bar=" + POLICY,
                "life:legacyDocument=" + POLICY)) {
            // The config string is passed as the assertion message, so a failure names the case.
            assertNull(new PropertiesMatchingNodeLocatorService(NodeLocatorTest::uri, NO_SEARCH, settings(config))
                    .locateNode(LETTER), config);
        }

        // With the life entry first and the legacy entry second, the matching entry is still
        // found; entries are separated by ";". The single hit comes back as its NodeRef string.
        assertEquals(HIT.toString(), new PropertiesMatchingNodeLocatorService(NodeLocatorTest::uri,
                parameters -> new Hits(List.of(HIT)), settings("life:legacyDocument=" + POLICY + ";" + LEGACY + "=" + POLICY))
                .locateNode(LETTER));
    }

    @Test
    void theResultSetIsClosedWhetherItHoldsNoneOneOrSeveralNodes() {
        // Zero, one and two hits. Only more than one hit throws, and the result set must be closed
        // in every case.
        for (List<NodeRef> nodeRefs : List.of(List.<NodeRef>of(), List.of(HIT), List.of(HIT, HIT))) {
            Hits hits = new Hits(nodeRefs);
            PropertiesMatchingNodeLocatorService locator = new PropertiesMatchingNodeLocatorService(
                    NodeLocatorTest::uri, parameters -> hits, settings(LEGACY + "=" + POLICY));
            if (nodeRefs.size() > 1) {
                assertThrows(IllegalStateException.class, () -> locator.locateNode(LETTER));
            } else {
                locator.locateNode(LETTER);
            }
            // Only close() sets this flag, so the check shows that the result set was released
            // even when locateNode threw.
            assertTrue(hits.closed, nodeRefs.toString());
        }
    }

    /** A result set that remembers whether it was closed. */
    private static final class Hits implements ResultSet {
        private final List<NodeRef> nodeRefs;
        /**
         * False until close is called; the test reads it directly after locateNode.
         */
        private boolean closed;

        Hits(List<NodeRef> nodeRefs) {
            this.nodeRefs = nodeRefs;
        }

        @Override
        public List<NodeRef> getNodeRefs() {
            return nodeRefs;
        }

        @Override
        public void close() {
            closed = true;
        }
    }

    /**
     * A locator that fails on any search, for tests that only build queries.
     */
    private static PropertiesMatchingNodeLocatorService locator(String config) {
        return new PropertiesMatchingNodeLocatorService(NodeLocatorTest::uri, NO_SEARCH, settings(config));
    }

    private static Properties settings(String config) {
        Properties settings = new Properties();
        // A null config leaves the setting unset rather than empty, which is the first case of the
        // configuration test.
        if (config != null) {
            settings.setProperty(PropertiesMatchingNodeLocatorService.PROP_CONFIGURATION, config);
        }
        return settings;
    }

    /**
     * Resolves only the three prefixes in the map. Map.get returns null for any other prefix, such
     * as foo.
     */
    private static String uri(String prefix) {
        return Map.of("briritix", "briritix.model", "nonlife", "nonlife.model", "life", "life.model").get(prefix);
    }

    /**
     * Pairs alternate name and value. Each value is wrapped in a one-element list, and
     * LinkedHashMap keeps the given order. An odd count throws on the last name, because the index
     * i + 1 is out of range.
     */
    private static NodeRef ingest(String type, String name, String... pairs) {
        Map<String, List<String>> metadata = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            metadata.put(pairs[i], List.of(pairs[i + 1]));
        }
        // The content is always the same short text with mime type text/plain; only the type, name
        // and metadata vary between calls.
        return fixture.host.ingest(type, name, "text/plain", "text".getBytes(), "jdoe", metadata);
    }

    private static Object property(NodeRef nodeRef, QName name) {
        return fixture.repository().getProperty(nodeRef, name);
    }

    /** The documents in the store: nodes carrying a document uuid. */
    private static long documents() {
        // Counts every node in the workspace store, including nodes from other tests, so the
        // number is meaningful only as a difference taken within one test.
        return fixture.repository().getNodes(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE).stream()
                .filter(ref -> property(ref, BriritixModel.PROP_BRIRITIX_DOCUMENT_UUID) != null).count();
    }
}

/*
 * Exercises InsuranceFolderStructureStrategy directly, without storing nodes.
 * createStrategySpecificNode maps the line of business, confidentiality and aspects onto the
 * folder names of an InsuranceFoundationDocument. getFolderStructure turns such a document into
 * path segments. The strategy bean is taken from a fixture booted once for the class.
 */
package be.briritix.alfresco.policies.strategies;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import be.briritix.alfresco.BundleFixture;
import be.briritix.alfresco.models.BriritixModel;
import be.briritix.alfresco.policies.model.InsuranceFoundationDocument;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.namespace.QName;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InsuranceFolderStructureStrategyTest {
    /**
     * A fixed node reference that is only passed to the strategy and never stored.
     */
    private static final NodeRef NODE = new NodeRef(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, "strategy-node");

    private static BundleFixture bundle;
    private static InsuranceFolderStructureStrategy strategy;

    @BeforeAll
    static void boot(@TempDir Path jndi) throws Exception {
        bundle = new BundleFixture(jndi);
        strategy = bundle.bean(InsuranceFolderStructureStrategy.class);
    }

    @AfterAll
    static void shutdown() throws Exception {
        bundle.close();
    }

    /**
     * Builds the document from just the line of business and confidentiality properties, plus the
     * given aspects.
     */
    private static InsuranceFoundationDocument document(String lineOfBusiness, String confidentiality,
            Set<QName> aspects) {
        Map<QName, Serializable> properties = new HashMap<>();
        properties.put(BriritixModel.PROP_BRIRITIX_LINE_OF_BUSINESS, lineOfBusiness);
        properties.put(BriritixModel.PROP_BRIRITIX_CONFIDENTIALITY, confidentiality);
        return strategy.createStrategySpecificNode(NODE, properties, aspects);
    }

    @Test
    void confidentialityComesFromFraudThenMedicalThenTheProperty() {
        // The fraud aspect wins even when medical is also present, and medical wins over the
        // confidentiality property.
        assertEquals("Fraud", document("LIFE", "PUBLIC", Set.of(BriritixModel.ASPECT_BRIRITIX_MEDICAL,
                BriritixModel.ASPECT_BRIRITIX_FRAUD)).getConfidentiality());
        assertEquals("Medical", document("LIFE", "PUBLIC", Set.of(BriritixModel.ASPECT_BRIRITIX_MEDICAL))
                .getConfidentiality());
        // Both "non-public" and a missing value give "Non Public"; "STRICTLY_CONFIDENTIAL" becomes
        // "Strictly Confidential".
        assertEquals("Non Public", document("LIFE", "non-public", Set.of()).getConfidentiality());
        assertEquals("Non Public", document("LIFE", null, Set.of()).getConfidentiality());
        assertEquals("Strictly Confidential", document("LIFE", "STRICTLY_CONFIDENTIAL", Set.of())
                .getConfidentiality());
    }

    @Test
    void lineOfBusinessNamesTheTopFolderAndMustBeKnown() {
        // LIFE and LIFE_LEGACY both map to the "Life Legacy" top folder.
        assertEquals("Life Legacy", document("LIFE", "PUBLIC", Set.of()).getLineOfBusiness());
        assertEquals("Life Legacy", document("LIFE_LEGACY", "PUBLIC", Set.of()).getLineOfBusiness());
        assertEquals("Common-NonLife", document("COMMON_NONLIFE", "PUBLIC", Set.of()).getLineOfBusiness());
        // Lower-case "life" is refused with IllegalArgumentException, but the empty string with
        // IllegalStateException.
        assertThrows(IllegalArgumentException.class, () -> document("life", "PUBLIC", Set.of()));
        assertThrows(IllegalStateException.class, () -> document("", "PUBLIC", Set.of()));
    }

    @Test
    void managementCreatorsGetTheirOwnFolderBeforeTheDate() {
        // Calendar months count from zero, so 2 is March: 2026-03-05 07:30 yields "2026", "03-05",
        // "07".
        Date created = new GregorianCalendar(2026, 2, 5, 7, 30).getTime();
        assertArrayEquals(new String[] {"Partner", "Public", "2026", "03-05", "07"}, strategy.getFolderStructure(
                new InsuranceFoundationDocument(NODE, "a", "Partner", "Public", created, "jdoe")));
        // For creator mgt_boss a folder named after the creator sits between confidentiality and
        // year; for jdoe there is none.
        assertArrayEquals(new String[] {"Partner", "Public", "mgt_boss", "2026", "03-05", "07"},
                strategy.getFolderStructure(
                        new InsuranceFoundationDocument(NODE, "a", "Partner", "Public", created, "mgt_boss")));
    }
}

/*
 * Exercises the document behaviours end to end against one repository that BundleFixture boots for
 * the whole class. The tests cover refusal of an unknown line of business, aspects added from
 * carried properties, filing into the folder tree, clearing of the owner, delete rights per target
 * system and the mandatory-property integrity check. Each test creates documents with its own
 * uuids through bundle.create, so the tests share the repository without clashing. boot must run
 * before any test, and shutdown closes the fixture once after the last one.
 */
package be.briritix.alfresco.policies.behaviours;

import static be.briritix.alfresco.BundleFixture.document;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.briritix.alfresco.BundleFixture;
import be.briritix.alfresco.models.BriritixModel;
import be.briritix.alfresco.models.NonlifeModel;
import be.briritix.alfresco.policies.services.FolderService;

import java.io.Serializable;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.model.ContentModel;
import org.alfresco.repo.security.permissions.AccessDeniedException;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.namespace.QName;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Repository;

class BehavioursTest {
    /**
     * Shared by every test; set once in boot and closed in shutdown.
     */
    private static BundleFixture bundle;
    private static Repository repository;

    @BeforeAll
    static void boot(@TempDir Path jndi) throws Exception {
        // The JUnit temporary directory is handed to the fixture as its JNDI directory.
        bundle = new BundleFixture(jndi);
        repository = bundle.repository();
    }

    @AfterAll
    static void shutdown() throws Exception {
        bundle.close();
    }

    @Test
    void validationRefusesAnUnknownLineOfBusinessAndAddsTheAspectsOfTheCarriedProperties() {
        // An unknown line of business is refused with IllegalArgumentException while the document
        // is created.
        RuntimeException refused = assertThrows(IllegalArgumentException.class, () -> bundle.create("jdoe",
                BriritixModel.TYPE_BRIRITIX_DOCUMENT, document("validate-bad", "INSURANCE")));
        assertTrue(refused.getMessage().contains("lineOfBusiness 'INSURANCE' is not one of"), refused.getMessage());
        // The refused create must leave no document behind.
        assertFalse(bundle.holdsDocument("validate-bad"));

        // Carrying a box id should add only the archive-info aspect; the scanning aspect stays off
        // because none of its properties are given.
        NodeRef valid = bundle.create("jdoe", BriritixModel.TYPE_BRIRITIX_DOCUMENT,
                document("validate-good", "LIFE", BriritixModel.PROP_BRIRITIX_BOX_ID, "B-17"));
        assertTrue(repository.getAspects(valid).contains(BriritixModel.ASPECT_BRIRITIX_ARCHIVE_INFO));
        assertFalse(repository.getAspects(valid).contains(BriritixModel.ASPECT_BRIRITIX_SCANNING));
    }

    @Test
    void filesTheDocumentUnderItsUuidInTheFolderStructure() {
        NodeRef nodeRef = bundle.create("jdoe", NonlifeModel.TYPE_NONLIFE_LEGACY_DOCUMENT,
                document("file-me", "NON_LIFE_LEGACY", BriritixModel.PROP_BRIRITIX_CONFIDENTIALITY, "PUBLIC"));

        // The folder path ends in the creation date's year/month-day/hour, so the expected part is
        // built with the same pattern; a document created 2026-03-05 07:30 gives "2026/03-05/07".
        String hour = new SimpleDateFormat("yyyy/MM-dd/HH")
                .format((Date) repository.getProperty(nodeRef, ContentModel.PROP_CREATED));
        String path = repository.getDisplayPath(nodeRef);
        // PUBLIC confidentiality files under "Public"; the segment before the uuid is any integer,
        // possibly negative, so the regex accepts -?\d+.
        assertTrue(path.matches("/Company Home/Non Life Legacy/Public/" + hour + "/-?\\d+/" + nodeRef.getId()), path);
        // The node is renamed to its own id, and the name the fixture gave it moves to the
        // original-file-name property.
        assertEquals(nodeRef.getId(), repository.getProperty(nodeRef, ContentModel.PROP_NAME));
        assertEquals("file-me.pdf", repository.getProperty(nodeRef, BriritixModel.PROP_BRIRITIX_ORIGINAL_FILE_NAME));
    }

    @Test
    void filingIsRefusedWithoutWriteOnTheConfidentialityFolder() {
        // The Life Legacy/Medical folder is made up front so that write can be denied on it for
        // intern before any filing happens.
        NodeRef medical = bundle.bean(FolderService.class).retrieveOrCreateFolderStructure(null, "Life Legacy", "Medical");
        bundle.host.setPermission(medical, "intern", "Write", false);

        // Without the medical aspect a LIFE document files under "Non Public", which intern may
        // still write.
        NodeRef allowed = bundle.create("intern", BriritixModel.TYPE_BRIRITIX_DOCUMENT, document("intern-ok", "LIFE"));
        assertTrue(repository.getDisplayPath(allowed).startsWith("/Company Home/Life Legacy/Non Public/"));
        AlfrescoRuntimeException refused = assertThrows(AlfrescoRuntimeException.class,
                () -> bundle.host.inTransaction("intern", () -> {
                    NodeRef nodeRef = bundle.createInTransaction(BriritixModel.TYPE_BRIRITIX_DOCUMENT,
                            document("intern-medical", "LIFE_LEGACY"));
                    repository.addAspect(nodeRef, BriritixModel.ASPECT_BRIRITIX_MEDICAL, null);
                    return nodeRef;
                }));
        assertTrue(refused.getCause() instanceof AccessDeniedException, refused.toString());
    }

    @Test
    void clearsTheOwner() {
        NodeRef nodeRef = bundle.create("jdoe", BriritixModel.TYPE_BRIRITIX_DOCUMENT,
                document("owned", "COMMON", ContentModel.PROP_OWNER, "jdoe"));
        // An owner carried in at creation ends up as the empty string.
        assertEquals("", repository.getProperty(nodeRef, ContentModel.PROP_OWNER));
    }

    @Test
    void onlyListedUsersAndAdminsDeleteDocumentsOfAProtectedSystem() {
        // Created by admin with target system CLAIMS, whose documents only some users may delete.
        NodeRef claim = bundle.create("admin", BriritixModel.TYPE_BRIRITIX_DOCUMENT,
                document("claim-1", "NON_LIFE", BriritixModel.PROP_BRIRITIX_TARGET_SYSTEM_NAME, "CLAIMS"));
        // jdoe is refused, and the node must still exist afterwards.
        assertThrows(AccessDeniedException.class, () -> delete("jdoe", claim));
        assertTrue(repository.exists(claim));

        // mgt_claims may delete the document; deletion moves it to the archive store under the
        // same id.
        delete("mgt_claims", claim);
        assertFalse(repository.exists(claim));
        assertTrue(repository.exists(new NodeRef(StoreRef.STORE_REF_ARCHIVE_SPACESSTORE, claim.getId())));

        // admin may delete a CLAIMS document too, while a POLICY document is not protected, so
        // jdoe deletes it without error.
        delete("admin", bundle.create("admin", BriritixModel.TYPE_BRIRITIX_DOCUMENT,
                document("claim-2", "NON_LIFE", BriritixModel.PROP_BRIRITIX_TARGET_SYSTEM_NAME, "CLAIMS")));
        delete("jdoe", bundle.create("admin", BriritixModel.TYPE_BRIRITIX_DOCUMENT,
                document("policy-1", "NON_LIFE", BriritixModel.PROP_BRIRITIX_TARGET_SYSTEM_NAME, "POLICY")));
    }

    /**
     * Runs the deletion as the given user in its own transaction; null is returned only because
     * inTransaction expects a result.
     */
    private static void delete(String user, NodeRef nodeRef) {
        bundle.host.inTransaction(user, () -> {
            repository.deleteNode(nodeRef);
            return null;
        });
    }

    @Test
    void theIntegrityCheckRefusesADocumentWithoutItsMandatoryUuid() {
        Map<QName, Serializable> properties = document("x", "COMMON");
        // Dropping the uuid makes the integrity check refuse the document. The message names the
        // property in its full {namespace}name form.
        properties.remove(BriritixModel.PROP_BRIRITIX_DOCUMENT_UUID);
        AlfrescoRuntimeException refused = assertThrows(AlfrescoRuntimeException.class,
                () -> bundle.create("jdoe", BriritixModel.TYPE_BRIRITIX_DOCUMENT, properties));
        assertTrue(refused.getMessage().contains("Mandatory property {briritix.model}documentUuid"), refused.getMessage());
    }
}

/*
 * Checks how changes made in one transaction are recorded in the transaction-bound map under
 * TransactionStore.KEY_NODES_HANDLED_IN_TRANSACTION. The map keeps one EventType per node, chosen
 * by the priority rules that hasHigherPriorityThan expresses. Changes to the ignored thumbnail
 * properties, as sorted out by OnUpdatePropertiesFilter, are not recorded. recorded() reads the
 * live map only when called inside a transaction, so its checks run within inTransaction.
 */
package be.briritix.alfresco.policies.transaction;

import static be.briritix.alfresco.BundleFixture.document;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.briritix.alfresco.BundleFixture;
import be.briritix.alfresco.models.BriritixModel;
import be.briritix.alfresco.models.LifeModel;
import be.briritix.alfresco.policies.model.EventType;
import be.briritix.alfresco.policies.util.OnUpdatePropertiesFilter;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.transaction.TransactionalResourceHelper;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.QName;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TransactionStoreTest {
    private static BundleFixture bundle;

    @BeforeAll
    static void boot(@TempDir Path jndi) throws Exception {
        bundle = new BundleFixture(jndi);
    }

    @AfterAll
    static void shutdown() throws Exception {
        bundle.close();
    }

    /**
     * Reads the map bound to the current transaction, holding what the behaviours recorded so far.
     */
    private static Map<NodeRef, EventType> recorded() {
        return TransactionalResourceHelper.getMap(TransactionStore.KEY_NODES_HANDLED_IN_TRANSACTION);
    }

    @Test
    void recordsTheStrongestEventPerDocumentAndIgnoresOtherTypesAndThumbnailChanges() {
        // Both are created and committed beforehand, so the transaction below sees them as
        // existing nodes.
        NodeRef kept = bundle.create("jdoe", BriritixModel.TYPE_BRIRITIX_DOCUMENT, document("txn-kept", "COMMON"));
        NodeRef deleted = bundle.create("jdoe", BriritixModel.TYPE_BRIRITIX_DOCUMENT, document("txn-deleted", "COMMON"));

        bundle.host.inTransaction("jdoe", () -> {
            NodeRef created = bundle.createInTransaction(LifeModel.TYPE_LIFE_DOCUMENT, document("txn-new", "LIFE"));
            // An update after a create in the same transaction keeps the node recorded as CREATE.
            bundle.repository().setProperty(created, ContentModel.PROP_TITLE, "updated after create");
            // Plain content is not a document type, so it is never recorded.
            bundle.createInTransaction(ContentModel.TYPE_CONTENT, document("txn-plain", "LIFE"));
            // A change only to the thumbnail name is ignored and records nothing for kept.
            bundle.repository().setProperty(kept, ContentModel.PROP_THUMBNAIL_NAME, "doclib");
            // Updating and then deleting the same node leaves DELETE, the stronger event.
            bundle.repository().setProperty(deleted, ContentModel.PROP_TITLE, "updated before delete");
            bundle.repository().deleteNode(deleted);
            assertEquals(Map.of(created, EventType.CREATE, deleted, EventType.DELETE), recorded());

            // A title change does count, so kept is now recorded as UPDATE.
            bundle.repository().setProperty(kept, ContentModel.PROP_TITLE, "a real update");
            assertEquals(EventType.UPDATE, recorded().get(kept));
            return null;
        });
    }

    @Test
    void deleteOutranksCreateWhichOutranksUpdate() {
        // The order is DELETE over CREATE over UPDATE, and an event never outranks itself.
        assertTrue(EventType.DELETE.hasHigherPriorityThan(EventType.CREATE));
        assertTrue(EventType.CREATE.hasHigherPriorityThan(EventType.UPDATE));
        assertFalse(EventType.UPDATE.hasHigherPriorityThan(EventType.CREATE));
        assertFalse(EventType.CREATE.hasHigherPriorityThan(EventType.CREATE));
    }

    @Test
    void onlyChangesBeyondTheIgnoredPropertiesCount() {
        // Name stays, thumbnail name changes, failed-thumbnail time appears and title disappears
        // between before and after.
        Map<QName, Serializable> before = new HashMap<>(Map.of(ContentModel.PROP_NAME, "a",
                ContentModel.PROP_THUMBNAIL_NAME, "doclib", ContentModel.PROP_TITLE, "gone"));
        Map<QName, Serializable> after = new HashMap<>(Map.of(ContentModel.PROP_NAME, "a",
                ContentModel.PROP_THUMBNAIL_NAME, "imgpreview", ContentModel.PROP_FAILED_THUMBNAIL_TIME, new Date()));
        List<QName> ignored = List.of(ContentModel.PROP_THUMBNAIL_NAME, ContentModel.PROP_FAILED_THUMBNAIL_TIME);

        // Only the removed title differs once the two ignored properties are left out.
        assertEquals(List.of(ContentModel.PROP_TITLE),
                OnUpdatePropertiesFilter.getEntriesThatDifferWithoutIgnored(before, after, ignored));
        // Putting the title back leaves no counted difference, so the result is empty.
        after.put(ContentModel.PROP_TITLE, "gone");
        assertEquals(List.of(), OnUpdatePropertiesFilter.getEntriesThatDifferWithoutIgnored(before, after, ignored));
    }
}

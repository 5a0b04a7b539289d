package be.briritix.alfresco.policies;

import be.briritix.alfresco.models.BriritixModel;
import be.briritix.alfresco.policies.model.EventType;
import be.briritix.alfresco.policies.transaction.TransactionStore;
import be.briritix.alfresco.policies.util.OnUpdatePropertiesFilter;

import com.github.dynamicextensionsalfresco.behaviours.annotations.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.node.NodeServicePolicies;
import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.namespace.QName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered on briritix:document with commit-time firing, so each callback records an event for
 * the transaction rather than acting straight away; the behaviours read these recorded events
 * later.
 */
@com.github.dynamicextensionsalfresco.behaviours.annotations.Behaviour(value = "briritix:document", event = Event.COMMIT)
public class StoreNodeEventsInTransactionPolicy implements NodeServicePolicies.OnCreateNodePolicy,
        NodeServicePolicies.OnUpdatePropertiesPolicy, NodeServicePolicies.BeforeDeleteNodePolicy {
    private static final Logger LOGGER = LoggerFactory.getLogger(StoreNodeEventsInTransactionPolicy.class);

    private static final String MSG_CS_NOT_SUPPORTED = "Content store not supported: {}";

    private final NodeService nodeService;
    private final DictionaryService dictionaryService;
    private final TransactionStore transactionStore;

    /**
     * Properties whose change alone does not count as an update. Thumbnail bookkeeping writes
     * these, and without this list every thumbnail run would record an UPDATE event.
     */
    private final List<QName> propertiesToIgnoreOnUpdate;
    
    public StoreNodeEventsInTransactionPolicy(NodeService nodeService,
                                              DictionaryService dictionaryService,
                                              TransactionStore transactionStore) {
        this.nodeService = nodeService;
        this.dictionaryService = dictionaryService;
        this.transactionStore = transactionStore;
        
        // Properties to ignore on update
        this.propertiesToIgnoreOnUpdate = new ArrayList<QName>();
        
        this.propertiesToIgnoreOnUpdate.add(ContentModel.PROP_THUMBNAIL_NAME);
        this.propertiesToIgnoreOnUpdate.add(ContentModel.PROP_FAILED_THUMBNAIL_TIME);
        this.propertiesToIgnoreOnUpdate.add(ContentModel.PROP_LAST_THUMBNAIL_MODIFICATION_DATA);
    }

    @Override
    public void beforeDeleteNode(NodeRef nodeRef) {
        // Store check comes first so that nodes in stores other than workspace, archive or
        // versionStore are never looked up in the node service.
        if(hasInvalidContentStore(nodeRef)) {
            LOGGER.debug(MSG_CS_NOT_SUPPORTED, nodeRef);
            return;
        }
        
        // The event is recorded only if the node still exists, is not marked deleted and is a
        // briritix:document subtype.
        processNodeToSaveInTransaction(nodeRef, EventType.DELETE);
    }

    @Override
    public void onCreateNode(ChildAssociationRef childAssociationRef) {
        if(hasInvalidContentStore(childAssociationRef.getChildRef())) {
            LOGGER.debug(MSG_CS_NOT_SUPPORTED, childAssociationRef.getChildRef());
            return;
        }
        
        // The child side of the association is the new node; the parent is never recorded.
        processNodeToSaveInTransaction(childAssociationRef.getChildRef(), EventType.CREATE);
    }

    @Override
    public void onUpdateProperties(NodeRef nodeRef, Map<QName, Serializable> before, Map<QName, Serializable> after) {
        if(hasInvalidContentStore(nodeRef)) {
            LOGGER.debug(MSG_CS_NOT_SUPPORTED, nodeRef);
            return;
        }
        
        // Do not trigger update when only ignored properties changed
        List<QName> changedProps = OnUpdatePropertiesFilter.getEntriesThatDifferWithoutIgnored(before, after, 
                this.propertiesToIgnoreOnUpdate);
        // An empty list means every changed key was in the ignore list, so no event is stored for
        // this change.
        if (changedProps.isEmpty()) {
            LOGGER.debug("No relevant properties updated, ignoring behavior");
            return;
        }
        
        processNodeToSaveInTransaction(nodeRef, EventType.UPDATE);
    }

    private void processNodeToSaveInTransaction(NodeRef nodeRef, EventType type) {
        LOGGER.debug("Processing node that should be saved in transaction. NodeRef: '{}', EventType: '{}'", nodeRef,
                type);

        // A node can be gone by the time the commit-time callback runs, so existence is checked
        // before any type lookup.
        if (!nodeService.exists(nodeRef)) {
            LOGGER.debug("Node '{}' does not exists", nodeRef);
            return;
        }

        if (nodeService.getNodeStatus(nodeRef).isDeleted()) {
            LOGGER.debug("Node '{}' is deleted", nodeRef);
            return;
        }

        QName nodeType = nodeService.getType(nodeRef);
        // isSubClass also accepts briritix:document itself, so both the type and its subtypes are
        // recorded.
        if (!dictionaryService.isSubClass(nodeType, BriritixModel.TYPE_BRIRITIX_DOCUMENT)) {
            LOGGER.debug("Node '{}' has incorrect type: '{}'", nodeRef, nodeType);
            return;
        }

        transactionStore.saveNodeEventInTransaction(nodeRef, type);
        LOGGER.debug("Done adding node {} for event type {}", nodeRef, type);
    }

    /**
     * Certain content stores are not supported by our policies. Nodes in other
     * stores need to be skipped early.
     * 
     * Supported are the workspace and archive protocols and 'versionStore'.
     * 
     * @param nodeRef
     *            NodeRef
     * @return true if the store of the node is not supported, otherwise false
     */
    private boolean hasInvalidContentStore(NodeRef nodeRef) {
        String protocol = nodeRef.getStoreRef().getProtocol();
        if (Objects.equals(protocol, StoreRef.STORE_REF_WORKSPACE_SPACESSTORE.getProtocol())) {
            return false;
        }
        if (Objects.equals(protocol, StoreRef.STORE_REF_ARCHIVE_SPACESSTORE.getProtocol())) {
            return false;
        }
        if (Objects.equals(protocol, "versionStore")) {
            return false;
        }

        return true;
    }
}

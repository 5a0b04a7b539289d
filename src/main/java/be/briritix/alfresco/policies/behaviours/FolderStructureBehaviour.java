/*
 * Moves created or updated documents into a folder structure chosen by the strategy, renaming them
 * to their node UUID on the way when allowed. processSupportedEvents turns each node into a
 * strategy-specific document, groups the documents by the parent folder the strategy picks, and
 * calls moveNode for each one with the current transaction id. moveNode settles the final name
 * first, then resolves or creates the target folder. It skips the move when that name is already
 * taken there or the node already sits under the same leading path. Any failure surfaces as an
 * AlfrescoRuntimeException.
 */
package be.briritix.alfresco.policies.behaviours;

import be.briritix.alfresco.models.BriritixModel;
import be.briritix.alfresco.policies.Behaviour;
import be.briritix.alfresco.policies.model.EventType;
import be.briritix.alfresco.policies.model.FoundationDocument;
import be.briritix.alfresco.policies.model.ParentFolder;
import be.briritix.alfresco.policies.services.FolderService;
import be.briritix.alfresco.policies.strategies.FolderStructureStrategy;
import be.briritix.alfresco.policies.transaction.TransactionStore;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.model.ContentModel;
import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.Path;
import org.alfresco.service.namespace.QName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Files documents into a folder chosen by the strategy. New documents may be renamed to their node
 * UUID first, and the original name is kept in briritix original-file-name.
 */
public class FolderStructureBehaviour<T extends FoundationDocument> extends Behaviour {
    private static final Logger LOGGER = LoggerFactory.getLogger(FolderStructureBehaviour.class);

    private final NodeService nodeService;
    private final FolderService pvFolderService;

    private final FolderStructureStrategy<T> folderStrategy;

    private final TransactionStore transactionStore;

    public FolderStructureBehaviour(NodeService nodeService, FolderService folderService,
            FolderStructureStrategy<T> folderStrategy, TransactionStore transactionStore) {
        Objects.requireNonNull(nodeService);
        Objects.requireNonNull(folderService);
        Objects.requireNonNull(folderStrategy);
        Objects.requireNonNull(transactionStore);

        this.nodeService = nodeService;
        this.pvFolderService = folderService;
        this.folderStrategy = folderStrategy;
        this.transactionStore = transactionStore;
    }

    @Override
    protected void processSupportedEvents(Map<NodeRef, EventType> nodesInEvent) {
        LOGGER.debug("FolderStructureBehaviour triggered");

        try {
            // The transaction id is read once and passed to getAggregateFolder for every document,
            // so all documents in one call get the aggregate folder for the same id.
            String txnId = transactionStore.getTransactionId();

            // Only the node refs are used, so CREATE and UPDATE events are handled alike;
            // documents whose ParentFolder values are equal by equals and hashCode share one list.
            Map<ParentFolder, List<T>> parentGroups = filterAndGroupNodesByParent(nodesInEvent);

            for (Map.Entry<ParentFolder, List<T>> group : parentGroups.entrySet()) {
                LOGGER.debug("Processing {} nodes for path: {}", group.getValue().size(), group.getKey());

                ParentFolder parent = group.getKey();
                for (T document : group.getValue()) {
                    LOGGER.debug("Processing node to move: {}", document.getNodeRef().getId());
                    moveNode(parent, document, txnId);
                }
            }
        } catch (Exception e) {
            // The first failing document ends the loop, so later documents are not moved; the
            // exception, even one moveNode already wrapped, is wrapped again with every node and
            // event of the call in the message.
            throw new AlfrescoRuntimeException(String.format("Failed to move nodes %s for events %s",
                    nodesInEvent.keySet(), nodesInEvent.values()), e);
        }
    }

    @Override
    public List<EventType> getSupportedEvents() {
        return Arrays.asList(EventType.CREATE, EventType.UPDATE);
    }

    private Map<ParentFolder, List<T>> filterAndGroupNodesByParent(Map<NodeRef, EventType> nodesInEvent) {
        return nodesInEvent.keySet().stream().map(folderStrategy::createStrategySpecificNode)
                .collect(Collectors.groupingBy(folderStrategy::getParentFolder));
    }

    private void moveNode(ParentFolder parent, T document, String txnId) {
        try {
            NodeRef nodeRef = document.getNodeRef();
            // The name is settled first because getFoundationName may rename the node and save its
            // properties, so a node can end up renamed even when the move below is skipped.
            String name = getFoundationName(document);

            NodeRef folder = pvFolderService.retrieveOrCreateFolderStructure(parent.getNodeRef(),
                    folderStrategy.getAggregateFolder(parent, txnId));

            // The collision check uses the name just settled, so a node renamed from report.pdf to
            // its UUID is looked up by the UUID. A child with that name ends the method either
            // way, and another node holding it is only logged, not thrown.
            if (checkIfNodeExists(folder, nodeRef, name)) {
                return;
            }

            if (!moveRequired(folder, nodeRef)) {
                return;
            }

            // The child association gets the node id as its local name in the briritix.model
            // namespace, whatever cm:name is.
            nodeService.moveNode(nodeRef, folder, ContentModel.ASSOC_CONTAINS,
                    QName.createQName("briritix.model", nodeRef.getId()));
            LOGGER.debug("Successfully moved file {} to folder {}", document.getName(), folder);
        } catch (Exception e) {
            throw new AlfrescoRuntimeException("Failed to move node '" + document.getNodeRef()
                    + "' to new folder structure", e);
        }
    }

    /**
     * One properties map serves both the rename decision and the rename itself; renameDocument
     * edits that map and writes the whole map back.
     */
    private String getFoundationName(T document) {
        NodeRef nodeRef = document.getNodeRef();
        Map<QName, Serializable> properties = nodeService.getProperties(nodeRef);

        if (canRename(nodeRef, properties)) {
            return renameDocument(nodeRef, properties);
        } else {
            return document.getName();
        }
    }

    /**
     * Returns true both when the node itself is already there and when another node holds the
     * name; only the log level differs.
     */
    private boolean checkIfNodeExists(NodeRef targetFolder, NodeRef nodeRef, String name) {
        NodeRef existingNode = nodeService.getChildByName(targetFolder, ContentModel.ASSOC_CONTAINS, name);

        if (existingNode == null) {
            return false;
        }

        if (existingNode.equals(nodeRef)) {
            LOGGER.debug("File {} already in correct folder: {}", name, targetFolder);
        } else {
            LOGGER.error("File {} already exists in folder {}", name, targetFolder);
        }

        return true;
    }

    private boolean moveRequired(NodeRef targetFolder, NodeRef nodeRef) {
        // A missing primary parent, parent ref or path on either side counts as needing a move.
        ChildAssociationRef currentParentAssoc = nodeService.getPrimaryParent(nodeRef);
        if (currentParentAssoc == null) {
            return true;
        }

        NodeRef currentParent = currentParentAssoc.getParentRef();
        if (currentParent == null) {
            return true;
        }

        Path currentParentPath = nodeService.getPath(currentParent);
        Path destinationPath = nodeService.getPath(targetFolder);

        if (currentParentPath == null) {
            return true;
        }

        if (destinationPath == null) {
            return true;
        }

        // At most the first four path elements are compared. Example: paths of 6 and 5 elements
        // give a range of 4, so if those 4 match the node stays put even though deeper elements
        // differ; a 2-element path gives a range of 2 and forces a move.
        int shortestPathSize = Math.min(currentParentPath.size(), destinationPath.size());
        int rangeToCheck = Math.min(shortestPathSize, 4);

        if (rangeToCheck < 3) { // Paths with fewer than three elements are always moved
            return true;
        }

        for (int i = 0; i < rangeToCheck; ++i) {
            if (!Objects.equals(currentParentPath.get(i), destinationPath.get(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Both names are read before anything changes, so a missing cm:name or node UUID throws
     * IllegalArgumentException with nothing written. The old name goes into the original-file-name
     * property and cm:name becomes the UUID.
     */
    private String renameDocument(NodeRef nodeRef, Map<QName, Serializable> properties) {
        String currentFileName = getFileName(nodeRef, properties);
        String documentUUID = getUUID(nodeRef, properties);

        LOGGER.debug("Renaming '{}' to '{}'", currentFileName, documentUUID);

        properties.put(BriritixModel.PROP_BRIRITIX_ORIGINAL_FILE_NAME, currentFileName);
        properties.put(ContentModel.PROP_NAME, documentUUID);

        nodeService.setProperties(nodeRef, properties);

        return documentUUID;
    }

    /**
     * Renaming is allowed when no original name is stored or it equals the current name. Example:
     * original and current both report.pdf gives true; original report.pdf with the current name
     * already the UUID gives false, and the document's own name is used instead.
     */
    private boolean canRename(NodeRef nodeRef, Map<QName, Serializable> properties) {
        // Nodes that already store a different original file name have been renamed before and are not renamed again
        String currentFileName = getFileName(nodeRef, properties);

        String originalName = (String) properties.get(BriritixModel.PROP_BRIRITIX_ORIGINAL_FILE_NAME);
        if (StringUtils.isEmpty(originalName) || Objects.equals(currentFileName, originalName)) {
            return true;
        }

        LOGGER.warn("Original filename already set to {}, current file name {}, not overwriting?", originalName,
                currentFileName);

        return false;
    }

    private String getUUID(NodeRef nodeRef, Map<QName, Serializable> properties) {
        // This value becomes the new cm:name; a missing or empty node UUID throws, which moveNode
        // wraps.
        String documentUUID = (String) properties.get(ContentModel.PROP_NODE_UUID);

        if (StringUtils.isEmpty(documentUUID)) {
            LOGGER.error("Unable to get property {} from node {}, value is null or empty.",
                    ContentModel.PROP_NODE_UUID, nodeRef);
            throw new IllegalArgumentException("Unable to rename node, " + ContentModel.PROP_NODE_UUID
                    + " cannot be null or empty!");
        }

        return documentUUID;
    }

    private String getFileName(NodeRef nodeRef, Map<QName, Serializable> properties) {
        // Called by both canRename and renameDocument, so a missing or empty cm:name already
        // throws during the rename decision.
        String currentFileName = (String) properties.get(ContentModel.PROP_NAME);

        if (StringUtils.isEmpty(currentFileName)) {
            LOGGER.error("Unable to get property {} from node {}, value is null or empty.", ContentModel.PROP_NAME,
                    nodeRef);
            throw new IllegalArgumentException(
                    "Unable to rename node, " + ContentModel.PROP_NAME + " cannot be null or empty!");
        }

        return currentFileName;
    }
}

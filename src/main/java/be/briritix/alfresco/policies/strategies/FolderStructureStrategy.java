package be.briritix.alfresco.policies.strategies;

import be.briritix.alfresco.policies.model.FoundationDocument;
import be.briritix.alfresco.policies.model.ParentFolder;

import org.alfresco.service.cmr.repository.NodeRef;

/**
 * Folder layout for one document type: parent path, aggregate subfolder and the document built
 * from a node.
 */
public interface FolderStructureStrategy<T extends FoundationDocument> {
    /**
     * Generate the aggregate folder
     *
     * @param parent The parent folder
     * @param txnId The transaction id
     * @return The name of the aggregate folder
     */
    String getAggregateFolder(ParentFolder parent, String txnId);

    /**
     * Get the correct parent structure
     *
     * @param doc The document that has to be used for the classification
     * @return The parentfolder
     */
    ParentFolder getParentFolder(final T doc);


    /**
     * Returns the created document with strategy specific configuration
     */
    T createStrategySpecificNode(final NodeRef childRef);
}

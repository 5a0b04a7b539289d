package be.briritix.alfresco.policies.model;

import org.alfresco.service.cmr.repository.NodeRef;

/**
 * Metadata on a Foundation document that should be generic enough for typical use-cases.
 * Can also be used as the basis for a Line of Business specific class, depending on the need.
 */
public interface FoundationDocument {
	/**
	 * @return The NodeRef of Alfresco Node corresponding to this document.
	 */
	NodeRef getNodeRef();

	/**
	 * Display name of the document; implementations may return whatever was supplied at
	 * construction, including null.
	 */
	String getName();
}

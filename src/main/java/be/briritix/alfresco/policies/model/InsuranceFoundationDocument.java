/*
 * Holds a document's node reference, name and insurance fields (line of business, confidentiality,
 * creation date, creator) in final fields set once by the constructor and read through getters.
 */
package be.briritix.alfresco.policies.model;

import java.util.Date;

import org.alfresco.service.cmr.repository.NodeRef;

/**
 * Metadata on a Foundation document relevant for the insurance Line of Business.
 */
public class InsuranceFoundationDocument implements FoundationDocument {
	private final NodeRef nodeRef;
	private final String name;
	private final String lineOfBusiness;
	private final String confidentiality;
	private final Date dateCreated;
	private final String creator;

	@Override
	public NodeRef getNodeRef() {
		return this.nodeRef;
	}

	@Override public String getName() {
		return this.name;
	}

	public String getLineOfBusiness() {
		return this.lineOfBusiness;
	}

	public String getConfidentiality() {
		return this.confidentiality;
	}

	public Date getDateCreated() {
		return this.dateCreated;
	}

	public String getCreator() {
		return this.creator;
	}

	/**
	 * Stores every argument as given, without null checks, so a getter returns null for any field
	 * passed as null.
	 */
	public InsuranceFoundationDocument(NodeRef nodeRef, String name, String lineOfBusiness, String confidentiality,
			Date dateCreated, String creator) {
		this.nodeRef = nodeRef;
		this.name = name;
		this.lineOfBusiness = lineOfBusiness;
		this.confidentiality = confidentiality;
		this.dateCreated = dateCreated;
		this.creator = creator;
	}
}

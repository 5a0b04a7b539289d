/*
 * Bundles a node's type, property map and aspect set into one value: the adapter builds it, and
 * the validator reads it and wraps it in its result.
 */
package be.briritix.alfresco.metadata;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.alfresco.service.namespace.QName;

/**
 * The metadata of one document: its type, properties and aspects.
 */
public class MetadataDocument {
	private final QName type;
	private final Map<QName, Serializable> properties;
	private final Set<QName> aspects;

	public MetadataDocument(QName type, Map<QName, Serializable> properties, Set<QName> aspects) {
		this.type = type;
		// Kept by reference, not copied, so edits made through getProperties change the caller's
		// map.
		this.properties = properties;
		this.aspects = aspects;
	}

	public QName getType() {
		return type;
	}

	public Map<QName, Serializable> getProperties() {
		return properties;
	}

	public Set<QName> getAspects() {
		return aspects;
	}
}

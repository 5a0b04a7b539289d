/*
 * Fetches one named property of a node from the repository's node service on every call, with no
 * caching and no conversion of the value.
 */
package be.briritix.alfresco.metadata.adapters.alfresco;

import java.io.Serializable;

import org.alfresco.service.ServiceRegistry;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.namespace.QName;
import org.springframework.stereotype.Component;

/**
 * Reads the baggage properties that a document carries on its node.
 */
@Component
public class AlfrescoBaggagePropertyStore {
	private final NodeService nodeService;

	public AlfrescoBaggagePropertyStore(ServiceRegistry serviceRegistry) {
		this.nodeService = serviceRegistry.getNodeService();
	}

	/**
	 * Any QName can be passed, not only a baggage one; the caller chooses which property to read.
	 */
	public Serializable getBaggageProperty(NodeRef nodeRef, QName property) {
		return nodeService.getProperty(nodeRef, property);
	}
}

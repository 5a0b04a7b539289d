package be.briritix.alfresco.metadata.adapters.alfresco;

import be.briritix.alfresco.metadata.MetadataDocument;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.alfresco.service.ServiceRegistry;
import org.alfresco.service.cmr.dictionary.ClassDefinition;
import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.cmr.dictionary.PropertyDefinition;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.namespace.QName;
import org.springframework.stereotype.Component;

/**
 * Reads a node into a {@link MetadataDocument} and gives back what is to be written on the node.
 */
@Component
public class AlfrescoAdapter {
	private final NodeService nodeService;
	private final DictionaryService dictionaryService;

	public AlfrescoAdapter(ServiceRegistry serviceRegistry) {
		// Both services are fetched once, here, and reused for every call.
		this.nodeService = serviceRegistry.getNodeService();
		this.dictionaryService = serviceRegistry.getDictionaryService();
	}

	public MetadataDocument toDocument(NodeRef nodeRef) {
		return new MetadataDocument(nodeService.getType(nodeRef), nodeService.getProperties(nodeRef),
				nodeService.getAspects(nodeRef));
	}

	/**
	 * All properties of the document, to replace the node's properties with.
	 */
	public Map<QName, Serializable> getProperties(MetadataDocument document) {
		// This is a copy, so adding or removing entries in the returned map leaves the document
		// unchanged.
		return new HashMap<>(document.getProperties());
	}

	/**
	 * The aspects that define the properties the document carries.
	 */
	public Set<QName> getAspects(MetadataDocument document) {
		// Properties the dictionary does not know are dropped. Properties defined on a type rather
		// than an aspect yield nothing. Several properties of one aspect give that aspect once.
		// With no properties, the set is empty.
		return document.getProperties().keySet().stream()
				.map(dictionaryService::getProperty)
				.filter(Objects::nonNull)
				.map(PropertyDefinition::getContainerClass)
				.filter(ClassDefinition::isAspect)
				.map(ClassDefinition::getName)
				.collect(Collectors.toSet());
	}
}

/*
 * Runs on create and update events: each node becomes a metadata document, is validated, and then
 * gets its properties rewritten from the validated result plus any aspects that result requires
 * and the node lacks. Writes happen only after throwOnValidationError returns, so if it throws,
 * that node and every later entry in the map are left unwritten.
 */
package be.briritix.alfresco.policies.behaviours;

import be.briritix.alfresco.metadata.MetadataDocument;
import be.briritix.alfresco.metadata.MetadataValidator;
import be.briritix.alfresco.metadata.ValidationResult;
import be.briritix.alfresco.metadata.adapters.alfresco.AlfrescoAdapter;
import be.briritix.alfresco.policies.Behaviour;
import be.briritix.alfresco.policies.model.EventType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.namespace.QName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates a node and updates its properties.
 * Additionally it adds any relevant aspects in case it didn't have them.
 */
public class ValidateBehaviour extends Behaviour {

	private static final Logger LOGGER = LoggerFactory.getLogger(ValidateBehaviour.class);

	private final NodeService nodeService;
	private final AlfrescoAdapter alfrescoAdapter;
	private final MetadataValidator metadataValidator;

	/**
	 * A null collaborator fails at construction with a NullPointerException, not on the first
	 * event.
	 */
	public ValidateBehaviour(NodeService nodeService, AlfrescoAdapter alfrescoAdapter,
			MetadataValidator metadataValidator) {

		Objects.requireNonNull(nodeService);
		Objects.requireNonNull(alfrescoAdapter);
		Objects.requireNonNull(metadataValidator);

		this.nodeService = nodeService;
		this.alfrescoAdapter = alfrescoAdapter;
		this.metadataValidator = metadataValidator;
	}

	@Override
	protected void processSupportedEvents(Map<NodeRef, EventType> nodesInEvent) {
		LOGGER.debug("ValidateBehaviour triggered");
		for (Map.Entry<NodeRef, EventType> entry : nodesInEvent.entrySet()) {
			NodeRef nodeRef = entry.getKey();

			LOGGER.debug("Validating document with nodeRef: {}", nodeRef);
			MetadataDocument metadataDocument = alfrescoAdapter.toDocument(nodeRef);

			ValidationResult result = metadataValidator.process(metadataDocument);
			result.throwOnValidationError();

			// setProperties replaces the node's whole property set with the adapter's mapping of
			// the validated result; it does not merge with existing values.
			nodeService.setProperties(nodeRef, alfrescoAdapter.getProperties(result.getResult()));

			// 1 get aspects from the node ref,
			Set<QName> currentAspects = nodeService.getAspects(nodeRef);

			//2 get which aspects are required
			for (QName aspect : alfrescoAdapter.getAspects(result.getResult())) {
				// 3 add aspects which the node does not already have who are required
				if (!currentAspects.contains(aspect)) {
					// < aspect is missing
					nodeService.addAspect(nodeRef, aspect, null);
				}
			}
		}
	}

	@Override
	public List<EventType> getSupportedEvents() {
		// Delete events are not validated.
		return Arrays.asList(EventType.CREATE, EventType.UPDATE);
	}
}

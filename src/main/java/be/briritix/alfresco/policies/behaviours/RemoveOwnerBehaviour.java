/*
 * Clears the owner property of every created or updated node by writing an empty string to it,
 * with one setProperty call per node.
 */
package be.briritix.alfresco.policies.behaviours;

import be.briritix.alfresco.policies.Behaviour;
import be.briritix.alfresco.policies.model.EventType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.alfresco.model.ContentModel;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveOwnerBehaviour extends Behaviour {
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoveOwnerBehaviour.class);

    private final NodeService nodeService;

    public RemoveOwnerBehaviour(NodeService nodeService) {
        Objects.requireNonNull(nodeService);

        this.nodeService = nodeService;
    }

    @Override
    protected void processSupportedEvents(Map<NodeRef, EventType> nodesInEvent) {
        LOGGER.debug("RemoveOwnerBehaviour triggered");

        // The event type is not read, so every key in the map gets the same treatment, and an
        // empty map changes nothing.
        for (Map.Entry<NodeRef, EventType> eventEntry : nodesInEvent.entrySet()) {
            NodeRef nodeRef = eventEntry.getKey();

            LOGGER.debug("Processing node: {}", nodeRef.getId());

            // the owner is cleared by setting it to an empty string
            nodeService.setProperty(nodeRef, ContentModel.PROP_OWNER, "");
        }
    }

    @Override
    public List<EventType> getSupportedEvents() {
        return Arrays.asList(EventType.CREATE, EventType.UPDATE);
    }
}

/*
 * Base for logic that runs on the node events of a transaction: process keeps only the entries
 * whose event type is listed by getSupportedEvents and hands that filtered copy to
 * processSupportedEvents, so subclasses see only the events they declared.
 */
package be.briritix.alfresco.policies;

import be.briritix.alfresco.policies.model.EventType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.alfresco.service.cmr.repository.NodeRef;

public abstract class Behaviour {

    public void process(Map<NodeRef, EventType> nodesInEvent) {
        // Collectors.toMap throws on null values, so every node in the input must carry a non-null
        // event type.
        processSupportedEvents(nodesInEvent.entrySet().stream().filter(this::isSupportedEventType)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)));
    }

    public abstract List<EventType> getSupportedEvents();

    protected abstract void processSupportedEvents(Map<NodeRef, EventType> nodeEvents);

    private boolean isSupportedEventType(Map.Entry<NodeRef, EventType> entry) {
        return getSupportedEvents().contains(entry.getValue());
    }
}

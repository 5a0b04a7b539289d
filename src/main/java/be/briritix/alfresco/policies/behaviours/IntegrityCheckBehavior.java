/*
 * Runs the repository integrity checker for create and update events; the node map is never read,
 * and any exception the checker raises propagates out of processSupportedEvents.
 */
package be.briritix.alfresco.policies.behaviours;

import be.briritix.alfresco.policies.Behaviour;
import be.briritix.alfresco.policies.model.EventType;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.alfresco.repo.node.integrity.IntegrityChecker;
import org.alfresco.service.cmr.repository.NodeRef;

public class IntegrityCheckBehavior extends Behaviour {
    private final IntegrityChecker integrityChecker;

    public IntegrityCheckBehavior(IntegrityChecker integrityChecker) {
        this.integrityChecker = integrityChecker;
    }

    @Override
    public List<EventType> getSupportedEvents() {
        return Arrays.asList(EventType.CREATE, EventType.UPDATE);
    }

    @Override
    protected void processSupportedEvents(Map<NodeRef, EventType> nodesInEvent) {
        integrityChecker.checkIntegrity();
    }
}

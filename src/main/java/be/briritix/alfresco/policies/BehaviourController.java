/*
 * Runs a fixed list of behaviours over the node events collected in one transaction. The
 * constructor registers the controller with the transaction store through bind, and beforeCommit
 * passes the same event map to each behaviour in the order given to the constructor.
 */
package be.briritix.alfresco.policies;

import be.briritix.alfresco.policies.model.EventType;
import be.briritix.alfresco.policies.transaction.TransactionStore;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.alfresco.service.cmr.repository.NodeRef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BehaviourController {

    private static final Logger LOGGER = LoggerFactory.getLogger(BehaviourController.class);

    private final List<Behaviour> behaviours;

    public BehaviourController(TransactionStore txnStore, Behaviour ... behaviours) {
        Objects.requireNonNull(txnStore);
        Objects.requireNonNull(behaviours);
        LOGGER.debug("BehavioursController constructor called");
        // Keeps the varargs order, which is the order the behaviours run in during beforeCommit.
        this.behaviours = Arrays.asList(behaviours);
        txnStore.bind(this);
    }

    public void beforeCommit(Map<NodeRef, EventType> nodeEventsInCurrentTransaction) {
        Objects.requireNonNull(nodeEventsInCurrentTransaction);
        LOGGER.debug("beforeCommit triggered");
        if(behaviours.isEmpty()) {
            LOGGER.debug("There are no behaviours that need to be triggered on beforeCommit");
            return;
        }
        for (Behaviour behaviour : behaviours) {
            LOGGER.debug("Start processing {}", behaviour.getClass().getCanonicalName());
            // Each behaviour filters the shared map itself; an exception thrown by one stops the
            // loop, so later behaviours do not run.
            behaviour.process(nodeEventsInCurrentTransaction);
            LOGGER.debug("Done processing {}", behaviour.getClass().getCanonicalName());
        }
    }
}

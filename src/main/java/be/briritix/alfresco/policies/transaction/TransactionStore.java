/*
 * Collects, per transaction, the strongest event seen for each node and hands that map to the
 * behaviour controller just before commit, while running a notification session alongside the
 * transaction. saveNodeEventInTransaction registers this object as a listener on the current
 * transaction and records events in a transaction-bound map. beforeCommit opens a session keyed by
 * the transaction id unless notifications are disabled, passes the map to the controller, and then
 * unbinds the map. afterCommit or afterRollback then commits or rolls back that same session. The
 * controller is set only through bind, and every commit that is not read-only uses it.
 */
package be.briritix.alfresco.policies.transaction;

import be.briritix.alfresco.policies.BehaviourController;
import be.briritix.alfresco.policies.model.EventType;
import be.briritix.alfresco.policies.services.notification.NotificationConfig;
import be.briritix.alfresco.policies.services.notification.NotificationService;

import java.util.Map;

import org.alfresco.repo.transaction.TransactionalResourceHelper;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.util.transaction.TransactionListenerAdapter;
import org.alfresco.util.transaction.TransactionSupportUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransactionStore extends TransactionListenerAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(TransactionStore.class);
    /**
     * Key under which the per-transaction node-to-event map is bound, so separate transactions
     * never share entries.
     */
    final static String KEY_NODES_HANDLED_IN_TRANSACTION = "be.briritix.alfresco.policies.TransactionStore.nodes-handled-in-transaction";
    private final NotificationService notificationService;
    private final NotificationConfig notificationConfig;
    private BehaviourController behaviourController;


    public TransactionStore(NotificationService notificationService, NotificationConfig notificationConfig) {
        this.notificationService = notificationService;
        this.notificationConfig = notificationConfig;
    }

    public void saveNodeEventInTransaction(final NodeRef nodeRef, final EventType eventType) {
        // Runs on every save, so the listener is attached to whichever transaction is current when
        // an event arrives.
        TransactionSupportUtil.bindListener(this, 0);
        // The helper returns the map bound to the current transaction under this key and creates
        // an empty one on first use.
        Map<NodeRef, EventType> nodeEventsSavedInTransaction = TransactionalResourceHelper.getMap(KEY_NODES_HANDLED_IN_TRANSACTION);
        EventType currentEventTypeSavedInTransaction = nodeEventsSavedInTransaction.get(nodeRef);
        // The first event for a node is stored as is. A later event replaces it only if it has
        // strictly higher priority, so an event of equal priority keeps the earlier one.
        if (currentEventTypeSavedInTransaction == null) {
            nodeEventsSavedInTransaction.put(nodeRef, eventType);
        } else {
            if (eventType.hasHigherPriorityThan(currentEventTypeSavedInTransaction)) {
                nodeEventsSavedInTransaction.put(nodeRef, eventType);
            }
        }
    }

    public void bind(final BehaviourController behaviourController) {
        this.behaviourController = behaviourController;
    }

    @Override
    public void beforeCommit(boolean readOnly) {
        LOGGER.debug("TransactionStore.beforeCommit triggered");

        // Read-only commits return before the try block, so the finally that unbinds the map does
        // not run for them.
        if (readOnly) {
            LOGGER.debug("TransactionStore.beforeCommit triggered in readOnly mode, returning.");
            return;
        }
        try {
            LOGGER.debug("Start processing beforeCommit");
            if (notificationConfig.isNotificationBehaviourDisabled()) {
                LOGGER.debug("NotificationBehaviour is disabled!");
            } else {
                notificationService.createSession(this.getTransactionId());
            }
            // Reads the same transaction-bound map that saveNodeEventInTransaction fills, holding
            // at most one event per node.
            behaviourController.beforeCommit(TransactionalResourceHelper.getMap(KEY_NODES_HANDLED_IN_TRANSACTION));
            LOGGER.debug("Done processing beforeCommit");
        } finally {
            // Runs even when the controller throws, so the map is released in both outcomes.
            TransactionSupportUtil.unbindResource(KEY_NODES_HANDLED_IN_TRANSACTION);
        }
    }

    @Override
    public void afterCommit() {
        if (notificationConfig.isNotificationBehaviourDisabled()) {
            LOGGER.debug("NotificationBehaviour is disabled!");
            return;
        }
        // Uses the transaction id under which beforeCommit created the session.
        notificationService.commitSession(this.getTransactionId());
    }

    @Override
    public void afterRollback() {
        if (notificationConfig.isNotificationBehaviourDisabled()) {
            LOGGER.debug("NotificationBehaviour is disabled!");
            return;
        }
        notificationService.rollBackSession(this.getTransactionId());
    }

    /**
     * Returns the id of the transaction bound to the calling thread.
     */
    public String getTransactionId() {
        return TransactionSupportUtil.getTransactionId();
    }
}

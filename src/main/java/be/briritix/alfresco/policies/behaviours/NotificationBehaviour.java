/*
 * Forwards created, updated and deleted nodes, together with the current transaction id, to the
 * notification service unless configuration disables the behaviour. The disabled flag is read at
 * construction only to log one warning, and read again on every call to decide whether to send, so
 * the decision is made per call.
 */
package be.briritix.alfresco.policies.behaviours;

import be.briritix.alfresco.policies.Behaviour;
import be.briritix.alfresco.policies.model.EventType;
import be.briritix.alfresco.policies.services.notification.NotificationConfig;
import be.briritix.alfresco.policies.services.notification.NotificationService;
import be.briritix.alfresco.policies.transaction.TransactionStore;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.alfresco.service.cmr.repository.NodeRef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationBehaviour extends Behaviour {
    private static final Logger LOGGER = LoggerFactory.getLogger(NotificationBehaviour.class);

    private final NotificationService notificationService;
    private final TransactionStore transactionStore;
    private final NotificationConfig notificationConfig;

    public NotificationBehaviour(NotificationService notificationService, TransactionStore transactionStore,
            NotificationConfig notificationConfig) {
        // Only the notification service is null-checked here; notificationConfig is used right
        // below, so a null config fails in the constructor with a NullPointerException.
        Objects.requireNonNull(notificationService);

        this.notificationService = notificationService;
        this.transactionStore = transactionStore;
        this.notificationConfig = notificationConfig;

        if (notificationConfig.isNotificationBehaviourDisabled()) {
            LOGGER.warn(
                    "Notification Behavior disabled entirely. See alfresco-global.property '{}'. "
                            + "Note that this means skipped notifications will be logged neither",
                    notificationConfig.getNotificationBehaviourDisabledProperty());
        }
    }

    @Override
    protected void processSupportedEvents(Map<NodeRef, EventType> nodesInEvent) {
        LOGGER.debug("NotificationBehaviour triggered");

        // Returning here skips the service call, so nothing is sent for these nodes beyond this
        // debug line.
        if (notificationConfig.isNotificationBehaviourDisabled()) {
            LOGGER.debug("NotificationBehaviour is disabled!");
            return;
        }

        // The whole map, with each node's event type, goes to the service in a single call.
        notificationService.sendNotifications(transactionStore.getTransactionId(), nodesInEvent);
    }

    @Override
    public List<EventType> getSupportedEvents() {
        return Arrays.asList(EventType.CREATE, EventType.UPDATE, EventType.DELETE);
    }
}

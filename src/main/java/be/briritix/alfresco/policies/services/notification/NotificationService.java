package be.briritix.alfresco.policies.services.notification;

import be.briritix.alfresco.models.BriritixModel;
import be.briritix.alfresco.policies.model.EventType;
import be.briritix.alfresco.policies.model.NotificationVersion;

import java.util.Map;

import javax.jms.Session;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.StoreRef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calling the {@link NotificationFactory} to generate notification and
 * calling the {@link NotificationRouter} to send it, using the version from {@link NotificationConfig}.
 */
public class NotificationService {
    private static final Logger LOGGER = LoggerFactory
            .getLogger(NotificationService.class);

    /**
     * Named logger, so skipped notifications can be sent to their own appender apart from the
     * class log.
     */
    private static final Logger LOGGER_NOTIFICATIONS_SKIPPED = LoggerFactory.getLogger("SkippedNotificationLogger");

    private final NotificationFactory notificationFactory;

    private final NotificationConfig notificationConfig;

    private final NotificationRouter notificationRouter;

    private final NodeService nodeService;

    public NotificationService(
            final NotificationFactory notificationFactory,
            final NotificationConfig notificationConfig,
            final NotificationRouter notificationRouter,
            final NodeService nodeService) {
        this.notificationFactory = notificationFactory;
        this.notificationConfig = notificationConfig;
        this.notificationRouter = notificationRouter;
        this.nodeService = nodeService;
    }

    /**
     * Create a {@link Session} based on the session id
     *
     * @param sessionId    The id of the session that has to be created
     * @return The created session
     */
    public Session createSession(final String sessionId) {
        return this.notificationRouter.createSession(sessionId);
    }

    /**
     * Use the session id to commit all notifications
     *
     * @param sessionId        The session id that has to be committed
     */
    public void commitSession(
            final String sessionId) {
        this.notificationRouter.commitSession(sessionId);
    }

    /**
     * Use the session id to roll back the session
     *
     * @param sessionId    The id of the session that has to be rolled back
     */
    public void rollBackSession(
            final String sessionId) {
        this.notificationRouter.rollBackSession(sessionId);
    }

    /**
     * Generate the notification for each node and hand it to the router,
     * unless the node has no target system.
     * @param sessionId the id of the session
     * @param nodesInEvent    The nodes that are modified in this event mapped to their type of event
     */
    public void sendNotifications(
            final String sessionId,
            final Map<NodeRef, EventType> nodesInEvent) {
        for (Map.Entry<NodeRef, EventType> entry : nodesInEvent.entrySet()) {
            final NodeRef eventNodeRef = entry.getKey();
            final EventType eventType = entry.getValue();
            final NodeRef nodeRef;

            // A DELETE event means the node has left the live store; its id is reused to find the
            // copy in the archive store, where its properties can still be read.
            final boolean isHardDelete = EventType.DELETE.equals(eventType);

            if (isHardDelete) {
                nodeRef = new NodeRef(
                        StoreRef.STORE_REF_ARCHIVE_SPACESSTORE,
                        eventNodeRef.getId());
            } else {
                nodeRef = eventNodeRef;
            }

            // Runs before the try block, so a missing node aborts the whole batch without the
            // error log below; earlier entries may already have been handed to the router.
            if (!this.nodeService.exists(nodeRef)) {
                final String message = "Node '" + nodeRef + "' modified in transaction with event '" + eventType.toString() + "' does not exist";
                throw new IllegalStateException(message);
            }

            try {
                // The version is read again for each node rather than once per call.
                NotificationVersion notificationVersion = this.notificationConfig.getNotificationVersion();

                LOGGER.debug("Generating notification for nodeRef '{}', type: '{}', version: '{}'",
                        nodeRef, eventType, notificationVersion.getVersion());
                String notificationText = this.notificationFactory.generateNotification(
                        nodeRef,
                        eventType,
                        notificationVersion);

                LOGGER.debug("Generated notification: '{}'", notificationText);


                // A node whose target system name is null, empty or only whitespace still gets a
                // notification generated, but it is written to the skipped-notification log
                // instead of being routed.
                if (isTargetSystemNullOrEmpty(nodeRef)) {
                    LOGGER_NOTIFICATIONS_SKIPPED.info(notificationText);

                } else {

                    this.notificationRouter.processNotification(sessionId, notificationText);
                }
            } catch (Exception e) {
                // Logs with the node reference and rethrows, so one failing node stops the rest of
                // the map from being processed.
                LOGGER.error("Error during generating / sending notification for node: '{}'", nodeRef, e);
                throw e;
            }
        }
    }

    /**
     * True when the target system name is null or blank after trimming.
     */
    private boolean isTargetSystemNullOrEmpty(final NodeRef nodeRef) {
        String targetSystemName = (String) this.nodeService.getProperty(nodeRef, BriritixModel.PROP_BRIRITIX_TARGET_SYSTEM_NAME);
        LOGGER.debug("TargetSystemName is {}", targetSystemName);

        return targetSystemName == null || targetSystemName.trim().isEmpty();
    }

}

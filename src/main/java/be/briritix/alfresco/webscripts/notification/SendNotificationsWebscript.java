/*
 * Admin-only POST endpoint that sends notifications on demand for a list of node UUIDs. It maps
 * each UUID to a node in the workspace SpacesStore, all with the single requested event type. It
 * then opens, fills and commits a notification session keyed by the current transaction id and
 * answers 200. On any exception it rolls the session back, logs the error and answers 500 with the
 * error text as the body.
 */
package be.briritix.alfresco.webscripts.notification;

import be.briritix.alfresco.policies.model.EventType;
import be.briritix.alfresco.policies.services.notification.NotificationService;
import be.briritix.alfresco.policies.transaction.TransactionStore;
import be.briritix.alfresco.webscripts.RestConfig;

import com.github.dynamicextensionsalfresco.webscripts.annotations.Authentication;
import com.github.dynamicextensionsalfresco.webscripts.annotations.AuthenticationType;
import com.github.dynamicextensionsalfresco.webscripts.annotations.HttpMethod;
import com.github.dynamicextensionsalfresco.webscripts.annotations.Uri;
import com.github.dynamicextensionsalfresco.webscripts.annotations.WebScript;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.extensions.webscripts.WebScriptResponse;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;

@Authentication(AuthenticationType.ADMIN)
@WebScript(baseUri = RestConfig.BASE_URL, families = RestConfig.FAMILY, defaultFormat = "application/json",
        description = "webscript for sending notifications"
)
@Component("be.briritix.alfresco.webscripts.notification.SendNotificationsWebscript")
public class SendNotificationsWebscript {
    private static final Logger LOGGER = LoggerFactory.getLogger(SendNotificationsWebscript.class);

    private final NotificationService notificationService;
    private final TransactionStore transactionStore;

    public SendNotificationsWebscript(NotificationService notificationService, TransactionStore transactionStore) {
        this.notificationService = notificationService;
        this.transactionStore = transactionStore;
    }

    @Uri(method = HttpMethod.POST, value = {"notifications/resend", "notifications/resend/"})
    @ResponseBody
    public void sendNotification(@RequestBody SendNotificationsBody sendNotificationsBody, WebScriptResponse response) {
        LOGGER.debug("Called SendNotification webscript");
        EventType eventType = sendNotificationsBody.getEventType();
        LOGGER.debug("Event type: {}", eventType);
        // A HashMap keyed by node, so a UUID that appears twice in the request yields a single
        // entry.
        Map<NodeRef, EventType> nodeEvents = new HashMap<>();
        LOGGER.debug("Looping over uuids");
        for (String uuid : sendNotificationsBody.getUuids()) {
            LOGGER.debug("uuid: {}, eventType: {}", uuid, eventType);
            // Every UUID is taken to be in the workspace SpacesStore, whatever store the node
            // actually lives in.
            NodeRef nodeRef = new NodeRef(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, uuid);
            nodeEvents.put(nodeRef, eventType);
        }
        LOGGER.debug("Sending notifications");
        // The session is keyed by the id of the transaction running this request.
        String transactionId = transactionStore.getTransactionId();
        try {
            notificationService.createSession(transactionId);
            notificationService.sendNotifications(transactionId, nodeEvents);
            notificationService.commitSession(transactionId);
            // Status 200 is set only after commitSession returns. An exception from any of the
            // three calls skips it and goes to the catch block.
            response.setStatus(200);
        } catch (Exception e) {
            // Also runs when createSession itself threw, so rollBackSession may get an id whose
            // session was never created.
            notificationService.rollBackSession(transactionId);
            LOGGER.error(e.getMessage(), e);
            response.setStatus(500);
            try (Writer writer = response.getWriter()) {
                // The exception message becomes the 500 body, or the exception itself when it has
                // no message.
                writer.write(Objects.toString(e.getMessage(), e.toString()));
            } catch (IOException ex) {
                // Takes the message from the write failure but keeps the original notification
                // exception as the cause.
                throw new AlfrescoRuntimeException(ex.getMessage(), e);
            }
        }
    }
}

/*
 * Checks the notification pipeline. Each committed change to a document with a target system puts
 * one XML message per event on a JMS queue. The tests also cover rollback, the two off switches,
 * schema versions, rounding of amounts, the document id suffix, a failing send and the resend
 * webscript over HTTP. Settings are changed live through bundle.settings, and reset puts them back
 * and drains the queue after each test, so leftovers from one test cannot fail another.
 * bundle.receive(ms) waits up to that many milliseconds and yields the next message text or null.
 */
package be.briritix.alfresco.policies.services.notification;

import static be.briritix.alfresco.BundleFixture.document;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.briritix.alfresco.BundleFixture;
import be.briritix.alfresco.models.AccountingModel;
import be.briritix.alfresco.models.BriritixModel;
import be.briritix.alfresco.models.LifeModel;
import be.briritix.alfresco.policies.model.EventType;
import be.briritix.alfresco.policies.model.NotificationVersion;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;

import javax.jms.JMSException;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.model.ContentModel;
import org.alfresco.service.cmr.repository.NodeRef;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NotificationTest {
    /**
     * Global switch for notifications; "false" stops every send.
     */
    private static final String ENABLED = "be.briritix.alfresco.notification.enabled";
    /**
     * Switch that disables only the notification behaviour; "true" stops sends while the global
     * switch stays on.
     */
    private static final String BEHAVIOUR_DISABLED =
            "be.briritix.alfresco.policies.behaviours.NotificationBehaviour.disabled";

    private static BundleFixture bundle;

    @BeforeAll
    static void boot(@TempDir Path jndi) throws Exception {
        bundle = new BundleFixture(jndi);
    }

    @AfterAll
    static void shutdown() throws Exception {
        bundle.close();
    }

    @AfterEach
    void reset() throws Exception {
        // Both switches are removed, and unread messages drained, so each test starts with
        // notifications on and an empty queue.
        bundle.settings.remove(ENABLED);
        bundle.settings.remove(BEHAVIOUR_DISABLED);
        bundle.drain();
    }

    /**
     * Creates a life-legacy document as jdoe with the given target system, committing in its own
     * transaction.
     */
    private static NodeRef create(String uuid, String targetSystem) {
        return bundle.create("jdoe", LifeModel.TYPE_LIFE_LEGACY_DOCUMENT, document(uuid, "LIFE_LEGACY",
                BriritixModel.PROP_BRIRITIX_TARGET_SYSTEM_NAME, targetSystem));
    }

    @Test
    void eachCommittedChangeOfADocumentWithATargetSystemPutsOneNotificationOnTheQueue() throws Exception {
        NodeRef nodeRef = create("notify-1", "POLICY");
        // Waits up to five seconds for the message produced at commit.
        String created = bundle.receive(5000);
        assertNotNull(created);
        assertTrue(created.contains("<version>1.0</version>"), created);
        // The document id is the uuid, "@" and a suffix from the line of business; LIFE_LEGACY
        // gives "life", so "notify-1" becomes notify-1@life.
        assertTrue(created.contains("<eventType>CREATED</eventType><documentId>notify-1@life</documentId>"), created);
        assertTrue(created.contains("<mimeType>application/pdf</mimeType><size>1234</size>"), created);
        // A short wait that finds nothing proves the create put exactly one message on the queue.
        assertNull(bundle.receive(300));

        // Two property changes in one transaction yield a single UPDATED message carrying both new
        // values.
        bundle.host.inTransaction("jdoe", () -> {
            bundle.repository().setProperty(nodeRef, ContentModel.PROP_TITLE, "New title");
            bundle.repository().setProperty(nodeRef, ContentModel.PROP_DESCRIPTION, "New description");
            return null;
        });
        String updated = bundle.receive(5000);
        assertTrue(updated.contains("<eventType>UPDATED</eventType>"), updated);
        assertTrue(updated.contains("<title>New title</title><description>New description</description>"), updated);

        bundle.host.inTransaction("admin", () -> {
            bundle.repository().deleteNode(nodeRef);
            return null;
        });
        assertTrue(bundle.receive(5000).contains("<eventType>DELETED</eventType>"));
        // Nothing follows the DELETED message, so each event was sent once.
        assertNull(bundle.receive(300));
    }

    @Test
    void nothingIsSentWithoutTargetSystemOnRollbackOrWhenSwitchedOff() throws Exception {
        // A blank target system " " counts as none, so nothing is sent.
        create("skipped", " ");
        // The thrown exception rolls the transaction back, so the created document sends nothing.
        assertThrows(IllegalStateException.class, () -> bundle.host.inTransaction("jdoe", () -> {
            bundle.createInTransaction(LifeModel.TYPE_LIFE_LEGACY_DOCUMENT, document("rolled-back", "LIFE_LEGACY",
                    BriritixModel.PROP_BRIRITIX_TARGET_SYSTEM_NAME, "POLICY"));
            throw new IllegalStateException("changed my mind");
        }));
        // With either switch off a committed document sends nothing; the one-second wait below
        // covers all four cases at once.
        bundle.settings.setProperty(ENABLED, "false");
        create("disabled-globally", "POLICY");
        bundle.settings.remove(ENABLED);
        bundle.settings.setProperty(BEHAVIOUR_DISABLED, "true");
        create("behaviour-disabled", "POLICY");
        assertNull(bundle.receive(1000));

        bundle.settings.remove(BEHAVIOUR_DISABLED);
        // With both switches cleared, sending works again.
        create("enabled-again", "POLICY");
        assertTrue(bundle.receive(5000).contains("enabled-again@life"));
    }

    @Test
    void theSchemaVersionGatesTheNewerFields() {
        NodeRef nodeRef = create("versions", "POLICY");
        NotificationFactory factory = bundle.bean(NotificationFactory.class);
        // The same node rendered at the oldest and newest schema versions: fields such as
        // targetSystemName, parties and the lifeLegacy extension appear only at 1.12.
        String oldest = factory.generateNotification(nodeRef, EventType.UPDATE, NotificationVersion.VERSION_1_0);
        String newest = factory.generateNotification(nodeRef, EventType.UPDATE, NotificationVersion.VERSION_1_12);
        assertFalse(oldest.contains("<targetSystemName>"), oldest);
        assertFalse(oldest.contains("<parties"), oldest);
        assertTrue(newest.contains("<version>1.12</version>"), newest);
        assertTrue(newest.contains("<targetSystemName>POLICY</targetSystemName>"), newest);
        assertTrue(newest.contains("<parties/>"), newest);
        assertTrue(newest.contains("<extension><lifeLegacy"), newest);
        assertFalse(oldest.contains("<lifeLegacy"), oldest);
    }

    @Test
    void aSendThatFailsRefusesTheTransactionInsteadOfCountingItSent() throws Exception {
        // Pointing the queue name at an unknown queue makes the JMS send fail inside the commit.
        bundle.settings.setProperty(NotificationConfig.MQ_NOTIFICATIONS_QNAME, "UNKNOWN.QUEUE");
        try {
            // The failure must roll the transaction back with the JMSException as cause, not be
            // treated as sent.
            AlfrescoRuntimeException refused = assertThrows(AlfrescoRuntimeException.class,
                    () -> create("send-fails", "POLICY"));
            assertTrue(refused.getCause() instanceof JMSException, String.valueOf(refused.getCause()));
        } finally {
            // Restored in finally so later tests send to the real queue even if an assertion
            // fails.
            bundle.settings.setProperty(NotificationConfig.MQ_NOTIFICATIONS_QNAME, BundleFixture.QUEUE);
        }
        assertNull(bundle.receive(500));
        // The refused transaction leaves no message and no document.
        assertFalse(bundle.holdsDocument("send-fails"));
    }

    @Test
    void invoiceAmountsAreRoundedHalfUpToCents() {
        // Amounts are carried as text and rounded half-up to two decimals: "12.345" becomes 12.35
        // and "2.5" becomes 2.50.
        NodeRef nodeRef = bundle.create("jdoe", AccountingModel.TYPE_ACCOUNTING_P2P_INVOICE_DOCUMENT,
                document("invoice", "ACCOUNTING", AccountingModel.PROP_ACCOUNTING_EXCL_TAX, "12.345",
                        AccountingModel.PROP_ACCOUNTING_VAT, "2.5"));
        String notification = bundle.bean(NotificationFactory.class).generateNotification(nodeRef, EventType.CREATE,
                NotificationVersion.VERSION_1_12);
        assertTrue(notification.contains("<amountExcludingTax>12.35</amountExcludingTax>"), notification);
        assertTrue(notification.contains("<vat>2.50</vat>"), notification);
    }

    @Test
    void theDocumentIdSuffixFollowsTheLineOfBusiness() {
        NotificationFactory factory = bundle.bean(NotificationFactory.class);
        // Each pair is a line of business and its expected id suffix; the suffix is also used in
        // the uuid so every created document is distinct.
        String[][] cases = {{"LIFE", "life"}, {"COMMON_LIFE", "common-life"}, {"COMMON_NONLIFE", "common-nonlife"},
                {"NON_LIFE_LEGACY", "nonlifelegacy"}};
        for (String[] lineOfBusiness : cases) {
            NodeRef nodeRef = bundle.create("jdoe", BriritixModel.TYPE_BRIRITIX_DOCUMENT,
                    document("suffix-" + lineOfBusiness[1], lineOfBusiness[0]));
            String notification = factory.generateNotification(nodeRef, EventType.CREATE,
                    NotificationVersion.VERSION_1_0);
            assertTrue(notification.contains("<documentId>suffix-" + lineOfBusiness[1] + "@" + lineOfBusiness[1]
                    + "</documentId>"), notification);
        }
    }

    @Test
    void theResendWebscriptSendsForAnAdminAndAnswersFailuresWithTheMessage() throws Exception {
        NodeRef nodeRef = create("resend", "POLICY");
        // Discards the CREATED message so the next receive reads only the resent one.
        bundle.drain();

        // As admin the resend answers 200 and puts an UPDATED message for the document on the
        // queue.
        HttpResponse<String> sent = resend("admin", nodeRef.getId());
        assertEquals(200, sent.statusCode());
        String notification = bundle.receive(5000);
        assertTrue(notification.contains("<eventType>UPDATED</eventType><documentId>resend@life"), notification);

        // The appended text closes the JSON string and opens a second one, so the body lists the
        // real uuid and "unknown-uuid". The unknown node makes the call answer 500, with the
        // failure message as its body.
        HttpResponse<String> unknown = resend("admin", nodeRef.getId() + "\",\"unknown-uuid");
        assertEquals(500, unknown.statusCode());
        assertEquals("Node 'workspace://SpacesStore/unknown-uuid' modified in transaction with event 'UPDATE' "
                + "does not exist", unknown.body());
        // A non-admin is refused with 403, and neither this call nor the failed one leaves a
        // message on the queue.
        assertEquals(403, resend("jdoe", nodeRef.getId()).statusCode());
        assertNull(bundle.receive(1000));
    }

    /**
     * Posts the resend request as the given user through Basic authentication with an empty
     * password; the uuids text goes verbatim inside a one-element JSON array.
     */
    private static HttpResponse<String> resend(String user, String uuids) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + bundle.host.getHttpPort()
                        + "/alfresco/service/briritix/v1/notifications/resend"))
                .header("Authorization", "Basic " + Base64.getEncoder()
                        .encodeToString((user + ":").getBytes(StandardCharsets.UTF_8)))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("{\"uuids\":[\"" + uuids + "\"],\"eventType\":\"UPDATE\"}"))
                .build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }
}

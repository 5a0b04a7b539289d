package be.briritix.alfresco;

import be.briritix.alfresco.models.BriritixModel;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.alfresco.model.ContentModel;
import org.alfresco.service.cmr.repository.ContentData;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;
import org.apache.activemq.ActiveMQConnectionFactory;

import standin.Host;
import standin.Repository;

/**
 * The bundle booted in the stand-in host with notifications on, and a consumer on the notification queue.
 */
public final class BundleFixture implements AutoCloseable {
    /**
     * The same name is passed as the queue.name setting, and the consumer below reads from it.
     */
    public static final String QUEUE = "BRIRITIX.TEST.NOTIFICATIONS";

    public final Properties settings = new Properties();
    public final Host host;
    private final Connection connection;
    private final MessageConsumer consumer;

    /** Boots with the test settings, then the extra ones given as key, value pairs. */
    public BundleFixture(Path jndiDirectory, String... extraSettings) throws Exception {
        // The JNDI settings are looked up under the test's temporary directory, given as a file
        // URI.
        settings.setProperty("be.briritix.alfresco.notification.queue.configUrl", jndiDirectory.toUri().toString());
        settings.setProperty("be.briritix.alfresco.notification.queue.factory", "TestConnectionFactory");
        settings.setProperty("be.briritix.alfresco.notification.queue.send", "TestNotificationQueue");
        settings.setProperty("be.briritix.alfresco.notification.queue.name", QUEUE);
        // The test settings allow these two groups to delete CLAIMS documents.
        settings.setProperty("be.briritix.alfresco.allow-delete.CLAIMS", "claims_officer, mgt_claims");
        // Extra settings are applied after the defaults, so one can override them. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extraSettings.length; i += 2) {
            settings.setProperty(extraSettings[i], extraSettings[i + 1]);
        }
        host = new Host(settings);
        // The consumer connects to the broker of the booted host, so the host must be built first.
        connection = new ActiveMQConnectionFactory(host.getBrokerUrl()).createConnection();
        // The session is not transacted and uses auto-acknowledge, so a notification is gone from
        // the queue once it has been received.
        Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
        consumer = session.createConsumer(session.createQueue(QUEUE));
        // Delivery only starts once the connection is started, which happens after the consumer
        // exists.
        connection.start();
    }

    public Repository repository() {
        return host.getRepository();
    }

    public <T> T bean(Class<T> type) {
        return host.getContext().getBean(type);
    }

    /** The properties of a valid document with content: name, uuid and line of business, then the pairs given. */
    public static Map<QName, Serializable> document(String uuid, String lineOfBusiness, Object... pairs) {
        Map<QName, Serializable> properties = new HashMap<>();
        properties.put(ContentModel.PROP_NAME, uuid + ".pdf");
        // The content is a PDF of 1234 bytes. Only its metadata is stored; no bytes are written.
        properties.put(ContentModel.PROP_CONTENT, new ContentData("application/pdf", 1234));
        properties.put(BriritixModel.PROP_BRIRITIX_DOCUMENT_UUID, uuid);
        properties.put(BriritixModel.PROP_BRIRITIX_LINE_OF_BUSINESS, lineOfBusiness);
        // Pairs come after the defaults and can override them. A key that is not a QName throws
        // ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            properties.put((QName) pairs[i], (Serializable) pairs[i + 1]);
        }
        return properties;
    }

    /** Creates a document in Company Home as the user, in its own transaction. */
    public NodeRef create(String user, QName type, Map<QName, Serializable> properties) {
        // Each call commits on its own, so the node is visible to later calls.
        return host.inTransaction(user, () -> createInTransaction(type, properties));
    }

    public NodeRef createInTransaction(QName type, Map<QName, Serializable> properties) {
        // The child association is named after the node name in the cm namespace. A name that is
        // not a String throws ClassCastException.
        return repository().createNode(repository().getCompanyHome(), ContentModel.ASSOC_CONTAINS,
                QName.createQName(NamespaceService.CONTENT_MODEL_1_0_URI, (String) properties.get(ContentModel.PROP_NAME)),
                type, properties).getChildRef();
    }

    /** Whether a node in the workspace store carries the document uuid. */
    public boolean holdsDocument(String uuid) {
        // This scans every node in the workspace store, so the cost grows with the store.
        return repository().getNodes(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE).stream()
                .anyMatch(ref -> uuid.equals(repository().getProperty(ref, BriritixModel.PROP_BRIRITIX_DOCUMENT_UUID)));
    }

    /** The next notification on the queue within the time, or null. */
    public String receive(long millis) throws Exception {
        // It gives null when nothing arrives in time. A message that is not a TextMessage throws
        // ClassCastException.
        TextMessage message = (TextMessage) consumer.receive(millis);
        return message == null ? null : message.getText();
    }

    /** Takes every notification left on the queue. */
    public void drain() throws Exception {
        // It only returns after 300 ms pass with nothing received, so it always takes at least
        // that long.
        while (receive(300) != null) {
            // drop it
        }
    }

    @Override
    public void close() throws Exception {
        // The connection is closed before the host whose broker it uses.
        connection.close();
        host.close();
    }
}

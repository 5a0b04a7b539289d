// Stand-in host's example (not part of the bundle): boots the bundle in the stand-in host with
// stubs/example/settings.properties, files the document files given as arguments, each in its own transaction as its
// user, prints where each one ends up and each notification that reaches the queue, then serves the webscripts
// until Enter is pressed (or ends by itself when there is no console).
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.jms.Connection;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.alfresco.model.ContentModel;
import org.alfresco.service.cmr.repository.NodeRef;
import org.apache.activemq.ActiveMQConnectionFactory;

public final class Example {
    private Example() {
    }

    /**
     * Each argument is a document file of "key=value" lines: type, name, mimetype, content (a file next to it),
     * user, and the document's properties by prefixed name.
     */
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/example/settings.properties"))) {
            settings.load(in);
        }
        try (Host host = new Host(settings)) {
            Connection connection = new ActiveMQConnectionFactory(host.getBrokerUrl()).createConnection();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createConsumer(session.createQueue(settings.getProperty("be.briritix.alfresco.notification.queue.name")))
                    .setMessageListener(message -> {
                        try {
                            System.out.println("Notification: " + ((TextMessage) message).getText());
                        } catch (Exception e) {
                            System.out.println("Unreadable notification: " + e);
                        }
                    });
            connection.start();
            for (String arg : args) {
                Path file = Paths.get(arg);
                Map<String, String> fields = new LinkedHashMap<>();
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    if (!line.isBlank() && !line.startsWith("#")) {
                        fields.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                    }
                }
                byte[] content = Files.readAllBytes(file.resolveSibling(fields.remove("content")));
                String type = fields.remove("type");
                String name = fields.remove("name");
                String mimetype = fields.remove("mimetype");
                String user = fields.remove("user");
                Map<String, List<String>> metadata = new LinkedHashMap<>();
                fields.forEach((key, value) -> metadata.put(key, List.of(value)));
                try {
                    NodeRef nodeRef = host.ingest(type, name, mimetype, content, user, metadata);
                    System.out.println("Filed " + arg + " as " + host.getRepository().getDisplayPath(nodeRef)
                            + " (" + host.getRepository().getProperty(nodeRef, ContentModel.PROP_NAME) + ")");
                } catch (RuntimeException e) {
                    System.out.println("Refused " + arg + ": " + e.getMessage());
                }
            }
            Thread.sleep(1000);
            System.out.println("Webscripts at http://127.0.0.1:" + host.getHttpPort() + "/alfresco/service/briritix/v1/"
                    + " - e.g. curl -u admin: -X POST -H 'Content-Type: application/json' -d '{\"uuids\":[\"<uuid>\"],"
                    + "\"eventType\":\"UPDATE\"}' http://127.0.0.1:" + host.getHttpPort()
                    + "/alfresco/service/briritix/v1/notifications/resend");
            if (System.console() != null) {
                System.out.println("Press Enter to stop.");
                new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)).readLine();
            }
            connection.close();
        }
    }
}

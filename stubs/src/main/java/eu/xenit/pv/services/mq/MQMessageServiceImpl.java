// Stand-in for the MQ services library's MQMessageServiceImpl: one transacted JMS session per id; an unknown id
// is a no-op.
package eu.xenit.pv.services.mq;

import eu.xenit.pv.services.mq.telemetry.IMQMetrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

public class MQMessageServiceImpl implements MQMessageService {
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    public MQMessageServiceImpl(IMQMetrics metrics) {
    }

    @Override
    public Session createSession(String sessionId, Connection connection) throws JMSException {
        Session session = connection.createSession(true, Session.SESSION_TRANSACTED);
        sessions.put(sessionId, session);
        return session;
    }

    @Override
    public void sendMessage(String sessionId, String text, Map<String, Object> properties, Queue queue)
            throws JMSException {
        Session session = sessions.get(sessionId);
        if (session == null) {
            return;
        }
        TextMessage message = session.createTextMessage(text);
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            message.setObjectProperty(property.getKey(), property.getValue());
        }
        try (MessageProducer producer = session.createProducer(queue)) {
            producer.send(message);
        }
    }

    @Override
    public void commitSession(String sessionId) throws JMSException {
        Session session = sessions.remove(sessionId);
        if (session != null) {
            try {
                session.commit();
            } finally {
                session.close();
            }
        }
    }

    @Override
    public void rollBackSession(String sessionId) throws JMSException {
        Session session = sessions.remove(sessionId);
        if (session != null) {
            try {
                session.rollback();
            } finally {
                session.close();
            }
        }
    }
}

// Stand-in for the MQ services library's MQMessageService: transacted JMS sessions kept by id.
package eu.xenit.pv.services.mq;

import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;

public interface MQMessageService {
    Session createSession(String sessionId, Connection connection) throws JMSException;

    void sendMessage(String sessionId, String text, Map<String, Object> properties, Queue queue) throws JMSException;

    void commitSession(String sessionId) throws JMSException;

    void rollBackSession(String sessionId) throws JMSException;
}

// Stand-in for the MQ services library's MQConnectionService: one JMS connection and its queues.
package eu.xenit.pv.services.mq;

import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.naming.Context;
import javax.naming.NamingException;

public interface MQConnectionService {
    /**
     * Looks up the connection factory and each queue in the JNDI context, connects and starts.
     *
     * @param queues queue names to their JNDI names
     */
    void initConnection(Context context, String connectionFactoryName, Map<String, String> queues)
            throws NamingException, JMSException;

    Connection getConnection() throws JMSException;

    Queue getQueue(String name) throws JMSException;

    void closeConnection() throws JMSException;
}

// Stand-in for the MQ services library's MQConnectionServiceImpl: a JMS connection made through JNDI.
package eu.xenit.pv.services.mq;

import eu.xenit.pv.services.mq.telemetry.IMQMetrics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.naming.Context;
import javax.naming.NamingException;

public class MQConnectionServiceImpl implements MQConnectionService {
    private final Map<String, Queue> queues = new ConcurrentHashMap<>();
    private Connection connection;

    public MQConnectionServiceImpl(IMQMetrics metrics) {
    }

    @Override
    public synchronized void initConnection(Context context, String connectionFactoryName,
            Map<String, String> jndiQueues) throws NamingException, JMSException {
        ConnectionFactory factory = (ConnectionFactory) context.lookup(connectionFactoryName);
        for (Map.Entry<String, String> queue : jndiQueues.entrySet()) {
            queues.put(queue.getKey(), (Queue) context.lookup(queue.getValue()));
        }
        connection = factory.createConnection();
        connection.start();
    }

    @Override
    public synchronized Connection getConnection() throws JMSException {
        if (connection == null) {
            throw new JMSException("No MQ connection: initConnection did not succeed");
        }
        return connection;
    }

    @Override
    public Queue getQueue(String name) throws JMSException {
        Queue queue = queues.get(name);
        if (queue == null) {
            throw new JMSException("Unknown queue: " + name);
        }
        return queue;
    }

    @Override
    public synchronized void closeConnection() throws JMSException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}

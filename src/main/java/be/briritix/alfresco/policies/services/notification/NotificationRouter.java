/*
 * Sends notification strings to a JMS queue within sessions named by the caller and counts each
 * one as sent, failed or skipped. The enabled switch is re-read on every call: when off, start,
 * shutdown and session methods do nothing and notifications go only to the skipped log. The MQ
 * services are kept only if notifications were enabled at construction, so enabling them later
 * makes calls throw IllegalStateException. start sets up the connection through JNDI before
 * sessions are created, committed or rolled back by id.
 */
package be.briritix.alfresco.policies.services.notification;

import eu.xenit.pv.services.mq.MQConnectionService;
import eu.xenit.pv.services.mq.MQMessageService;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.Metrics;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.alfresco.error.AlfrescoRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes notifications to various services depending on the configuration
 */
public class NotificationRouter {

	private static final Logger LOGGER = LoggerFactory.getLogger(NotificationRouter.class);

	/**
	 * Separate named loggers receive the notification text itself, sent and skipped, so each can
	 * be configured apart from the class log.
	 */
	private static final Logger LOGGER_NOTIFICATIONS = LoggerFactory.getLogger("NotificationLogger");
	private static final Logger LOGGER_NOTIFICATIONS_SKIPPED = LoggerFactory.getLogger("SkippedNotificationLogger");

	private final MQConnectionService mqConnectionService;
	private final MQMessageService mqMessageService;
	private final NotificationConfig notificationConfig;

	public NotificationRouter(NotificationConfig notificationConfig, MQConnectionService mqConnectionService,
								MQMessageService mqMessageService) {
		this.notificationConfig = notificationConfig;

		// Decided once here; later calls re-check the flag but cannot recover services dropped at
		// this point.
		if (this.notificationConfig.isNotificationEnabled()) {
			this.mqMessageService = mqMessageService;
			this.mqConnectionService = mqConnectionService;
		} else {
			LOGGER.warn("MQ Notifications disabled, is this a test environment?");
			this.mqMessageService = null;
			this.mqConnectionService = null;
		}

		initializeCounters();
	}

	public synchronized void start() {
		if(notProceedToExecution()){
			return;
		}
		this.initMqConnectionService();
	}


	/**
	 * Returns true to skip when disabled and false to proceed, but throws when notifications are
	 * enabled and the services are missing.
	 */
	private boolean notProceedToExecution() {
		if (!notificationConfig.isNotificationEnabled()) {
			return true;
		}

		if (mqMessageService == null || mqConnectionService == null) {
			throw new IllegalStateException("Notifications enabled but MQ message service not correctly initialized");
		}
		return false;
	}

	private void initMqConnectionService() {
		try {
			Properties environment = new Properties();
			// The provider URL, connection factory name and queue map come from required
			// properties; a missing one throws IllegalStateException, which the catches below do
			// not handle.
			environment.put(Context.INITIAL_CONTEXT_FACTORY, notificationConfig.getMqInitialContextFactory());
			environment.put(Context.PROVIDER_URL, notificationConfig.getMqNotificationsUrl());
			InitialContext jndiContext = new InitialContext(environment);

			this.mqConnectionService
					.initConnection(jndiContext, notificationConfig.getMqNotificationsFactory(),
							notificationConfig.getJndiQueues());
		} catch (NamingException e) {
			// Naming and JMS failures are only logged, so start returns normally even when setup
			// failed.
			LOGGER.error("NamingException error thrown when trying to init the MQ Connection factory and/or queues", e);
		} catch (JMSException e) {
			LOGGER.error("JMS error thrown when trying to init the MQ Connection factory and/or queues", e);
		}
	}

	public void shutdown() {
		if(notProceedToExecution()){
			return;
		}

		LOGGER.debug("Shutting down MQ service.");

		try {
			this.mqConnectionService.closeConnection();
		} catch (JMSException e) {
			LOGGER.error("JMS error thrown when trying to close the MQ Connection", e);
		}
	}

	/**
	 * Disabled notifications are written to the skipped logger and counted as skipped; they are
	 * neither sent nor treated as errors.
	 */
	void processNotification(String sessionId, String notification) {
		LOGGER.debug("Processing notification '{}'", notification);

		// feature flag is either off or not mentioned
		if (!notificationConfig.isNotificationEnabled()) {
			logSkippedNotification(notification);
			incrementCounter(SKIPPED_COUNTER);
			return;
		}

		if (mqMessageService == null || mqConnectionService == null) {
			throw new IllegalStateException("Notifications enabled but MQ message service not correctly initialized");
		}

		try {
			// sendToMessageQueue turns JMS errors into runtime exceptions, so a failed send is
			// counted as a failure and not logged as sent.
			this.sendToMessageQueue(sessionId, notification);
			this.logNotification(notification);
			incrementCounter(SUCCESS_COUNTER);
		}
		catch (Exception e) {
			// Any exception from the send path is counted as a failure, including a
			// missing-property IllegalStateException, and then rethrown to the caller.
			incrementCounter(FAILURE_COUNTER);
			throw e;
		}
	}

	/**
	 * Returns null instead of a session when notifications are disabled; JMS failures become
	 * AlfrescoRuntimeException.
	 */
	Session createSession(String sessionId) {
		if(notProceedToExecution()){
			return null;
		}

		try {
			LOGGER.debug("Creating MQ connection session");
			return this.mqMessageService.createSession(sessionId, mqConnectionService.getConnection());
		} catch (JMSException e) {
			throw new AlfrescoRuntimeException("Failed creating MQ connection session", e);
		}
	}

	void commitSession(String sessionId) {
		if(notProceedToExecution()){
			return;
		}

		try {
			LOGGER.debug("Committing MQ connection session");
			this.mqMessageService.commitSession(sessionId);
		} catch (JMSException e) {
			throw new AlfrescoRuntimeException("Could not commit the message to the MQ endpoints because a JMS exception was thrown", e);
		}
	}

	void rollBackSession(String sessionId) {
		if(notProceedToExecution()){
			return;
		}
		try {
			LOGGER.debug("RollBacking MQ connection session");
			this.mqMessageService.rollBackSession(sessionId);
		} catch (JMSException e) {
			throw new AlfrescoRuntimeException("Could not rollback the message to the MQ endpoints because a JMS exception was thrown", e);
		}
	}

	private void sendToMessageQueue(String sessionId, String notification) {
		try {
			Queue queue = this.mqConnectionService.getQueue(notificationConfig.getMqNotificationsQname());
			this.mqMessageService.sendMessage(sessionId, notification, new HashMap<>(), queue);
		} catch (JMSException e) {
			throw new AlfrescoRuntimeException("Failed to send the message since a JMS error was thrown towards the destination "
					+ notificationConfig.getMqNotificationsQname(), e);
		}
	}

	private void logNotification(String notification){
		LOGGER_NOTIFICATIONS.info(stripOffCRLFChars(notification));
	}

	private void logSkippedNotification(String notification){
		LOGGER_NOTIFICATIONS_SKIPPED.info(stripOffCRLFChars(notification));
	}

	/**
	 * Removes line feeds and carriage returns so each notification stays on one log line; a null
	 * value throws NullPointerException.
	 */
	protected String stripOffCRLFChars(String value){
		return value.replace("\n", "")
					.replace("\r", "");
	}

	// METRICS

	// metric names
	private static final String SUCCESS_COUNTER = "be.briritix.alfresco.notifications.success";
	private static final String FAILURE_COUNTER = "be.briritix.alfresco.notifications.failed";
	private static final String SKIPPED_COUNTER = "be.briritix.alfresco.notifications.skipped";

	// counters
	private final Map<String, Counter> counterMap = new HashMap<>();

	/**
	 * Safe to call from the constructor, because field initializers such as counterMap run before
	 * the constructor body; Metrics.counter returns the global registry's counter for each name.
	 */
	private void initializeCounters() {
		counterMap.put(SUCCESS_COUNTER, Metrics.counter(SUCCESS_COUNTER));
		counterMap.put(FAILURE_COUNTER, Metrics.counter(FAILURE_COUNTER));
		counterMap.put(SKIPPED_COUNTER, Metrics.counter(SKIPPED_COUNTER));
	}


	/**
	 * A key with no counter yet gets one on first use; the debug line reports the running total.
	 */
	private void incrementCounter(String key) {
		if(counterMap.get(key) == null){
			counterMap.put(key, Metrics.counter(key));
		}
		counterMap.get(key).increment();
		LOGGER.debug("{} incremented, new count: {}", key, counterMap.get(key).count());
	}
}

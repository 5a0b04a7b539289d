/*
 * Reads notification settings from the global properties: queue connection values that must be
 * present and non-empty, an optional schema version with fallbacks, and an on/off switch combining
 * a request-level feature flag with a global property. The flag is registered when the object is
 * built, before any check can read it.
 */
package be.briritix.alfresco.policies.services.notification;

import be.briritix.alfresco.policies.model.NotificationVersion;

import eu.xenit.alfred.edge.featureflags.FeatureFlagRegistry;
import eu.xenit.alfred.edge.featureflags.FeatureFlagRouter;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compile time constants and run time configuration of notifications
 */
public class NotificationConfig {

	private static final Logger LOGGER = LoggerFactory.getLogger(NotificationConfig.class);

	private static final String NOTIFICATION_BEHAVIOUR_DISABLED = "be.briritix.alfresco.policies.behaviours.NotificationBehaviour.disabled";

	private static final String MQ_NOTIFICATIONS_FACTORY = "be.briritix.alfresco.notification.queue.factory";
	private static final String MQ_NOTIFICATIONS_URL = "be.briritix.alfresco.notification.queue.configUrl";
	static final String MQ_NOTIFICATIONS_QNAME = "be.briritix.alfresco.notification.queue.name";
	private static final String MQ_NOTIFICATIONS_SENDQ = "be.briritix.alfresco.notification.queue.send";
	/**
	 * Fixed JNDI context factory; it is not read from the properties.
	 */
	private static final String MQ_INITIAL_CONTEXT_FACTORY = "com.sun.jndi.fscontext.RefFSContextFactory";

	private static final String PROPERTY_MQ_NOTIFICATIONS_ENABLED = "be.briritix.alfresco.notification.enabled";
	private static final String PROPERTY_NOTIFICATION_SCHEMA = "be.briritix.alfresco.notification.schema";

	private static final String FEATURE_FLAG_NOTIFICATION_ENABLED = "Notification-Enabled";

	private final Properties globalProperties;
	private final FeatureFlagRegistry featureFlagRegistry;
	private final FeatureFlagRouter featureFlagRouter;

	public String getMqInitialContextFactory() {
		return MQ_INITIAL_CONTEXT_FACTORY;
	}

	public String getNotificationBehaviourDisabledProperty() {
		return NOTIFICATION_BEHAVIOUR_DISABLED;
	}

	public String getMqNotificationsUrl() {
		return this.getRequiredProperty(MQ_NOTIFICATIONS_URL);
	}

	/**
	 * A missing property parses as false, so the behaviour stays enabled unless the value is
	 * "true" in any letter case.
	 */
	public boolean isNotificationBehaviourDisabled() {
		return Boolean.parseBoolean(this.globalProperties.getProperty(NOTIFICATION_BEHAVIOUR_DISABLED));
	}

	public String getMqNotificationsFactory() {
		return this.getRequiredProperty(MQ_NOTIFICATIONS_FACTORY);
	}

	public String getMqNotificationsQname() {
		return this.getRequiredProperty(MQ_NOTIFICATIONS_QNAME);
	}

	public String getMqNotificationsSendq() {
		return this.getRequiredProperty(MQ_NOTIFICATIONS_SENDQ);
	}

	// initializing the Map for the JNDI queues
	public Map<String, String> getJndiQueues() {
		Map<String, String> jndiQueues = new HashMap<>();
		// Holds one entry mapping the configured queue name to the send-queue value; if either
		// property is missing, this throws IllegalStateException.
		jndiQueues.put(this.getMqNotificationsQname(), this.getMqNotificationsSendq());
		return jndiQueues;
	}

	public NotificationConfig(Properties globalProperties, FeatureFlagRegistry featureFlagRegistry,
			FeatureFlagRouter featureFlagRouter) {
		this.globalProperties = globalProperties;
		this.featureFlagRegistry = featureFlagRegistry;
		this.featureFlagRouter = featureFlagRouter;

		registerNotificationFeatureFlag();
	}


	/**
	 * Unset defaults to 1.0, but a set value that fromString does not recognize falls back to the
	 * highest version, not to 1.0.
	 */
	NotificationVersion getNotificationVersion() {
		String versionString = globalProperties.getProperty(PROPERTY_NOTIFICATION_SCHEMA);
		if (versionString == null) {
			// Default is version 1.0.
			LOGGER.info("Property {} not set, defaulting to notification version 1.0", PROPERTY_NOTIFICATION_SCHEMA);
			return NotificationVersion.VERSION_1_0;
		} else {
			NotificationVersion ret = NotificationVersion.fromString(versionString);
			if (ret == null) {
				LOGGER.warn("Unrecognized notification version: {}, defaulting to highest notification version {}",
						versionString, NotificationVersion.highest().getVersion());
				return NotificationVersion.highest();
			}
			return ret;
		}
	}

	/**
	 * Both switches must be on: the request-level flag is checked first, then the global property,
	 * which counts as on when absent.
	 */
	boolean isNotificationEnabled() {
		// feature flag is either off or not mentioned
		if (!featureFlagRouter.featureEnabled(FEATURE_FLAG_NOTIFICATION_ENABLED)) {
			LOGGER.info("Notification disabled on request level, see request header : X-{}", FEATURE_FLAG_NOTIFICATION_ENABLED);
			return false;
		}

		// MQ notifications are enabled by default
		String stateString = globalProperties.getProperty(PROPERTY_MQ_NOTIFICATIONS_ENABLED, "true");
		// parseBoolean accepts only "true" ignoring case, so a value such as "yes" or "1" turns
		// notifications off.
		boolean enabledGlobally = Boolean.parseBoolean(stateString);
		if (!enabledGlobally) {
			LOGGER.info("Notifications disabled on global level, see alfresco-global property: '{}'", PROPERTY_MQ_NOTIFICATIONS_ENABLED);
			return false;
		}

		LOGGER.debug("Notifications enabled");
		return true;
	}

	/**
	 * A missing value and an empty value both throw IllegalStateException naming the key.
	 */
	String getRequiredProperty(String key) {
		String ret = globalProperties.getProperty(key);
		if (ret == null || ret.isEmpty()) {
			throw new IllegalStateException("Missing required property: " + key);
		}
		return ret;
	}

	private void registerNotificationFeatureFlag() {
		// Called from the constructor, so the flag exists before any isNotificationEnabled check.
		featureFlagRegistry.registerFeatureFlag(FEATURE_FLAG_NOTIFICATION_ENABLED, true);
	}
}

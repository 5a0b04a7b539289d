package be.briritix.alfresco.policies.model;

/**
 * The notification schema versions, in ascending order; a later constant is a higher version.
 */
public enum NotificationVersion {
	/**
	 * Comparison follows declaration order, so a new version must be added at the end. There are
	 * no constants for "1.2" or "1.8".
	 */
	VERSION_1_0("1.0"),
	VERSION_1_1("1.1"),
	VERSION_1_3("1.3"),
	VERSION_1_4("1.4"),
	VERSION_1_5("1.5"),
	VERSION_1_6("1.6"),
	VERSION_1_7("1.7"),
	VERSION_1_9("1.9"),
	VERSION_1_10("1.10"),
	VERSION_1_11("1.11"),
	VERSION_1_12("1.12");

	private final String version;

	NotificationVersion(String version) {
		this.version = version;
	}

	public String getVersion() {
		return this.version;
	}

	/**
	 * @return the version written as given, e.g. "1.10", or null when it is unknown
	 */
	public static NotificationVersion fromString(String version) {
		for (NotificationVersion candidate : values()) {
			// The match is exact. Only "1.10" gives VERSION_1_10, and a null version matches
			// nothing.
			if (candidate.version.equals(version)) {
				return candidate;
			}
		}
		return null;
	}

	public static NotificationVersion highest() {
		// This is the last declared constant, currently VERSION_1_12.
		return values()[values().length - 1];
	}

	public boolean greaterOrEqualThen(NotificationVersion other) {
		// The order is by declaration, not by string. VERSION_1_10 is at least VERSION_1_9,
		// although "1.10" sorts before "1.9" as text.
		return this.compareTo(other) >= 0;
	}
}

/*
 * Declaration order sets priority: DELETE outranks CREATE, which outranks UPDATE.
 */
package be.briritix.alfresco.policies.model;

public enum EventType {
	DELETE, CREATE, UPDATE;

	public boolean hasHigherPriorityThan(EventType other) {
		return this.compareTo(other) < 0;
	}

}

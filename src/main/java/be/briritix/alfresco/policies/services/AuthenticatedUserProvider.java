package be.briritix.alfresco.policies.services;

/**
 * Provides logged in user details
 */
public interface AuthenticatedUserProvider {

	/**
	 * Retrieves the currently authenticated user
	 * @return the name of the logged in user
	 */
	String getCurrentAuthenticatedUser();
}

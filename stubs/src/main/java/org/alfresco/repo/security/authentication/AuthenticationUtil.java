// Stand-in for the repository API's AuthenticationUtil: the user the current thread runs as, kept by the
// stand-in host.
package org.alfresco.repo.security.authentication;

import standin.Users;

public final class AuthenticationUtil {
    private AuthenticationUtil() {
    }

    /** Work run as another user. */
    public interface RunAsWork<R> {
        R doWork() throws Exception;
    }

    public static String getFullyAuthenticatedUser() {
        return Users.current();
    }

    public static <R> R runAsSystem(RunAsWork<R> work) {
        return Users.runAs(Users.SYSTEM, work::doWork);
    }
}

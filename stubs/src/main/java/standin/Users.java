// Stand-in host (not the real repository): the user each thread runs as. No sign-in: a name is taken as given.
package standin;

import java.util.concurrent.Callable;

public final class Users {
    public static final String SYSTEM = "System";
    public static final String ADMIN = "admin";

    private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();

    private Users() {
    }

    public static String current() {
        return CURRENT.get();
    }

    public static boolean isAdmin(String user) {
        // By name only; Alfresco checks the administrators group.
        return ADMIN.equals(user) || SYSTEM.equals(user);
    }

    /** Runs the work as the user, then restores the thread's user; checked exceptions are wrapped. */
    public static <R> R runAs(String user, Callable<R> work) {
        String previous = CURRENT.get();
        CURRENT.set(user);
        try {
            return work.call();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        } finally {
            CURRENT.set(previous);
        }
    }
}

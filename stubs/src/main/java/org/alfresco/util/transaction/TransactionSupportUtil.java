// Stand-in for the repository API's TransactionSupportUtil: the current transaction's id, resources and listeners,
// kept by the stand-in host's transactions.
package org.alfresco.util.transaction;

import standin.Transaction;

public final class TransactionSupportUtil {
    private TransactionSupportUtil() {
    }

    public static String getTransactionId() {
        return Transaction.current().getId();
    }

    /**
     * Priority is ignored here; the repository orders listeners by it.
     */
    public static void bindListener(TransactionListenerAdapter listener, int priority) {
        Transaction.current().bindListener(listener);
    }

    @SuppressWarnings("unchecked")
    public static <R> R getResource(Object key) {
        return (R) Transaction.current().getResources().get(key);
    }

    public static void bindResource(Object key, Object resource) {
        Transaction.current().getResources().put(key, resource);
    }

    public static void unbindResource(Object key) {
        Transaction.current().getResources().remove(key);
    }
}

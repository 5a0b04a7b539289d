// Stand-in for the repository API's RetryingTransactionHelper: runs work in a transaction, retrying on concurrency failures.
package org.alfresco.repo.transaction;

public abstract class RetryingTransactionHelper {
    /** Work done in a transaction. */
    public interface RetryingTransactionCallback<R> {
        R execute() throws Throwable;
    }

    public abstract <R> R doInTransaction(RetryingTransactionCallback<R> callback, boolean readOnly,
            boolean requiresNew);
}

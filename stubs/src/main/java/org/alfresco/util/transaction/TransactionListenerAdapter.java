// Stand-in for the repository API's TransactionListenerAdapter: callbacks at a transaction's end, doing nothing
// unless overridden.
package org.alfresco.util.transaction;

public abstract class TransactionListenerAdapter {
    public void beforeCommit(boolean readOnly) {
    }

    public void afterCommit() {
    }

    public void afterRollback() {
    }
}

// Stand-in host (not the real repository): thread-bound transactions with an id, bound resources, listeners and
// an undo log, so that a rolled back transaction leaves no change.
package standin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.util.transaction.TransactionListenerAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Transaction {
    private static final Logger LOGGER = LoggerFactory.getLogger(Transaction.class);
    private static final ThreadLocal<Deque<Transaction>> STACK = ThreadLocal.withInitial(ArrayDeque::new);

    private final String id = UUID.randomUUID().toString();
    private final Map<Object, Object> resources = new HashMap<>();
    private final Set<TransactionListenerAdapter> listeners = new LinkedHashSet<>();
    /** The nodes changed in this transaction, each with the undo action that restores it. */
    private final Map<NodeRef, Runnable> undoLog = new LinkedHashMap<>();

    private Transaction() {
    }

    public static Transaction current() {
        Transaction txn = STACK.get().peek();
        if (txn == null) {
            throw new IllegalStateException("No transaction is active on this thread");
        }
        return txn;
    }

    public static boolean isActive() {
        return !STACK.get().isEmpty();
    }

    /**
     * Runs the work in a new transaction: commits it (beforeCommit listeners, including those bound meanwhile,
     * then afterCommit), or on any failure undoes its changes, calls afterRollback and rethrows.
     */
    public static <R> R inNew(Callable<R> work) throws Exception {
        Transaction txn = new Transaction();
        STACK.get().push(txn);
        try {
            R result;
            try {
                result = work.call();
                txn.beforeCommit();
            } catch (Exception | Error e) {
                txn.rollback();
                throw e;
            }
            txn.notifyAll(TransactionListenerAdapter::afterCommit);
            return result;
        } finally {
            STACK.get().pop();
        }
    }

    public String getId() {
        return id;
    }

    public Map<Object, Object> getResources() {
        return resources;
    }

    public void bindListener(TransactionListenerAdapter listener) {
        listeners.add(listener);
    }

    /** Records, once a transaction, how to restore a node as it was before this transaction changed it. */
    void recordUndo(NodeRef nodeRef, Runnable undo) {
        undoLog.put(nodeRef, undo);
    }

    Set<NodeRef> getChangedNodes() {
        return undoLog.keySet();
    }

    private void beforeCommit() {
        Set<TransactionListenerAdapter> done = new HashSet<>();
        List<TransactionListenerAdapter> pending = new ArrayList<>(listeners);
        while (!pending.isEmpty()) {
            for (TransactionListenerAdapter listener : pending) {
                if (done.add(listener)) {
                    // readOnly is always false here, where Alfresco passes whether the transaction
                    // is read-only.
                    listener.beforeCommit(false);
                }
            }
            pending = new ArrayList<>(listeners);
            pending.removeAll(done);
        }
    }

    private void rollback() {
        List<Runnable> undos = new ArrayList<>(undoLog.values());
        for (int i = undos.size() - 1; i >= 0; i--) {
            undos.get(i).run();
        }
        notifyAll(TransactionListenerAdapter::afterRollback);
    }

    private void notifyAll(java.util.function.Consumer<TransactionListenerAdapter> callback) {
        for (TransactionListenerAdapter listener : new ArrayList<>(listeners)) {
            try {
                callback.accept(listener);
            } catch (RuntimeException e) {
                LOGGER.error("Transaction listener {} failed after the end of transaction {}", listener, id, e);
            }
        }
    }
}

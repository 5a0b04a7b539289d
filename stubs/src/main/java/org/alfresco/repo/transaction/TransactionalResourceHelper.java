// Stand-in for the repository API's TransactionalResourceHelper: maps bound to the current transaction.
package org.alfresco.repo.transaction;

import java.util.HashMap;
import java.util.Map;

import org.alfresco.util.transaction.TransactionSupportUtil;

public final class TransactionalResourceHelper {
    private TransactionalResourceHelper() {
    }

    /** The map bound to the current transaction under the key, bound empty when there is none. */
    public static <K, V> Map<K, V> getMap(Object resourceKey) {
        Map<K, V> map = TransactionSupportUtil.getResource(resourceKey);
        if (map == null) {
            map = new HashMap<>();
            TransactionSupportUtil.bindResource(resourceKey, map);
        }
        return map;
    }
}

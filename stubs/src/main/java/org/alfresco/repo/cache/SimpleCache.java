// Stand-in for the repository API's SimpleCache: a named cache.
package org.alfresco.repo.cache;

import java.io.Serializable;

public interface SimpleCache<K extends Serializable, V> {
    V get(K key);

    void put(K key, V value);
}

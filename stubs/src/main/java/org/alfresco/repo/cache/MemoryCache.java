// Stand-in for the repository API's MemoryCache: a cache held in this JVM's memory.
package org.alfresco.repo.cache;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MemoryCache<K extends Serializable, V> implements SimpleCache<K, V> {
    private final Map<K, V> map = new ConcurrentHashMap<>();

    @Override
    public V get(K key) {
        return map.get(key);
    }

    @Override
    public void put(K key, V value) {
        map.put(key, value);
    }
}

// Stand-in for the repository API's CacheFactory: makes the caches named in the host's settings.
package org.alfresco.repo.cache;

import java.io.Serializable;

public interface CacheFactory<K extends Serializable, V> {
    SimpleCache<K, V> createCache(String cacheName);
}

// Stand-in for the repository API's QueryOptions: a query and the store it runs in.
package org.alfresco.repo.search.impl.querymodel;

import org.alfresco.service.cmr.repository.StoreRef;

public class QueryOptions {
    private final String query;
    private final StoreRef storeRef;

    public QueryOptions(String query, StoreRef storeRef) {
        this.query = query;
        this.storeRef = storeRef;
    }

    public String getQuery() {
        return query;
    }

    public StoreRef getStoreRef() {
        return storeRef;
    }
}

// Stand-in for the repository API's SearchParameters: a query with its language, stores and paging.
package org.alfresco.service.cmr.search;

import java.util.ArrayList;
import java.util.List;

import org.alfresco.repo.search.impl.querymodel.QueryOptions;
import org.alfresco.service.cmr.repository.StoreRef;

public class SearchParameters {
    private String query;
    private String language;
    private int skipCount;
    private int limit;
    private QueryConsistency queryConsistency;
    private final List<StoreRef> stores = new ArrayList<>();

    public SearchParameters(QueryOptions options) {
        this.query = options.getQuery();
        this.stores.add(options.getStoreRef());
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public void setQueryConsistency(QueryConsistency queryConsistency) {
        this.queryConsistency = queryConsistency;
    }

    /**
     * Adds each store not yet listed; the real addStore instead throws IllegalStateException when
     * a store is already set.
     */
    public void addStore(StoreRef store) {
        if (!stores.contains(store)) {
            stores.add(store);
        }
    }

    public List<StoreRef> getStores() {
        return stores;
    }

    @Override
    public String toString() {
        return "SearchParameters[language=" + language + ", query=" + query + ", stores=" + stores + ", skip="
                + skipCount + ", limit=" + limit + ", consistency=" + queryConsistency + "]";
    }
}

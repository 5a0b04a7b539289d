// Stand-in for the repository API's SearchService: runs a query.
package org.alfresco.service.cmr.search;

public interface SearchService {
    ResultSet query(SearchParameters searchParameters);
}

// Stand-in for the repository API's QueryConsistency: where a query is answered from.
package org.alfresco.service.cmr.search;

public enum QueryConsistency {
    TRANSACTIONAL
}

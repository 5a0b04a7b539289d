// Stand-in for the repository API's ResultSet: the nodes a query found; close releases it.
package org.alfresco.service.cmr.search;

import java.util.List;

import org.alfresco.service.cmr.repository.NodeRef;

public interface ResultSet {
    List<NodeRef> getNodeRefs();

    void close();
}

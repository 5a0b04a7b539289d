// Stand-in for the repository API's NodeLocatorService: finds well-known nodes such as "companyhome".
package org.alfresco.repo.nodelocator;

import java.io.Serializable;
import java.util.Map;

import org.alfresco.service.cmr.repository.NodeRef;

public interface NodeLocatorService {
    NodeRef getNode(String locatorName, NodeRef source, Map<String, Serializable> params);
}

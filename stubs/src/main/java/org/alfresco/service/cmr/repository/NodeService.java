// Stand-in for the repository API's NodeService: the node operations the bundle and the host call.
package org.alfresco.service.cmr.repository;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.alfresco.service.namespace.QName;

/**
 * Declares only a few methods; the real NodeService also has hasAspect, removeAspect,
 * getChildAssocs and many more.
 */
public interface NodeService {
    boolean exists(NodeRef nodeRef);

    NodeRef.Status getNodeStatus(NodeRef nodeRef);

    QName getType(NodeRef nodeRef);

    Map<QName, Serializable> getProperties(NodeRef nodeRef);

    Serializable getProperty(NodeRef nodeRef, QName qname);

    void setProperties(NodeRef nodeRef, Map<QName, Serializable> properties);

    void addProperties(NodeRef nodeRef, Map<QName, Serializable> properties);

    void setProperty(NodeRef nodeRef, QName qname, Serializable value);

    Set<QName> getAspects(NodeRef nodeRef);

    void addAspect(NodeRef nodeRef, QName aspectTypeQName, Map<QName, Serializable> aspectProperties);

    ChildAssociationRef createNode(NodeRef parentRef, QName assocTypeQName, QName assocQName, QName nodeTypeQName,
            Map<QName, Serializable> properties);

    ChildAssociationRef moveNode(NodeRef nodeToMoveRef, NodeRef newParentRef, QName assocTypeQName, QName assocQName);

    void deleteNode(NodeRef nodeRef);

    NodeRef getChildByName(NodeRef nodeRef, QName assocTypeQName, String childName);

    ChildAssociationRef getPrimaryParent(NodeRef nodeRef);

    Path getPath(NodeRef nodeRef);
}

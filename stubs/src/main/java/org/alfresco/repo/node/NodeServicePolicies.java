// Stand-in for the repository API's NodeServicePolicies: the node policies the bundle binds.
package org.alfresco.repo.node;

import java.io.Serializable;
import java.util.Map;

import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.QName;

public interface NodeServicePolicies {
    /** Called after a node is created. */
    interface OnCreateNodePolicy {
        void onCreateNode(ChildAssociationRef childAssocRef);
    }

    /** Called after a node's properties change, with the maps before and after. */
    interface OnUpdatePropertiesPolicy {
        void onUpdateProperties(NodeRef nodeRef, Map<QName, Serializable> before, Map<QName, Serializable> after);
    }

    /** Called before a node is deleted. */
    interface BeforeDeleteNodePolicy {
        void beforeDeleteNode(NodeRef nodeRef);
    }
}

// Stand-in for the repository API's PermissionService: permission checks for the current user.
package org.alfresco.service.cmr.security;

import org.alfresco.service.cmr.repository.NodeRef;

public interface PermissionService {
    AccessStatus hasPermission(NodeRef nodeRef, String permission);
}

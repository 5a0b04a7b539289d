// Stand-in for the repository API's AccessDeniedException: a permission refused.
package org.alfresco.repo.security.permissions;

import org.alfresco.error.AlfrescoRuntimeException;

public class AccessDeniedException extends AlfrescoRuntimeException {
    public AccessDeniedException(String msg) {
        super(msg);
    }
}

// Stand-in for the repository API's DuplicateChildNodeNameException: a name already taken in a folder.
package org.alfresco.service.cmr.repository;

import org.alfresco.error.AlfrescoRuntimeException;

public class DuplicateChildNodeNameException extends AlfrescoRuntimeException {
    public DuplicateChildNodeNameException(NodeRef parentRef, String name) {
        super("Duplicate child name not allowed: " + name + " in " + parentRef);
    }
}

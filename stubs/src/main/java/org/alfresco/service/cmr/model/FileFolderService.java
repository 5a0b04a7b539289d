// Stand-in for the repository API's FileFolderService: file information of a node.
package org.alfresco.service.cmr.model;

import org.alfresco.service.cmr.repository.NodeRef;

public interface FileFolderService {
    FileInfo getFileInfo(NodeRef nodeRef);
}

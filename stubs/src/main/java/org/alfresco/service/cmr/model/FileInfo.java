// Stand-in for the repository API's FileInfo: a file's content data.
package org.alfresco.service.cmr.model;

import org.alfresco.service.cmr.repository.ContentData;

public interface FileInfo {
    ContentData getContentData();
}

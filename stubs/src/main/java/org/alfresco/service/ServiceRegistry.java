// Stand-in for the repository API's ServiceRegistry: the host's services.
package org.alfresco.service;

import org.alfresco.repo.nodelocator.NodeLocatorService;
import org.alfresco.repo.transaction.RetryingTransactionHelper;
import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.cmr.model.FileFolderService;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.security.AuthorityService;
import org.alfresco.service.cmr.security.PermissionService;

/**
 * Offers only these seven; the real ServiceRegistry also gives search, content and other services.
 */
public interface ServiceRegistry {
    NodeService getNodeService();

    NodeLocatorService getNodeLocatorService();

    RetryingTransactionHelper getRetryingTransactionHelper();

    PermissionService getPermissionService();

    AuthorityService getAuthorityService();

    FileFolderService getFileFolderService();

    DictionaryService getDictionaryService();
}

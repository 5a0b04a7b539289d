package be.briritix.alfresco.policies.behaviours;

import be.briritix.alfresco.models.BriritixModel;
import be.briritix.alfresco.policies.Behaviour;
import be.briritix.alfresco.policies.model.EventType;
import be.briritix.alfresco.policies.services.AuthenticatedUserProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.alfresco.repo.security.authentication.AuthenticationUtil;
import org.alfresco.repo.security.permissions.AccessDeniedException;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.security.AuthorityService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks deleted documents. If a document has a target system name, only the users configured for that system (or
 * admin users) may delete it; otherwise an AccessDeniedException is thrown, which effectively cancels (rollback) the
 * delete transaction.
 * 
 * The users that can delete biz-owned documents are configurable in alfresco-global.properties, using the property
 * prefix {@link #ALLOW_DELETE_PREFIX} followed by the target system name. Each system has a comma-separated list of
 * system/user names that are allowed to delete all documents owned by the system.
 * 
 * Example in alfresco-global.properties: be.briritix.alfresco.allow-delete.LimesurveyAlfresco=admin,system,user1,user2
 * 
 * Documents without a target system name, or whose target system has no configured users, can be deleted by anyone.
 */
public class ProtectBizOwnedDocumentsBehaviour extends Behaviour {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProtectBizOwnedDocumentsBehaviour.class);
    public static final String ALLOW_DELETE_PREFIX = "be.briritix.alfresco.allow-delete.";

    private final NodeService nodeService;
    private final Properties properties;
    private final AuthorityService authorityService;
    private final AuthenticatedUserProvider userProvider;

    public ProtectBizOwnedDocumentsBehaviour(NodeService nodeService, Properties globalProperties,
            AuthorityService authorityService) {
        this(nodeService, globalProperties, authorityService, AuthenticationUtil::getFullyAuthenticatedUser);
    }

    public ProtectBizOwnedDocumentsBehaviour(NodeService nodeService, Properties globalProperties,
            AuthorityService authorityService, AuthenticatedUserProvider userProvider) {
        Objects.requireNonNull(nodeService);
        Objects.requireNonNull(globalProperties);
        Objects.requireNonNull(authorityService);
        Objects.requireNonNull(userProvider);

        this.nodeService = nodeService;
        this.properties = globalProperties;
        this.authorityService = authorityService;
        this.userProvider = userProvider;
    }

    @Override
    protected void processSupportedEvents(Map<NodeRef, EventType> nodesInEvent) {
        LOGGER.debug("ProtectBizOwnedDocumentsBehaviour triggered");

        String currentUser = userProvider.getCurrentAuthenticatedUser();
        // Admin authorities skip the per-node checks entirely, including the property lookup.
        if (authorityService.isAdminAuthority(currentUser)) {
            return;
        }

        for (Map.Entry<NodeRef, EventType> eventEntry : nodesInEvent.entrySet()) {
            NodeRef nodeRef = eventEntry.getKey();
            LOGGER.debug("beforeCommitCallback -> deleting {}", nodeRef);

            authorizeDeleteOperation(currentUser, nodeRef);
        }
    }

    @Override
    public List<EventType> getSupportedEvents() {
        return Collections.singletonList(EventType.DELETE);
    }

    void authorizeDeleteOperation(String currentUser, NodeRef nodeRef) {
        // Only workspace SpacesStore deletions are checked. Deletes in the archive or versionStore
        // pass without a check.
        if (!nodeRef.getStoreRef().equals(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE)) {
            return;
        }

        // The property is read from the archive copy of the same id, since at commit the node now
        // lives in the archive store rather than in the workspace.
        NodeRef archivedNodeRef = new NodeRef(StoreRef.STORE_REF_ARCHIVE_SPACESSTORE, nodeRef.getId());
        String targetSystemName = (String) nodeService.getProperty(archivedNodeRef,
                BriritixModel.PROP_BRIRITIX_TARGET_SYSTEM_NAME);

        if (targetSystemName == null || targetSystemName.trim().isEmpty()) {
            return; // no biz-system, so anyone can delete it
        }

        LOGGER.info("-- user {} trying to delete document {} with target-system-name '{}'", currentUser, nodeRef,
                targetSystemName);

        // target-system defined, now check which users are allowed to delete documents for this target-system
        String stringValue = properties.getProperty(ALLOW_DELETE_PREFIX + targetSystemName);
        if (stringValue == null || stringValue.trim().isEmpty()) {
            return; // target-system not found, so no problem
        }

        // The list is split on commas with surrounding whitespace stripped. For example, "admin,
        // system ,user1" gives [admin, system, user1]. Matching is exact and case-sensitive.
        List<String> allowedList = Arrays.asList(stringValue.split("\\s*,\\s*"));

        if (allowedList.contains(currentUser)) {
            return; // user found, so everything is OK
        }

        // If the target system is set, and the listed of allowed users to delete documents of this target
        // system does NOT include the current user, __AND__ the current user is not an admin-user, then
        // deletion is not allowed. So throw new access denied exception, which rolls back the entire
        // delete transaction.

        String msg = String.format("User '%s' not allowed to delete documents with target-system '%s'", currentUser,
                targetSystemName);
        // Throwing here rolls back the delete for every node in this transaction, not only this
        // one.
        throw new AccessDeniedException(msg);
    }
}

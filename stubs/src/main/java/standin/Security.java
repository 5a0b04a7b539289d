// Stand-in host (not the real repository): permissions set per node and inherited from the parents, ALLOWED where
// none is set; admin and System are administrators and are always allowed.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.security.AccessStatus;
import org.alfresco.service.cmr.security.AuthorityService;
import org.alfresco.service.cmr.security.PermissionService;

public class Security implements PermissionService, AuthorityService {
    private final Map<String, Boolean> entries = new ConcurrentHashMap<>();
    private final Repository repository;

    public Security(Repository repository) {
        this.repository = repository;
    }

    /** Allows or denies a user a permission on a node and, unless set again below, on its descendants. */
    public void setPermission(NodeRef nodeRef, String user, String permission, boolean allow) {
        entries.put(nodeRef + "|" + user + "|" + permission, allow);
    }

    @Override
    public AccessStatus hasPermission(NodeRef nodeRef, String permission) {
        String user = Users.current();
        if (isAdminAuthority(user)) {
            return AccessStatus.ALLOWED;
        }
        // Exact names only, and allowed when unset; Alfresco expands groups and roles and denies
        // what nothing grants.
        for (NodeRef node = nodeRef; node != null; node = repository.getPrimaryParent(node).getParentRef()) {
            Boolean allow = entries.get(node + "|" + user + "|" + permission);
            if (allow != null) {
                return allow ? AccessStatus.ALLOWED : AccessStatus.DENIED;
            }
        }
        return AccessStatus.ALLOWED;
    }

    @Override
    public boolean isAdminAuthority(String authorityName) {
        return Users.isAdmin(authorityName);
    }
}

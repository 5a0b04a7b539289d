// Stand-in for the repository API's AuthorityService: who counts as an administrator.
package org.alfresco.service.cmr.security;

public interface AuthorityService {
    boolean isAdminAuthority(String authorityName);
}

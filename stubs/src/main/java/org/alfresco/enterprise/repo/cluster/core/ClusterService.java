// Stand-in for the repository's enterprise ClusterService: this member's host name and the cluster's name.
package org.alfresco.enterprise.repo.cluster.core;

public interface ClusterService {
    String getMemberHostName();

    String getClusterName();
}

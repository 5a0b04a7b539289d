// Stand-in for the repository API's IntegrityChecker: checks the model's constraints on the transaction's nodes.
package org.alfresco.repo.node.integrity;

public interface IntegrityChecker {
    void checkIntegrity();
}

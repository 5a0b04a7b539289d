// Stand-in for the repository API's NodeRef: a node named by its store and id, "protocol://identifier/id".
package org.alfresco.service.cmr.repository;

import java.io.Serializable;
import java.util.Objects;

public final class NodeRef implements Serializable {
    private final StoreRef storeRef;
    private final String id;

    public NodeRef(StoreRef storeRef, String id) {
        this.storeRef = storeRef;
        this.id = id;
    }

    public NodeRef(String nodeRef) {
        int protocolEnd = nodeRef.indexOf("://");
        int idStart = nodeRef.lastIndexOf('/');
        if (protocolEnd < 0 || idStart <= protocolEnd + 2) {
            throw new IllegalArgumentException("Invalid node ref: " + nodeRef);
        }
        this.storeRef = new StoreRef(nodeRef.substring(0, protocolEnd), nodeRef.substring(protocolEnd + 3, idStart));
        this.id = nodeRef.substring(idStart + 1);
    }

    public StoreRef getStoreRef() {
        return storeRef;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NodeRef && ((NodeRef) o).storeRef.equals(storeRef) && ((NodeRef) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(storeRef, id);
    }

    @Override
    public String toString() {
        return storeRef + "/" + id;
    }

    /** Whether a node that has existed is deleted. */
    public static class Status {
        /**
         * Holds just the deleted flag; the real Status also carries the node's ref and its
         * transaction ids.
         */
        private final boolean deleted;

        public Status(boolean deleted) {
            this.deleted = deleted;
        }

        public boolean isDeleted() {
            return deleted;
        }
    }
}

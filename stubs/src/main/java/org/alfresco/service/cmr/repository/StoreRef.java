// Stand-in for the repository API's StoreRef: a store named by protocol and identifier.
package org.alfresco.service.cmr.repository;

import java.io.Serializable;
import java.util.Objects;

public final class StoreRef implements Serializable {
    public static final StoreRef STORE_REF_WORKSPACE_SPACESSTORE = new StoreRef("workspace", "SpacesStore");
    public static final StoreRef STORE_REF_ARCHIVE_SPACESSTORE = new StoreRef("archive", "SpacesStore");

    private final String protocol;
    private final String identifier;

    /**
     * There is no null check here, unlike the repository's StoreRef.
     */
    public StoreRef(String protocol, String identifier) {
        this.protocol = protocol;
        this.identifier = identifier;
    }

    public String getProtocol() {
        return protocol;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StoreRef && ((StoreRef) o).protocol.equals(protocol)
                && ((StoreRef) o).identifier.equals(identifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(protocol, identifier);
    }

    @Override
    public String toString() {
        return protocol + "://" + identifier;
    }
}

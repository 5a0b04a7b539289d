// Stand-in for the repository API's ContentData: the cm:content property value (mimetype and size).
package org.alfresco.service.cmr.repository;

import java.io.Serializable;

public class ContentData implements Serializable {
    private final String mimetype;
    private final long size;

    public ContentData(String mimetype, long size) {
        this.mimetype = mimetype;
        this.size = size;
    }

    public String getMimetype() {
        return mimetype;
    }

    public long getSize() {
        return size;
    }
}

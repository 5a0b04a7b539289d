// Stand-in for the repository API's ClassDefinition: a type or an aspect of a model.
package org.alfresco.service.cmr.dictionary;

import org.alfresco.service.namespace.QName;

public interface ClassDefinition {
    QName getName();

    boolean isAspect();
}

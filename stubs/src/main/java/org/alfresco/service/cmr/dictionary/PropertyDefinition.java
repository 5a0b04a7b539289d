// Stand-in for the repository API's PropertyDefinition: where a property is defined.
package org.alfresco.service.cmr.dictionary;

public interface PropertyDefinition {
    ClassDefinition getContainerClass();
}

// Stand-in for the repository API's DictionaryService: class hierarchy and property definitions of the models.
package org.alfresco.service.cmr.dictionary;

import org.alfresco.service.namespace.QName;

public interface DictionaryService {
    /** True when className is ofClassName or one of its descendants. */
    boolean isSubClass(QName className, QName ofClassName);

    /** The definition of a property, or null when no model defines it. */
    PropertyDefinition getProperty(QName propertyName);
}

/*
 * Names one document type, four aspects and four properties in the common namespace. Each hasX
 * aspect has a property with the same stem, for example hasReference and reference.
 */
package be.briritix.alfresco.models;

import org.alfresco.service.namespace.QName;

/**
 * QNames of the common content model (namespace uri "common.model", prefix "common").
 */
public final class CommonModel {
    public static final String COMMON_MODEL_1_0_URI = "common.model";

    public static final QName TYPE_COMMON_DOCUMENT = QName.createQName(COMMON_MODEL_1_0_URI, "document");

    public static final QName ASPECT_COMMON_HAS_REFERENCE = QName.createQName(COMMON_MODEL_1_0_URI, "hasReference");
    /**
     * The life model also declares an applicableYear property. The two have the same local name
     * but different namespaces, so they are distinct keys in a property map.
     */
    public static final QName ASPECT_COMMON_HAS_APPLICABLE_YEAR = QName.createQName(COMMON_MODEL_1_0_URI, "hasApplicableYear");
    public static final QName ASPECT_COMMON_HAS_SUB_TYPE = QName.createQName(COMMON_MODEL_1_0_URI, "hasSubType");
    /**
     * The local name "category" also appears in the life and partner models; a value set under one
     * of those is not read under this QName.
     */
    public static final QName ASPECT_COMMON_HAS_CATEGORY = QName.createQName(COMMON_MODEL_1_0_URI, "hasCategory");

    public static final QName PROP_COMMON_REFERENCE = QName.createQName(COMMON_MODEL_1_0_URI, "reference");
    public static final QName PROP_COMMON_APPLICABLE_YEAR = QName.createQName(COMMON_MODEL_1_0_URI, "applicableYear");
    public static final QName PROP_COMMON_SUB_TYPE = QName.createQName(COMMON_MODEL_1_0_URI, "subType");
    public static final QName PROP_COMMON_CATEGORY = QName.createQName(COMMON_MODEL_1_0_URI, "category");

    /**
     * Private, so the class is never instantiated.
     */
    private CommonModel() {
    }
}

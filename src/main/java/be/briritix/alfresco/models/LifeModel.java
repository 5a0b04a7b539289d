/*
 * Names two life document types, one aspect and nine properties. The plain type and the legacy
 * type differ only in their local name within the one namespace.
 */
package be.briritix.alfresco.models;

import org.alfresco.service.namespace.QName;

/**
 * QNames of the life content model (namespace uri "life.model", prefix "life").
 */
public final class LifeModel {
    public static final String LIFE_MODEL_1_0_URI = "life.model";

    public static final QName TYPE_LIFE_DOCUMENT = QName.createQName(LIFE_MODEL_1_0_URI, "document");
    /**
     * The locator test configures matching for this type and expects no effect on a non-life
     * legacy document. The local name legacyDocument is the same, but the URI differs.
     */
    public static final QName TYPE_LIFE_LEGACY_DOCUMENT = QName.createQName(LIFE_MODEL_1_0_URI, "legacyDocument");

    /**
     * The five request, priority and dossier properties at the end share this aspect's name stem.
     */
    public static final QName ASPECT_LIFE_HAS_JAMES_PROPERTIES = QName.createQName(LIFE_MODEL_1_0_URI, "hasJamesProperties");

    /**
     * This is a property called "type". It is unrelated to a node's content type, and it is
     * separate from the non-life model's property of the same local name.
     */
    public static final QName PROP_LIFE_TYPE = QName.createQName(LIFE_MODEL_1_0_URI, "type");
    public static final QName PROP_LIFE_CATEGORY = QName.createQName(LIFE_MODEL_1_0_URI, "category");
    public static final QName PROP_LIFE_DOCUMENT_GROUP = QName.createQName(LIFE_MODEL_1_0_URI, "documentGroup");
    public static final QName PROP_LIFE_APPLICABLE_YEAR = QName.createQName(LIFE_MODEL_1_0_URI, "applicableYear");
    public static final QName PROP_LIFE_JAMES_REQUEST_TYPE = QName.createQName(LIFE_MODEL_1_0_URI, "jamesRequestType");
    public static final QName PROP_LIFE_JAMES_REQUEST_SUB_TYPE = QName.createQName(LIFE_MODEL_1_0_URI, "jamesRequestSubType");
    public static final QName PROP_LIFE_JAMES_REQUEST_SUB_SUB_TYPE = QName.createQName(LIFE_MODEL_1_0_URI, "jamesRequestSubSubType");
    public static final QName PROP_LIFE_JAMES_PRIORITY = QName.createQName(LIFE_MODEL_1_0_URI, "jamesPriority");
    public static final QName PROP_LIFE_JAMES_PHYSICAL_DOSSIER = QName.createQName(LIFE_MODEL_1_0_URI, "jamesPhysicalDossier");

    /**
     * Private, so the class is never instantiated.
     */
    private LifeModel() {
    }
}

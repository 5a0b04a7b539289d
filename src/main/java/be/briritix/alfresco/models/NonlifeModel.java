/*
 * Names the non-life document and legacy-document types, six aspects and fourteen properties. The
 * locator test configures property matching for the legacy type. It writes the type as
 * "nonlife:legacyDocument" in the settings and expects the built query to use the URI-in-braces
 * form.
 */
package be.briritix.alfresco.models;

import org.alfresco.service.namespace.QName;

/**
 * QNames of the nonlife content model (namespace uri "nonlife.model", prefix "nonlife").
 */
public final class NonlifeModel {
    public static final String NONLIFE_MODEL_1_0_URI = "nonlife.model";

    public static final QName TYPE_NONLIFE_DOCUMENT = QName.createQName(NONLIFE_MODEL_1_0_URI, "document");
    /**
     * In the query test this appears as =TYPE:"{nonlife.model}legacyDocument", the full QName
     * string, so the prefix has to be resolved to this URI before the query is built.
     */
    public static final QName TYPE_NONLIFE_LEGACY_DOCUMENT = QName.createQName(NONLIFE_MODEL_1_0_URI, "legacyDocument");

    public static final QName ASPECT_NONLIFE_URGENT = QName.createQName(NONLIFE_MODEL_1_0_URI, "urgent");
    /**
     * The common model has an aspect with this same local name, and likewise for subType; only the
     * namespace tells each pair apart.
     */
    public static final QName ASPECT_NONLIFE_HAS_SUB_TYPE = QName.createQName(NONLIFE_MODEL_1_0_URI, "hasSubType");
    public static final QName ASPECT_NONLIFE_HAS_PRIMARY_DOCUMENT_TYPE = QName.createQName(NONLIFE_MODEL_1_0_URI, "hasPrimaryDocumentType");
    public static final QName ASPECT_NONLIFE_HAS_DERIVED_DOCUMENT_TYPE = QName.createQName(NONLIFE_MODEL_1_0_URI, "hasDerivedDocumentType");
    public static final QName ASPECT_NONLIFE_HAS_GGDP = QName.createQName(NONLIFE_MODEL_1_0_URI, "hasGgdp");
    public static final QName ASPECT_NONLIFE_HAS_DOCUMENT_NAME = QName.createQName(NONLIFE_MODEL_1_0_URI, "hasDocumentName");

    /**
     * The locator test sets this property as "nonlife:type" while re-ingesting a legacy document.
     * It then reads the value back to prove that the existing node was updated.
     */
    public static final QName PROP_NONLIFE_TYPE = QName.createQName(NONLIFE_MODEL_1_0_URI, "type");
    public static final QName PROP_NONLIFE_SUB_TYPE = QName.createQName(NONLIFE_MODEL_1_0_URI, "subType");
    public static final QName PROP_NONLIFE_PRIMARY_DOCUMENT_TYPE = QName.createQName(NONLIFE_MODEL_1_0_URI, "primaryDocumentType");
    public static final QName PROP_NONLIFE_DERIVED_DOCUMENT_TYPE = QName.createQName(NONLIFE_MODEL_1_0_URI, "derivedDocumentType");
    public static final QName PROP_NONLIFE_DOCUMENT_NAME = QName.createQName(NONLIFE_MODEL_1_0_URI, "documentName");
    public static final QName PROP_NONLIFE_S_2PACK = QName.createQName(NONLIFE_MODEL_1_0_URI, "s2Pack");
    public static final QName PROP_NONLIFE_DOMAIN = QName.createQName(NONLIFE_MODEL_1_0_URI, "domain");
    public static final QName PROP_NONLIFE_CONTRACT_TYPE = QName.createQName(NONLIFE_MODEL_1_0_URI, "contractType");
    public static final QName PROP_NONLIFE_FLEET_NUMBER = QName.createQName(NONLIFE_MODEL_1_0_URI, "fleetNumber");
    public static final QName PROP_NONLIFE_MAILBOX_BAL = QName.createQName(NONLIFE_MODEL_1_0_URI, "mailboxBAL");
    public static final QName PROP_NONLIFE_CLIENT_LANGUAGE = QName.createQName(NONLIFE_MODEL_1_0_URI, "clientLanguage");
    public static final QName PROP_NONLIFE_PROJECT_NUMBER = QName.createQName(NONLIFE_MODEL_1_0_URI, "projectNumber");
    public static final QName PROP_NONLIFE_MANTEL = QName.createQName(NONLIFE_MODEL_1_0_URI, "mantel");
    public static final QName PROP_NONLIFE_PARENT_CONTRACT = QName.createQName(NONLIFE_MODEL_1_0_URI, "parentContract");

    /**
     * Private, so the class is never instantiated.
     */
    private NonlifeModel() {
    }
}

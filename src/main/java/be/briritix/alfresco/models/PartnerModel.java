/*
 * Names the partner document type and its category and document-type properties in one namespace.
 */
package be.briritix.alfresco.models;

import org.alfresco.service.namespace.QName;

/**
 * QNames of the partner content model (namespace uri "partner.model", prefix "partner").
 */
public final class PartnerModel {
    public static final String PARTNER_MODEL_1_0_URI = "partner.model";

    public static final QName TYPE_PARTNER_DOCUMENT = QName.createQName(PARTNER_MODEL_1_0_URI, "document");

    /**
     * The common and life models also use the local name "category"; only the namespace separates
     * them.
     */
    public static final QName PROP_PARTNER_CATEGORY = QName.createQName(PARTNER_MODEL_1_0_URI, "category");
    public static final QName PROP_PARTNER_DOCUMENT_TYPE = QName.createQName(PARTNER_MODEL_1_0_URI, "documentType");

    private PartnerModel() {
    }
}

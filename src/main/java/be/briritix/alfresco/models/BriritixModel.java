/*
 * Declares the qualified names of the shared document model: one content type, ten aspects and
 * thirty-four properties, all in one namespace. Validation reads the line of business from a
 * document's property map with one of these keys. The tests count a node as a document only when
 * it carries the document-uuid property. Since QName equality compares namespace and local name, a
 * constant matches a repository value only when both parts agree exactly.
 */
package be.briritix.alfresco.models;

import org.alfresco.service.namespace.QName;

/**
 * QNames of the briritix content model (namespace uri "briritix.model", prefix "briritix").
 */
public final class BriritixModel {
    /**
     * Every constant below is built from this URI. The tests write the same names either with a
     * prefix before a colon or with this URI in braces before the local name.
     */
    public static final String BRIRITIX_MODEL_1_0_URI = "briritix.model";

    /**
     * The local name "document" is reused by the common, life, non-life and partner models; only
     * the namespace URI keeps these type QNames apart.
     */
    public static final QName TYPE_BRIRITIX_DOCUMENT = QName.createQName(BRIRITIX_MODEL_1_0_URI, "document");

    /**
     * The adapter works out a node's aspects from its properties. It keeps the container class of
     * each property only when the dictionary marks that class as an aspect, so aspects follow from
     * the properties that are set.
     */
    public static final QName ASPECT_BRIRITIX_ARCHIVE_INFO = QName.createQName(BRIRITIX_MODEL_1_0_URI, "archiveInfo");
    public static final QName ASPECT_BRIRITIX_COMPLAINT = QName.createQName(BRIRITIX_MODEL_1_0_URI, "complaint");
    public static final QName ASPECT_BRIRITIX_DIGITAL_SIGNATURE = QName.createQName(BRIRITIX_MODEL_1_0_URI, "digitalSignature");
    public static final QName ASPECT_BRIRITIX_EMAIL = QName.createQName(BRIRITIX_MODEL_1_0_URI, "email");
    public static final QName ASPECT_BRIRITIX_FRAUD = QName.createQName(BRIRITIX_MODEL_1_0_URI, "fraud");
    public static final QName ASPECT_BRIRITIX_HAS_COMPANY_2 = QName.createQName(BRIRITIX_MODEL_1_0_URI, "hasCompany2");
    public static final QName ASPECT_BRIRITIX_INDEXING = QName.createQName(BRIRITIX_MODEL_1_0_URI, "indexing");
    public static final QName ASPECT_BRIRITIX_MEDICAL = QName.createQName(BRIRITIX_MODEL_1_0_URI, "medical");
    public static final QName ASPECT_BRIRITIX_REGISTERED_MAIL = QName.createQName(BRIRITIX_MODEL_1_0_URI, "registeredMail");
    public static final QName ASPECT_BRIRITIX_SCANNING = QName.createQName(BRIRITIX_MODEL_1_0_URI, "scanning");

    /**
     * The fixture's holdsDocument and the locator test's document count treat a node as a document
     * exactly when this property is non-null.
     */
    public static final QName PROP_BRIRITIX_DOCUMENT_UUID = QName.createQName(BRIRITIX_MODEL_1_0_URI, "documentUuid");
    /**
     * This is the only property MetadataValidator checks. Its value must be absent or one of the
     * validator's eleven codes, for example "NON_LIFE_LEGACY" as the locator test uses.
     */
    public static final QName PROP_BRIRITIX_LINE_OF_BUSINESS = QName.createQName(BRIRITIX_MODEL_1_0_URI, "lineOfBusiness");
    /**
     * The locator test matches legacy non-life documents on this property. When the metadata has
     * no value for it, the built query uses the ingested file name instead, for example
     * "letter.txt".
     */
    public static final QName PROP_BRIRITIX_ORIGINAL_FILE_NAME = QName.createQName(BRIRITIX_MODEL_1_0_URI, "originalFileName");
    public static final QName PROP_BRIRITIX_CONFIDENTIALITY = QName.createQName(BRIRITIX_MODEL_1_0_URI, "confidentiality");
    public static final QName PROP_BRIRITIX_TARGET_SYSTEM_NAME = QName.createQName(BRIRITIX_MODEL_1_0_URI, "targetSystemName");
    public static final QName PROP_BRIRITIX_TARGET_SYSTEM_KEY = QName.createQName(BRIRITIX_MODEL_1_0_URI, "targetSystemKey");
    public static final QName PROP_BRIRITIX_TRACK_ID = QName.createQName(BRIRITIX_MODEL_1_0_URI, "trackId");
    public static final QName PROP_BRIRITIX_ORIGIN_SYSTEM_NAME = QName.createQName(BRIRITIX_MODEL_1_0_URI, "originSystemName");
    public static final QName PROP_BRIRITIX_ORIGIN_SYSTEM_KEY = QName.createQName(BRIRITIX_MODEL_1_0_URI, "originSystemKey");
    public static final QName PROP_BRIRITIX_ORIGIN_SYSTEM_JOB_NAME = QName.createQName(BRIRITIX_MODEL_1_0_URI, "originSystemJobName");
    public static final QName PROP_BRIRITIX_ORIGIN_SYSTEM_DEPARTMENT = QName.createQName(BRIRITIX_MODEL_1_0_URI, "originSystemDepartment");
    public static final QName PROP_BRIRITIX_ORIGIN_SYSTEM_BUNDLE_ID = QName.createQName(BRIRITIX_MODEL_1_0_URI, "originSystemBundleId");
    public static final QName PROP_BRIRITIX_CLAIM_NUMBER = QName.createQName(BRIRITIX_MODEL_1_0_URI, "claimNumber");
    /**
     * Together with the original file name, this is the match key that the locator test configures
     * for legacy non-life documents. Two nodes sharing both values make ingestion fail.
     */
    public static final QName PROP_BRIRITIX_POLICY_NUMBER = QName.createQName(BRIRITIX_MODEL_1_0_URI, "policyNumber");
    public static final QName PROP_BRIRITIX_BRAND = QName.createQName(BRIRITIX_MODEL_1_0_URI, "brand");
    public static final QName PROP_BRIRITIX_DOCUMENT_DATE = QName.createQName(BRIRITIX_MODEL_1_0_URI, "documentDate");
    public static final QName PROP_BRIRITIX_DIRECTION = QName.createQName(BRIRITIX_MODEL_1_0_URI, "direction");
    public static final QName PROP_BRIRITIX_CHANNEL = QName.createQName(BRIRITIX_MODEL_1_0_URI, "channel");
    public static final QName PROP_BRIRITIX_IMPRINT = QName.createQName(BRIRITIX_MODEL_1_0_URI, "imprint");
    public static final QName PROP_BRIRITIX_PRODUCER_NUMBER = QName.createQName(BRIRITIX_MODEL_1_0_URI, "producerNumber");
    public static final QName PROP_BRIRITIX_PARTIES = QName.createQName(BRIRITIX_MODEL_1_0_URI, "parties");

    public static final QName PROP_BRIRITIX_SCANNER = QName.createQName(BRIRITIX_MODEL_1_0_URI, "scanner");
    public static final QName PROP_BRIRITIX_SCAN_PREPARER = QName.createQName(BRIRITIX_MODEL_1_0_URI, "scanPreparer");
    public static final QName PROP_BRIRITIX_SCAN_OPERATOR = QName.createQName(BRIRITIX_MODEL_1_0_URI, "scanOperator");
    public static final QName PROP_BRIRITIX_SCAN_DATE = QName.createQName(BRIRITIX_MODEL_1_0_URI, "scanDate");
    public static final QName PROP_BRIRITIX_INDEXING_OPERATOR = QName.createQName(BRIRITIX_MODEL_1_0_URI, "indexingOperator");
    public static final QName PROP_BRIRITIX_INDEXING_DATE = QName.createQName(BRIRITIX_MODEL_1_0_URI, "indexingDate");
    public static final QName PROP_BRIRITIX_INDEXING_COMMENT = QName.createQName(BRIRITIX_MODEL_1_0_URI, "indexingComment");
    public static final QName PROP_BRIRITIX_EMAIL_HAS_ATTACHMENT = QName.createQName(BRIRITIX_MODEL_1_0_URI, "emailHasAttachment");
    public static final QName PROP_BRIRITIX_BOX_ID = QName.createQName(BRIRITIX_MODEL_1_0_URI, "boxId");
    public static final QName PROP_BRIRITIX_ARCHIVE_TYPE = QName.createQName(BRIRITIX_MODEL_1_0_URI, "archiveType");
    public static final QName PROP_BRIRITIX_COMPANY_2 = QName.createQName(BRIRITIX_MODEL_1_0_URI, "company2");
    public static final QName PROP_BRIRITIX_SIGNING_DATE = QName.createQName(BRIRITIX_MODEL_1_0_URI, "signingDate");
    public static final QName PROP_BRIRITIX_SIGNED_STATUS = QName.createQName(BRIRITIX_MODEL_1_0_URI, "signedStatus");

    /**
     * Private, so the holder is never instantiated and its members are used statically.
     */
    private BriritixModel() {
    }
}

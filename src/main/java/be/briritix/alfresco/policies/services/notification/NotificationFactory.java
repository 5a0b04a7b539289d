/*
 * Turns a repository node and an event (create, update or delete) into a JAXB Notification object
 * and then into an XML string. The node's properties and aspects are read once, and sender,
 * document, content, metadata and type-specific extension parts are all built from that one
 * snapshot before the tree is marshalled. A NotificationVersion is passed down through the
 * builders. Each builder checks version thresholds in ascending order and returns early once the
 * version falls short, so a lower version yields a notification with fewer fields. Static helpers
 * at the end convert repository values (dates, years, decimal strings, line-of-business codes)
 * into the forms the XML fields take.
 */
package be.briritix.alfresco.policies.services.notification;

import be.briritix.alfresco.metadata.adapters.alfresco.AlfrescoBaggagePropertyStore;
import be.briritix.alfresco.models.AccountingModel;
import be.briritix.alfresco.models.BaggageModel;
import be.briritix.alfresco.models.CommonModel;
import be.briritix.alfresco.models.LifeModel;
import be.briritix.alfresco.models.NonlifeModel;
import be.briritix.alfresco.models.PartnerModel;
import be.briritix.alfresco.models.BriritixModel;
import be.briritix.alfresco.policies.model.EventType;
import be.briritix.alfresco.policies.model.NotificationVersion;
import be.briritix.foundation.alfresco.notifications.model.AccountingType;
import be.briritix.foundation.alfresco.notifications.model.ArchiveInfoType;
import be.briritix.foundation.alfresco.notifications.model.AuditType;
import be.briritix.foundation.alfresco.notifications.model.CommonType;
import be.briritix.foundation.alfresco.notifications.model.ContentType;
import be.briritix.foundation.alfresco.notifications.model.DigitalSignatureType;
import be.briritix.foundation.alfresco.notifications.model.DocumentType;
import be.briritix.foundation.alfresco.notifications.model.EmailType;
import be.briritix.foundation.alfresco.notifications.model.ExtensionType;
import be.briritix.foundation.alfresco.notifications.model.GgdpType;
import be.briritix.foundation.alfresco.notifications.model.InboundType;
import be.briritix.foundation.alfresco.notifications.model.InvoiceDocumentType;
import be.briritix.foundation.alfresco.notifications.model.JamesType;
import be.briritix.foundation.alfresco.notifications.model.LifeLegacyType;
import be.briritix.foundation.alfresco.notifications.model.LifeType;
import be.briritix.foundation.alfresco.notifications.model.MetadataType;
import be.briritix.foundation.alfresco.notifications.model.NonLifeLegacyType;
import be.briritix.foundation.alfresco.notifications.model.NonLifeType;
import be.briritix.foundation.alfresco.notifications.model.Notification;
import be.briritix.foundation.alfresco.notifications.model.ObjectFactory;
import be.briritix.foundation.alfresco.notifications.model.OriginSystemType;
import be.briritix.foundation.alfresco.notifications.model.OutboundType;
import be.briritix.foundation.alfresco.notifications.model.PartiesType;
import be.briritix.foundation.alfresco.notifications.model.PartnerType;
import be.briritix.foundation.alfresco.notifications.model.PartyType;
import be.briritix.foundation.alfresco.notifications.model.SenderType;

import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.alfresco.enterprise.repo.cluster.core.ClusterService;
import org.alfresco.model.ContentModel;
import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.cmr.model.FileFolderService;
import org.alfresco.service.cmr.model.FileInfo;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.namespace.QName;
import org.springframework.util.StringUtils;

/**
 * Keeps no state beyond its injected services. Each call creates its own ObjectFactory and result
 * objects, so one instance can build notifications for many nodes.
 */
public class NotificationFactory {
    /**
     * Five injected collaborators, all only queried here: nodeService supplies properties, aspects
     * and type; fileFolderService the content data; clusterService the sender identity;
     * baggagePropertyStore the QR code; dictionaryService the type-hierarchy check for common
     * documents.
     */
    private final NodeService nodeService;
    private final FileFolderService fileFolderService;
    private final ClusterService clusterService;
    private final AlfrescoBaggagePropertyStore baggagePropertyStore;
    private final DictionaryService dictionaryService;

    /**
     * Stores the collaborators exactly as given, with no null checks, so a missing service only
     * shows up when the first notification that needs it is built.
     */
    public NotificationFactory(NodeService nodeService, FileFolderService fileFolderService, ClusterService clusterService, AlfrescoBaggagePropertyStore baggagePropertyStore, DictionaryService dictionaryService) {
        this.nodeService = nodeService;
        this.fileFolderService = fileFolderService;
        this.clusterService = clusterService;
        this.baggagePropertyStore = baggagePropertyStore;
        this.dictionaryService = dictionaryService;
    }

    /**
     * Generate an XML string representation of the notification.
     *
     * @param nodeRef  The nodeRef
     * @param eventType The event Type.
     * @param version  The version.
     * @return       The string based XML.
     */
    String generateNotification(final NodeRef nodeRef, final EventType eventType, final NotificationVersion version) {
        // Building happens outside the try block, so building errors propagate unchanged: an empty
        // UUID or line of business, an unknown event type or a bad amount string. Only marshalling
        // failures are wrapped below.
        final Notification ret = this.generateNotificationXmlObject(nodeRef, eventType, version);
        try {
            return this.serialize(ret);
        } catch (JAXBException e) {
            // The document id is already set here because createDocumentId runs during building,
            // so the message can name the failing document; the JAXBException is kept as the
            // cause.
            final String message = "Unable to serialize notification for document '" + ret.getDocument().getDocumentId() + "' to a string";
            throw new IllegalArgumentException(message, e);
        }
    }

    /**
     * Serialize a notification to a string.
     *
     * @param notification The notification.
     * @return The XML string.
     * @throws JAXBException Exception for serialisation issues.
     */
    private String serialize(final Notification notification) throws JAXBException {
        // A fresh JAXBContext and Marshaller are created on every call and no marshaller
        // properties are set, so output uses JAXB defaults. The StringWriter holds the whole
        // document in memory until it is returned.
        final StringWriter writer = new StringWriter();
        final JAXBContext jaxbContext = JAXBContext.newInstance(Notification.class);
        final Marshaller marshaller = jaxbContext.createMarshaller();
        marshaller.marshal(notification, writer);

        return writer.toString();
    }

    /**
     * Generate the notification XML model instance.
     * @param nodeRef  The nodeRef.
     * @param eventType The event type.
     * @param version  The version.
     * @return The model instance.
     */
    Notification generateNotificationXmlObject(NodeRef nodeRef, EventType eventType, NotificationVersion version) {
        // Package-visible entry that returns the object tree without serializing it, so callers
        // can inspect or marshal it themselves; it delegates straight to createNotification.
        return this.createNotification(nodeRef, eventType, version);
    }

    /**
     * Create the Notification.
     *
     * @param nodeRef   The nodeRef
     * @param type      The event type.
     * @param version   The notification version.
     * @return          The created notification instance.
     */
    private Notification createNotification(final NodeRef nodeRef, final EventType type, final NotificationVersion version) {
        // Properties and aspects are fetched once here, and the same map and set are handed to
        // every builder below, so all parts describe one snapshot. Only the node type, the content
        // data and the QR code are read separately later.
        final Map<QName, Serializable> properties = this.nodeService.getProperties(nodeRef);
        final Set<QName> aspects = this.nodeService.getAspects(nodeRef);

        ObjectFactory objectFactory = new ObjectFactory();
        Notification notificationType = objectFactory.createNotification();
        // The version string is copied into the root element, and the same version object also
        // decides which optional fields the builders below fill.
        notificationType.setVersion(version.getVersion());
        notificationType.setSender(this.getSenderType(objectFactory));
        // The sender is set before the document, but the sender does not depend on the node. All
        // node-specific reads and all validation failures happen inside the document builder.
        notificationType.setDocument(this.getDocumentType(objectFactory, nodeRef, properties, aspects, type, version));
        return notificationType;
    }

    /**
     * Create the sender part.
     * @param objectFactory The object factory
     * @return  The SenderType.
     */
    private SenderType getSenderType(final ObjectFactory objectFactory) {
        // Identifies the sending repository by the cluster member host name (server) and the
        // cluster name (system); nothing here depends on the node.
        final SenderType senderType = objectFactory.createSenderType();
        senderType.setServer(this.clusterService.getMemberHostName());
        senderType.setSystem(this.clusterService.getClusterName());
        return senderType;
    }

    /**
     * Create the document part.
     * @param objectFactory The factory.
     * @param nodeRef       The document's node ref.
     * @param properties    The document's properties.
     * @param aspects       The document's aspects.
     * @param type          The event type.
     * @param version       The version.
     * @return              The document.
     */
    private DocumentType getDocumentType(final ObjectFactory objectFactory,
                                         final NodeRef nodeRef,
                                         final Map<QName, Serializable> properties,
                                         final Set<QName> aspects,
                                         final EventType type,
                                         final NotificationVersion version) {
        // Fields are filled in tiers: base fields for every version, then blocks that each follow
        // a greaterOrEqualThen check returning early when it fails. A field for a newer version
        // has to go after the last check, because anything placed after an early return is skipped
        // for lower versions.
        final DocumentType documentType = objectFactory.createDocumentType();

        // The event type is mapped first, so an unmapped value throws IllegalArgumentException
        // before anything else is read. The document id comes next and throws
        // IllegalStateException when the UUID or line of business is empty.
        documentType.setEventType(this.getEventType(type));
        documentType.setDocumentId(createDocumentId(nodeRef, properties));
        documentType.setContent(this.getContentType(objectFactory, nodeRef, properties));
        // The business reference comes from the target system key property; when that property is
        // missing, the field is set to null rather than failing.
        documentType.setBusinessReference((String) properties.get(BriritixModel.PROP_BRIRITIX_TARGET_SYSTEM_KEY));
        documentType.setLineOfBusiness((String) properties.get(BriritixModel.PROP_BRIRITIX_LINE_OF_BUSINESS));
        documentType.setMetadata(this.getMetadataType(objectFactory, nodeRef, properties, aspects, version));

        // Below version 1.1, only the base fields set above are returned.
        if (!version.greaterOrEqualThen(NotificationVersion.VERSION_1_1)) {
            return documentType;
        }

        documentType.setTargetSystemName((String) properties.get(BriritixModel.PROP_BRIRITIX_TARGET_SYSTEM_NAME));

        if (!version.greaterOrEqualThen(NotificationVersion.VERSION_1_3)) {
            return documentType;
        }

        // The track id is only passed to the setter when the property holds a value, so a missing
        // track id leaves the field untouched.
        final Integer trackId = (Integer) properties.get(BriritixModel.PROP_BRIRITIX_TRACK_ID);
        if (trackId != null) {
            documentType.setTrackId(trackId);
        }

        // Origin system name and key are set unconditionally from version 1.3 and may be null. The
        // name set here is reused later to build OriginSystemType.
        documentType.setOriginSystemName((String) properties.get(BriritixModel.PROP_BRIRITIX_ORIGIN_SYSTEM_NAME));
        documentType.setOriginSystemKey((String) properties.get(BriritixModel.PROP_BRIRITIX_ORIGIN_SYSTEM_KEY));

        if (!version.greaterOrEqualThen(NotificationVersion.VERSION_1_4)) {
            return documentType;
        }

        // The QR code comes from the baggage property store, not from the properties snapshot. A
        // null and an empty string are treated alike and leave the field unset.
        final String qrCode = (String) this.baggagePropertyStore.getBaggageProperty(nodeRef, BaggageModel.PROP_BAGGAGE_QR);
        if (!StringUtils.isEmpty(qrCode)) {
            documentType.setQr(qrCode);
        }

        if (!version.greaterOrEqualThen(NotificationVersion.VERSION_1_5)) {
            return documentType;
        }

        // Job name (1.5) and department (1.7) are each copied only when their key exists in the
        // properties map.
        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_ORIGIN_SYSTEM_JOB_NAME)) {
            documentType.setOriginSystemJobName((String) properties.get(BriritixModel.PROP_BRIRITIX_ORIGIN_SYSTEM_JOB_NAME));
        }

        if (!version.greaterOrEqualThen(NotificationVersion.VERSION_1_7)) {
            return documentType;
        }

        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_ORIGIN_SYSTEM_DEPARTMENT)) {
            documentType.setOriginSystemDepartment((String) properties.get(BriritixModel.PROP_BRIRITIX_ORIGIN_SYSTEM_DEPARTMENT));
        }

        // OriginSystemType is built from values already written onto documentType earlier, so the
        // origin name tier and the department assignment must stay before this block. At 1.7 and
        // above, the flat fields and this nested object carry the same name and department.
        final OriginSystemType originSystem = new OriginSystemType();
        originSystem.setName(documentType.getOriginSystemName());
        originSystem.setDepartment(documentType.getOriginSystemDepartment());

        documentType.setOriginSystem(originSystem);

        return documentType;
    }

    /**
     * Convert the EventType to an operation value.
     * @param type The event type.
     * @return The operation object
     */
    private be.briritix.foundation.alfresco.notifications.model.EventType getEventType(final EventType type) {
        // Maps the policy-side enum onto the XML enum: UPDATE becomes UPDATED, CREATE becomes
        // CREATED and DELETE becomes DELETED. Any other constant reaches the default branch and
        // throws, so a new EventType constant needs a case here before it can be sent.
        switch (type) {
            case UPDATE:
                return be.briritix.foundation.alfresco.notifications.model.EventType.UPDATED;
            case CREATE:
                return be.briritix.foundation.alfresco.notifications.model.EventType.CREATED;
            case DELETE:
                return be.briritix.foundation.alfresco.notifications.model.EventType.DELETED;
            default:
                throw new IllegalArgumentException("Unknown notification type '" + type + "`");
        }
    }

    /**
     * Create the content type object.
     * @param objectFactory The factory.
     * @param nodeRef       The node ref.
     * @param properties    The document's properties.
     * @return              The content type instance.
     */
    private ContentType getContentType(final ObjectFactory objectFactory,
                                       final NodeRef nodeRef,
                                       final Map<QName, Serializable> properties) {
        // Mime type and size are read from the file info's content data, while the file name comes
        // from the original file name property. When that property is absent, the file name stays
        // unset; there is no fallback to the node name.
        final FileInfo fileInfo = this.fileFolderService.getFileInfo(nodeRef);

        final ContentType contentType = objectFactory.createContentType();

        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_ORIGINAL_FILE_NAME)) {
            contentType.setFileName((String) properties.get(BriritixModel.PROP_BRIRITIX_ORIGINAL_FILE_NAME));
        }

        contentType.setMimeType(fileInfo.getContentData().getMimetype());
        contentType.setSize(fileInfo.getContentData().getSize());

        return contentType;
    }

    /**
     * Create the metadata type.
     * @param objectFactory the object factory
     * @param nodeRef       The node ref.
     * @param properties    The node's properties.
     * @param aspects       The node's aspects.
     * @param version       The version.
     * @return              The metadata type instance.
     */
    private MetadataType getMetadataType(final ObjectFactory objectFactory,
                                         final NodeRef nodeRef,
                                         final Map<QName, Serializable> properties,
                                         final Set<QName> aspects,
                                         final NotificationVersion version) {
        // Fills the business metadata, the direction part, aspect flags, audit data and the
        // extension for every version, then adds version-gated fields. Each optional property is
        // copied only when its key is present, so an absent property leaves its field unset.
        final MetadataType metadataType = objectFactory.createMetadataType();

        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_CLAIM_NUMBER)) {
            metadataType.setClaimNumber((String) properties.get(BriritixModel.PROP_BRIRITIX_CLAIM_NUMBER));
        }
        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_POLICY_NUMBER)) {
            metadataType.setContractNumber((String) properties.get(BriritixModel.PROP_BRIRITIX_POLICY_NUMBER));
        }
        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_BRAND)) {
            metadataType.setBrand((String) properties.get(BriritixModel.PROP_BRIRITIX_BRAND));
        }
        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_CONFIDENTIALITY)) {
            metadataType.setConfidentiality((String) properties.get(BriritixModel.PROP_BRIRITIX_CONFIDENTIALITY));
        }
        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_DOCUMENT_DATE)) {
            metadataType.setDocumentDate(createDate(properties.get(BriritixModel.PROP_BRIRITIX_DOCUMENT_DATE)));
        }

        // Direction is compared ignoring case, so "Inbound" and "INBOUND" both select the inbound
        // block. A null, empty or unrecognised value sets neither block, and at most one of the
        // two is ever set.
        final String direction = (String) properties.get(BriritixModel.PROP_BRIRITIX_DIRECTION);
        if (!StringUtils.isEmpty(direction)) {
            if ("inbound".equalsIgnoreCase(direction)) {
                final InboundType inboundType = this.getInboundType(objectFactory, properties, aspects);
                metadataType.setInbound(inboundType);
            } else if ("outbound".equalsIgnoreCase(direction)) {
                final OutboundType outboundType = this.getOutboundType(objectFactory, properties);
                metadataType.setOutbound(outboundType);
            }

        }

        // Flag aspects only ever set true. When the aspect is missing, the setter is not called
        // and the field keeps the default of the generated type.
        if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_FRAUD)) {
            metadataType.setFraud(true);
        }

        if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_MEDICAL)) {
            metadataType.setMedical(true);
        }

        // The digital signature block exists only when the node carries the signature aspect;
        // inside it, the signing date is added only when its key exists.
        if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_DIGITAL_SIGNATURE)) {
            final DigitalSignatureType signatureType = this.getDigitalSignatureType(objectFactory, properties);
            metadataType.setDigitalSignature(signatureType);
        }
        if (properties.containsKey(ContentModel.PROP_TITLE)) {
            metadataType.setTitle((String) properties.get(ContentModel.PROP_TITLE));
        }
        if (properties.containsKey(ContentModel.PROP_DESCRIPTION)) {
            metadataType.setDescription((String) properties.get(ContentModel.PROP_DESCRIPTION));
        }

        // Audit data is added only for nodes with the auditable aspect; createDate turns any
        // missing date into null, so an absent value does not fail.
        if (aspects.contains(ContentModel.ASPECT_AUDITABLE)) {
            final AuditType auditType = this.getAuditType(objectFactory, properties);
            metadataType.setAudit(auditType);
        }

        // The extension is always attached. When no branch in getExtensionType matches the node
        // type, it is an empty ExtensionType.
        metadataType.setExtension(this.getExtensionType(objectFactory, nodeRef, properties, aspects, version));

        // Version 1.4 adds producer number, complaint flag, email details and archive info. Email
        // and archive info each also require their own aspect.
        if (version.greaterOrEqualThen(NotificationVersion.VERSION_1_4)) {
            if (properties.containsKey(BriritixModel.PROP_BRIRITIX_PRODUCER_NUMBER)) {
                metadataType.setProducerNumber((String) properties.get(BriritixModel.PROP_BRIRITIX_PRODUCER_NUMBER));
            }

            if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_COMPLAINT)) {
                metadataType.setComplaint(true);
            }

            if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_EMAIL)) {
                metadataType.setEmail(this.getEmailType(objectFactory, properties));
            }

            if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_ARCHIVE_INFO)) {
                metadataType.setArchiveInfo(this.getArchiveInfoType(objectFactory, properties));
            }
        }

        // From version 1.7 a PartiesType is always attached; it is empty when the parties property
        // is absent.
        if (version.greaterOrEqualThen(NotificationVersion.VERSION_1_7)) {
            metadataType.setParties(this.getParties(objectFactory, properties));
        }

        // Version 1.10 adds the registered-mail flag and the second company. company2 is read only
        // when its marker aspect is present, and is null if the aspect exists without the
        // property.
        if (version.greaterOrEqualThen(NotificationVersion.VERSION_1_10)) {
            if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_REGISTERED_MAIL)) {
                metadataType.setRegisteredMail(true);
            }

            if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_HAS_COMPANY_2)) {
                metadataType.setCompany2((String) properties.get(BriritixModel.PROP_BRIRITIX_COMPANY_2));
            }
        }

        return metadataType;
    }

    /**
     * Create the email type object.
     * @param objectFactory The object factory.
     * @param properties    The properties.
     * @return  The email type object.
     */
    private EmailType getEmailType(final ObjectFactory objectFactory, final Map<QName, Serializable> properties) {
        // Maps standard mail properties: originator becomes from, addressee becomes to, subject
        // stays subject, and the attachment flag is cast to Boolean. Each is copied only when its
        // key exists.
        EmailType ret = objectFactory.createEmailType();

        if (properties.containsKey(ContentModel.PROP_ORIGINATOR)) {
            ret.setFrom((String) properties.get(ContentModel.PROP_ORIGINATOR));
        }

        if (properties.containsKey(ContentModel.PROP_ADDRESSEE)) {
            ret.setTo((String) properties.get(ContentModel.PROP_ADDRESSEE));
        }

        if (properties.containsKey(ContentModel.PROP_SUBJECT)) {
            ret.setSubject((String) properties.get(ContentModel.PROP_SUBJECT));
        }

        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_EMAIL_HAS_ATTACHMENT)) {
            ret.setAttachment((Boolean) properties.get(BriritixModel.PROP_BRIRITIX_EMAIL_HAS_ATTACHMENT));
        }

        return ret;
    }

    /**
     * ArchiveInfoType.
     * @param objectFactory The factory.
     * @param properties    The properties.
     * @return  The archive info.
     */
    private ArchiveInfoType getArchiveInfoType(final ObjectFactory objectFactory, final Map<QName, Serializable> properties) {
        // Copies box id and archive type when their keys exist; the object is returned even when
        // both are absent.
        ArchiveInfoType ret = objectFactory.createArchiveInfoType();

        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_BOX_ID)) {
            ret.setBoxId((String) properties.get(BriritixModel.PROP_BRIRITIX_BOX_ID));
        }

        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_ARCHIVE_TYPE)) {
            ret.setArchiveType((String) properties.get(BriritixModel.PROP_BRIRITIX_ARCHIVE_TYPE));
        }

        return ret;
    }

    /**
     * Create the parties type.
     * @param objectFactory The object factory.
     * @param properties    The properties.
     * @return              The parties object.
     */
    private PartiesType getParties(final ObjectFactory objectFactory, final Map<QName, Serializable> properties) {
        PartiesType partiesType = objectFactory.createPartiesType();

        // Parties are parsed only when the key exists. The parsed entries are added through the
        // list returned by getParties(), since the type is never given a list directly.
        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_PARTIES)) {
            partiesType.getParties().addAll(this.toParties(properties));
        }
        return partiesType;
    }

    /**
     * Transform the properties list into party objects.
     * @param properties    The properties list.
     * @return  The list of parties.
     */
    private List<PartyType> toParties(final Map<QName, Serializable> properties) {
        List<PartyType> parties = new ArrayList<>();
        // Accepts either one String or a List of Strings, each in role:id form; for example
        // "insured:123" becomes role "insured" and id "123". Any other value class throws
        // IllegalArgumentException naming that class.
        Object values = properties.get(BriritixModel.PROP_BRIRITIX_PARTIES);

        if (values instanceof String) {
            parties.add(this.toParty((String) values));
        } else if (values instanceof List) {
            // Each list element is parsed on its own, and an empty list yields no parties.
            for (String v  : (List<String>) values) {
                parties.add(this.toParty(v));
            }
        } else {
            throw new IllegalArgumentException("Invalid class for parties " + values.getClass().getName());
        }

        return parties;
    }

    /**
     * Convert a value to a party type instance.
     * @param party The party.
     * @return      The party type instance.
     */
    private PartyType toParty(final String party) {
        // Splits at the first colon, so "role:a:b" gives role "role" and id "a:b". A value without
        // a colon gives indexOf -1, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException, which aborts the notification.
        int split = party.indexOf(':');

        final PartyType partyType = new PartyType();
        partyType.setRole(party.substring(0, split));
        partyType.setId(party.substring(split + 1));
        return partyType;
    }

    /**
     * Create the in bound type object.
     * @param objectFactory The factory.
     * @param properties    The properties.
     * @param aspects       The aspects.
     * @return  The in bound type object.
     */
    private InboundType getInboundType(final ObjectFactory objectFactory, final Map<QName, Serializable> properties, final Set<QName> aspects) {
        // Channel and batch id are always set, and are null when absent. The origin system bundle
        // id serves as the batch id here and as the collection id in getOutboundType.
        final InboundType inboundType = objectFactory.createInboundType();
        inboundType.setChannel((String) properties.get(BriritixModel.PROP_BRIRITIX_CHANNEL));
        inboundType.setBatchId((String) properties.get(BriritixModel.PROP_BRIRITIX_ORIGIN_SYSTEM_BUNDLE_ID));

        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_IMPRINT)) {
            inboundType.setImprint((String) properties.get(BriritixModel.PROP_BRIRITIX_IMPRINT));
        }

        // Scanning details and indexing details are each copied as a group only when the matching
        // aspect is present. Their dates go through createDate, which yields null for missing
        // values.
        if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_SCANNING)) {
            inboundType.setScanner((String) properties.get(BriritixModel.PROP_BRIRITIX_SCANNER));
            inboundType.setScanPreparer((String) properties.get(BriritixModel.PROP_BRIRITIX_SCAN_PREPARER));
            inboundType.setScanOperator((String) properties.get(BriritixModel.PROP_BRIRITIX_SCAN_OPERATOR));
            inboundType.setScanDate(createDate(properties.get(BriritixModel.PROP_BRIRITIX_SCAN_DATE)));
        }

        if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_INDEXING)) {
            inboundType.setIndexingOperator((String) properties.get(BriritixModel.PROP_BRIRITIX_INDEXING_OPERATOR));
            inboundType.setIndexingDate(createDate(properties.get(BriritixModel.PROP_BRIRITIX_INDEXING_DATE)));
            inboundType.setIndexingComment((String) properties.get(BriritixModel.PROP_BRIRITIX_INDEXING_COMMENT));
        }

        return inboundType;
    }

    /**
     * Create the out bound type object.
     * @param objectFactory The factory.
     * @param properties    The properties.
     * @return  The out bound type object.
     */
    private OutboundType getOutboundType(final ObjectFactory objectFactory, final Map<QName, Serializable> properties) {
        // Outbound carries only the channel and, as its collection id, the same bundle id property
        // that inbound uses as its batch id.
        final OutboundType outboundType = objectFactory.createOutboundType();
        outboundType.setChannel((String) properties.get(BriritixModel.PROP_BRIRITIX_CHANNEL));
        outboundType.setCollectionId((String) properties.get(BriritixModel.PROP_BRIRITIX_ORIGIN_SYSTEM_BUNDLE_ID));
        return outboundType;
    }

    /**
     * Create the digital signature object.
     * @param objectFactory The factory.
     * @param properties    The properties.
     * @return  The object.
     */
    private DigitalSignatureType getDigitalSignatureType(final ObjectFactory objectFactory, final Map<QName, Serializable> properties) {
        final DigitalSignatureType signatureType = objectFactory.createDigitalSignatureType();

        if (properties.containsKey(BriritixModel.PROP_BRIRITIX_SIGNING_DATE)) {
            signatureType.setSigningDate(createDate(properties.get(BriritixModel.PROP_BRIRITIX_SIGNING_DATE)));
        }
        // Status is set unconditionally and may be null, while the signing date is only converted
        // when its key exists.
        signatureType.setStatus((String) properties.get(BriritixModel.PROP_BRIRITIX_SIGNED_STATUS));

        return signatureType;
    }

    /**
     * Create the audit type object.
     * @param objectFactory The factory.
     * @param properties    The properties.
     * @return The instance.
     */
    private AuditType getAuditType(final ObjectFactory objectFactory, final Map<QName, Serializable> properties) {
        final AuditType auditType = objectFactory.createAuditType();
        auditType.setCreated(createDate(properties.get(ContentModel.PROP_CREATED)));
        auditType.setCreator((String) properties.get(ContentModel.PROP_CREATOR));
        auditType.setModified(createDate(properties.get(ContentModel.PROP_MODIFIED)));
        auditType.setModifier((String) properties.get(ContentModel.PROP_MODIFIER));
        return auditType;
    }

    /**
     * Create the extension type object.
     * @param objectFactory The factory.
     * @param nodeRef       The nodeRef.
     * @param properties    The node's properties.
     * @param aspects       The node's aspects.
     * @param version       The version.
     * @return          The extension type.
     */
    private ExtensionType getExtensionType(final ObjectFactory objectFactory,
                                           final NodeRef nodeRef,
                                           final Map<QName, Serializable> properties,
                                           final Set<QName> aspects,
                                           final NotificationVersion version) {
        // Life and non-life documents return at once, whatever the version. Other types pass
        // through tiers 1.5, 1.6, 1.7, 1.9 and 1.10, each adding the part for its own type. Every
        // check uses exact type equality except the common one, which also matches subtypes, so a
        // type matching both kinds of check gets both parts.
        final ExtensionType extensionType = objectFactory.createExtensionType();

        final QName nodeType = this.nodeService.getType(nodeRef);
        if (nodeType.equals(LifeModel.TYPE_LIFE_DOCUMENT)) {
            extensionType.setLife(this.getLifeExtension(properties));
            return extensionType;
        }
        if (nodeType.equals(NonlifeModel.TYPE_NONLIFE_DOCUMENT)) {
            extensionType.setNonlife(this.getNonLifeExtension(properties));
            return extensionType;
        }

        // Reaching this point means the type is neither life nor non-life; below version 1.5 such
        // nodes get an empty extension.
        if (!version.greaterOrEqualThen(NotificationVersion.VERSION_1_5)) {
            return extensionType;
        }

        if (nodeType.equals(LifeModel.TYPE_LIFE_LEGACY_DOCUMENT)) {
            extensionType.setLifeLegacy(this.getLifeLegacyExtension(properties, aspects));
        }

        if (!version.greaterOrEqualThen(NotificationVersion.VERSION_1_6)) {
            return extensionType;
        }

        if (nodeType.equals(AccountingModel.TYPE_ACCOUNTING_P2P_INVOICE_DOCUMENT)) {
            // AccountingType is built directly rather than through the object factory, and wraps
            // the invoice details from getInvoiceDocument.
            final AccountingType accountingType = new AccountingType();
            accountingType.setInvoice(this.getInvoiceDocument(properties));
            extensionType.setAccounting(accountingType);
        }

        if (!version.greaterOrEqualThen(NotificationVersion.VERSION_1_7)) {
            return extensionType;
        }

        if (nodeType.equals(PartnerModel.TYPE_PARTNER_DOCUMENT)) {
            extensionType.setPartner(this.getPartnerExtension(properties));
        }

        if (!version.greaterOrEqualThen(NotificationVersion.VERSION_1_9)) {
            return extensionType;
        }

        // isSubClass matches the common document type itself and any type derived from it. The
        // actual node type is passed on so that its local name can be reported.
        if (this.dictionaryService.isSubClass(nodeType, CommonModel.TYPE_COMMON_DOCUMENT)) {
            extensionType.setCommon(this.getCommonExtension(nodeType, aspects, properties));
        }

        if (!version.greaterOrEqualThen(NotificationVersion.VERSION_1_10)) {
            return extensionType;
        }

        // Non-life legacy documents need version 1.10; returning here gives the same result as
        // falling through to the final return.
        if (nodeType.equals(NonlifeModel.TYPE_NONLIFE_LEGACY_DOCUMENT)) {
            extensionType.setNllegacy(this.getNonLifeLegacyExtension(objectFactory, aspects, properties, version));
            return extensionType;
        }

        return extensionType;
    }

    /**
     * Create the non-life extension type object.
     * @param properties    The node's properties.
     * @return              The non life extension type.
     */
    private NonLifeType getNonLifeExtension(final Map<QName, Serializable> properties) {
        // Only the non-life document type property is reported, and it is null when absent.
        NonLifeType nlType = new NonLifeType();
        nlType.setNonLifeDocType((String) properties.get(NonlifeModel.PROP_NONLIFE_TYPE));
        return nlType;
    }

    /**
     * Create the NonLifeLegacy extension type object.
     *
     * @param objectFactory The factory.
     * @param aspects       The aspects.
     * @param properties    The properties.
     * @param version       The notification version.
     * @return              The NonLifeLegacyType extension instance.
     */
    private NonLifeLegacyType getNonLifeLegacyExtension(final ObjectFactory objectFactory, final Set<QName> aspects, Map<QName, Serializable> properties, final NotificationVersion version) {
        // Each optional part depends on its marker aspect, not on whether the key exists, so a
        // property present without its aspect is ignored. The urgent flag is only ever set to
        // true.
        NonLifeLegacyType nllegacyType = new NonLifeLegacyType();
        nllegacyType.setNonLifeDocType((String) properties.get(NonlifeModel.PROP_NONLIFE_TYPE));

        if (aspects.contains(NonlifeModel.ASPECT_NONLIFE_URGENT)) {
            nllegacyType.setUrgent(true);
        }

        if (aspects.contains(NonlifeModel.ASPECT_NONLIFE_HAS_SUB_TYPE)) {
            nllegacyType.setSubType((String) properties.get(NonlifeModel.PROP_NONLIFE_SUB_TYPE));
        }

        if (aspects.contains(NonlifeModel.ASPECT_NONLIFE_HAS_PRIMARY_DOCUMENT_TYPE)) {
            nllegacyType.setPrimaryDocumentType((String) properties.get(NonlifeModel.PROP_NONLIFE_PRIMARY_DOCUMENT_TYPE));
        }

        if (aspects.contains(NonlifeModel.ASPECT_NONLIFE_HAS_DERIVED_DOCUMENT_TYPE)) {
            nllegacyType.setDerivedDocumentType((String) properties.get(NonlifeModel.PROP_NONLIFE_DERIVED_DOCUMENT_TYPE));
        }

        if (aspects.contains(NonlifeModel.ASPECT_NONLIFE_HAS_GGDP)) {
            // The GGDP block also receives the version because its own extra fields are gated at
            // 1.11 and 1.12.
            nllegacyType.setGgdp(this.getGgdpType(objectFactory, aspects, properties, version));
        }

        if (aspects.contains(NonlifeModel.ASPECT_NONLIFE_HAS_DOCUMENT_NAME)) {
            nllegacyType.setDocumentName((String) properties.get(NonlifeModel.PROP_NONLIFE_DOCUMENT_NAME));
        }

        return nllegacyType;
    }

    /**
     * Create the GgdpType instance.
     * @param objectFactory The factory.
     * @param aspects       The aspects.
     * @param properties    The properties.
     * @param version       The notification version.
     * @return The GgdpType instance.
     */
    private GgdpType getGgdpType(final ObjectFactory objectFactory, final Set<QName> aspects, final Map<QName, Serializable> properties, final NotificationVersion version) {
        // The eight base GGDP properties are copied unconditionally, each null when missing.
        // s2Pack is cast to Boolean and the rest to String, so a property stored as another class
        // throws ClassCastException.
        GgdpType ggdpType = objectFactory.createGgdpType();
        ggdpType.setS2Pack((Boolean) properties.get(NonlifeModel.PROP_NONLIFE_S_2PACK));
        ggdpType.setDomain((String) properties.get(NonlifeModel.PROP_NONLIFE_DOMAIN));
        ggdpType.setContractType((String) properties.get(NonlifeModel.PROP_NONLIFE_CONTRACT_TYPE));
        ggdpType.setFleetNumber((String) properties.get(NonlifeModel.PROP_NONLIFE_FLEET_NUMBER));
        ggdpType.setMailboxBAL((String) properties.get(NonlifeModel.PROP_NONLIFE_MAILBOX_BAL));
        ggdpType.setClientLanguage((String) properties.get(NonlifeModel.PROP_NONLIFE_CLIENT_LANGUAGE));
        ggdpType.setProjectNumber((String) properties.get(NonlifeModel.PROP_NONLIFE_PROJECT_NUMBER));
        ggdpType.setMantel((String) properties.get(NonlifeModel.PROP_NONLIFE_MANTEL));

        // This is reached only for non-life legacy documents at version 1.10 or above, so these
        // checks refine that level: 1.11 adds the indexing comment when the indexing aspect is
        // present, and 1.12 adds the parent contract.
        if (version.greaterOrEqualThen(NotificationVersion.VERSION_1_11)) {
            if (aspects.contains(BriritixModel.ASPECT_BRIRITIX_INDEXING)) {
                ggdpType.setIndexingComment((String) properties.get(BriritixModel.PROP_BRIRITIX_INDEXING_COMMENT));
            }
        }

        if (version.greaterOrEqualThen(NotificationVersion.VERSION_1_12)) {
            ggdpType.setParentContract((String) properties.get(NonlifeModel.PROP_NONLIFE_PARENT_CONTRACT));
        }

        return ggdpType;
    }

    /**
     * Create the life extension type object.
     * @param properties    The node's properties.
     * @return              The life extension type instance.
     */
    private LifeType getLifeExtension(final Map<QName, Serializable> properties) {
        LifeType lifeType = new LifeType();
        // Life documents expose only the life document type, which is null when the property is
        // absent.
        lifeType.setLifeDocType((String) properties.get(LifeModel.PROP_LIFE_TYPE));
        return lifeType;
    }

    /**
     * Create the lifeLegacy extension type object.
     * @param properties    The node's properties.
     * @param aspects       The nodes aspects.
     * @return LifeLegacy instance.
     */
    private LifeLegacyType getLifeLegacyExtension(final Map<QName, Serializable> properties, final Set<QName> aspects) {
        LifeLegacyType lifeLegacyType = new LifeLegacyType();
        // Document type, category and group are copied as they are. The applicable year, stored as
        // an Integer, goes through toYear to become a calendar with only the year set; a key
        // mapped to null yields null.
        lifeLegacyType.setDocumentType((String) properties.get(LifeModel.PROP_LIFE_TYPE));
        lifeLegacyType.setCategory((String) properties.get(LifeModel.PROP_LIFE_CATEGORY));
        lifeLegacyType.setDocumentGroup((String) properties.get(LifeModel.PROP_LIFE_DOCUMENT_GROUP));

        if (properties.containsKey(LifeModel.PROP_LIFE_APPLICABLE_YEAR)) {
            lifeLegacyType.setApplicableYear(toYear((Integer) properties.get(LifeModel.PROP_LIFE_APPLICABLE_YEAR)));
        }

        // JAMES request details are included only when the marker aspect is present; inside them,
        // each field depends on its key being present.
        if (aspects.contains(LifeModel.ASPECT_LIFE_HAS_JAMES_PROPERTIES)) {
            lifeLegacyType.setJames(this.getJamesType(properties));
        }

        return lifeLegacyType;
    }

    /**
     * Create the partner document extension type object.
     * @param properties    The node's properties.
     * @return              The partner extension type instance.
     */
    private PartnerType getPartnerExtension(final Map<QName, Serializable> properties) {
        PartnerType partnerType = new PartnerType();
        // Partner documents report category and document type, each null when absent.
        partnerType.setCategory((String) properties.get(PartnerModel.PROP_PARTNER_CATEGORY));
        partnerType.setDocumentType((String) properties.get(PartnerModel.PROP_PARTNER_DOCUMENT_TYPE));
        return partnerType;
    }

    /**
     * Create the common document extension type object.
     * @param nodeType      The node's type.
     * @param aspects       The node's aspects.
     * @param properties    The node's properties.
     * @return              The common extension type instance.
     */
    private CommonType getCommonExtension(final QName nodeType,
                                          final Set<QName> aspects,
                                          final Map<QName, Serializable> properties) {

        CommonType commonType = new CommonType();

        // The type is reported as the QName's local name without its namespace, so a type
        // "{ns}contract" gives "contract". The applicable year here stays a plain Integer, unlike
        // the life legacy extension, which turns it into a calendar.
        commonType.setType(nodeType.getLocalName());
        if (aspects.contains(CommonModel.ASPECT_COMMON_HAS_REFERENCE)) {
            commonType.setReference((String) properties.get(CommonModel.PROP_COMMON_REFERENCE));
        }

        if (aspects.contains(CommonModel.ASPECT_COMMON_HAS_APPLICABLE_YEAR)) {
            commonType.setApplicableYear((Integer) properties.get(CommonModel.PROP_COMMON_APPLICABLE_YEAR));
        }

        if (aspects.contains(CommonModel.ASPECT_COMMON_HAS_SUB_TYPE)) {
            commonType.setSubType((String) properties.get(CommonModel.PROP_COMMON_SUB_TYPE));
        }

        if (aspects.contains(CommonModel.ASPECT_COMMON_HAS_CATEGORY)) {
            commonType.setCategory((String) properties.get(CommonModel.PROP_COMMON_CATEGORY));
        }

        return commonType;
    }

    /**
     * Create the jamesType object.
     * @param properties    The node's properties.
     * @return JamesType instance.
     */
    private JamesType getJamesType(final Map<QName, Serializable> properties) {
        JamesType jamesType = new JamesType();

        if (properties.containsKey(LifeModel.PROP_LIFE_JAMES_REQUEST_TYPE)) {
            jamesType.setRequestType((String) properties.get(LifeModel.PROP_LIFE_JAMES_REQUEST_TYPE));
        }

        if (properties.containsKey(LifeModel.PROP_LIFE_JAMES_REQUEST_SUB_TYPE)) {
            jamesType.setRequestSubType((String) properties.get(LifeModel.PROP_LIFE_JAMES_REQUEST_SUB_TYPE));
        }

        if (properties.containsKey(LifeModel.PROP_LIFE_JAMES_REQUEST_SUB_SUB_TYPE)) {
            jamesType.setRequestSubSubType((String) properties.get(LifeModel.PROP_LIFE_JAMES_REQUEST_SUB_SUB_TYPE));
        }

        if (properties.containsKey(LifeModel.PROP_LIFE_JAMES_PRIORITY)) {
            // Priority is cast to Integer and physical dossier to Boolean; the other JAMES fields
            // are Strings.
            jamesType.setPriority((Integer) properties.get(LifeModel.PROP_LIFE_JAMES_PRIORITY));
        }

        if (properties.containsKey(LifeModel.PROP_LIFE_JAMES_PHYSICAL_DOSSIER)) {
            jamesType.setPhysicalDossier((Boolean) properties.get(LifeModel.PROP_LIFE_JAMES_PHYSICAL_DOSSIER));
        }

        return jamesType;
    }

    /**
     * Create the invoice document object.
     * @param properties    The node's properties.
     * @return InvoiceDocument instance.
     */
    private InvoiceDocumentType getInvoiceDocument(final Map<QName, Serializable> properties) {
        // Text fields are copied when present. The invoice date goes through createDate, and the
        // three amounts go through createBigDecimalFromString, which requires String values and
        // rounds them to two decimals.
        InvoiceDocumentType invoiceDocument = new InvoiceDocumentType();

        if (properties.containsKey(AccountingModel.PROP_ACCOUNTING_INVOICE_TYPE)) {
            invoiceDocument.setInvoiceType((String) properties.get(AccountingModel.PROP_ACCOUNTING_INVOICE_TYPE));
        }

        if (properties.containsKey(AccountingModel.PROP_ACCOUNTING_COMPANY)) {
            invoiceDocument.setCompany((String) properties.get(AccountingModel.PROP_ACCOUNTING_COMPANY));
        }

        if (properties.containsKey(AccountingModel.PROP_ACCOUNTING_INVOICE_NUMBER)) {
            invoiceDocument.setInvoiceNumber((String) properties.get(AccountingModel.PROP_ACCOUNTING_INVOICE_NUMBER));
        }

        if (properties.containsKey(AccountingModel.PROP_ACCOUNTING_PO_NUMBER)) {
            invoiceDocument.setPoNumber((String) properties.get(AccountingModel.PROP_ACCOUNTING_PO_NUMBER));
        }

        if (properties.containsKey(AccountingModel.PROP_ACCOUNTING_VAT_NUMBER)) {
            invoiceDocument.setVatNumber((String) properties.get(AccountingModel.PROP_ACCOUNTING_VAT_NUMBER));
        }

        if (properties.containsKey(AccountingModel.PROP_ACCOUNTING_VAT_NUMBER_PV)) {
            invoiceDocument.setVatNumberPV((String) properties.get(AccountingModel.PROP_ACCOUNTING_VAT_NUMBER_PV));
        }

        if (properties.containsKey(AccountingModel.PROP_ACCOUNTING_CURRENCY)) {
            invoiceDocument.setCurrency((String) properties.get(AccountingModel.PROP_ACCOUNTING_CURRENCY));
        }

        if (properties.containsKey(AccountingModel.PROP_ACCOUNTING_INVOICE_DATE)) {
            invoiceDocument.setInvoiceDate(createDate(properties.get(AccountingModel.PROP_ACCOUNTING_INVOICE_DATE)));
        }

        if (properties.containsKey(AccountingModel.PROP_ACCOUNTING_EXCL_TAX)) {
            // Excluding-tax, including-tax and VAT amounts are each parsed and rounded on their
            // own, so VAT is never derived from the other two.
            invoiceDocument.setAmountExcludingTax(createBigDecimalFromString(properties.get(AccountingModel.PROP_ACCOUNTING_EXCL_TAX)));
        }
        if (properties.containsKey(AccountingModel.PROP_ACCOUNTING_INCL_TAX)) {
            invoiceDocument.setAmountIncludingTax(createBigDecimalFromString(properties.get(AccountingModel.PROP_ACCOUNTING_INCL_TAX)));
        }
        if (properties.containsKey(AccountingModel.PROP_ACCOUNTING_VAT)) {
            invoiceDocument.setVat(createBigDecimalFromString(properties.get(AccountingModel.PROP_ACCOUNTING_VAT)));
        }
        if (properties.containsKey(AccountingModel.PROP_ACCOUNTING_PAYMENT_MESSAGE)) {
            invoiceDocument.setPaymentMessage((String) properties.get(AccountingModel.PROP_ACCOUNTING_PAYMENT_MESSAGE));
        }

        return invoiceDocument;
    }

    /**
     * Create a document id consisting of : contentId@documentSuffix
     *
     * @param nodeRef       The nodeRef
     * @param properties    The node's properties.
     * @return The document id.
     */
    private static String createDocumentId(final NodeRef nodeRef, final Map<QName, Serializable> properties) {
        // Retrieve the content id.
        String contentId = (String) properties.get(BriritixModel.PROP_BRIRITIX_DOCUMENT_UUID);
        // The UUID is mandatory: a null or empty value throws IllegalStateException naming the
        // node. Because the id is built before content and metadata, that stops the notification
        // early.
        if (StringUtils.isEmpty(contentId)) {
            throw new IllegalStateException("Property " + BriritixModel.PROP_BRIRITIX_DOCUMENT_UUID + " is null or empty for node " + nodeRef.toString());
        }

        // Retrieve the Alfresco Line Of Business
        String alfrescoLob = (String) properties.get(BriritixModel.PROP_BRIRITIX_LINE_OF_BUSINESS);
        if (StringUtils.isEmpty(alfrescoLob)) {
            throw new IllegalStateException("Property " + BriritixModel.PROP_BRIRITIX_LINE_OF_BUSINESS + " is null or empty for node " + nodeRef.toString());
        }

        // Joins the UUID and the mapped suffix with "@"; for UUID "abc" and line of business
        // "LIFE_LEGACY", the id is "abc@life".
        return contentId + "@" + toDocumentIdSuffix(alfrescoLob);
    }

    /**
     * Map an Alfresco Line Of Business to a documentSuffix.
     *
     * @param alfrescoLob The Alfresco LoB.
     * @return the Document Suffix
     */
    private static String toDocumentIdSuffix(final String alfrescoLob) {
        // The explicit cases come first because the general rule would give other suffixes.
        // "LIFE_LEGACY" would become "lifelegacy" and "COMMON_LIFE" would become "commonlife",
        // while here they map to "life" and "common-life".
        if ("LIFE_LEGACY".equals(alfrescoLob) || "LIFE".equals(alfrescoLob)) {
            return "life";
        }

        if ("COMMON_LIFE".equals(alfrescoLob)) {
            return "common-life";
        }

        if ("COMMON_NONLIFE".equals(alfrescoLob)) {
            return "common-nonlife";
        }

        // Every other value is lowercased with underscores removed, so "NON_LIFE" becomes
        // "nonlife". The checks above are case-sensitive, so a lower-case "life" takes this path
        // and still comes out as "life".
        return alfrescoLob.toLowerCase().replace("_", "");
    }

    /**
     * Convert an integer to a XMLGregorianCalendar.
     * @param year  The year as an integer.
     * @return      The xml gregorian calendar object.
     */
    private static XMLGregorianCalendar toYear(final Integer year) {
        // A null year yields null, so callers can pass values straight from the properties map.
        if (year == null) {
            return null;
        }

        try {
            // newXMLGregorianCalendar() starts with every field undefined. Setting only the year
            // leaves month, day, time and timezone undefined, so the value holds just a year.
            XMLGregorianCalendar result = DatatypeFactory.newInstance().newXMLGregorianCalendar();
            result.setYear(year);
            return result;
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException("Unable to setup DataTypeFactory correctly for date conversion.", e);
        }
    }

    /**
     * Convert a java serializable object to a XML Greg. Calendar.
     * @param data  the data
     * @return  The calender instance.
     */
    private static XMLGregorianCalendar createDate(final Serializable data) {
        // Null maps to null, so optional dates can be passed straight from the properties map. A
        // non-null value must be a java.util.Date; anything else throws ClassCastException.
        if (data == null) {
            return null;
        }

        try {
            Date date = (Date) data;
            // GregorianCalendar uses the JVM default time zone, so its fields hold that zone's
            // local clock time. Clearing the timezone afterwards keeps those local fields but
            // drops the offset from the XML value.
            GregorianCalendar c = new GregorianCalendar();
            c.setTime(date);
            XMLGregorianCalendar result = DatatypeFactory.newInstance().newXMLGregorianCalendar(c);
            result.setTimezone(DatatypeConstants.FIELD_UNDEFINED);
            return result;
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException("Unable to setup DataTypeFactory correctly for date conversion.", e);
        }
    }

    /**
     * Convert a string value to a BigDecimal object.
     *
     * @param value The value.
     * @return The big decimal object.
     */
    private static BigDecimal createBigDecimalFromString(final Serializable value) {
        // Null returns null, so a key mapped to null gives no amount rather than failing.
        if (value == null) {
            return null;
        }

        if (value instanceof String) {
            // Forces exactly two decimal places, rounding half up, so "12.5" becomes 12.50 and
            // "12.345" becomes 12.35. A non-numeric string makes the BigDecimal constructor throw
            // NumberFormatException, which aborts the whole notification.
            return new BigDecimal((String) value).setScale(2, RoundingMode.HALF_UP);
        }

        // A non-String amount, such as one stored as a number, is rejected rather than converted,
        // and the message names its actual class.
        throw new IllegalArgumentException("Invalid value, should be a String not a " + value.getClass().getName());
    }
}

package be.briritix.alfresco.models;

import org.alfresco.service.namespace.QName;

/**
 * QNames of the baggage content model (namespace uri "baggage.model", prefix "baggage").
 */
public final class BaggageModel {
    public static final String BAGGAGE_MODEL_1_0_URI = "baggage.model";

    /**
     * Like other properties, it is read through AlfrescoBaggagePropertyStore by this QName.
     */
    public static final QName PROP_BAGGAGE_QR = QName.createQName(BAGGAGE_MODEL_1_0_URI, "qr");

    private BaggageModel() {
    }
}

/*
 * Declares the accounting invoice document type and twelve property names. Each QName pairs the
 * one namespace URI with a local name, so it equals a repository QName only when both parts match
 * exactly, case included.
 */
package be.briritix.alfresco.models;

import org.alfresco.service.namespace.QName;

/**
 * QNames of the accounting content model (namespace uri "accounting.model", prefix "accounting").
 */
public final class AccountingModel {
    /**
     * Changing this URI moves every constant below into another namespace at once.
     */
    public static final String ACCOUNTING_MODEL_1_0_URI = "accounting.model";

    /**
     * The local name must match the model definition character for character, or nodes of this
     * type will not compare equal to it.
     */
    public static final QName TYPE_ACCOUNTING_P2P_INVOICE_DOCUMENT = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "p2pInvoiceDocument");

    public static final QName PROP_ACCOUNTING_INVOICE_TYPE = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "invoiceType");
    public static final QName PROP_ACCOUNTING_COMPANY = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "company");
    public static final QName PROP_ACCOUNTING_INVOICE_NUMBER = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "invoiceNumber");
    public static final QName PROP_ACCOUNTING_PO_NUMBER = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "poNumber");
    public static final QName PROP_ACCOUNTING_VAT_NUMBER = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "vatNumber");
    /**
     * vatNumber and vatNumberPV are two separate properties; a value stored under one is not found
     * under the other.
     */
    public static final QName PROP_ACCOUNTING_VAT_NUMBER_PV = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "vatNumberPV");
    public static final QName PROP_ACCOUNTING_CURRENCY = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "currency");
    public static final QName PROP_ACCOUNTING_INVOICE_DATE = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "invoiceDate");
    public static final QName PROP_ACCOUNTING_EXCL_TAX = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "exclTax");
    public static final QName PROP_ACCOUNTING_INCL_TAX = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "inclTax");
    public static final QName PROP_ACCOUNTING_VAT = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "vat");
    public static final QName PROP_ACCOUNTING_PAYMENT_MESSAGE = QName.createQName(ACCOUNTING_MODEL_1_0_URI, "paymentMessage");

    /**
     * Private, so the class is never instantiated and serves only through its static constants.
     */
    private AccountingModel() {
    }
}

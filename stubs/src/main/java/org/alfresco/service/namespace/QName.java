// Stand-in for the repository API's QName (the real one comes with the repository host): a name in a namespace.
package org.alfresco.service.namespace;

import java.io.Serializable;
import java.util.Objects;

public final class QName implements Serializable {
    private final String namespaceURI;
    private final String localName;

    private QName(String namespaceURI, String localName) {
        this.namespaceURI = namespaceURI == null ? "" : namespaceURI;
        this.localName = localName;
    }

    /**
     * An empty local name passes here; the real createQName throws InvalidQNameException.
     */
    public static QName createQName(String namespaceURI, String localName) {
        return new QName(namespaceURI, localName);
    }

    /** Parses the "{uri}local" form. */
    public static QName createQName(String qname) {
        // An unclosed "{uri" becomes a plain local name with an empty namespace here; the real
        // parser throws InvalidQNameException.
        int end = qname.indexOf('}');
        return qname.startsWith("{") && end > 0
                ? new QName(qname.substring(1, end), qname.substring(end + 1))
                : new QName("", qname);
    }

    /** Resolves "prefix:local" through the resolver, or takes the "{uri}local" form as it is. */
    public static QName resolveToQName(NamespacePrefixResolver resolver, String str) {
        if (str.startsWith("{")) {
            return createQName(str);
        }
        int colon = str.indexOf(':');
        String prefix = colon < 0 ? "" : str.substring(0, colon);
        String uri = resolver.getNamespaceURI(prefix);
        if (uri == null) {
            throw new IllegalArgumentException("Namespace prefix " + prefix + " is not mapped to a namespace URI");
        }
        return new QName(uri, str.substring(colon + 1));
    }

    public String getLocalName() {
        return localName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QName && ((QName) o).namespaceURI.equals(namespaceURI)
                && ((QName) o).localName.equals(localName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespaceURI, localName);
    }

    @Override
    public String toString() {
        return "{" + namespaceURI + "}" + localName;
    }
}

// Stand-in for the repository API's NamespacePrefixResolver: maps namespace prefixes to uris.
package org.alfresco.service.namespace;

public interface NamespacePrefixResolver {
    String getNamespaceURI(String prefix);
}

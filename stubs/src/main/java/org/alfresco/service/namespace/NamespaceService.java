// Stand-in for the repository API's NamespaceService: the uris of the host's own models.
package org.alfresco.service.namespace;

public interface NamespaceService extends NamespacePrefixResolver {
    String CONTENT_MODEL_1_0_URI = "http://www.alfresco.org/model/content/1.0";
    String SYSTEM_MODEL_1_0_URI = "http://www.alfresco.org/model/system/1.0";
    String APP_MODEL_1_0_URI = "http://www.alfresco.org/model/application/1.0";
}

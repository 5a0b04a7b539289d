package be.briritix.alfresco.inflow;

import com.github.dynamicextensionsalfresco.osgi.OsgiService;

import eu.xenit.alfred.inflow.backend.api.NodeLocatorService;
import eu.xenit.alfred.inflow.model.PipelineDocument;

import java.util.List;
import java.util.Map;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.StoreRef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@OsgiService
public class NodeUuidNodeLocatorService implements NodeLocatorService {

    private static final Logger LOGGER = LoggerFactory.getLogger(NodeUuidNodeLocatorService.class);

    // List of possible properties that contain the document uuid
    private static final String[] keyOfPropertiesContainingUuid = {
            "sys:node-uuid",
            "{http://www.alfresco.org/model/system/1.0}node-uuid",
            "briritix:documentUuid",
            "{briritix.model}documentUuid"
    };

    private final NodeService nodeService;

    @Autowired
    public NodeUuidNodeLocatorService(NodeService nodeService) {
        LOGGER.info("Initializing NodeUuidNodeLocatorService as a custom NodeLocatorService implementation");
        this.nodeService = nodeService;
    }

    public String locateNode(PipelineDocument pipelineDocument) {

        for (String uuidPropertyKey : keyOfPropertiesContainingUuid) {
            String uuid = extractProperty(pipelineDocument.getMetadata().getMutableProperties(), uuidPropertyKey);
            if (uuid != null) {
                NodeRef nodeRef = new NodeRef(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, uuid);
                // A UUID that names no node in this store does not end the search; the loop moves
                // on to the next key, and only the first value of each property is ever tried.
                if (nodeService.exists(nodeRef)) {
                    return nodeRef.toString();
                }
            }
        }
        return null;
    }

    private static String extractProperty(Map<String, List<String>> props, String key) {
        if (props.containsKey(key) && !props.get(key).isEmpty()) {
            return props.get(key).get(0);
        } else {
            return null;
        }
    }

}

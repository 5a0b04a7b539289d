// Stand-in host (not the real repository): an in-memory node store with a workspace and an archive store, a root
// and Company Home, the node policies bound to types, and the undo of every change through the transaction.
package standin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.node.NodeServicePolicies;
import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.DuplicateChildNodeNameException;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.Path;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;

/**
 * Keeps the nodes of both stores in one concurrent map keyed by NodeRef. Before a node changes, a
 * snapshot of it is handed to the current transaction, unless the node is already among that
 * transaction's changed nodes, so a rollback can restore or remove it. Policies are fired on
 * create, on property update and before delete.
 */
public class Repository implements NodeService {
    private static final class Node {
        NodeRef ref;
        QName type;
        Map<QName, Serializable> properties;
        Set<QName> aspects;
        ChildAssociationRef parent;

        Node copy() {
            Node copy = new Node();
            copy.ref = ref;
            copy.type = type;
            copy.properties = new HashMap<>(properties);
            copy.aspects = new HashSet<>(aspects);
            copy.parent = parent;
            return copy;
        }
    }

    private static final class Binding {
        final QName className;
        final Object policy;

        Binding(QName className, Object policy) {
            this.className = className;
            this.policy = policy;
        }
    }

    private final Map<NodeRef, Node> nodes = new ConcurrentHashMap<>();
    private final List<Binding> bindings = new ArrayList<>();
    private final Dictionary dictionary;
    private final NodeRef companyHome;

    public Repository(Dictionary dictionary) {
        this.dictionary = dictionary;
        for (StoreRef store : List.of(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, StoreRef.STORE_REF_ARCHIVE_SPACESSTORE)) {
            Node root = new Node();
            root.ref = new NodeRef(store, store.getProtocol() + "-root");
            root.type = QName.createQName(NamespaceService.SYSTEM_MODEL_1_0_URI, "store_root");
            root.properties = new HashMap<>();
            root.aspects = new HashSet<>();
            nodes.put(root.ref, root);
        }
        Node home = newNode(getRootNode(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE), ContentModel.ASSOC_CONTAINS,
                QName.createQName(NamespaceService.APP_MODEL_1_0_URI, "company_home"), ContentModel.TYPE_FOLDER,
                Map.of(ContentModel.PROP_NAME, "Company Home"));
        nodes.put(home.ref, home);
        this.companyHome = home.ref;
    }

    private NodeRef getRootNode(StoreRef store) {
        return new NodeRef(store, store.getProtocol() + "-root");
    }

    public NodeRef getCompanyHome() {
        return companyHome;
    }

    /** Binds a policy object to a class: it is called for nodes of that class or a subclass. */
    public void bindPolicy(QName className, Object policy) {
        bindings.add(new Binding(className, policy));
    }

    @Override
    public boolean exists(NodeRef nodeRef) {
        return nodes.containsKey(nodeRef);
    }

    @Override
    public NodeRef.Status getNodeStatus(NodeRef nodeRef) {
        if (exists(nodeRef)) {
            return new NodeRef.Status(false);
        }
        return exists(new NodeRef(StoreRef.STORE_REF_ARCHIVE_SPACESSTORE, nodeRef.getId()))
                ? new NodeRef.Status(true) : null;
    }

    @Override
    public QName getType(NodeRef nodeRef) {
        return node(nodeRef).type;
    }

    @Override
    public Map<QName, Serializable> getProperties(NodeRef nodeRef) {
        return new HashMap<>(node(nodeRef).properties);
    }

    @Override
    public Serializable getProperty(NodeRef nodeRef, QName qname) {
        return node(nodeRef).properties.get(qname);
    }

    @Override
    public void setProperties(NodeRef nodeRef, Map<QName, Serializable> properties) {
        updateProperties(nodeRef, map -> {
            map.clear();
            map.putAll(properties);
        });
    }

    @Override
    public void addProperties(NodeRef nodeRef, Map<QName, Serializable> properties) {
        updateProperties(nodeRef, map -> map.putAll(properties));
    }

    @Override
    public void setProperty(NodeRef nodeRef, QName qname, Serializable value) {
        updateProperties(nodeRef, map -> map.put(qname, value));
    }

    private void updateProperties(NodeRef nodeRef, Consumer<Map<QName, Serializable>> change) {
        Node node = changing(nodeRef);
        Map<QName, Serializable> before = new HashMap<>(node.properties);
        change.accept(node.properties);
        Map<QName, Serializable> after = new HashMap<>(node.properties);
        // Policies are chosen by the node's type alone, so a behaviour bound to an aspect does not
        // fire here, unlike Alfresco. cm:modified and cm:modifier are also left as they were.
        for (NodeServicePolicies.OnUpdatePropertiesPolicy policy : policies(node.type,
                NodeServicePolicies.OnUpdatePropertiesPolicy.class)) {
            policy.onUpdateProperties(nodeRef, before, after);
        }
    }

    @Override
    public Set<QName> getAspects(NodeRef nodeRef) {
        return new HashSet<>(node(nodeRef).aspects);
    }

    @Override
    public void addAspect(NodeRef nodeRef, QName aspectTypeQName, Map<QName, Serializable> aspectProperties) {
        // Unlike Alfresco, no OnAddAspect policies fire here.
        changing(nodeRef).aspects.add(aspectTypeQName);
        if (aspectProperties != null) {
            addProperties(nodeRef, aspectProperties);
        }
    }

    @Override
    public ChildAssociationRef createNode(NodeRef parentRef, QName assocTypeQName, QName assocQName,
            QName nodeTypeQName, Map<QName, Serializable> properties) {
        Node node = newNode(parentRef, assocTypeQName, assocQName, nodeTypeQName, properties);
        checkNameFree(parentRef, (String) node.properties.get(ContentModel.PROP_NAME), null);
        recordUndo(node.ref);
        nodes.put(node.ref, node);
        for (NodeServicePolicies.OnCreateNodePolicy policy : policies(node.type,
                NodeServicePolicies.OnCreateNodePolicy.class)) {
            policy.onCreateNode(node.parent);
        }
        return node.parent;
    }

    private Node newNode(NodeRef parentRef, QName assocTypeQName, QName assocQName, QName nodeTypeQName,
            Map<QName, Serializable> properties) {
        Node node = new Node();
        node.properties = new HashMap<>(properties);
        String uuid = (String) node.properties.get(ContentModel.PROP_NODE_UUID);
        node.ref = new NodeRef(parentRef.getStoreRef(), uuid != null ? uuid : UUID.randomUUID().toString());
        if (exists(node.ref)) {
            throw new IllegalArgumentException("A node with uuid " + uuid + " already exists");
        }
        node.type = nodeTypeQName;
        node.aspects = new HashSet<>(Set.of(ContentModel.ASPECT_AUDITABLE));
        node.parent = new ChildAssociationRef(assocTypeQName, parentRef, assocQName, node.ref);
        Date now = new Date();
        node.properties.put(ContentModel.PROP_NODE_UUID, node.ref.getId());
        node.properties.putIfAbsent(ContentModel.PROP_CREATED, now);
        node.properties.putIfAbsent(ContentModel.PROP_CREATOR, Users.current());
        node.properties.putIfAbsent(ContentModel.PROP_MODIFIED, now);
        node.properties.putIfAbsent(ContentModel.PROP_MODIFIER, Users.current());
        return node;
    }

    @Override
    public ChildAssociationRef moveNode(NodeRef nodeToMoveRef, NodeRef newParentRef, QName assocTypeQName,
            QName assocQName) {
        Node node = node(nodeToMoveRef);
        checkNameFree(newParentRef, (String) node.properties.get(ContentModel.PROP_NAME), nodeToMoveRef);
        // Unlike Alfresco, no OnMoveNode policies fire here.
        changing(nodeToMoveRef).parent = new ChildAssociationRef(assocTypeQName, newParentRef, assocQName,
                nodeToMoveRef);
        return node.parent;
    }

    /** Moves the node to the archive store under the same id. */
    @Override
    public void deleteNode(NodeRef nodeRef) {
        Node node = node(nodeRef);
        for (NodeServicePolicies.BeforeDeleteNodePolicy policy : policies(node.type,
                NodeServicePolicies.BeforeDeleteNodePolicy.class)) {
            policy.beforeDeleteNode(nodeRef);
        }
        // Only this node is archived and no OnDeleteNode policies fire. Its children stay in the
        // workspace store, unlike Alfresco, which removes them along with the node.
        NodeRef archived = new NodeRef(StoreRef.STORE_REF_ARCHIVE_SPACESSTORE, nodeRef.getId());
        recordUndo(nodeRef);
        recordUndo(archived);
        nodes.remove(nodeRef);
        node.ref = archived;
        node.parent = new ChildAssociationRef(node.parent.getTypeQName(),
                getRootNode(StoreRef.STORE_REF_ARCHIVE_SPACESSTORE), node.parent.getQName(), archived);
        nodes.put(archived, node);
    }

    @Override
    public NodeRef getChildByName(NodeRef nodeRef, QName assocTypeQName, String childName) {
        // The association type argument is ignored, unlike Alfresco, which looks only among
        // children of that association type.
        return nodes.values().stream()
                .filter(n -> n.parent != null && nodeRef.equals(n.parent.getParentRef())
                        && childName.equals(n.properties.get(ContentModel.PROP_NAME)))
                .map(n -> n.ref).findFirst().orElse(null);
    }

    @Override
    public ChildAssociationRef getPrimaryParent(NodeRef nodeRef) {
        Node node = node(nodeRef);
        return node.parent != null ? node.parent : new ChildAssociationRef(null, null, null, nodeRef);
    }

    /** The association names from the store root down to the node. */
    @Override
    public Path getPath(NodeRef nodeRef) {
        List<Path.Element> elements = new ArrayList<>();
        for (Node node = node(nodeRef); node.parent != null; node = node(node.parent.getParentRef())) {
            elements.add(0, new Path.Element(node.parent.getQName().toString()));
        }
        Path path = new Path().append(new Path.Element("/"));
        elements.forEach(path::append);
        return path;
    }

    /** The names from Company Home's parent down to the node, e.g. "/Company Home/Life Legacy/x.pdf". */
    public String getDisplayPath(NodeRef nodeRef) {
        StringBuilder path = new StringBuilder();
        for (Node node = node(nodeRef); node.parent != null; node = node(node.parent.getParentRef())) {
            path.insert(0, "/" + node.properties.get(ContentModel.PROP_NAME));
        }
        return path.toString();
    }

    /** The nodes of a store. */
    public List<NodeRef> getNodes(StoreRef store) {
        return nodes.keySet().stream().filter(ref -> ref.getStoreRef().equals(store)).collect(Collectors.toList());
    }

    private Node node(NodeRef nodeRef) {
        Node node = nodes.get(nodeRef);
        if (node == null) {
            throw new IllegalArgumentException("Node does not exist: " + nodeRef);
        }
        return node;
    }

    /** The node, about to change: its state before the transaction is kept for a rollback. */
    private Node changing(NodeRef nodeRef) {
        Node node = node(nodeRef);
        recordUndo(nodeRef);
        return node;
    }

    private void recordUndo(NodeRef nodeRef) {
        if (Transaction.current().getChangedNodes().contains(nodeRef)) {
            return;
        }
        Node before = nodes.get(nodeRef);
        Node snapshot = before == null ? null : before.copy();
        Transaction.current().recordUndo(nodeRef, () -> {
            if (snapshot == null) {
                nodes.remove(nodeRef);
            } else {
                nodes.put(nodeRef, snapshot);
            }
        });
    }

    private void checkNameFree(NodeRef parentRef, String name, NodeRef self) {
        NodeRef existing = name == null ? null : getChildByName(parentRef, ContentModel.ASSOC_CONTAINS, name);
        if (existing != null && !existing.equals(self)) {
            throw new DuplicateChildNodeNameException(parentRef, name);
        }
    }

    private <P> List<P> policies(QName type, Class<P> policyType) {
        return bindings.stream()
                .filter(b -> policyType.isInstance(b.policy) && dictionary.isSubClass(type, b.className))
                .map(b -> policyType.cast(b.policy)).collect(Collectors.toList());
    }
}

// Stand-in host (not the real repository nor Dynamic Extensions): boots the bundle the way the repository and
// Dynamic Extensions do. It registers the host's services as beans, builds the bundle's Spring context from a scan
// of be.briritix.alfresco, binds the @Behaviour policies, serves the @WebScript beans, asks the bundle's node
// locators for incoming documents, and starts an embedded ActiveMQ broker on 127.0.0.1 bound into the JNDI
// directory of the notification settings.
package standin;

import com.github.dynamicextensionsalfresco.behaviours.annotations.Behaviour;
import com.github.dynamicextensionsalfresco.webscripts.annotations.WebScript;

import eu.xenit.alfred.edge.featureflags.FeatureFlagRegistry;
import eu.xenit.alfred.edge.featureflags.FeatureFlagRouter;
import eu.xenit.alfred.inflow.backend.api.NodeLocatorService;
import eu.xenit.alfred.inflow.model.PipelineDocument;

import io.micrometer.core.instrument.Metrics;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.io.File;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.alfresco.enterprise.repo.cluster.core.ClusterService;
import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.model.ContentModel;
import org.alfresco.repo.cache.CacheFactory;
import org.alfresco.repo.cache.MemoryCache;
import org.alfresco.repo.node.integrity.IntegrityChecker;
import org.alfresco.repo.transaction.RetryingTransactionHelper;
import org.alfresco.service.ServiceRegistry;
import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.cmr.model.FileFolderService;
import org.alfresco.service.cmr.repository.ContentData;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.security.AuthorityService;
import org.alfresco.service.cmr.security.PermissionService;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.dao.ConcurrencyFailureException;

/**
 * Implements ServiceRegistry over an in-memory dictionary, repository and security object, and
 * registers them as singletons in a Spring context that scans the bundle before it is refreshed.
 * The broker and its JNDI bindings are in place before the refresh. Behaviours are bound to the
 * repository after it, and the web scripts are served last. Both ingest and the returned
 * RetryingTransactionHelper run their work through doInTransaction.
 */
public class Host implements ServiceRegistry, AutoCloseable {
    private static final Logger LOGGER = LoggerFactory.getLogger(Host.class);
    private static final String MODEL = "META-INF/alfresco/models/briritix-model.xml";
    private static final String QUEUE_URL = "be.briritix.alfresco.notification.queue.configUrl";

    private final Dictionary dictionary;
    private final Repository repository;
    private final Security security;
    private final RetryingTransactionHelper transactionHelper = new RetryingTransactionHelper() {
        @Override
        public <R> R doInTransaction(RetryingTransactionCallback<R> callback, boolean readOnly, boolean requiresNew) {
            return Host.this.doInTransaction(callback, requiresNew);
        }
    };
    private final BrokerService broker;
    private final AnnotationConfigApplicationContext context;
    private final WebScripts webScripts;

    public Host(Properties settings) throws Exception {
        dictionary = new Dictionary(MODEL);
        repository = new Repository(dictionary);
        security = new Security(repository);
        broker = settings.containsKey(QUEUE_URL) ? startBroker(settings) : null;

        FeatureFlagRegistry featureFlagRegistry = new FeatureFlagRegistry();
        SimpleMeterRegistry meterRegistry = new SimpleMeterRegistry();
        Metrics.addRegistry(meterRegistry);
        context = new AnnotationConfigApplicationContext();
        ConfigurableListableBeanFactory beans = context.getBeanFactory();
        beans.registerSingleton("global-properties", settings);
        beans.registerSingleton("ServiceRegistry", this);
        beans.registerSingleton("NodeService", repository);
        beans.registerSingleton("NamespaceService", dictionary);
        beans.registerSingleton("SearchService", new Search(repository, dictionary));
        beans.registerSingleton("clusterService", clusterService(settings));
        beans.registerSingleton("integrityChecker", (IntegrityChecker) this::checkIntegrity);
        beans.registerSingleton("featureFlagRegistry", featureFlagRegistry);
        beans.registerSingleton("featureFlagRouter", new FeatureFlagRouter(featureFlagRegistry));
        for (String name : List.of("stringParentFolderCacheFactory", "stringNodeRefCacheFactory", "stringCacheFactory")) {
            beans.registerSingleton(name, (CacheFactory<String, Object>) cacheName -> new MemoryCache<>());
        }
        beans.registerSingleton("meterRegistry", meterRegistry);
        context.scan("be.briritix.alfresco");
        context.refresh();

        for (Object policy : context.getBeansWithAnnotation(Behaviour.class).values()) {
            for (String className : policy.getClass().getAnnotation(Behaviour.class).value()) {
                repository.bindPolicy(dictionary.resolve(className), policy);
            }
        }
        webScripts = new WebScripts(this, context.getBeansWithAnnotation(WebScript.class).values(),
                Integer.parseInt(settings.getProperty("standin.http.port", "0")));
    }

    public Repository getRepository() {
        return repository;
    }

    public AnnotationConfigApplicationContext getContext() {
        return context;
    }

    public int getHttpPort() {
        return webScripts.getPort();
    }

    /** The broker's client url, or null when no queue is configured. */
    public String getBrokerUrl() {
        return broker == null ? null : broker.getVmConnectorURI().toString();
    }

    /** Allows or denies a user a permission on a node and what is below it. */
    public void setPermission(NodeRef nodeRef, String user, String permission, boolean allow) {
        security.setPermission(nodeRef, user, permission, allow);
    }

    /** Runs the work as the user in a new transaction, retried on concurrency failures. */
    public <R> R inTransaction(String user, Callable<R> work) {
        return Users.runAs(user, () -> doInTransaction(work::call, true));
    }

    /**
     * Files an incoming document as the user in its own transaction: the first nodeRef one of the bundle's node
     * locators finds gets its properties updated, else a new document is made in Company Home. Metadata keys are
     * prefixed property names; their text values are converted to the model's datatypes.
     */
    public NodeRef ingest(String type, String name, String mimetype, byte[] content, String user,
            Map<String, List<String>> metadata) {
        return inTransaction(user, () -> {
            PipelineDocument document = new PipelineDocument(new PipelineDocument.Metadata(type, name, metadata));
            Map<QName, Serializable> properties = new HashMap<>();
            metadata.forEach((key, values) -> {
                if (!values.isEmpty()) {
                    properties.put(dictionary.resolve(key), dictionary.convert(dictionary.resolve(key), values));
                }
            });
            properties.put(ContentModel.PROP_CONTENT, new ContentData(mimetype, content.length));
            for (NodeLocatorService locator : context.getBeansOfType(NodeLocatorService.class).values()) {
                String located = locator.locateNode(document);
                if (located != null) {
                    NodeRef nodeRef = new NodeRef(located);
                    repository.addProperties(nodeRef, properties);
                    return nodeRef;
                }
            }
            properties.put(ContentModel.PROP_NAME, name);
            return repository.createNode(repository.getCompanyHome(), ContentModel.ASSOC_CONTAINS,
                    QName.createQName(NamespaceService.CONTENT_MODEL_1_0_URI, name), dictionary.resolve(type),
                    properties).getChildRef();
        });
    }

    @Override
    public void close() throws Exception {
        webScripts.stop();
        context.close();
        if (broker != null) {
            broker.stop();
        }
    }

    private <R> R doInTransaction(RetryingTransactionHelper.RetryingTransactionCallback<R> callback,
            boolean requiresNew) {
        if (Transaction.isActive() && !requiresNew) {
            return execute(callback);
        }
        // There are at most five attempts, with no pause between them, and a retry happens only
        // when a ConcurrencyFailureException is somewhere in the cause chain. Alfresco's helper
        // also retries other transient failures and waits between attempts.
        for (int attempt = 1;; attempt++) {
            try {
                return Transaction.inNew(() -> execute(callback));
            } catch (RuntimeException e) {
                if (attempt >= 5 || !isConcurrencyFailure(e)) {
                    throw e;
                }
                LOGGER.info("Retrying transaction after a concurrency failure: {}", e.getMessage());
            } catch (Exception e) {
                throw new AlfrescoRuntimeException(e.getMessage(), e);
            }
        }
    }

    private static <R> R execute(RetryingTransactionHelper.RetryingTransactionCallback<R> callback) {
        try {
            return callback.execute();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new AlfrescoRuntimeException(e.getMessage(), e);
        }
    }

    private static boolean isConcurrencyFailure(Throwable e) {
        for (Throwable cause = e; cause != null; cause = cause.getCause()) {
            if (cause instanceof ConcurrencyFailureException) {
                return true;
            }
        }
        return false;
    }

    /** Every node changed in the transaction must have the mandatory properties of its type and aspects. */
    private void checkIntegrity() {
        // Unlike Alfresco's integrity checker, which also checks associations, this stub checks
        // only the mandatory properties of changed nodes.
        StringBuilder violations = new StringBuilder();
        for (NodeRef nodeRef : Transaction.current().getChangedNodes()) {
            if (repository.exists(nodeRef)) {
                Map<QName, Serializable> properties = repository.getProperties(nodeRef);
                for (QName mandatory : dictionary.getMandatoryProperties(repository.getType(nodeRef),
                        repository.getAspects(nodeRef))) {
                    Serializable value = properties.get(mandatory);
                    if (value == null || "".equals(value)) {
                        violations.append(String.format("%n  Mandatory property %s is not set on %s", mandatory,
                                nodeRef));
                    }
                }
            }
        }
        if (violations.length() > 0) {
            throw new AlfrescoRuntimeException("Found integrity violations:" + violations);
        }
    }

    private static ClusterService clusterService(Properties settings) {
        return new ClusterService() {
            @Override
            public String getMemberHostName() {
                try {
                    return InetAddress.getLocalHost().getHostName();
                } catch (UnknownHostException e) {
                    return "localhost";
                }
            }

            @Override
            public String getClusterName() {
                return settings.getProperty("standin.cluster.name", "standin");
            }
        };
    }

    /** Starts a broker on 127.0.0.1 and binds its connection factory and notification queue into the directory. */
    private static BrokerService startBroker(Properties settings) throws Exception {
        BrokerService broker = new BrokerService();
        broker.setBrokerName("standin");
        broker.setPersistent(false);
        broker.setUseJmx(false);
        String url = broker.addConnector("tcp://127.0.0.1:" + settings.getProperty("standin.broker.port", "0"))
                .getConnectUri().toString();
        broker.start();
        new File(URI.create(settings.getProperty(QUEUE_URL))).mkdirs();
        Properties environment = new Properties();
        environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
        environment.put(Context.PROVIDER_URL, settings.getProperty(QUEUE_URL));
        Context jndi = new InitialContext(environment);
        jndi.rebind(settings.getProperty("be.briritix.alfresco.notification.queue.factory"),
                new ActiveMQConnectionFactory(url));
        jndi.rebind(settings.getProperty("be.briritix.alfresco.notification.queue.send"),
                new ActiveMQQueue(settings.getProperty("be.briritix.alfresco.notification.queue.name")));
        jndi.close();
        return broker;
    }

    @Override
    public NodeService getNodeService() {
        return repository;
    }

    @Override
    public org.alfresco.repo.nodelocator.NodeLocatorService getNodeLocatorService() {
        // Only the companyhome locator resolves, and source and params are ignored. Any other name
        // gives null in this stub, whereas Alfresco also registers other locators such as
        // userhome.
        return (locatorName, source, params) -> "companyhome".equals(locatorName) ? repository.getCompanyHome() : null;
    }

    @Override
    public RetryingTransactionHelper getRetryingTransactionHelper() {
        return transactionHelper;
    }

    @Override
    public PermissionService getPermissionService() {
        return security;
    }

    @Override
    public AuthorityService getAuthorityService() {
        return security;
    }

    @Override
    public FileFolderService getFileFolderService() {
        return nodeRef -> () -> (ContentData) repository.getProperty(nodeRef, ContentModel.PROP_CONTENT);
    }

    @Override
    public DictionaryService getDictionaryService() {
        return dictionary;
    }
}

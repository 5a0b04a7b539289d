/*
 * Spring configuration that builds the policy layer: transaction-scoped event storage, six
 * behaviours run before commit, folder structure services, and notification delivery over message
 * queues. Platform services and caches injected through the constructor are kept in fields for the
 * bean methods, while beans built here are passed between methods as parameters. As a
 * @Configuration class it yields shared singletons, so the one TransactionStore reaches the
 * controller, the node event policy, and the folder structure and notification behaviours.
 * Notification beans form a chain from the meter registry through MQ metrics and services to the
 * router, then NotificationService.
 */
package be.briritix.alfresco.policies;

import be.briritix.alfresco.metadata.MetadataValidator;
import be.briritix.alfresco.metadata.adapters.alfresco.AlfrescoAdapter;
import be.briritix.alfresco.metadata.adapters.alfresco.AlfrescoBaggagePropertyStore;
import be.briritix.alfresco.policies.behaviours.FolderStructureBehaviour;
import be.briritix.alfresco.policies.behaviours.IntegrityCheckBehavior;
import be.briritix.alfresco.policies.behaviours.NotificationBehaviour;
import be.briritix.alfresco.policies.behaviours.ProtectBizOwnedDocumentsBehaviour;
import be.briritix.alfresco.policies.behaviours.RemoveOwnerBehaviour;
import be.briritix.alfresco.policies.behaviours.ValidateBehaviour;
import be.briritix.alfresco.policies.model.ParentFolder;
import be.briritix.alfresco.policies.services.FolderService;
import be.briritix.alfresco.policies.services.notification.NotificationConfig;
import be.briritix.alfresco.policies.services.notification.NotificationFactory;
import be.briritix.alfresco.policies.services.notification.NotificationRouter;
import be.briritix.alfresco.policies.services.notification.NotificationService;
import be.briritix.alfresco.policies.strategies.InsuranceFolderStructureStrategy;
import be.briritix.alfresco.policies.transaction.TransactionStore;

import eu.xenit.alfred.edge.featureflags.FeatureFlagRegistry;
import eu.xenit.alfred.edge.featureflags.FeatureFlagRouter;
import eu.xenit.pv.services.mq.MQConnectionService;
import eu.xenit.pv.services.mq.MQConnectionServiceImpl;
import eu.xenit.pv.services.mq.MQMessageService;
import eu.xenit.pv.services.mq.MQMessageServiceImpl;
import eu.xenit.pv.services.mq.telemetry.IMQMeterFactory;
import eu.xenit.pv.services.mq.telemetry.IMQMetrics;
import eu.xenit.pv.services.mq.telemetry.MQMeterFactory;
import eu.xenit.pv.services.mq.telemetry.MQMetrics;

import io.micrometer.core.instrument.MeterRegistry;

import java.util.Properties;

import org.alfresco.enterprise.repo.cluster.core.ClusterService;
import org.alfresco.repo.cache.CacheFactory;
import org.alfresco.repo.node.integrity.IntegrityChecker;
import org.alfresco.service.ServiceRegistry;
import org.alfresco.service.cmr.repository.NodeRef;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SpringConfiguration {

    private static final Logger LOGGER = LoggerFactory.getLogger(SpringConfiguration.class);

    /**
     * Supplies the node, permission, authority, dictionary, file-folder and node locator services
     * and the retrying transaction helper used by the bean methods.
     */
    private final ServiceRegistry serviceRegistry;
    private final Properties globalProperties;
    private final ClusterService clusterService;
    private final IntegrityChecker integrityChecker;
    private final FeatureFlagRegistry featureFlagRegistry;
    private final FeatureFlagRouter featureFlagRouter;
    private final AlfrescoAdapter alfrescoAdapter;
    private final AlfrescoBaggagePropertyStore alfrescoBaggagePropertyStore;
    private final MetadataValidator metadataValidator;
    /**
     * Three cache factories keyed by string: the parent folder and plain string caches go to the
     * folder structure strategy, the NodeRef cache goes to FolderService.
     */
    private final CacheFactory<String, ParentFolder> stringParentFolderCacheFactory;
    private final CacheFactory<String, NodeRef> stringNodeRefCacheFactory;
    private final CacheFactory<String, String> stringCacheFactory;
    private final MeterRegistry meterRegistry;

    public SpringConfiguration(@Qualifier("global-properties") Properties globalProperties,
                               ServiceRegistry serviceRegistry,
                               ClusterService clusterService,
                               IntegrityChecker integrityChecker,
                               FeatureFlagRegistry featureFlagRegistry,
                               FeatureFlagRouter featureFlagRouter,
                               AlfrescoAdapter alfrescoAdapter,
                               AlfrescoBaggagePropertyStore alfrescoBaggagePropertyStore,
                               MetadataValidator metadataValidator,
                               CacheFactory<String, ParentFolder> stringParentFolderCacheFactory,
                               CacheFactory<String, NodeRef> stringNodeRefCacheFactory,
                               CacheFactory<String, String> stringCacheFactory,
                               MeterRegistry meterRegistry) {
        this.globalProperties = globalProperties;
        this.serviceRegistry = serviceRegistry;
        this.clusterService = clusterService;
        this.integrityChecker = integrityChecker;
        this.featureFlagRegistry = featureFlagRegistry;
        this.featureFlagRouter = featureFlagRouter;
        this.alfrescoAdapter = alfrescoAdapter;
        this.alfrescoBaggagePropertyStore = alfrescoBaggagePropertyStore;
        this.metadataValidator = metadataValidator;
        this.stringParentFolderCacheFactory = stringParentFolderCacheFactory;
        this.stringNodeRefCacheFactory = stringNodeRefCacheFactory;
        this.stringCacheFactory = stringCacheFactory;
        this.meterRegistry = meterRegistry;
    }

    @Bean
    public TransactionStore transactionStore(NotificationService notificationService, NotificationConfig notificationConfig) {
        return new TransactionStore(notificationService, notificationConfig);
    }

    @Bean
    public FolderService folderService() {
        // FolderService gets the retrying transaction helper and a NodeRef cache alongside the
        // node and node locator services.
        return new FolderService(serviceRegistry.getNodeService(),
                serviceRegistry.getNodeLocatorService(),
                serviceRegistry.getRetryingTransactionHelper(),
                stringNodeRefCacheFactory);
    }

    @Bean
    public BehaviourController getBehaviourController(TransactionStore transactionStore,
                                                      Behaviour validateBehaviour,
                                                      Behaviour folderStructureBehaviour,
                                                      Behaviour removeOwnerBehaviour,
                                                      Behaviour protectBizOwnedDocumentsBehaviour,
                                                      Behaviour integrityCheckBehavior,
                                                      Behaviour notificationBehaviour) {
        // Argument order sets execution order in beforeCommit: validation first, then folder
        // structure, owner removal, protection of biz-owned documents, the integrity check, and
        // notification last.
        return new BehaviourController(transactionStore,
                validateBehaviour,
                folderStructureBehaviour,
                removeOwnerBehaviour,
                protectBizOwnedDocumentsBehaviour,
                integrityCheckBehavior,
                notificationBehaviour);
    }

    @Bean
    public Behaviour folderStructureBehaviour(FolderService fs,
                                              InsuranceFolderStructureStrategy folderStrategy,
                                              TransactionStore transactionStore) {
        // Shares the FolderService, strategy and TransactionStore singletons with the other beans
        // rather than building its own.
        return new FolderStructureBehaviour<>(serviceRegistry.getNodeService(),
                fs,
                folderStrategy,
                transactionStore);
    }

    @Bean
    public InsuranceFolderStructureStrategy folderStructureStrategy(FolderService fs) {
        // Receives the global properties and the FolderService singleton plus the two caches for
        // strings and parent folders.
        return new InsuranceFolderStructureStrategy(globalProperties,
                serviceRegistry.getNodeService(),
                fs,
                serviceRegistry.getPermissionService(),
                stringCacheFactory,
                stringParentFolderCacheFactory
        );
    }

    @Bean
    public Behaviour integrityCheckBehavior() {
        return new IntegrityCheckBehavior(integrityChecker);
    }

    @Bean
    public Behaviour validateBehaviour() {
        return new ValidateBehaviour(serviceRegistry.getNodeService(),
                alfrescoAdapter,
                metadataValidator);
    }

    @Bean
    public Behaviour removeOwnerBehaviour() {
        return new RemoveOwnerBehaviour(serviceRegistry.getNodeService());
    }

    @Bean
    public Behaviour protectBizOwnedDocumentsBehaviour() {
        return new ProtectBizOwnedDocumentsBehaviour(serviceRegistry.getNodeService(),
                globalProperties,
                serviceRegistry.getAuthorityService());
    }

    @Bean
    public Behaviour notificationBehaviour(NotificationService notificationService,
                                           TransactionStore transactionStore,
                                           NotificationConfig notificationConfig) {
        return new NotificationBehaviour(notificationService, transactionStore, notificationConfig);
    }

    @Bean
    public NotificationFactory notificationFactory() {
        // NotificationFactory receives the cluster service and the baggage property store in
        // addition to the node, file-folder and dictionary services.
        return new NotificationFactory(serviceRegistry.getNodeService(),
                serviceRegistry.getFileFolderService(), clusterService,
                alfrescoBaggagePropertyStore, serviceRegistry.getDictionaryService());
    }

    @Bean
    public NotificationConfig notificationConfig() {
        // Combines global properties with the feature flag registry and router; the same instance
        // is injected into the store, the behaviour, the service and the router.
        return new NotificationConfig(globalProperties, featureFlagRegistry, featureFlagRouter);
    }

    @Bean
    public NotificationService notificationService(NotificationFactory notificationFactory,
                                                   NotificationConfig notificationConfig,
                                                   NotificationRouter notificationRouter) {
        return new NotificationService(notificationFactory,
                notificationConfig,
                notificationRouter,
                serviceRegistry.getNodeService());
    }

    @Bean
    public StoreNodeEventsInTransactionPolicy storeNodeEventsInTransactionPolicy(TransactionStore transactionStore) {
        return new StoreNodeEventsInTransactionPolicy(serviceRegistry.getNodeService(),
                serviceRegistry.getDictionaryService(),
                transactionStore);
    }

    /**
     * Spring calls start after building the router and shutdown when the context closes, so the
     * router's lifecycle follows the application context.
     */
    @Bean(initMethod = "start", destroyMethod = "shutdown")
    public NotificationRouter notificationRouter(MQConnectionService mqConnectionService,
                                                 MQMessageService mqMessageService,
                                                 NotificationConfig notificationConfig) {
        LOGGER.debug("Create IMessageService bean.");

        return new NotificationRouter(notificationConfig, mqConnectionService, mqMessageService);
    }

    @Bean
    public IMQMeterFactory mqMeterFactory() {
        LOGGER.debug("Create MQMeterFactory bean.");

        return new MQMeterFactory(meterRegistry);
    }

    @Bean
    public IMQMetrics mqMetrics(IMQMeterFactory factory) {
        LOGGER.debug("Create MQMetrics bean.");

        return new MQMetrics(factory);
    }

    @Bean
    public MQConnectionService mqConnectionService(IMQMetrics metrics) {
        LOGGER.debug("Create MQConnectionService bean.");

        // The connection and message services are separate beans built on the same metrics
        // instance, and both are handed to the notification router.
        return new MQConnectionServiceImpl(metrics);
    }

    @Bean
    public MQMessageService mqMessageService(IMQMetrics metrics) {
        LOGGER.debug("Create MQConnectionService bean.");

        return new MQMessageServiceImpl(metrics);
    }
}

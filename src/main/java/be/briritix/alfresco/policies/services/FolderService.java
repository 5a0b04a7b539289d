/*
 * Finds or creates a chain of nested folders as the system user, starting from a given parent or
 * from Company Home when none is given. A cache maps both the joined path and each single folder
 * name to the node last resolved for it. A cached node is reused only if it still exists and its
 * primary parent is the expected start or previous level; otherwise the child is looked up by name
 * and created in its own transaction when absent. The per-level walk and its cache writes run
 * under a write lock.
 */
package be.briritix.alfresco.policies.services;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.cache.CacheFactory;
import org.alfresco.repo.cache.MemoryCache;
import org.alfresco.repo.cache.SimpleCache;
import org.alfresco.repo.nodelocator.NodeLocatorService;
import org.alfresco.repo.security.authentication.AuthenticationUtil;
import org.alfresco.repo.transaction.RetryingTransactionHelper;
import org.alfresco.service.cmr.repository.DuplicateChildNodeNameException;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.dao.ConcurrencyFailureException;

public class FolderService {

	private static final Logger LOGGER = LoggerFactory.getLogger(FolderService.class);

	private final NodeService nodeService;
	private final NodeRef companyHome;
	private final RetryingTransactionHelper txnHelper;
	private final SimpleCache<String, NodeRef> parentCache;

	private final ReadWriteLock cacheLock = new ReentrantReadWriteLock();


	public FolderService(NodeService nodeService, NodeLocatorService nodeLocatorService,
			RetryingTransactionHelper txnHelper, CacheFactory<String, NodeRef> cacheFactory) {
		this.nodeService = nodeService;
		this.txnHelper = txnHelper;
		// Resolved once, so a missing Company Home stops the service at construction.
		this.companyHome = nodeLocatorService.getNode("companyhome", null, null);
		if (companyHome == null) {
			throw new IllegalStateException("Company Home node reference not correctly initialized");
		}

		this.parentCache = cacheFactory != null
				? cacheFactory.createCache("be.briritix.alfresco.cache.foundationFolderServiceParentsCache")
				: new MemoryCache<>();
	}

	public NodeRef retrieveOrCreateFolderStructure(NodeRef initialParent, String... folderStructure) {
		return AuthenticationUtil.runAsSystem(() -> {
			NodeRef deepestParent = initialParent != null ? initialParent : companyHome;

			try {
				// For example ("Insurance", "Claims") gives the key "Insurance, Claims"; with no
				// names the loop below does not run and the start parent itself is returned.
				String fullParentPath = String.join(", ", folderStructure);

				NodeRef parent = getExistingNodeFromCache(fullParentPath);
				if (parent != null) {
					// Parent found in cache for "x, y, z"
					// If the cachedParent has the lowest parent(deepestParent) as
					// his parent, then we can return the cached parent.
					NodeRef parentOfParent = getParentOfNode(parent);
					LOGGER.debug("Parent ref: {} vs {}", deepestParent, parentOfParent);
					// Without this parent check, a path cached from one start folder could be
					// returned for a call that starts elsewhere.
					if (Objects.equals(deepestParent, parentOfParent)) {
						LOGGER.debug("Parents match!");
						LOGGER.debug("Returning cached parent {} --> {}", parent, fullParentPath);
						return parent;
					}
				}

				try {
					cacheLock.writeLock().lock();

					// Each step descends one level; starting at S with ("a", "b") resolves a under
					// S, then b under a, leaving deepestParent at b.
					for (String folder : folderStructure) {
						deepestParent = getCacheParent(folder, deepestParent);
					}

					LOGGER.debug("Returning deepest parent {} --> {}", deepestParent, fullParentPath);


					// Caching the full path lets the next identical call return from the fast path
					// without taking the lock.
					parentCache.put(fullParentPath, deepestParent);
					return deepestParent;
				}
				finally {
					cacheLock.writeLock().unlock();
				}
			}
			catch (DuplicateChildNodeNameException e) {
				// createNode raises a duplicate name when another transaction created the same
				// folder first; as a concurrency failure it can be retried by a retrying
				// transaction, whose lookup then finds the folder.
				LOGGER.warn("Re-throwing DuplicateChildNodeNameException as a ConcurrencyFailureException [PVFOUN-164]");
				LOGGER.debug("Original DuplicateChildNodeNameException", e);
				throw new ConcurrencyFailureException("I'm the reincarnation of a DuplicateChildNodeNameException", e);
			}

		});
	}

	/**
	 * Reuses the node cached under this bare name only if its primary parent is deepestParent;
	 * otherwise looks up or creates the child and overwrites that name's cache entry.
	 */
	private NodeRef getCacheParent(String folder, NodeRef deepestParent) {
		NodeRef cachedParent = getExistingNodeFromCache(folder);
		if (cachedParent != null) {
			NodeRef parentOfCachedParent = getParentOfNode(cachedParent);
			LOGGER.debug("Parent ref: {} vs {}", deepestParent, parentOfCachedParent);
			if (Objects.equals(deepestParent, parentOfCachedParent)) {
				return cachedParent;
			}
		}
		cachedParent = getOrCreateNext(deepestParent, folder);

		LOGGER.debug("Caching parent {} --> {}", cachedParent, folder);

		parentCache.put(folder, cachedParent);
		return cachedParent;
	}

	private NodeRef getParentOfNode(NodeRef nodeRef) {
		return this.nodeService.getPrimaryParent(nodeRef).getParentRef();
	}

	private NodeRef getExistingNodeFromCache(String fullParentPath) {
		NodeRef parent = this.parentCache.get(fullParentPath);
		// Entries whose node was deleted count as misses, so the folder is looked up or recreated.
		if (parent != null && nodeService.exists(parent)) {
			return parent;
		}
		return null;
	}

	private NodeRef getOrCreateNext(NodeRef parent, String folder) {
		NodeRef child = nodeService.getChildByName(parent, ContentModel.ASSOC_CONTAINS, folder);
		if (child != null) {
			return child;
		}

		// Runs in a new, writable transaction (readOnly false, requiresNew true) so the folder
		// commits apart from the caller's transaction.
		return txnHelper.doInTransaction(() -> createFolder(parent, folder), false, true);
	}

	private NodeRef createFolder(NodeRef parent, String folder) {
		Map<QName, Serializable> folderProp = new HashMap<>();
		folderProp.put(ContentModel.PROP_NAME, folder);
		folderProp.put(ContentModel.PROP_OWNER, "");

		return nodeService.createNode(parent, ContentModel.ASSOC_CONTAINS,
				QName.createQName(NamespaceService.CONTENT_MODEL_1_0_URI, folder), ContentModel.TYPE_FOLDER, folderProp)
				.getChildRef();
	}
}

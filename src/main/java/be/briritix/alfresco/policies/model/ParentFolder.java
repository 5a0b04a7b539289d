/*
 * Pairs a folder node with a path key and its path segments; equality and hash use only the node
 * and the key, so two instances with different path arrays still match.
 */
package be.briritix.alfresco.policies.model;

import java.util.Objects;

import org.alfresco.service.cmr.repository.NodeRef;

public class ParentFolder {

	private final String pathKey;
	private final NodeRef nodeRef;
	private final String[] path;

	public ParentFolder(String pathKey, NodeRef nodeRef, String[] path) {
		this.pathKey = pathKey;
		this.nodeRef = nodeRef;
		this.path = path;
	}

	public NodeRef getNodeRef() {
		return nodeRef;
	}

	/**
	 * Returns the stored array itself, so changes a caller makes show through here but never
	 * affect equality.
	 */
	public String[] getPath() {
		return path;
	}

	public String getPathKey() {
		return pathKey;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (!(obj instanceof ParentFolder)) {
			return false;
		} else {
			ParentFolder other = (ParentFolder) obj;
			return Objects.equals(this.getNodeRef(), other.getNodeRef()) && Objects
					.equals(this.getPathKey(), other.getPathKey());
		}
	}

	@Override
	public int hashCode() {
		// Hashes what equals compares: the node and the path key, not the path array.
		return Objects.hash(this.getNodeRef(), this.getPathKey());
	}
}

package be.briritix.alfresco.metadata;

import java.util.List;

/**
 * A validated document together with every error found in it.
 */
public class ValidationResult {
	private final MetadataDocument result;
	private final List<String> errors;

	public ValidationResult(MetadataDocument result, List<String> errors) {
		this.result = result;
		// The list is kept as given. If it is empty, the document is valid and
		// throwOnValidationError does nothing.
		this.errors = errors;
	}

	public MetadataDocument getResult() {
		return result;
	}

	/**
	 * Throws one exception whose message lists every error; does nothing for a valid document.
	 */
	public void throwOnValidationError() {
		if (!errors.isEmpty()) {
			// Two errors "a" and "b" give "Invalid document metadata: a; b".
			throw new IllegalArgumentException("Invalid document metadata: " + String.join("; ", errors));
		}
	}
}

/*
 * Checks one property, the line of business, against eleven fixed codes. It returns the document
 * with a list of messages. An empty list means the document is valid, and a document without the
 * property passes.
 */
package be.briritix.alfresco.metadata;

import be.briritix.alfresco.models.BriritixModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Checks a document's metadata: a line of business that is set must be one the folder structure knows.
 */
@Component
public class MetadataValidator {
	private static final Set<String> LINES_OF_BUSINESS = Set.of("ACCOUNTING", "COMMON", "COMMON_LIFE",
			"COMMON_NONLIFE", "LIFE", "LIFE_LEGACY", "NON_LIFE", "PARTNER", "HEALTH", "NON_LIFE_LEGACY", "MORTGAGE");

	public ValidationResult process(MetadataDocument document) {
		List<String> errors = new ArrayList<>();
		Serializable lineOfBusiness = document.getProperties().get(BriritixModel.PROP_BRIRITIX_LINE_OF_BUSINESS);
		// Null is tested first because a set from Set.of throws on contains(null). The lookup uses
		// equals, so "life" or a value that is not a String is rejected.
		if (lineOfBusiness != null && !LINES_OF_BUSINESS.contains(lineOfBusiness)) {
			errors.add(String.format("%s '%s' is not one of %s", BriritixModel.PROP_BRIRITIX_LINE_OF_BUSINESS,
					lineOfBusiness, LINES_OF_BUSINESS));
		}
		return new ValidationResult(document, errors);
	}
}

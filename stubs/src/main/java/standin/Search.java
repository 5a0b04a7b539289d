// Stand-in host (not the real repository): evaluates queries of exact terms joined by AND, as in
// =TYPE:"{uri}local" AND =prefix:prop:"value" (values with \" and \\ escapes), on the nodes of the given stores.
package standin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.cmr.search.SearchParameters;
import org.alfresco.service.cmr.search.SearchService;
import org.alfresco.service.namespace.QName;

/**
 * Accepts only exact terms joined by AND and throws IllegalArgumentException for anything else,
 * ignoring the query language set on the parameters, whereas Alfresco's search service parses full
 * query languages such as FTS and Lucene.
 */
public class Search implements SearchService {
    private final Repository repository;
    private final Dictionary dictionary;

    public Search(Repository repository, Dictionary dictionary) {
        this.repository = repository;
        this.dictionary = dictionary;
    }

    @Override
    public ResultSet query(SearchParameters searchParameters) {
        Predicate<NodeRef> matches = parse(searchParameters.getQuery());
        List<NodeRef> found = new ArrayList<>();
        for (StoreRef store : searchParameters.getStores()) {
            found.addAll(repository.getNodes(store).stream().filter(matches).collect(Collectors.toList()));
        }
        List<NodeRef> page = found.stream().skip(searchParameters.getSkipCount())
                .limit(searchParameters.getLimit() > 0 ? searchParameters.getLimit() : Long.MAX_VALUE)
                .collect(Collectors.toList());
        return new ResultSet() {
            @Override
            public List<NodeRef> getNodeRefs() {
                return page;
            }

            @Override
            public void close() {
                // nothing held: the page is a list in memory
            }
        };
    }

    private Predicate<NodeRef> parse(String query) {
        Predicate<NodeRef> all = ref -> true;
        int i = 0;
        while (i < query.length()) {
            if (query.startsWith(" AND ", i)) {
                i += 5;
            }
            int colon = query.indexOf(":\"", i);
            if (query.charAt(i) != '=' || colon < 0) {
                throw new IllegalArgumentException("Unsupported query at " + i + ": " + query);
            }
            String field = query.substring(i + 1, colon);
            StringBuilder value = new StringBuilder();
            for (i = colon + 2; query.charAt(i) != '"'; i++) {
                value.append(query.charAt(query.charAt(i) == '\\' ? ++i : i));
            }
            i++;
            all = all.and(term(field, value.toString()));
        }
        return all;
    }

    private Predicate<NodeRef> term(String field, String value) {
        if ("TYPE".equals(field)) {
            QName type = dictionary.resolve(value);
            return ref -> dictionary.isSubClass(repository.getType(ref), type);
        }
        QName property = dictionary.resolve(field);
        Serializable expected = dictionary.convert(property, List.of(value));
        return ref -> {
            Serializable actual = repository.getProperty(ref, property);
            return Objects.equals(actual, expected)
                    || actual instanceof List && ((List<?>) actual).contains(expected);
        };
    }
}

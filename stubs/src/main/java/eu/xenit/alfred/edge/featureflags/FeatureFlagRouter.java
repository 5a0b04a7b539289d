// Stand-in for Alfred Edge's FeatureFlagRouter: a flag is on or off for the current request, through its
// request header "X-<flag>", else by its registered default.
package eu.xenit.alfred.edge.featureflags;

import java.util.Collections;
import java.util.Map;

public class FeatureFlagRouter {
    private static final ThreadLocal<Map<String, String>> REQUEST_HEADERS =
            ThreadLocal.withInitial(Collections::emptyMap);

    private final FeatureFlagRegistry registry;

    public FeatureFlagRouter(FeatureFlagRegistry registry) {
        this.registry = registry;
    }

    /** Sets the current thread's request headers, keys in lower case; null clears them. */
    public static void setRequestHeaders(Map<String, String> headers) {
        REQUEST_HEADERS.set(headers == null ? Collections.emptyMap() : headers);
    }

    public boolean featureEnabled(String name) {
        String header = REQUEST_HEADERS.get().get(("X-" + name).toLowerCase());
        return header == null ? registry.getDefault(name) : Boolean.parseBoolean(header);
    }
}

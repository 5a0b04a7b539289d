// Stand-in for Alfred Edge's FeatureFlagRegistry: feature flags with their defaults.
package eu.xenit.alfred.edge.featureflags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeatureFlagRegistry {
    private final Map<String, Boolean> defaults = new ConcurrentHashMap<>();

    public void registerFeatureFlag(String name, boolean defaultValue) {
        defaults.put(name, defaultValue);
    }

    /** The registered default, false for an unknown flag. */
    public boolean getDefault(String name) {
        return defaults.getOrDefault(name, false);
    }
}

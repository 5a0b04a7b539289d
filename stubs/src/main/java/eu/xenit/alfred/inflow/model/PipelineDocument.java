// Stand-in for Alfred Inflow's PipelineDocument: an incoming document with its metadata.
package eu.xenit.alfred.inflow.model;

import java.util.List;
import java.util.Map;

public class PipelineDocument {
    private final Metadata metadata;

    public PipelineDocument(Metadata metadata) {
        this.metadata = metadata;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    /** The document's type, name and properties (prefixed names to their values as text). */
    public static class Metadata {
        private final String type;
        private final String name;
        private final Map<String, List<String>> properties;

        public Metadata(String type, String name, Map<String, List<String>> properties) {
            this.type = type;
            this.name = name;
            this.properties = properties;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public Map<String, List<String>> getMutableProperties() {
            return properties;
        }
    }
}

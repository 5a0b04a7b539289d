// Stand-in host (not the real repository): the dictionary and namespace resolver, loaded from the bundle's content
// model XML, plus the cm, sys and app prefixes.
package standin;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.bind.DatatypeConverter;
import javax.xml.parsers.DocumentBuilderFactory;

import org.alfresco.service.cmr.dictionary.ClassDefinition;
import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.cmr.dictionary.PropertyDefinition;
import org.alfresco.service.namespace.NamespacePrefixResolver;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Dictionary implements DictionaryService, NamespacePrefixResolver {
    /** A type or aspect: its parent and its properties. */
    public static final class ClassDef implements ClassDefinition {
        private final QName name;
        private final QName parent;
        private final boolean aspect;

        ClassDef(QName name, QName parent, boolean aspect) {
            this.name = name;
            this.parent = parent;
            this.aspect = aspect;
        }

        @Override
        public QName getName() {
            return name;
        }

        @Override
        public boolean isAspect() {
            return aspect;
        }
    }

    /** A property: its class, datatype (e.g. "d:int") and whether it is mandatory or multiple. */
    public static final class PropertyDef implements PropertyDefinition {
        /**
         * Datatype, mandatory and multiple flags have no getters here, unlike the real
         * PropertyDefinition, so only this class reads them.
         */
        private final ClassDef container;
        private final String dataType;
        private final boolean mandatory;
        private final boolean multiple;

        PropertyDef(ClassDef container, String dataType, boolean mandatory, boolean multiple) {
            this.container = container;
            this.dataType = dataType;
            this.mandatory = mandatory;
            this.multiple = multiple;
        }

        @Override
        public ClassDefinition getContainerClass() {
            return container;
        }
    }

    /**
     * Besides these three, only prefixes the loaded model declares resolve; the real namespace
     * service knows the prefixes of every model it has.
     */
    private final Map<String, String> namespaces = new HashMap<>(Map.of(
            "cm", NamespaceService.CONTENT_MODEL_1_0_URI,
            "sys", NamespaceService.SYSTEM_MODEL_1_0_URI,
            "app", NamespaceService.APP_MODEL_1_0_URI));
    private final Map<QName, ClassDef> classes = new HashMap<>();
    private final Map<QName, PropertyDef> properties = new HashMap<>();

    /** Loads a model in the repository's model XML format from the classpath. */
    public Dictionary(String modelResource) throws Exception {
        try (InputStream in = Dictionary.class.getClassLoader().getResourceAsStream(modelResource)) {
            if (in == null) {
                throw new IllegalStateException("Model not found on the classpath: " + modelResource);
            }
            Element model = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            for (Element namespace : children(model, "namespaces", "namespace")) {
                namespaces.put(namespace.getAttribute("prefix"), namespace.getAttribute("uri"));
            }
            // Only types, aspects, their parents and properties are read; associations,
            // constraints, defaults and mandatory aspects in the XML are ignored, though the real
            // dictionary applies them.
            for (String kind : List.of("type", "aspect")) {
                for (Element cls : children(model, kind + "s", kind)) {
                    List<Element> parent = children(cls, "parent");
                    ClassDef def = new ClassDef(resolve(cls.getAttribute("name")),
                            parent.isEmpty() ? null : resolve(parent.get(0).getTextContent()), kind.equals("aspect"));
                    classes.put(def.name, def);
                    for (Element property : children(cls, "properties", "property")) {
                        properties.put(resolve(property.getAttribute("name")), new PropertyDef(def,
                                text(property, "type", "d:text"), Boolean.parseBoolean(text(property, "mandatory", "false")),
                                Boolean.parseBoolean(text(property, "multiple", "false"))));
                    }
                }
            }
        }
    }

    @Override
    public String getNamespaceURI(String prefix) {
        return namespaces.get(prefix);
    }

    public QName resolve(String prefixedName) {
        return QName.resolveToQName(this, prefixedName);
    }

    @Override
    public boolean isSubClass(QName className, QName ofClassName) {
        // An undeclared class such as cm:content ends the walk, so a type extending it is not a
        // subclass of cm:cmobject here, unlike in the real dictionary.
        for (QName cls = className; cls != null; cls = classes.containsKey(cls) ? classes.get(cls).parent : null) {
            if (cls.equals(ofClassName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public PropertyDef getProperty(QName propertyName) {
        return properties.get(propertyName);
    }

    /** The mandatory properties of a type (with its parents) and aspects. */
    public Set<QName> getMandatoryProperties(QName type, Set<QName> aspects) {
        return properties.entrySet().stream()
                .filter(p -> p.getValue().mandatory && (isSubClass(type, p.getValue().container.name)
                        || aspects.contains(p.getValue().container.name)))
                .map(Map.Entry::getKey).collect(Collectors.toSet());
    }

    /** Converts text values to the property's datatype; unknown properties stay text. */
    public Serializable convert(QName property, List<String> values) {
        PropertyDef def = properties.get(property);
        if (def == null) {
            return values.size() == 1 ? values.get(0) : new ArrayList<>(values);
        }
        List<Serializable> converted = values.stream().map(v -> convert(def.dataType, v)).collect(Collectors.toList());
        return def.multiple ? new ArrayList<>(converted) : converted.get(0);
    }

    private static Serializable convert(String dataType, String value) {
        switch (dataType) {
            case "d:int":
                return Integer.valueOf(value);
            case "d:long":
                return Long.valueOf(value);
            case "d:boolean":
                return Boolean.valueOf(value);
            case "d:date":
            case "d:datetime":
                return DatatypeConverter.parseDateTime(value).getTime();
            // Other datatypes such as d:double, d:float or d:noderef stay text here, where the
            // real repository converts them.
            default:
                return value;
        }
    }

    /** The elements at the end of a path of child element names. */
    private static List<Element> children(Element parent, String... path) {
        List<Element> result = List.of(parent);
        for (String tag : path) {
            List<Element> next = new ArrayList<>();
            for (Element element : result) {
                NodeList list = element.getChildNodes();
                for (int i = 0; i < list.getLength(); i++) {
                    if (list.item(i) instanceof Element && tag.equals(((Element) list.item(i)).getTagName())) {
                        next.add((Element) list.item(i));
                    }
                }
            }
            result = next;
        }
        return result;
    }

    private static String text(Element parent, String tag, String fallback) {
        List<Element> found = children(parent, tag);
        return found.isEmpty() ? fallback : found.get(0).getTextContent().trim();
    }
}

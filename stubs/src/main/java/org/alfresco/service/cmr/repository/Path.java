// Stand-in for the repository API's Path: the association names from the root down to a node.
package org.alfresco.service.cmr.repository;

import java.util.ArrayList;
import java.util.List;

public class Path {
    private final List<Element> elements = new ArrayList<>();

    public Path append(Element element) {
        elements.add(element);
        return this;
    }

    public int size() {
        return elements.size();
    }

    public Element get(int index) {
        return elements.get(index);
    }

    /** One step of a path, compared by its text. */
    public static class Element {
        private final String text;

        public Element(String text) {
            this.text = text;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Element && ((Element) o).text.equals(text);
        }

        @Override
        public int hashCode() {
            return text.hashCode();
        }
    }
}

/*
 * Works out which property keys changed between a node's before and after property maps, leaving
 * out ignored keys. getEntriesThatDiffer takes the keys of before whose value differs in after,
 * then adds the keys that exist only in after. A key missing from after reads as null there, so a
 * removed key counts as changed. The public method then strips the ignored keys.
 */
package be.briritix.alfresco.policies.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.alfresco.service.namespace.QName;
import org.springframework.lang.NonNull;

public class OnUpdatePropertiesFilter {

    private OnUpdatePropertiesFilter() {
    }

    /**
     * @return Entries that differ in before and after maps but are not in ignored list
     */
    @NonNull
    public static List<QName> getEntriesThatDifferWithoutIgnored(final Map<QName, Serializable> before, final Map<QName, Serializable> after, final List<QName> ignored) {
        List<QName> ret = getEntriesThatDiffer(before, after);
        // removeAll drops every occurrence of each ignored key from the result.
        ret.removeAll(ignored);

        return ret;
    }

    @NonNull
    static List<QName> getEntriesThatDiffer(final Map<QName, Serializable> before, final Map<QName, Serializable> after) {
        List<QName> ret = new ArrayList<>();
        // A key mapped to null in before and absent from after compares equal, so it is not
        // reported.
        ret.addAll(filter(before, key -> !Objects.equals(before.get(key), after.get(key))));
        // Only keys absent from before are added here, so no key can appear in both passes.
        ret.addAll(filter(after, key -> !before.containsKey(key)));

        return ret;
    }

    private static <T, V> List<T> filter(Map<T, V> map, Predicate<T> predicate) {
        return map.keySet().stream().filter(predicate).collect(Collectors.toList());
    }
}

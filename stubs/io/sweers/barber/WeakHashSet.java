/*
 * Stands in for Barber's WeakHashSet (io.sweers.barber), which is not served: a set that holds its
 * elements weakly, so the views a barbershop has styled can still be collected.
 */
package io.sweers.barber;

import java.util.Map;
import java.util.WeakHashMap;

public class WeakHashSet {

    private final Map<Object, Boolean> elements = new WeakHashMap<>();

    public boolean add(Object o) {
        return elements.put(o, Boolean.TRUE) == null;
    }

    public boolean contains(Object o) {
        return elements.containsKey(o);
    }
}

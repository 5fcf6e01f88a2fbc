package collections;

import cache.LruStore;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map in access order that drops its eldest entry once it holds more than its store's maxSize. */
public final class BoundedMap extends LinkedHashMap<Object, Object> {

    private final LruStore store;

    public BoundedMap(LruStore store, int initialCapacity) {
        super(initialCapacity, 0.75f, true);
        this.store = store;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return size() > store.maxSize;
    }
}

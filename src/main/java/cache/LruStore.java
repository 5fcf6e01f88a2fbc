package cache;

import java.util.Map;

/** A store of at most maxSize entries; its map drops the least recently used ones past that. */
public final class LruStore {

    public int maxSize;

    public Map<Object, Object> map;
}

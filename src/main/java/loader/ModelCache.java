package loader;

/** A cache of at most maxSize models that a factory's loaders share. */
public final class ModelCache {

    public final long maxSize;

    public ModelCache(long maxSize) {
        this.maxSize = maxSize;
    }
}

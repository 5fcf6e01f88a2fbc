package loader;

/** The factory a LoaderFactory is asked from, for loaders that are built on other loaders. */
public interface MultiLoaderFactory {
}

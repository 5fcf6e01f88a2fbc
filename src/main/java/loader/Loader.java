package loader;

/** A loader that a LoaderFactory builds. */
public interface Loader {
}

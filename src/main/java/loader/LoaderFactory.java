package loader;

/** Builds a new loader on each call. */
public interface LoaderFactory {

    Loader newHelper(MultiLoaderFactory multiLoaderFactory);
}

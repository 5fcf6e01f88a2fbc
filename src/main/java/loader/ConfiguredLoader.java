package loader;

/** A loader of the given mode over the state its factory shares. */
public final class ConfiguredLoader implements Loader {

    public final int mode;

    public final LoaderState state;

    public ConfiguredLoader(int mode, LoaderState state) {
        this.mode = mode;
        this.state = state;
    }
}

package loader;

/** The state a factory's loaders share; value is the setting they were made with. */
public final class LoaderState {

    public final int value;

    public LoaderState(int value) {
        this.value = value;
    }
}

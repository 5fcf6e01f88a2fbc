package streamloader;

import app.ui.DelegateHolder;
import loader.Loader;

/** A loader that leaves its work to the holder it was built over. */
public final class DelegatingLoader implements Loader {

    public final DelegateHolder delegate;

    public DelegatingLoader(DelegateHolder delegate) {
        this.delegate = delegate;
    }
}
